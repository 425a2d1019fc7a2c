package com.norvitix.android.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvitix.android.cn.activity.coupon.CouponDetailActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.restaurant.ClosedRestaurantCell;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListAdItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantSponsorChainListItem;
import com.norvitix.android.cn.ui.setting.SettingSpinnerCell;
import com.norvitix.android.cn.ui.setting.SettingTextCell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app under Robolectric as a user's device would: starts screens with the lifecycle a device gives (shown,
 * resumed, with window focus; paused while a screen it opened is in front, resumed when that one finishes and hands its
 * result back), follows and opens the screens the app asks for, answers popups, signs in, waits, taps texts and reads
 * the screen. The app asks for screens through one list per application (Robolectric's), newest first.
 */
public final class Screens {
    private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();
    private static final Map<Activity, Activity> CALLERS = new HashMap<>();
    private static final Set<Activity> PAUSED = new HashSet<>();
    private static Application app;

    private Screens() {}

    /** Starts a screen as the device does: created, shown, resumed and given the window focus. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        if (app != RuntimeEnvironment.getApplication()) { // a new test: the screens kept are an earlier test's
            SCREENS.clear();
            CALLERS.clear();
            PAUSED.clear();
            app = RuntimeEnvironment.getApplication();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup().visible().windowFocusChanged(true);
        SCREENS.put(screen.get(), screen);
        return screen.get();
    }

    /** Starts a screen of the app with the intent the app sends to it: extra name, value pairs. */
    public static Activity start(Class<? extends Activity> cls, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(intent);
    }

    /** Starts the screen {@code caller} asked for over it (it pauses); when that one finishes, back() hands its result to {@code caller}. */
    private static Activity over(Activity caller, Intent asked) throws Exception {
        if (SCREENS.containsKey(caller) && PAUSED.add(caller)) {
            SCREENS.get(caller).pause();
        }
        Activity a = start(asked);
        CALLERS.put(a, caller);
        return a;
    }

    /**
     * Runs the main looper for up to {@code millis} of real time, its clock keeping pace, letting background work post
     * back, and starts each screen the app asks for over the one in front; returns the screen in front.
     */
    public static Activity follow(Activity current, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = over(current, next);
                continue;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds; fails after 10 s. Starts no screen. */
    public static void waitFor(BooleanSupplier done, String what) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Follows the app from {@code current} (as follow does) until the screen in front meets the condition; fails after 10 s. */
    public static Activity until(Activity current, Predicate<Activity> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.test(current); current = follow(current, 100)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached from " + current.getClass().getSimpleName() + ": " + texts(current));
            }
        }
        return current;
    }

    /** Follows the app until the screen in front shows {@code text}. */
    public static Activity until(Activity current, String text) throws Exception {
        return until(current, a -> texts(a).toString().contains(text));
    }

    /** Follows the app from {@code from} until a restaurant list is in front with its answer shown (its loading view gone). */
    public static Activity loaded(Activity from) throws Exception {
        return until(follow(from, 200), a -> a.findViewById(R.id.restaurant_list_loading_rlayout) != null
                && a.findViewById(R.id.restaurant_list_loading_rlayout).getVisibility() != View.VISIBLE);
    }

    /** A restaurant's page as a screen without a list (a chart, an advertorial...) opens it, once its detail has come (the pager shown). */
    public static OverviewViewActivity restaurant(String poiId, String title) throws Exception {
        OverviewViewActivity a = (OverviewViewActivity) start(new Intent(RuntimeEnvironment.getApplication(), OverviewViewActivity.class)
                .putExtra("poiId", poiId).putExtra("title", title).putExtra("isFromList", false));
        waitFor(() -> a.viewPager.getVisibility() == View.VISIBLE, "the page of " + poiId);
        return a;
    }

    /** A coupon's page as the coupon list opens it (not from the wallet), once it has loaded. */
    public static Activity coupon(String couponId) throws Exception {
        CouponDetail coupon = new CouponDetail();
        coupon.couponId = couponId;
        return follow(start(new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class)
                .putExtra("coupon_detail", coupon).putExtra("is_my_coupon", false)), 1000);
    }

    /** The last screen the app asked for, not started (those asked for before it are dropped), or null. */
    public static Intent next(Activity a) {
        Intent last = shadowOf(a).getNextStartedActivity();
        shadowOf(a).clearNextStartedActivities();
        return last;
    }

    /**
     * Waits (at most 10 s) until the app asks for a screen, then starts the last one it asked for over {@code caller}
     * (those asked for before it are dropped), with extra name, value pairs the device adds.
     */
    public static Activity open(Activity caller, String... extras) throws Exception {
        waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null, "a screen from " + caller.getClass().getSimpleName());
        Intent last = next(caller);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            last.putExtra(extras[i], extras[i + 1]);
        }
        return over(caller, last);
    }

    /** A screen that has finished goes as on a device: its result goes to the screen that opened it, which resumes; returns that one. */
    public static Activity back(Activity finished) throws Exception {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " is still open: " + texts(finished));
        }
        Activity caller = CALLERS.remove(finished);
        ActivityController<? extends Activity> screen = SCREENS.remove(finished);
        if (!PAUSED.remove(finished)) {
            screen.pause();
        }
        if (caller != null) {
            ShadowActivity done = shadowOf(finished);
            shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
            if (!caller.isFinishing() && PAUSED.remove(caller)) {
                SCREENS.get(caller).resume();
            }
        }
        screen.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return caller;
    }

    /** The user presses Back on the screen, which goes as back() tells. */
    public static Activity pressBack(Activity a) throws Exception {
        a.onBackPressed();
        return back(a);
    }

    /** Chooses an item on a search form: taps the cell, then the item in the list it shows. */
    public static void choose(Activity form, String cell, String item) throws Exception {
        tap(form, cell);
        tap(form.findViewById(R.id.detail_search_list), item);
        follow(form, 600);
    }

    /** Refines a restaurant list on the search form its filter button opens (an item chosen, OK); returns the form once the list has its new answer. */
    public static Activity refine(Activity list, String cell, String item) throws Exception {
        list.findViewById(R.id.drop_img_btn1).performClick();
        Activity form = follow(open(list), 500);
        choose(form, cell, item);
        tap(form, "确定");
        loaded(back(form));
        return form;
    }

    /** Presses a popup's button (R.id.text_ok, R.id.text_cancel...) and hands its answer to the screen that opened it. */
    public static Activity answer(Activity popup, int button) throws Exception {
        popup.findViewById(button).performClick();
        return back(popup);
    }

    /** Opens the popup the screen asks for (waiting for it), presses its OK and hands the answer back; returns the popup's texts. */
    public static List<String> ok(Activity screen) throws Exception {
        Activity popup = open(screen);
        List<String> shown = texts(popup);
        answer(popup, R.id.text_ok);
        return shown;
    }

    /** As ok(screen), where the OK button must read {@code label}: the answer goes by what the button says. */
    public static List<String> ok(Activity screen, String label) throws Exception {
        Activity popup = open(screen);
        List<String> shown = texts(popup);
        String onOk = ((TextView) popup.findViewById(R.id.text_ok)).getText().toString();
        if (!label.equals(onOk)) {
            throw new AssertionError("OK reads " + onOk + ", not " + label + ": " + shown);
        }
        answer(popup, R.id.text_ok);
        return shown;
    }

    /** Presses the screen's button, then answers with OK the popup it brings (as ok(screen)). */
    public static List<String> ok(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        return ok(screen);
    }

    /** Ticks the first photos of the photo picker's grid and confirms with its header's button; returns the screen they go back to. */
    public static Activity pickPhotos(Activity picker, int count) throws Exception {
        GridView grid = picker.findViewById(R.id.photo_upload_gallery_grid);
        for (int i = 0; i < count; i++) {
            touch(grid.getChildAt(i).findViewById(R.id.photo_upload_gallery_screen_block));
        }
        View ok = picker.findViewById(R.id.drop_img_btn1);
        if (!ok.isShown()) {
            throw new AssertionError("the picker's header shows no button to confirm: " + texts(picker));
        }
        touch(ok);
        return back(picker);
    }

    /** Opens the drag-up menu of a restaurant's or a coupon's page and taps one of its items. */
    public static void menu(Activity page, int item) throws Exception {
        page.findViewById(R.id.dragUpButton).performClick();
        follow(page, 600);
        page.findViewById(item).performClick();
    }

    /** Types into a form's text row (SettingTextCell). */
    public static void type(Activity a, int cell, String text) {
        ((SettingTextCell) a.findViewById(cell)).setText(text);
    }

    /** Opens a form's spinner row (SettingSpinnerCell) and picks the given row. */
    public static void pick(Activity a, int cell, int row) {
        SettingSpinnerCell c = (SettingSpinnerCell) a.findViewById(cell);
        c.performClick();
        ((Spinner) c.findViewById(R.id.setting_spinner_cell_drop)).setSelection(row);
    }

    /** Signs in on a login page (WelcomeActivity) as a user does: name and password typed, OK on the success popup; the page goes back. */
    public static void signIn(Activity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.username_edittext)).setText(user);
        ((EditText) login.findViewById(R.id.pw_edittext)).setText(password);
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.submit_btn).performClick();
        List<String> said = ok(login);
        if (!AccountManager.logined()) {
            throw new AssertionError(user + " was not signed in: " + said);
        }
        back(login);
    }

    /** Taps the shown text under {@code root} (a text view holding it): its list row, or its first clickable view with a finger's touch. */
    public static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            touch(v);
        }
    }

    /** A finger's tap on the view: down and up in place, as the views that read touches need. */
    public static void touch(View v) {
        touch(v, 2, 2);
    }

    /** A finger's tap at ({@code x}, {@code y}) of the view. */
    public static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the window at ({@code x}, {@code y}) of the view: it reaches whatever is shown there. */
    public static void touchOnScreen(View v, float x, float y) {
        int[] origin = new int[2];
        v.getLocationInWindow(origin);
        touch(v.getRootView(), origin[0] + x, origin[1] + y);
    }

    public static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The shown text view under {@code root} whose text holds {@code text}, or null. */
    public static TextView find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The views of a class under {@code root}, in order. */
    public static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i), cls));
        }
        return out;
    }

    /** The texts shown under {@code root}, empty ones left out. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView t : views(root, TextView.class)) {
            if (t.isShown() && t.getText().length() > 0) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The restaurants a list screen holds, sponsoring chains as "chain id" (ads and the closed-restaurant row left out). */
    public static Set<String> ids(Activity list) {
        ListView rows = (ListView) list.findViewById(R.id.list);
        Set<String> ids = new LinkedHashSet<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof RestaurantListItem && !(row instanceof RestaurantListAdItem) && !(row instanceof ClosedRestaurantCell)) {
                RestaurantListItem item = (RestaurantListItem) row;
                ids.add(item.isSponsorChain ? "chain " + ((RestaurantSponsorChainListItem) item).chainId : item.poiId);
            }
        }
        return ids;
    }

    /** Scrolls a list to its last row, as a user's fling ends there, and lets the app answer (1.5 s). */
    public static void scrollToTheEnd(ListView rows) throws Exception {
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        scroll.onScroll(rows, 0, rows.getAdapter().getCount(), rows.getAdapter().getCount());
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        follow((Activity) rows.getContext(), 1500);
    }

    public static File png(Activity a, File f) throws Exception {
        View root = a.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        f.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
