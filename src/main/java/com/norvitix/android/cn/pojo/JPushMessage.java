package com.norvitix.android.cn.pojo;

import android.content.Context;
import android.content.Intent;

/**
 * Pairs a Context with the Intent of a JPush broadcast, the JPush twin of GCMMessage.
 */
public class JPushMessage {

    private Context context;
    private Intent intent;

    public JPushMessage(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public Context getContext() {
        return context;
    }

    public Intent getIntent() {
        return intent;
    }
}
