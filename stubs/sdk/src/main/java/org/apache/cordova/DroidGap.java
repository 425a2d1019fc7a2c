package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cordova 2.x's DroidGap (a host framework): an Activity holding the WebView that shows the web app
 * (appView), with a splash dialog while the page loads. The page calls a plugin with
 * _cordovaNative.exec(pluginClassName, action, callbackId, argsJson); the plugin's result comes back to the page through
 * cordova.callbackSuccess/callbackError, and sendJavascript runs a statement in the page.
 */
public class DroidGap extends Activity implements CordovaInterface {
    public WebView appView;
    public Dialog splashDialog;

    private final Bundle properties = new Bundle();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public void setIntegerProperty(String name, int value) {
        properties.putInt(name, value);
    }

    /** Makes the WebView and shows it. */
    public void init() {
        appView = new WebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        appView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                removeSplash();
            }
        });
        appView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void exec(String service, String action, String callbackId, String args) {
                runPlugin(service, action, callbackId, args);
            }
        }, "_cordovaNative");
        LinearLayout root = new LinearLayout(this);
        root.addView(appView);
        setContentView(root);
    }

    /** Loads the page; the splash (the "splashscreen" property's drawable) shows until it has loaded, at most time ms. */
    public void loadUrl(String url, int time) {
        int splash = properties.getInt("splashscreen", 0);
        if (splash != 0) {
            LinearLayout content = new LinearLayout(this);
            content.setBackgroundResource(splash);
            splashDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            splashDialog.setContentView(content);
            splashDialog.setCancelable(false);
            splashDialog.show();
            appView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeSplash();
                }
            }, time);
        }
        appView.loadUrl(url);
    }

    private void removeSplash() {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
    }

    /** Runs a JavaScript statement in the page, from any thread. */
    public void sendJavascript(final String statement) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appView.evaluateJavascript(statement, null);
            }
        });
    }

    private void runPlugin(String service, String action, String callbackId, String args) {
        CallbackContext callback = new CallbackContext(callbackId, this);
        try {
            CordovaPlugin plugin;
            synchronized (plugins) {
                plugin = plugins.get(service);
                if (plugin == null) {
                    plugin = (CordovaPlugin) Class.forName(service).getDeclaredConstructor().newInstance();
                    plugin.cordova = this;
                    plugins.put(service, plugin);
                }
            }
            if (!plugin.execute(action, new JSONArray(args), callback)) {
                Log.d("DroidGap", service + " did not run " + action);
            }
        } catch (JSONException e) {
            callback.error(e.getMessage());
        } catch (ReflectiveOperationException | ClassCastException e) {
            callback.error("Class not found: " + service);
        }
    }
}
