/*
 * Checks how ResponseHandler routes message replies to its callbacks. An anonymous subclass
 * appends one token to calls for each callback it receives. reply() wraps a body and a request tag
 * in an HttpClientHelper Result and delivers it as message what=2. The tests compare the whole
 * sequence of tokens, so both which callback runs and the order of the calls matter.
 */
package com.evleno.cloudsurvey.hybird.http;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Message;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {
    private final StringBuilder calls = new StringBuilder();
    /**
     * Each override records its arguments in order, so a single string shows the dispatch, and
     * onHandled following every other callback, for a whole series of replies.
     */
    private final ResponseHandler handler = new ResponseHandler() {
        @Override
        protected void onSuccess(JSONObject json, int tag) {
            calls.append("success ").append(tag).append(';');
        }

        @Override
        protected void onError(JSONObject json) {
            calls.append("error;");
        }

        @Override
        protected void onFailure(int errorCode) {
            calls.append("failure ").append(errorCode).append(';');
        }

        @Override
        protected void onHandled(Message msg) {
            calls.append("handled;");
        }
    };

    private void reply(String body, int tag) {
        // Result is an inner class, so it needs an HttpClientHelper instance; handleMessage is
        // called directly, so dispatch runs synchronously without the looper.
        handler.handleMessage(Message.obtain(handler, 2, new HttpClientHelper().new Result(body, tag)));
    }

    @Test
    public void repliesAreDispatchedByCode() {
        reply("{\"code\":0,\"errmsg\":\"ok\"}", 10031);
        reply("{\"code\":4001,\"errmsg\":\"用户名或密码有误\"}", 10000);
        reply("{\"code\":4127,\"data\":\"x\"}", 10098);
        reply("not json", 10031);
        handler.handleMessage(Message.obtain(handler, 1, new Exception("refused")));
        // Traced from the replies: code 0 gives success with its tag, 4001 gives error, 4127 also
        // gives success with its tag, a body that does not parse gives failure 404, and a what=1
        // exception gives failure 505, each followed by handled.
        assertEquals("success 10031;handled;error;handled;success 10098;handled;failure 404;handled;failure 505;handled;",
                calls.toString());
    }

    @Test
    public void expiredLoginOpensLoginScreenWithHint() {
        // A 4009 reply starts the login screen from the application context instead of calling
        // onSuccess or onError, so only onHandled is recorded.
        reply("{\"code\":4009,\"errmsg\":\"登录失效\"}", 10031);
        Intent next = Shadows.shadowOf(EvlenoApplication.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("isHint", false));
        assertEquals("handled;", calls.toString());
    }
}
