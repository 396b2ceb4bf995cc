/*
 * Stands in for a push service by broadcasting its BIND and MESSAGE actions to the app after
 * login, and checks how each one reaches the app. A bind stores the channel id. A survey-state
 * message is rebroadcast with its VO and notified, and a chat message is rebroadcast and notified.
 * An exit message finishes the main screen and opens login with a toast. Every send idles the main
 * looper so the receivers have run before any assertion.
 */
package com.evleno.cloudsurvey.hybird.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.login.LoginActivity;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.vo.PushSurveyStateChangeVO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushBroadCastTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String action, Intent extras) {
        // The action is built by prefixing the push service's action namespace. Idling afterwards
        // means the receiver has handled the broadcast by the time this method returns.
        app.sendBroadcast(extras.setAction("com.baidu.android.pushservice.action." + action));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void message(String payload) throws Exception {
        // The payload JSON travels as a string value inside an outer JSON object's 'payload'
        // field, which is itself sent as the 'message' extra.
        push("MESSAGE", new Intent().putExtra("message", new JSONObject().put("payload", payload).toString()));
    }

    private Intent lastBroadcast(String action) {
        // Shadow records include every broadcast sent in the test, including the pushes
        // themselves, so matching on the action is what isolates the app's own rebroadcast.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // The scan runs newest first, so a repeated action yields its latest intent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        // Fails the test instead of returning null when no broadcast with that action was sent.
        throw new AssertionError("no broadcast " + action);
    }

    private boolean notified(String text) {
        // True if any posted notification has exactly this text; order and count of notifications
        // do not matter.
        for (Notification n : Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pushMessagesReachTheApp() throws Exception {
        MainActivity main = AppDriver.login("lisi", "123456");
        // The bind carries an error_code of 0 together with the channel id that is then expected
        // as the stored push id.
        push("BIND", new Intent().putExtra("error_code", 0).putExtra("channel_id", "chan-lisi"));
        assertEquals("chan-lisi", PreferenceHelper.getPushId(app));

        // This message uses 'pushtype' 'refreshsurvey', with the survey id and the alert text
        // inside 'content'.
        message("{\"pushtype\":\"refreshsurvey\",\"content\":{\"sid\":\"1002\",\"isCancel\":0,\"alertMsg\":\"任务已分配给你\",\"names\":\"x\"}}");
        assertEquals("1002", ((PushSurveyStateChangeVO) lastBroadcast("com.evleno.hybird.push.refeash.survey")
                .getSerializableExtra("surveyStateChange")).getSid());
        assertTrue(notified("任务已分配给你"));

        // A chat message is keyed by 'msgType' rather than 'pushtype'.
        message("{\"msgType\":\"CHAT\",\"senderId\":\"wangwu\",\"content\":\"下午三点见\",\"msgTime\":\"2020-01-01 15:00:00\"}");
        assertTrue(lastBroadcast("com.evleno.hybird.push.talk.action").hasExtra("message"));
        assertTrue(notified("下午三点见"));

        message("{\"pushtype\":\"exit\"}");
        // The exit push finishes the main screen and starts login; next picks that started screen
        // up.
        assertTrue(main.isFinishing());
        LoginActivity login = AppDriver.next(main);
        assertEquals("登录信息失效,请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
