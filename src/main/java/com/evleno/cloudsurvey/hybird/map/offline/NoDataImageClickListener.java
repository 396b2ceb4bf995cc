/*
 * Handles clicks on the empty-list image of the downloaded-cities page. Each click posts an
 * "IntoDownLoadFragment" message to the fragment's handler, which, when the network is up, asks
 * the activity to show the download page. The click is then reported to Sensors Analytics.
 */
package com.evleno.cloudsurvey.hybird.map.offline;

import android.os.Message;
import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

// 空白页图片点击：通知 ShowOfflineCityFragment 进入下载 Fragment
class NoDataImageClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart = null;
    final ShowOfflineCityFragment fragment;

    static {
        initJoinPoints();
    }

    NoDataImageClickListener(ShowOfflineCityFragment fragment) {
        this.fragment = fragment;
    }

    // 初始化点击事件的埋点切入点
    private static void initJoinPoints() {
        Factory factory = new Factory("ShowOfflineCityFragment.java", NoDataImageClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.map.offline.ShowOfflineCityFragment$1",
                "android.view.View", "v", "", "void"), 66);
    }

    @Override
    public void onClick(View view) {
        // The join point is built before the body and reported in the finally block, so the
        // analytics click event is sent even if posting the message throws.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
        try {
            Message msg = Message.obtain();
            msg.obj = "IntoDownLoadFragment";
            fragment.messageHandler.sendMessage(msg);
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }
}
