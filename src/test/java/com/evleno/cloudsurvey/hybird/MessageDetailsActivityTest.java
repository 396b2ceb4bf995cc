/*
 * Drives the chat screen opened from a task's details. It reads the messages the list draws, sends
 * one, then broadcasts the push action and checks that the list is rebuilt with the sent message
 * last. said() renders every adapter row afresh and collects the text of whichever bubble is
 * visible, so the checks read what is drawn rather than the adapter's data.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The chat about qianjiu's task 4001 (seed.json: one message from wushi), opened from the task details. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailsActivityTest {

    static List<String> said(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter null check runs on every pass, so a list whose adapter is not set yet yields
        // an empty result instead of throwing, and waitFor can poll before loading finishes.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row holds both a left and a right bubble. Only the visible one is read, so
            // every message is collected once whichever side it is on.
            for (int side : new int[]{R.id.id_layout_left, R.id.id_layout_right}) {
                View bubble = row.findViewById(side);
                if (bubble != null && bubble.getVisibility() == View.VISIBLE) out.add(((TextView) bubble.findViewById(R.id.id_user_speek)).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void conversationSendAndPushReload() {
        TaskDetailsActivity d = new TaskDetailsActivityTest().details("星河明居");
        d.findViewById(R.id.id_title_right_layout).performClick();
        MessageDetailsActivity m = AppDriver.next(d);
        ListView list = m.findViewById(R.id.id_feedback_listview);
        AppDriver.waitFor(() -> said(list).contains("钥匙在物业前台"));
        ((EditText) m.findViewById(R.id.id_message_edit)).setText("明天上午十点到");
        m.findViewById(R.id.id_message_sender).performClick();
        AppDriver.waitFor(() -> "向星河明居发送消息成功!".equals(((TextView) m.findViewById(R.id.id_message_head_text)).getText().toString()));
        // The current adapter instance is kept so the next wait can detect the reload by identity:
        // it succeeds only once a different adapter has been set on the list.
        ListAdapter sent = list.getAdapter();
        m.sendBroadcast(new Intent("com.evleno.hybird.push.talk.action"));
        AppDriver.waitFor(() -> list.getAdapter() != sent);
        List<String> reloaded = said(list);
        // After the reload the sent text must be the last drawn row, not merely somewhere in the
        // list.
        assertEquals("明天上午十点到", reloaded.get(reloaded.size() - 1));
    }
}
