/*
 * Pairs an Android Context with an Intent so both can be passed together; the no-argument
 * constructor leaves both null.
 */
package com.norvitix.android.cn.pojo;

import android.content.Context;
import android.content.Intent;

public class GCMMessage {

    private Context context;
    private Intent intent;

    public GCMMessage() {
    }

    public GCMMessage(Context context, Intent intent) {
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
