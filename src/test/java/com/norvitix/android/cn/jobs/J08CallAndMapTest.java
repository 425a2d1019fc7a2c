/*
 * Checks what tapping a restaurant's phone numbers and address does on its detail page. Each page
 * is opened through Screens.restaurant after granting phone-state permission and setting a SIM
 * serial on the shadow TelephonyManager. With a serial set, a tap opens a confirm popup and then a
 * dial intent; with none, the tap offers to insert the number into contacts. The address opens the
 * map screen, whose copy and nearby buttons are checked. A last test covers PhoneNumberUtil with a
 * one-character number.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.map.RestaurantDetailOnMapActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListNoUpdateActivity;
import com.norvitix.android.cn.util.PhoneNumberUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** J8: a restaurant's number dialled or saved to contacts from its page, and the restaurant on the map with its neighbours. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class J08CallAndMapTest {
    /**
     * Depth-first search: it returns the view itself if it is a MapView, else the first MapView
     * among its children in order, or null when the tree holds none.
     */
    private static MapView map(View v) {
        if (v instanceof MapView) return (MapView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MapView found = map(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void nearby(Intent opened) {
        assertEquals(NearbyListNoUpdateActivity.class.getName(), opened.getComponent().getClassName());
        // Both nearby buttons must pass the restaurant's own point as float extras, the same point
        // the map centres on below.
        assertEquals(31.232f, opened.getFloatExtra("lat", 0), 1e-4);
        assertEquals(121.4755f, opened.getFloatExtra("long", 0), 1e-4);
    }

    @Test
    public void callSaveTheNumberAndSeeOnTheMap() throws Exception {
        TestApp.ready();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setSimSerialNumber("89860012345678901234");
        OverviewViewActivity a = Screens.restaurant("10001", "鼎香小笼 (人民广场店)");
        ShadowActivity page = Shadows.shadowOf(a);

        // With a SIM serial set, the tap starts a confirm popup for result with request code 1029,
        // before anything is dialled.
        Screens.tap(a, "(021) 6321 0002");
        assertEquals(1029, page.peekNextStartedActivityForResult().requestCode);
        Activity popup = Screens.open(a);
        // The popup shows the number to dial: the bracketed area code becomes a plain 021 prefix,
        // giving 0216321 0002.
        assertTrue(Screens.texts(popup).toString(), Screens.texts(popup).contains("0216321 0002"));
        Screens.answer(popup, R.id.text_ok);
        Intent dial = Screens.next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("0216321 0002", dial.getData().getSchemeSpecificPart());

        // Without a SIM serial the tap skips the popup. It starts the contacts insert screen with
        // request code 100, carrying the prefixed number as PHONE.
        Shadows.shadowOf(phone).setSimSerialNumber(null);
        Screens.tap(a, "(021) 6321 0001");
        ShadowActivity.IntentForResult save = page.getNextStartedActivityForResult();
        assertEquals(100, save.requestCode);
        assertEquals(Intent.ACTION_INSERT, save.intent.getAction());
        assertEquals("0216321 0001", save.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        Screens.tap(a, "黄浦区西藏中路168号");
        Activity onMap = Screens.follow(Screens.open(a), 1000);
        assertTrue(onMap.getClass() + " " + Screens.texts(onMap), onMap instanceof RestaurantDetailOnMapActivity);
        assertTrue(Screens.texts(onMap).contains("鼎香小笼 (人民广场店) (黄浦区)"));
        MapView shown = map(onMap.getWindow().getDecorView());
        // The map centres on the restaurant's coordinates, within 1e-4 degrees.
        assertEquals(31.232, shown.getMap().getMapStatus().target.latitude, 1e-4);
        assertEquals(121.4755, shown.getMap().getMapStatus().target.longitude, 1e-4);
        float[] pin = shown.toScreen(31.232, 121.4755); // the restaurant's pin stands on the map shown
        // The pin's y must fall inside the map's height, and pinAt must find a pin 4 pixels above
        // the anchor point.
        assertTrue(pin[1] + " of " + shown.getHeight(), pin[1] > 0 && pin[1] < shown.getHeight() && shown.pinAt(pin[0], pin[1] - 4) != null);
        onMap.findViewById(R.id.detail_copy_btn).performClick();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is three lines joined by CRLF: the name with district, the English
        // address, then the Chinese address.
        assertEquals("鼎香小笼 (人民广场店) (黄浦区)\r\n168 Xizang Road (M)\r\n黄浦区西藏中路168号", copied);
        onMap.findViewById(R.id.detail_nearby_view_btn).performClick();
        nearby(Screens.next(onMap));

        a.findViewById(R.id.btn_viewNearbyRestaurants).performClick();
        nearby(Screens.next(a));
    }

    @Test
    public void mobileNumbersGetNoAreaCodeAndOneCallIsAskedAtATime() throws Exception {
        TestApp.ready();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89860012345678901234");
        OverviewViewActivity a = Screens.restaurant("10007", "陆家嘴港式茶餐厅");
        // The landline shows with its area code; the mobile number shows as 1381 2345 678.
        assertTrue(Screens.texts(a).contains("(021) 5878 0888 "));

        Screens.tap(a, "1381 2345 678");
        Activity popup = Screens.open(a);
        // A mobile number gets no area code and is regrouped 3-4-4, so 1381 2345 678 becomes 138
        // 1234 5678.
        assertEquals("138 1234 5678", popup.getIntent().getStringExtra("title"));
        Screens.tap(a, "5878 0888");
        // While one call popup is open, tapping another number starts nothing.
        assertEquals(null, Screens.next(a));
        Screens.answer(popup, R.id.text_cancel);
        assertEquals(null, Screens.next(a)); // nothing dialled
        Screens.tap(a, "5878 0888");
        popup = Screens.open(a);
        // Once the first popup is cancelled, a new tap works again, and the landline 5878 0888
        // gets the 021 prefix.
        assertEquals("0215878 0888", popup.getIntent().getStringExtra("title"));
        Screens.answer(popup, R.id.text_cancel);
    }

    /** A number shorter than a service prefix ("400", "800"), such as "-" for none, is a landline. */
    @Test
    public void aShortNumberIsNoServiceNumber() {
        assertFalse(PhoneNumberUtil.isSeviceNum("-"));
    }
}
