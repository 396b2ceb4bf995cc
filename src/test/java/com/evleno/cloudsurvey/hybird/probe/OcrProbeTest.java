package com.evleno.cloudsurvey.hybird.probe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OcrProbeTest {
    @Test
    public void probe() {
        MainActivity main = AppDriver.login("zhangsan", "123456");
        main.onStatus(2, "");
        ListView list = main.getSupportFragmentManager().findFragmentByTag("SurveyingFragment").getView().findViewById(R.id.fs_listView);
        try {
            AppDriver.waitFor(() -> list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2);
            System.out.println("ROWS " + list.getCount());
            for (int i = 0; i < list.getCount(); i++) System.out.println("ROW " + i + " " + list.getAdapter().getItem(i));
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
            Activity a = AppDriver.next(main);
            System.out.println("NEXT " + a);
            Activity b = AppDriver.next(a);
            System.out.println("NEXT2 " + b);
        } finally {
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
    }
}
