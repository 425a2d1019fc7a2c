package com.norvitix.android.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.activity.setting.WelcomeActivity;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.logging.ORNetworkLoggingManager;
import com.norvitix.android.cn.manager.HockeyAppManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.service.GPSService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/** Puts the app where a test needs it: a process just started, the local API server up, a city chosen, a user signed in, a device located. */
public final class TestApp {
    private TestApp() {
    }

    /**
     * A process just started: Robolectric gives each test a new application but keeps the app's static fields, so what
     * they hold from an earlier test goes (API token, refine form's choice, location service and its fix, Facebook
     * service, HockeyApp's log file, network log, a screen shown before), and so do the settings tests give the stand-ins.
     */
    public static void reset() throws Exception {
        for (String setting : new String[] { "norvitix.api.maintenance", "norvitix.api.minimumVersion", "norvitix.api.forgetToken",
                "sns.account.id", "sns.account.name" }) {
            System.clearProperty(setting);
        }
        LocalApi.start();
        ORAPILib.clearCacheToken();
        SearchManager.getInstance().setSearchState(null);
        GPSService gps = ReflectionHelpers.getStaticField(GeneralServiceFactory.class, "gpsService");
        if (gps != null) {
            gps.stopGPS();
        }
        ReflectionHelpers.setStaticField(GeneralServiceFactory.class, "gpsService", null);
        ReflectionHelpers.setStaticField(FacebookService30Impl.class, "instance", null);
        HockeyAppManager.getInstance().closeFileStream();
        ORNetworkLoggingManager.manager = null;
        ReflectionHelpers.setStaticField(AndroidProjectFrameworkActivity.class, "hasBeenInForeground", false);
    }

    /**
     * After reset(), as a user who has chosen city 21 (上海) in Chinese on the city list stands, located there (no
     * "change city?" prompt): the API token fetched as the splash screen does, the server's configuration and city table
     * stored as CitySelection stores them.
     */
    public static void ready() throws Exception {
        reset();
        for (String key : new String[] { "CurrentRegion", "GPSCurrentRegion", "CurrentLanguage" }) {
            SettingManager.setStringToPreference(key, key.endsWith("Region") ? "21" : "1");
        }
        for (String key : new String[] { "CurrentRegionName", "CurrentRegionTitleName", "GPSRegionName", "GPSRegionTitleName" }) {
            SettingManager.setStringToPreference(key, "上海");
        }
        if (ORAPILib.getToken(RuntimeEnvironment.getApplication()) == null) {
            throw new AssertionError("no API token from " + System.getProperty("norvitix.api.host"));
        }
        SettingManager.getRegionListFromJSONString(fetch(cb -> SettingManager.getRegionSelectionWithCallback(cb, false, null)), true);
        Screens.waitFor(() -> SettingManager.getAreaCodeFromDb("21") != null, "the city table");
    }

    /** After ready(), the home page shown. */
    public static Activity home() throws Exception {
        ready();
        return Screens.follow(Screens.start(IndexPageActivity.class), 1500);
    }

    /** After ready(), the home page of a device with a network fix at the place, once the location service (started by the home page) has it. */
    public static Activity homeAt(double lat, double lng) throws Exception {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Activity home = home();
        Screens.waitFor(() -> GeneralServiceFactory.getGPSService(NorvitixApp.getNorvitixApp()).getLocationByCondition() != null, "a fix");
        return home;
    }

    /** The launcher's activity, started as the system starts it in a process just started (after reset(): no API token yet). */
    public static Activity launch() throws Exception {
        ORAPILib.clearCacheToken();
        Application app = RuntimeEnvironment.getApplication();
        return Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Signs in as a user does (after ready()), on the login page. */
    public static void login(String user, String password) throws Exception {
        Screens.signIn(Screens.start(WelcomeActivity.class), user, password);
    }

    /** What the server answers to an API call the app makes through one of its managers (its failure as text). */
    public static String fetch(Consumer<ORAPITaskCallback> call) throws Exception {
        String[] out = new String[1];
        call.accept(new ORAPITaskCallback() {
            public void onPostExecuteCallback(String result) {
                out[0] = result;
            }

            public void onResultFail(Object result) {
                out[0] = String.valueOf(result);
            }
        });
        Screens.waitFor(() -> out[0] != null, "the server's answer");
        return out[0];
    }

    /** A camera frame (a PNG file) showing a QR code of the text; returns its path. */
    public static String qrCode(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File f = File.createTempFile("qr-code", ".png");
        f.deleteOnExit();
        ImageIO.write(image, "png", f);
        return f.getPath();
    }

    /** Photos as a picker returns them: small JPEG files on the device. */
    public static ArrayList<UploadPhotoItem> photos(int count) throws Exception {
        ArrayList<UploadPhotoItem> out = new ArrayList<UploadPhotoItem>();
        for (int i = 0; i < count; i++) {
            File jpg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + ".jpg");
            try (FileOutputStream o = new FileOutputStream(jpg)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            UploadPhotoItem item = new UploadPhotoItem();
            item.imagePath = jpg.getPath();
            out.add(item);
        }
        return out;
    }

    /** A device whose gallery holds {@code count} photos (as photos() writes them): the media store lists them, newest first. */
    public static void gallery(int count) throws Exception {
        ArrayList<UploadPhotoItem> files = photos(count);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(columns);
                for (int id = files.size(); id > 0; id--) {
                    File jpg = new File(files.get(id - 1).imagePath);
                    rows.newRow().add(MediaStore.Images.Media._ID, id).add(MediaStore.Images.Media.DATA, jpg.getPath())
                            .add(MediaStore.Images.Media.ORIENTATION, 0).add(MediaStore.Images.Media.SIZE, jpg.length());
                }
                return rows;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }
}
