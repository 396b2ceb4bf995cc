// Stand-in for SlidingMenu's SlidingFragmentActivity: after onCreate the activity's content goes into
// a SlidingMenu whose behind view is set by setBehindContentView; views are found in both.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup frame = (ViewGroup) super.findViewById(android.R.id.content);
        // There is no check that setBehindContentView was called, whereas the library's helper
        // throws IllegalStateException at this point when the behind view is missing.
        if (slidingMenu.getParent() == null && frame.getChildCount() > 0) {
            View content = frame.getChildAt(0);
            frame.removeView(content);
            slidingMenu.setContent(content);
            frame.addView(slidingMenu);
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        return view != null || slidingMenu == null ? view : slidingMenu.findViewById(id);
    }

    public SlidingMenu getSlidingMenu() { return slidingMenu; }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }
}
