/*
 * Exercises the app's link handling on three fronts. Links in the app's own scheme reach
 * IndexPageActivity both at launch and through newIntent on the running page, and started() picks
 * the wanted screen out of everything the page starts. PageViewManager.deepLinkSchemeRedirect is
 * called directly to see which hosts and ids it accepts. ORWebViewActivity's WebViewClient is
 * driven by hand to see which urls it keeps and which it hands to other apps, and two exported
 * activities are started as the companion app would start them, to see when its region and
 * language overwrite the stored preferences.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norvitix.android.cn.LocalApi;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.coupon.CouponDetailActivity;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.overview.photo.OverviewImageActivity;
import com.norvitix.android.cn.activity.restaurant.SearchResultListActivity;
import com.norvitix.android.cn.activity.setting.ORWebViewActivity;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.util.InteractionHelper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J34: deep links into the home page, links in the in-app browser, and the companion app's hand-offs. */
@RunWith(RobolectricTestRunner.class)
public class J34DeepLinkTest {
    /** The app's link scheme, built from the app's own key (InteractionHelper.KEY) and the region its handler is named for. */
    private static final String SCHEME = InteractionHelper.KEY.toLowerCase(Locale.ROOT) + "hk";

    /**
     * Setting the class makes the intent explicit, so the home page receives it without intent
     * resolution.
     */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), IndexPageActivity.class);
    }

    /** The first activity {@code a} started of class {@code cls}, skipping the others (the home page's popups). */
    private static ShadowActivity.IntentForResult started(Activity a, Class<?> cls) {
        // Consumes started intents in order; any skipped before a match are gone for later calls,
        // so callers ask for screens in the order the page starts them.
        for (ShadowActivity.IntentForResult i; (i = Shadows.shadowOf(a).getNextStartedActivityForResult()) != null;) {
            // Intents with no component, such as implicit ones, are passed over instead of failing
            // on getComponent().
            if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        // Null when no started intent matches; callers dereference the result at once.
        return null;
    }

    @Test
    public void opensARestaurantFromALink() throws Exception {
        TestApp.ready();
        // setup() runs create, start and resume, so the link is handled as the page first comes
        // up.
        ActivityController<IndexPageActivity> home = Robolectric.buildActivity(IndexPageActivity.class, link(SCHEME + "://poiSr2?poiId=10001")).setup();
        ShadowActivity.IntentForResult open = started(home.get(), OverviewViewActivity.class);
        // The request code the home page passes when it opens a restaurant for a result.
        assertEquals(1678, open.requestCode);
        assertEquals("10001", open.intent.getStringExtra("poiId"));
        // The restaurant screen, started from the recorded intent, must come to show the name of
        // the restaurant with poiId 10001.
        Screens.until(Screens.start(open.intent), "鼎香小笼 (人民广场店)");

        // A link that reaches the running home page.
        home.newIntent(link(SCHEME + "://couponSr2?id=90001"));
        // newIntent goes through the page already created, so this covers a later link and not
        // only the launch intent.
        assertEquals("90001", started(home.get(), CouponDetailActivity.class).intent.getStringExtra("schema_open_coupon_id_intnet_key"));

        // A photo's link shows that photo; swiping on goes through the restaurant's photos, newest first.
        home.newIntent(link(SCHEME + "://photoSr2?id=80002"));
        // The page's start was only recorded, so the photo screen is started here from that
        // intent.
        Activity photo = Screens.start(started(home.get(), OverviewImageActivity.class).intent);
        // The pager has no id of its own; it is the first child of the main area.
        ViewPager pager = (ViewPager) ((ViewGroup) photo.findViewById(R.id.activity_overview_photo_main_area)).getChildAt(0);
        TextView caption = photo.findViewById(R.id.activity_overview_level_img_caption_text);
        // Captions expected on pages 0 to 3; the repeated one belongs to a second photo with the
        // same caption.
        String[] captions = { "蟹粉豆腐", "门口排队的人", "蟹粉豆腐", "小笼包 - 刚出笼的小笼包" };
        for (int i = 0; i < captions.length; i++) {
            // A copy of the loop index, because a lambda may capture only effectively final
            // locals.
            int page = i;
            // The caption may lag behind the page, so the condition sets the page again on each
            // poll until the caption matches.
            Screens.waitFor(() -> {
                pager.setCurrentItem(page);
                return caption.getText().toString().equals(captions[page]);
            }, captions[i]);
        }
        // Waits until no dialog shown during the test is still showing, so back is pressed on a
        // settled screen.
        Screens.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), "the photos loaded");
        Screens.pressBack(photo);
    }

    /** How a link's scheme, host and id parameter pick the page; the web-site form acts in hk only. */
    @Test
    public void parsesDeepLinks() throws Exception {
        TestApp.ready();
        // A bare Activity records every start the redirect makes, and nothing else starts screens
        // from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A missing id parameter shows the "can't open this page" popup.
        String[][] cases = { { "reviewSr2?id=70001", "OverviewReviewActivity", "scheme_open_review_id_intnet_key", "70001" },
                { "photoSr2?id=80001", "OverviewImageActivity", "scheme_open_photo_id_intnet_key", "80001" },
                { "poiSr2?id=10001", "AlertPopupActivity", "poiId", null },
                { "couponSr2?couponid=1", "AlertPopupActivity", "schema_open_coupon_id_intnet_key", null } };
        // Each case gives the link's host and query, the expected class suffix, the extra's key
        // and the extra's expected value, where null means the extra is absent.
        for (String[] c : cases) {
            // true means the link was recognised, even when the screen opened is the error popup.
            assertTrue(PageViewManager.deepLinkSchemeRedirect(from, new Intent(Intent.ACTION_VIEW, Uri.parse(SCHEME + "://" + c[0]))));
            Intent i = Screens.next(from);
            // Matching on a dot-prefixed name holds whichever package each activity sits in.
            assertTrue(c[0], i.getComponent().getClassName().endsWith("." + c[1]));
            assertEquals(c[0], c[3], i.getStringExtra(c[2]));
        }
        // menuSr2 is accepted yet, by the final null check, starts nothing.
        assertTrue(PageViewManager.deepLinkSchemeRedirect(from, new Intent(Intent.ACTION_VIEW, Uri.parse(SCHEME + "://menuSr2?id=1"))));
        // The web-site form with a shopid is accepted too, and likewise starts nothing in this
        // build.
        assertTrue(PageViewManager.deepLinkSchemeRedirect(from,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.dining-guide.example/restaurant/sr2.htm?shopid=10001"))));
        // A site address without the restaurant path is not taken as a deep link.
        assertFalse(PageViewManager.deepLinkSchemeRedirect(from, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dining-guide.example/"))));
        // No intent is left over from the three calls above.
        assertNull(Screens.next(from));
    }

    /** A web link from the home page opens in the in-app browser, which hands phone and mail links to their apps. */
    @Test
    public void browsesAWebPageInTheApp() throws Exception {
        TestApp.ready();
        String url = LocalApi.start() + "/page/award";
        // As PageViewManager opens a WebLink item.
        Activity page = Screens.start(ORWebViewActivity.class, "title", "美食大奖", "url", url, "key_from_page", "Index");
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
        // The title extra shows on the screen.
        assertTrue(Screens.texts(page).contains("美食大奖"));

        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // A same-site page link returns false, leaving the WebView to load it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, url + "?page=2"));
        // A tel: link returns true and goes to the dialer instead of loading in the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:02163273003"));
        Intent dial = Screens.next(page);
        // Action and data are joined so one assertion shows both on failure.
        assertEquals(Intent.ACTION_DIAL + " tel:02163273003", dial.getAction() + " " + dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:hello@example.com"));
        assertEquals("mailto:hello@example.com", Screens.next(page).getDataString());
        // "Open in browser" opens the page last followed.
        page.findViewById(R.id.web_menu_open_btn).performClick();
        // The ?page=2 suffix shows that the remembered url is the last one the client let the
        // WebView load, not the start url; the tel and mailto links handed off after it are not
        // remembered.
        assertEquals(url + "?page=2", Screens.next(page).getDataString());
    }

    /** The companion app opens a search or a restaurant directly; its region and language count only when none is chosen. */
    @Test
    public void takesOverFromTheCompanionApp() throws Exception {
        TestApp.ready();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Both entry points must be exported, or another app could not start them at all.
        for (Class<?> entry : new Class<?>[] { SearchResultListActivity.class, OverviewViewActivity.class }) {
            assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(pkg, entry.getName()), 0).exported);
        }
        // Clearing both preferences leaves no region or language chosen, the only case in which
        // the companion's values apply.
        SettingManager.setStringToPreference("CurrentRegion", "");
        SettingManager.setStringToPreference("CurrentLanguage", "");
        // The condition is a url-encoded keyword query in the same form RestaurantManager builds.
        Activity list = Screens.start(new Intent().setClassName(pkg, SearchResultListActivity.class.getName())
                .putExtra("source", "com.norvitix.snap").putExtra("region", "21").putExtra("language", "1")
                .putExtra("condition", "&keyword=%E5%B0%8F%E7%AC%BC"));
        // The companion's region 21 is taken because none was set.
        assertEquals("21", SettingManager.getCurrentRegion());
        // Results appear only after loading, so texts are read from the loaded list; the texts
        // from before loading go into the failure message.
        assertTrue(Screens.texts(list).toString(), Screens.texts(Screens.loaded(list)).contains("鼎香小笼 (人民广场店) (黄浦区)"));

        Screens.start(new Intent().setClassName(pkg, OverviewViewActivity.class.getName()).putExtra("poiId", "20001")
                .putExtra("source", "com.norvitix.snap").putExtra("region", "10").putExtra("language", "2"));
        // Region 21 and language 1 are now set, so this second hand-off's region 10 and language 2
        // are ignored.
        assertEquals("21", SettingManager.getCurrentRegion());
        assertEquals("1", SettingManager.getStringFromPreference("CurrentLanguage"));
    }
}
