/*
 * Launches the app in Robolectric the way a device would and follows the chain of screens it
 * opens, saving a PNG of each one. start() builds the LAUNCHER intent and then loops: it lets the
 * main looper settle, draws the current activity's decor view to a file, and builds whichever
 * activity that screen started next. The walk stops when no activity was started or after five
 * screens. Files are named by step number and class, so a rerun overwrites the earlier images.
 */
package com.evleno.cloudsurvey.hybird;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the server stand-in, then the app as Android would (the
 * manifest's Application, then its LAUNCHER activity), follows each screen it opens and writes a
 * PNG of each to target/screens/. Not a test: run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        File dir = new File("target/screens");
        // The result of mkdirs is ignored, because an existing directory is fine and a failure
        // shows up when the first file is opened.
        dir.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.evleno.cloudsurvey.hybird", LauncherActivity.class.getName());
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // The cap of five screens stops a screen that keeps starting another from looping forever.
        for (int i = 1; activity != null && i <= 5; i++) {
            settle();
            shot(activity, new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png"));
            // getNextStartedActivity removes the intent it returns, so each started screen is seen
            // only once.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // The class is loaded from the intent's component name; asSubclass throws if that name
            // is not an Activity.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    // Lets network replies and posted messages arrive.
    private static void settle() throws InterruptedException {
        // Twenty rounds of idle plus a 100 ms sleep take about 2 s of real time. idle only runs
        // tasks already queued on the main thread, so the sleeps give background threads time to
        // post their replies.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void shot(Activity activity, File file) throws Exception {
        View v = activity.getWindow().getDecorView();
        // Math.max with 1 is needed because createBitmap rejects a zero size, which a view that
        // has not been laid out reports.
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG the quality argument has no effect, because the format is lossless.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
