package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.norvitix.android.cn.LocalApi;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.setting.NorviTixQRScanningActivity;
import com.norvitix.android.cn.activity.setting.ORWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** J32: the home page's QR scanner reads a code; a web address opens in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J32QRScanTest {
    /** The scanner as PageViewManager opens the home page's QRScanner item, its camera seeing {@code text}. */
    private static Activity scan(String text) throws Exception {
        Intent scanner = new Intent(RuntimeEnvironment.getApplication(), NorviTixQRScanningActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("key_from_page", "Index")
                .putExtra("capture_frame", TestApp.qrCode(text));
        return Screens.follow(Screens.start(scanner), 1000);
    }

    @Test
    public void scansAWebAddressAndOpensIt() throws Exception {
        TestApp.ready();
        String url = LocalApi.start() + "/page/award";
        Activity web = scan(url);
        assertEquals(ORWebViewActivity.class, web.getClass());
        assertEquals(url, Shadows.shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_qrcode), ((ORWebViewActivity) web).getHeaderTitle());

        // Text that is no web address leaves the scanner where it is; its flash button turns the light on.
        NorviTixQRScanningActivity scanner = (NorviTixQRScanningActivity) scan("NorviTix coupon 90001");
        ViewGroup container = (ViewGroup) scanner.findViewById(R.id.capture_activity_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ImageButton) {
                container.getChildAt(i).performClick();
            }
        }
        assertTrue(scanner.isFlashOn());
    }
}
