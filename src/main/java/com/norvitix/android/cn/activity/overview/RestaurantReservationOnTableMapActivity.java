/*
 * A web view activity that takes an optional ssoToken extra, adds it to each loaded URL as the tt
 * query parameter, and shows page-load progress in a loading bar. When the region is "cn", resume
 * and pause report page start and end through MobclickAgent. Resume also attaches the progress
 * client once and sets medium default zoom.
 */
package com.norvitix.android.cn.activity.overview;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.setting.ORWebViewActivity;
import com.norvitix.android.cn.item.WebViewLoadingBar;
import com.norvitix.android.cn.util.HttpUtil;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class RestaurantReservationOnTableMapActivity extends ORWebViewActivity {

    private String ssoToken;
    private WebViewLoadingBar webViewLoadingBar;
    private WebChromeClient webChromeClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Missing extras leave ssoToken null, and loadUrl then adds no tt parameter.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ssoToken = bundle.getString("ssoToken");
        }
        super.onCreate(savedInstanceState);
        // A null result only turns off the progress updates, since the chrome client checks it.
        webViewLoadingBar = (WebViewLoadingBar) findViewById(2131493977);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("RestaurantReservationOnTableMapActivity");
            MobclickAgent.onResume(this);
        }

        // The chrome client is created on the first resume where the web view exists and is reused
        // after that; zoom is set again on every resume.
        if (webChromeClient == null) {
            if (webview != null) {
                webChromeClient = new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        if (webViewLoadingBar != null) {
                            webViewLoadingBar.setProgress(newProgress);
                        }

                    }
                };
                webview.setWebChromeClient(webChromeClient);
            }
        }

        if (webview != null) {
            webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the page-start and resume calls in onResume under the same region check.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("RestaurantReservationOnTableMapActivity");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void loadUrl(String url){
        // With no web view or an empty URL nothing loads, but loadingUrl is still recorded below.
        if (webview != null && !StringUtil.isStringEmpty(url)) {
            // Append the SSO token as the "tt" query parameter
            if (!StringUtil.isStringEmpty(ssoToken)) {
                // A URL that already has a query gets "&tt=", and any other URL gets "?tt=":
                // "/map?a=1" becomes "/map?a=1&tt=" plus the token, and "/map" becomes "/map?tt="
                // plus the token.
                url = url + (url.contains("?") ? "&" : "?") + "tt=" + HttpUtil.urlEncode(ssoToken);
            }
            webview.loadUrl(url);
        }
        // Records the URL with the token added when one was added.
        loadingUrl = url;
    }
}
