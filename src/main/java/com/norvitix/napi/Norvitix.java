/*
 * Hosts the bundled web app in a Cordova DroidGap WebView and gives subclasses hooks into
 * start-up. onCreate takes the shared Locator from the application object, then calls loadApp.
 * loadApp runs a fixed sequence: splash and init, capture display metrics, register ORApi and
 * subclass interfaces, turn off zoom, set up NetConnectivity, run onPreLoad, load main.html, add a
 * spinner to the splash dialog, then run onPostLoad. ORMenu builds and handles the options menu.
 */
package com.norvitix.napi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.novoda.location.Locator;
import com.norvitix.android.cn.R;
import com.norvitix.napi.menu.ORMenu;
import com.norvitix.napi.net.NetConnectivity;
import com.norvitix.napi.provider.ORProviderApp;

import org.apache.cordova.DroidGap;

public abstract class Norvitix extends DroidGap {

    protected Locator locator = null;
    private DisplayMetrics metrics = null;

    // splash screen spinner
    private LayoutInflater _li = null;
    private View _spinnerView = null;

    private int lang = 0;

    public Norvitix() {
        lang = 0;
    }

    public Norvitix(int lang) {
        this.lang = lang;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get locator from the application
        ORProviderApp provider = (ORProviderApp) getApplication();
        // The cast needs the app's application class to be ORProviderApp; otherwise onCreate
        // throws ClassCastException before anything loads.
        this.locator = provider.getLocator();

        // Load web app
        loadApp();
    }

    public void loadApp() {

        //
        // load splash screen
        //
        super.setIntegerProperty("splashscreen", R.drawable.splash);
        // init creates appView, so it must run before the settings, interface and scale calls
        // below that dereference it.
        super.init();

        // keep metrics
        this.metrics = new DisplayMetrics();
        // Metrics are captured before any addInterface call because each interface receives them
        // in init, and modifySplashScreen later reads heightPixels from them.
        this.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);

        // Add JS interfaces
        addInterface(new ORApiRequestParam(this), "ORApi");

        // Allow subclass to add more interfaces
        this.registerInterfaces();

        // disable zooming, use far default zoom density
        WebSettings ws = this.appView.getSettings();
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        this.appView.setInitialScale(100);

        //
        // init NetConnectivity
        //
        NetConnectivity.init(this);

        // More initialization work by subclass
        this.onPreLoad();

        //
        // load url
        //
        super.loadUrl("file:///android_asset/napi/cn/main.html", 60 * 1000);

        // Runs after loadUrl and dereferences splashDialog, so the splash dialog must already
        // exist at this point.
        modifySplashScreen();

        // More stuff which subclass can do
        this.onPostLoad();
    }

    abstract public void registerInterfaces();

    /**
     * Gives the interface the WebView and stored metrics before exposing it to page script under
     * name, so it works from the first call; both fields are set only by loadApp's init and
     * metrics steps.
     */
    public void addInterface(ORJSInterface webInterface, String name) {
        webInterface.init(this.appView, metrics);
        this.appView.addJavascriptInterface(webInterface, name);
    }

    //
    // on Pre-load
    //
    abstract public void onPreLoad();

    //
    // on Post-load
    //
    abstract public void onPostLoad();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false reports the menu key as unhandled without passing it to DroidGap's
        // handling; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ORMenu.inflateMenu(this, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ORMenu.prepareMenu(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection is reported as consumed, whatever ORMenu does with it; the two methods
        // above likewise return true so the menu is shown.
        ORMenu.getSelectedMenu(this, item);
        return true;
    }

    /**
     * On each broadcast it reads the Locator's current fix and logs time, provider, accuracy and
     * coordinates at debug level; a null fix is ignored.
     */
    protected BroadcastReceiver freshLocationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Location location = locator.getLocation();

            if (location != null) {
                Log.d("Novocation", "Time: " + location.getTime());
                Log.d("Novocation", "Provider: " + location.getProvider());
                Log.d("Novocation", "Accuracy: " + location.getAccuracy());
                Log.d("Novocation", "Latitude: " + location.getLatitude());
                Log.d("Novocation", "Longitude: " + location.getLongitude());
            }
        }

    };

    public void modifySplashScreen() {

        _li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (_li != null) {
            _spinnerView = _li.inflate(R.layout.spinner, null);

            if (_spinnerView != null) {
                LinearLayout.LayoutParams spinnerlayout =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.0f);
                // Pushes the spinner down to 80% of the screen height, rounded to whole pixels,
                // e.g. 640 px on an 800 px tall display.
                spinnerlayout.topMargin = Math.round(this.metrics.heightPixels * 0.80f);
                splashDialog.addContentView(_spinnerView, spinnerlayout);
            }
        }

        // The inflated view now belongs to the splash dialog, so the activity drops both
        // references after each call.
        _spinnerView = null;
        _li = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
