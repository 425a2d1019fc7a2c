/*
 * Android message handler that forwards a timeout message to SplashScreenActivity and holds the
 * activity only weakly, so a message arriving after the activity is gone does nothing.
 */
package com.norvitix.android.cn.runnable;

import android.os.Handler;
import android.os.Message;

import com.norvitix.android.cn.activity.splashscreen.SplashScreenActivity;

import java.lang.ref.WeakReference;

public class FullPageAdsWaitHandler extends Handler {
    WeakReference<SplashScreenActivity> mActivity;

    public FullPageAdsWaitHandler(SplashScreenActivity activity) {
        this.mActivity = new WeakReference<SplashScreenActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SplashScreenActivity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        // Only what == 1 acts; every other code is ignored.
        switch (msg.what) {
            case 1:
                activity.fullPageAdsWaitTimesUp();
                break;
            default:
                break;
        }
    }
}
