/*
 * Bundles a Context with a sender ID, both fixed at construction and with no setters.
 */
package com.norvitix.android.cn.pojo;

import android.content.Context;

public class GCMRegisterInformation {

    private Context context;
    private String senderID;

    public GCMRegisterInformation(Context context, String senderID) {
        this.context = context;
        this.senderID = senderID;
    }

    public Context getContext() {
        return context;
    }

    public String getSenderId() {
        return senderID;
    }
}
