/*
 * Clickable text span that, when tapped, opens its URL in ORWebViewActivity, passing a fixed title
 * and the URL as extras.
 */
package com.norvitix.android.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.norvitix.android.cn.activity.setting.ORWebViewActivity;

// Opens http links in the in-app web view
public class CustomURLSpan extends ClickableSpan {

    private String mUrl;
    private Context mContext;

    public CustomURLSpan(Context context, String url) {
        mUrl = url;
        mContext = context;
    }

    @Override
    public void onClick(View widget) {
        if (mUrl.startsWith("http://")) {
            Intent mIntent = new Intent(mContext, ORWebViewActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("title", "NorviTix");
            mBundle.putString("url", mUrl);
            mIntent.putExtras(mBundle);
            ((Activity) mContext).startActivity(mIntent);
        }
    }
}
