/*
 * Checks resumable upload of a photo. After a photo is taken for a task, a separate multipart
 * request posts only the first half of the file, marked as a break-point upload. The task is then
 * submitted and the upload service is started from the intent the form left behind. Once uploading
 * ends, the bytes stored on the server must equal the whole file. The test relies on the upload
 * and file URLs used here being answered in the test environment.
 */
package com.evleno.cloudsurvey.hybird.service;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.click;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.fill;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.menu;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.press;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.takePhoto;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;

import android.content.DialogInterface;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoIsChoisedActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadServiceTest {

    /** An earlier upload of the file that stopped after n bytes. */
    static void uploadCutOff(long sid, String name, byte[] file, int n) throws Exception {
        // Fixed multipart boundary; each part starts with '--' plus this string.
        String b = "cut-off";
        HttpURLConnection c = (HttpURLConnection) new URL("http://survey.example/server/ws/file/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream o = c.getOutputStream()) {
            // The 'data' part carries the current user's token and a JSON body with the task sid,
            // the file name, the full fileSize and isBreakPoint set to true. The 'files' part with
            // the raw bytes follows it.
            o.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n{\"token\":\"" + EvlenoApplication.getUserInfo().getToken()
                    + "\",\"body\":{\"sid\":" + sid + ",\"fileName\":\"" + name + "\",\"fileSize\":" + file.length + ",\"isBreakPoint\":true}}\r\n--" + b
                    + "\r\nContent-Disposition: form-data; name=\"files\"\r\n\r\n").getBytes(UTF_8));
            // Only the first n bytes are sent, e.g. 5000 bytes of a 10000-byte photo when n is
            // half the length.
            o.write(file, 0, n);
            // The closing boundary ends with an extra '--'.
            o.write(("\r\n--" + b + "--\r\n").getBytes(UTF_8));
        }
        // Reading the whole reply makes the request complete before the test goes on.
        c.getInputStream().readAllBytes();
    }

    @Test
    public void photoPartlyOnTheServerIsSentFromWhereItStopped() throws Exception {
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open("翠湖山庄20");
        fill(form, 0, "翠湖山庄20栋", "70");
        click(form, R.id.id_layout_photo);
        menu(R.id.btn_2);
        takePhoto(form);
        File photo = new File(PhotoIsChoisedActivityTest.photos().get(0).getPath());
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // The same sid appears in the stored-file URL checked at the end, tying this partial
        // upload to the task's later one.
        uploadCutOff(3021, photo.getName(), bytes, bytes.length / 2);

        click(form, R.id.id_title_right_layout);
        // Confirming the submission finishes the form and leaves a service start behind.
        press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(form::isFinishing);
        // Robolectric does not run services started by the app, so the test builds the service
        // from that intent and delivers one start command.
        Robolectric.buildService(UploadService.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // isUploading turning false marks the end of the upload.
        AppDriver.waitFor(() -> !CoreManager.getInstance().isUploading());
        HttpURLConnection stored = (HttpURLConnection) new URL("http://files.example/upload/3021/" + photo.getName()).openConnection();
        // Every byte must match, so the stored file holds exactly the whole photo after resuming
        // from the cut-off point.
        assertArrayEquals(bytes, stored.getInputStream().readAllBytes());
    }
}
