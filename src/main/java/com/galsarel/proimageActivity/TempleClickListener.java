/*
 * Loads the template at bean's position in activity.templets, found with indexOf: the first equal
 * entry wins, and -1 is passed if bean is no longer in the list.
 */
package com.galsarel.proimageActivity;

import android.view.View;

import com.galsarel.bean.FxtTempleBean;

class TempleClickListener implements View.OnClickListener {
    final FxtTempletActivity activity;
    private final FxtTempleBean bean;

    TempleClickListener(FxtTempletActivity activity, FxtTempleBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        activity.loadTemplet(activity.templets.indexOf(bean));
    }
}
