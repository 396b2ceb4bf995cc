/*
 * Tests of offline template handling. One walks from settings into the template list, downloads
 * the first row's template, and checks that it is kept in preferences and that the row changes to
 * its update label. The other passes a raw template response straight to the parser.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.fragment.SettingFragmentTest;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.vo.SurveyTemplateVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OffLineTemplatActivityTest {

    /** 住宅 (1036001): 获取 fetches its template (seed btsId 101) and keeps it; the row then offers 更新. */
    @Test
    public void getsTemplateAndKeepsItForOfflineUse() {
        OffLineTemplatActivity screen = AppDriver.next(SettingFragmentTest.click(AppDriver.login("zhangsan", "123456"), R.id.id_templat_offline));
        ListView list = screen.findViewById(R.id.lv_templat);
        // Rows are read only after the list has at least one child, since it fills after the
        // screen opens.
        AppDriver.waitFor(() -> list.getChildCount() > 0);
        TextView status = list.getChildAt(0).findViewById(R.id.tv_exist);
        // Joining name and status lets one assertion check both the first row's type and its
        // not-yet-downloaded label.
        assertEquals("住宅 获取", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText() + " " + status.getText());
        status.performClick();
        AppDriver.waitFor(() -> "模板下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up again instead of reusing status, since the list may rebind or
        // recreate its child views after the download.
        AppDriver.waitFor(() -> "更新".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_exist)).getText().toString()));
        SurveyTemplateVO kept = PrefsStore.loadTemplateByKey(screen, "zhangsan", 1036001);
        assertEquals(101, kept.getId());
        // substring(5) drops the first five characters of the shown time, and the rest must equal
        // the kept template's time exactly.
        assertEquals(kept.getTime(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString().substring(5));
    }

    /** A template whose photo type map comes as an object with no photo type list keeps its id and fields. */
    @Test
    public void templateWithoutPhotoTypeListStillParses() {
        SurveyTemplateVO t = ResponseParser.parseSurveyTemplate("{\"code\":0,\"body\":{\"btsId\":101,\"photoTypeMap\":{\"外观\":1},\"customFields\":\"[]\"}}");
        assertEquals(101, t.getId());
        // With the map given as an object, the photo type string comes out as an empty JSON object
        // while the id still parses.
        assertEquals("{}", t.getPhotetype());
    }
}
