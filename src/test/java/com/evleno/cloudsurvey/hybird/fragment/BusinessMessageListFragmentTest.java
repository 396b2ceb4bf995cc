/*
 * Drives the logged-in main screen to its conversation list through NewTaskFragmentTest's tab
 * helper, then checks what one row shows and where a tap leads. The first test reads the row's
 * texts and inspects the Intent that Robolectric recorded for the tap. The second test builds the
 * chat screen from that tap, waits until the chat has loaded, and checks two things. The list
 * keeps its unread badge until the push broadcast arrives, and only the reload that the broadcast
 * triggers hides the badge.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.row;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.MessageDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.vo.BusinessVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The messages tab of zhaoliu: one conversation (task 2001) with one unread message. */
@RunWith(RobolectricTestRunner.class)
public class BusinessMessageListFragmentTest {

    static ListView messages(MainActivity main) {
        // Returns only once at least one row is loaded, so every test here can address row 0.
        return NewTaskFragmentTest.tab(main, 7, "BusinessMessageListFragment", R.id.c_listView, 1);
    }

    @Test
    public void listsConversationsWithUnreadBadgeAndTapOpensChat() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = messages(main);
        View row = row(list, 0);
        assertEquals("梧桐山居1栋101", text(row, R.id.id_username));
        assertEquals("梧桐山居业主周末在家", text(row, R.id.id_content));
        assertEquals("1", text(row, R.id.id_unread));
        assertEquals("1天前", text(row, R.id.id_create_time));
        NewTaskFragmentTest.click(list, 0);
        // The shadow only records the started Intent and creates no chat screen, so this test
        // never marks the conversation read.
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2001", ((BusinessVO) chat.getSerializableExtra("BusinessVO")).getSid());
    }

    @Test
    public void pushBroadcastReloadsTheList() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = messages(main);
        NewTaskFragmentTest.click(list, 0);
        // The chat is built from the Intent the tap recorded; waiting for its rows makes sure the
        // chat's loading has finished before the badge is checked.
        MessageDetailsActivity chat = AppDriver.next(main);
        ListView chatList = chat.findViewById(R.id.id_feedback_listview);
        AppDriver.waitFor(() -> NewTaskFragmentTest.rows(chatList) > 0); // reading the chat marks it read on the server
        // The badge is still visible because the list has not reloaded yet, which shows that
        // opening the chat alone does not refresh it.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.id_unread).getVisibility());
        // The action string has to match the filter the list's receiver listens on; otherwise the
        // wait below times out.
        main.sendBroadcast(new Intent("com.evleno.hybird.push.talk.action"));
        AppDriver.waitFor(() -> row(list, 0).findViewById(R.id.id_unread).getVisibility() == View.GONE);
    }
}
