/*
 * Finishes the activity it was given as a Context when run; the cast throws ClassCastException if
 * that context is not an Activity.
 */
package com.galsarel.proimageActivity;

import android.app.Activity;
import android.content.Context;

class FinishActivityTask implements Runnable {
    private final Context context;

    FinishActivityTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ((Activity) context).finish();
    }
}
