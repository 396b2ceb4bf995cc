/*
 * Tests that the settings entries and the remote-survey guide dialog open web screens pointed at
 * the expected pages. Each page check reads the URL the shadow WebView last loaded, so it does not
 * depend on any page content being rendered.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.dialog.RemoteSurveyGuideDialog;
import com.evleno.cloudsurvey.hybird.fragment.SettingFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Takes the web view's id because the general web screen and the help screen use different
     * ids.
     */
    private static String page(android.app.Activity screen, int webView) {
        return Shadows.shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    /** Settings: the user agreement, the privacy policy; a task's remote-survey guide dialog: the guide. */
    @Test
    public void opensPolicyAndGuidePages() {
        MainActivity main = AppDriver.login("zhangsan", "123456");
        SettingFragmentTest.click(main, R.id.setting_service_agreement);
        WebActivity page = AppDriver.next(main);
        assertEquals("https://policy.example/WebSite/app_user_policy.html", page(page, R.id.web_view));
        assertEquals("云查勘", ((android.widget.TextView) page.findViewById(R.id.id_title_center_text)).getText().toString());
        SettingFragmentTest.click(main, R.id.setting_policies);
        assertEquals("https://policy.example/WebSite/privacy_policy.html", page(AppDriver.next(main), R.id.web_view));
        // The dialog is shown directly with a survey id rather than from a task, which is enough
        // to reach its guide link.
        new RemoteSurveyGuideDialog().setSurveyId("1001").showIn(main);
        AppDriver.waitFor(() -> true);
        View guide = main.getSupportFragmentManager().findFragmentByTag("RemoteSurveyGuideDialog").getView();
        // A positive intrinsic width shows the close icon's drawable was loaded, not just an empty
        // image view.
        assertTrue(((ImageView) guide.findViewById(R.id.iv_close)).getDrawable().getIntrinsicWidth() > 0);
        guide.findViewById(R.id.iv_remote_detail).performClick();
        assertEquals("https://guide.example//WebSite/remote_guide.html", page(AppDriver.next(main), R.id.web_view));
        guide.findViewById(R.id.iv_close).performClick();
        // Closing removes the dialog fragment, so the lookup by its tag returns null once the
        // removal has run.
        AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("RemoteSurveyGuideDialog") == null);
    }

    /** Settings → 操作手册: the hosted manual. */
    @Test
    public void helpShowsManual() {
        MainActivity main = AppDriver.login("zhangsan", "123456");
        // The help entry opens its own activity, whose web view has a different id from the
        // general web screen's.
        HelpActivity help = AppDriver.next(SettingFragmentTest.click(main, R.id.id_setting_oparete));
        assertEquals("https://help.example/upload/1000/survey/manual/index.htm", page(help, R.id.wb_help));
    }
}
