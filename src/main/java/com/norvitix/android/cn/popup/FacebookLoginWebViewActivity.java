/*
 * Hosts a web page for a login flow and closes itself with a result once navigation reaches a URL
 * that no longer contains "login". The URL and header title arrive as intent extras and are
 * applied in onCreate. A WebViewClient checks each URL the page navigates to. On a match it waits
 * 1000 ms through the inherited handler, then finishes with result code 999 and a "login" extra of
 * true. Page analytics are reported on resume and pause only when the region constant is "cn", and
 * the WebView is destroyed with the activity.
 */
package com.norvitix.android.cn.popup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class FacebookLoginWebViewActivity extends AndroidProjectFrameworkActivity {

	protected WebView webview;
	/**
	 * Callers must compare against this code rather than RESULT_OK or RESULT_CANCELED, since it is
	 * what setResult receives.
	 */
	public static int FacebookLoginWebViewActivityResultCode = 999;

	/**
	 * Packs the outcome into a boolean "login" extra on a fresh intent; the code shown only ever
	 * passes true.
	 */
	private void closeTheDialog(boolean login) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("login", login);
		setResult(FacebookLoginWebViewActivityResultCode,returnIntent);  
		finish();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.popup_web_view, "");

		webview = (WebView) findViewById(R.id.webview);
		if (webview != null) {
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Only the close is delayed. Returning false below still lets the WebView load
					// the matched URL itself, so that page is visible for about a second before
					// the activity finishes.
					if (isLoginSuccessLink(url)) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								closeTheDialog(true);
							}
						}, 1000);
					}
					return false;
				}

			});
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webview.getSettings().setJavaScriptEnabled(true);
		}

		// Without extras nothing loads and the header title is left as the framework set it.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String title = b.getString("title");
			Log.d("PopupWebViewActivity", "title:" + title);
			setHeaderTitle(title);

			String url = b.getString("url");
			Log.d("PopupWebViewActivity", "url:" + url);
			loadUrl(url);
		}
	}
	
    @Override
    protected void onResume() {
            super.onResume();
            if(Constants.REGION.equals("cn")) {
                    MobclickAgent.onPageStart("FacebookLoginWebViewActivity");
                    MobclickAgent.onResume(this);
            }
    }

    @Override
    protected void onPause() {
            super.onPause();
            if(Constants.REGION.equals("cn")) {
                    MobclickAgent.onPageEnd("FacebookLoginWebViewActivity");
                    MobclickAgent.onPause(this);
            }
    }
	
	// A link without "login" in it means the login flow has finished
	private boolean isLoginSuccessLink(String link) {
		// A null link yields false. Any link containing "login" anywhere, including inside a query
		// value, also yields false.
		boolean result = false;
		if (link != null) {
			int idx = link.indexOf("login");
			if (idx > -1) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so the view's resources are released while the activity
		// is still intact.
		if (webview != null) {
			webview.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void languageChanged() {
	}

	public void loadUrl(String url) {
		if (webview != null) {
			// Blank URLs per StringUtil are skipped, leaving any current page in place.
			if (!StringUtil.isStringEmpty(url)) {
				Log.d("PopupWebViewActivity", "loading webview:" + url);
				webview.loadUrl(url);
			}
		}
	}

}
