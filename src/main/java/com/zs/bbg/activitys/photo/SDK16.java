/*
 * Keeps the API 16 call View.postOnAnimation in one annotated place so callers can invoke it.
 */
package com.zs.bbg.activitys.photo;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
    public static void postOnAnimation(View view, Runnable toRun) {
            view.postOnAnimation(toRun);
    }

}
