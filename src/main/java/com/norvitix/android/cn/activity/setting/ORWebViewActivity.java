/*
 * Shows a page in an in-app WebView with a bottom bar for back, forward, refresh and open in
 * browser. onCreate reads the "showButtomBar", "key_from_page", "title" and "url" extras, sizes
 * and wires the bar in initView, loads the url, and then fetches the deep-link patterns from
 * SettingManager. The WebViewClient sends tel: links to the dialer and mailto: links to
 * ACTION_VIEW, and passes every other link to checkDeepLinkingInAppHandle. In the "hk" region that
 * method can open a native screen instead of loading the page. When a link loads normally,
 * checkBtnAvailable syncs the back and forward buttons and loadingUrl, the address the open button
 * hands to an external browser.
 */
package com.norvitix.android.cn.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.restaurant.SearchResultListActivity;
import com.norvitix.android.cn.manager.GAApiManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.util.DataUtil;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class ORWebViewActivity extends AndroidProjectFrameworkActivity {

    protected RelativeLayout mainLayout;
    protected WebView webview;

    protected View webMenuArea, webMenubackBtn, webMenuForwardBtn,
            webMenuRefreshBtn, webMenuOpenBtn;

    /**
     * Defaults to true; onCreate overrides it from the "showButtomBar" extra (spelled as stored).
     * initView reads it, so it must be set before initView runs.
     */
    protected boolean showBottomBar = true;
    protected boolean canGoBack, canGoForward;
    /**
     * Most recent URL passed to loadUrl or seen by the WebViewClient; the open-in-browser button
     * uses it.
     */
    protected String loadingUrl;
    private String fromPage;

    /**
     * Each pattern holds whatever SettingManager returns for its link type; a null pattern skips
     * that check in checkDeepLinkingInAppHandle.
     */
    private String poiRegularExpression;
    private String sr1MobileRegularExpression;
    private String sr2MobileRegularExpression;
    private String couponRegularExpression;
    private String couponMobileRegularExpression;
    private String reviewRegularExpression;
    private String reviewMobileRegularExpression;
    private String photoRegularExpression;
    private String photoMobileRegularExpression;
    /**
     * Keeps the "url" extra as first received; it is not updated as the user navigates.
     */
    public String initUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_or_web_view, "");

        Bundle bundle = getIntent().getExtras();
        // indicate parent activity if needs to show bottom toolbar
        if (bundle != null) {
            showBottomBar = bundle.getBoolean("showButtomBar", true);
        }

        mainLayout = (RelativeLayout) findViewById(R.id.orwebview_root);

        // Must run before loadUrl, which needs the webview it looks up.
        initView();
        if (bundle != null) {
            // check ga from home page or not
            fromPage = bundle.getString("key_from_page");

            String title = bundle.getString("title");
            LogController.log("ORWebViewActivity >>> title: " + title);
            setHeaderTitle(title);

            String url = bundle.getString("url");
            initUrl = url;
            LogController.log("ORWebViewActivity >>> url: " + url);
            loadUrl(url);
        }

        // The GA view is sent only when the caller passed a page key and GAApiManager reports it
        // as the home page.
        if (fromPage != null
                && GAApiManager.getInstcance().isFromHome(fromPage)) {
            GAManager
                    .getInstance()
                    .sendView(
                            this,
                            "",
                            GAManager.getInstance().addRegionCode(".Award.SR1"),
                            new HashMap<String, String>());
        }

        SettingManager settingManager = SettingManager.getInstance();
        // The patterns are read after the first loadUrl call; until then every field is null and
        // every deep-link check is skipped.
        poiRegularExpression = settingManager
                .getRegularExpressionByDeepLinkingType(SettingManager.InAppDeepLinkingType.POI);
        sr1MobileRegularExpression = settingManager
                .getRegularExpressionByDeepLinkingType(SettingManager.InAppDeepLinkingType.SR1_MOBILE);
        sr2MobileRegularExpression = settingManager
                .getRegularExpressionByDeepLinkingType(SettingManager.InAppDeepLinkingType.SR2_MOBILE);
        couponRegularExpression = settingManager
                .getRegularExpressionByDeepLinkingType(SettingManager.InAppDeepLinkingType.COUPON);
        couponMobileRegularExpression = settingManager
                .getRegularExpressionByDeepLinkingType(SettingManager.InAppDeepLinkingType.COUPON_MOBILE);
        reviewRegularExpression = settingManager
                .getRegularExpressionByDeepLinkingType(SettingManager.InAppDeepLinkingType.REVIEW);
        reviewMobileRegularExpression = settingManager
                .getRegularExpressionByDeepLinkingType(SettingManager.InAppDeepLinkingType.REVIEW_MOBILE);
        photoRegularExpression = settingManager
                .getRegularExpressionByDeepLinkingType(SettingManager.InAppDeepLinkingType.PHOTO);
        photoMobileRegularExpression = settingManager
                .getRegularExpressionByDeepLinkingType(SettingManager.InAppDeepLinkingType.PHOTO_MOBILE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches all child views, including the WebView, before the WebView is destroyed.
        if (mainLayout != null) {
            mainLayout.removeAllViews();
        }

        if (webview != null) {
            webview.destroy();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        webview = (WebView) findViewById(R.id.webview);

        // web menu
        int width = DeviceUtil.getDeviceWidth(this);
        // Bar height is 15% of the screen width and each button is 10.625%. For a width of 1080
        // px: menuH = 162 and menuItemSize = round(114.75) = 115.
        int menuH = Math.round(width * 0.15f);
        int menuItemSize = Math.round(width * 0.10625f);

        // bottom
        webMenuArea = findViewById(R.id.web_menu_area);
        // The params are changed in place during onCreate, before the first layout pass, so the
        // new sizes are used when the view is first measured.
        webMenuArea.getLayoutParams().height = menuH;

        // back
        webMenubackBtn = findViewById(R.id.web_menu_back_btn);
        webMenubackBtn.getLayoutParams().width = menuItemSize;
        webMenubackBtn.getLayoutParams().height = menuItemSize;

        webMenuForwardBtn = findViewById(R.id.web_menu_forward_btn);
        webMenuForwardBtn.getLayoutParams().width = menuItemSize;
        webMenuForwardBtn.getLayoutParams().height = menuItemSize;

        webMenuRefreshBtn = findViewById(R.id.web_menu_refresh_btn);
        webMenuRefreshBtn.getLayoutParams().width = menuItemSize;
        webMenuRefreshBtn.getLayoutParams().height = menuItemSize;

        webMenuOpenBtn = findViewById(R.id.web_menu_open_btn);
        webMenuOpenBtn.getLayoutParams().width = menuItemSize;
        webMenuOpenBtn.getLayoutParams().height = menuItemSize;

        // setupWebMenuEvents always makes the bar visible, so the hide step must come after it.
        // Reversing the two would leave the bar showing when the caller asked to hide it.
        setupWebMenuEvents();

        // if not need to show bottom bar
        if (!showBottomBar) {
            webMenuArea.setVisibility(View.GONE);
        }

        if (webview != null) {
            WebSettings webSettings = webview.getSettings();
            // JavaScript is enabled for every page loaded here, including pages reached from
            // scanned codes.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            webSettings.setBuiltInZoomControls(true);
            webSettings
                    .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogController
                            .log("ORWebViewActivity >>> shouldOverrideUrlLoading");

                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                        return true;
                    } else {
                        // if the action is handled in app then the url
                        // is not loaded in the web view

                        boolean isInAppHandle = checkDeepLinkingInAppHandle(url);
                        // Returning false lets the WebView load the link itself. Returning true
                        // means the link was consumed by the dialer, the mail app or an in-app
                        // screen, so the page does not change.
                        if (!isInAppHandle) {
                            checkBtnAvailable(url);
                            return false;
                        }
                        return true;
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    LogController
                            .log("ORWebViewActivity >>> onPageStarted");

                    // Back and forward availability changes as history grows during a load, so the
                    // buttons are refreshed both when a page starts and when it finishes.
                    checkBtnAvailable(url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    LogController
                            .log("ORWebViewActivity >>> onPageFinished");

                    checkBtnAvailable(url);
                }
            });

        }
    }

    /**
     * Needs webview and both menu buttons to exist. setSelected switches the buttons' selected
     * drawable state to show enabled versus disabled, and setClickable gates the click handlers.
     */
    private void checkBtnAvailable(String url) {
        // store the loading base URL
        loadingUrl = url;

        // enable/disable back and forward
        canGoBack = webview.canGoBack();
        canGoForward = webview.canGoForward();
        LogController.log("ORWebViewActivity >>> back:" + canGoBack
                + ", forward:" + canGoForward);

        webMenubackBtn.setClickable(canGoBack);
        webMenubackBtn.setSelected(canGoBack);
        webMenuForwardBtn.setClickable(canGoForward);
        webMenuForwardBtn.setSelected(canGoForward);
    }

    /**
     * An empty or null url is not loaded, but loadingUrl is still overwritten with it.
     */
    protected void loadUrl(String url) {
        if (webview != null) {
            if (!StringUtil.isStringEmpty(url)) {
                webview.loadUrl(url);
            }
        }
        loadingUrl = url;
    }

    private void setupWebMenuEvents() {
        // Forced visible here; initView hides the bar afterwards when showBottomBar is false.
        webMenuArea.setVisibility(View.VISIBLE);

        // check button state
        checkBtnAvailable(loadingUrl);

        // back event
        webMenubackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener marks a view clickable again, undoing the disable done just
                // above until the next checkBtnAvailable. For that reason the handler also asks
                // the WebView directly before navigating.
                if (webMenubackBtn.isClickable() && webview.canGoBack())
                    webview.goBack();
            }
        });
        // forward event
        webMenuForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webMenuForwardBtn.isClickable() && webview.canGoForward())
                    webview.goForward();
            }
        });
        // refresh event
        webMenuRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.reload();
            }
        });
        // open event
        webMenuOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing for an empty address; otherwise it hands the current URL to
                // whichever app handles ACTION_VIEW.
                if (!StringUtil.isStringEmpty(loadingUrl)) {
                    // intent to open browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(loadingUrl)));
                }
            }
        });

    }

    @Override
    public void finish() {
        super.finish();

        // override transition
        overrideAsBackAnimation();
    }

    @Override
    protected void languageChanged() {
    }

    /**
     * Acts only when Constants.REGION is "hk"; every other region returns false and the page loads
     * normally. The web patterns use String.matches, so the whole URL must match. Only the first
     * matching web pattern is tried. Its id is taken from the query parameters and may be null if
     * the key is absent. If that pattern matches but parsing returns null, checking falls through
     * to the mobile patterns. Those use find, so a match anywhere in the URL counts, and they are
     * tried in order: sr1, sr2, coupon, review, photo.
     */
    private boolean checkDeepLinkingInAppHandle(String url) {
        if (Constants.REGION.equals("hk")){
            if (StringUtil.isStringEmpty(url)){
                return false;
            }
            if (poiRegularExpression != null && url.matches(poiRegularExpression)) {
                // do in-app business
                List<NameValuePair> poiUrlParams = DataUtil.parseURLParams(url);
                if (poiUrlParams != null) {
                    String shopId = getValueInPairs(poiUrlParams, "shopid");
                    PageViewManager.startOverviewViewActivityByPoiId(this,shopId,false);
                    return true;
                }
            } else if (couponRegularExpression != null && url.matches(couponRegularExpression)) {
                // do in-app business
                List<NameValuePair> couponUrlParams = DataUtil.parseURLParams(url);
                if (couponUrlParams != null) {
                    String couponId = getValueInPairs(couponUrlParams, "couponid");
                    PageViewManager.startCouponDetailActivityByCouponId(this,couponId,false);
                    return true;
                }
            } else if (reviewRegularExpression != null && url.matches(reviewRegularExpression)) {
                // do in-app business
                List<NameValuePair> reviewUrlParams = DataUtil.parseURLParams(url);
                if (reviewUrlParams != null) {
                    String commentId = getValueInPairs(reviewUrlParams, "commentid");
                    PageViewManager.startReviewDetailActivityByCommentId(this,commentId,false);
                    return true;
                }
            } else if (photoRegularExpression != null && url.matches(photoRegularExpression)) {
                // do in-app business
                List<NameValuePair> photoUrlParams = DataUtil.parseURLParams(url);
                if (photoUrlParams != null) {
                    String photoId = getValueInPairs(photoUrlParams, "photoid");
                    PageViewManager.startPhotoDetailActivityByPhotoId(this,photoId,false);
                    return true;
                }
            }

            // sr1_mobile
            String chainId = mobileLinkPatternMatcher(url, sr1MobileRegularExpression);
            if (!StringUtil.isStringEmpty(chainId)) {
                // Builds the search filter from the captured id. For example, chain id "123" gives
                // "&chain_id=123", passed to SearchResultListActivity under "condition".
                String condition = "&chain_id=" + chainId;
                Intent searchResultAct = new Intent(this,
                        SearchResultListActivity.class);
                Bundle b = new Bundle();
                b.putString("condition", condition);
                searchResultAct.putExtras(b);
                startActivity(searchResultAct);
                return true;
            }
            // sr2_mobile
            String poiId = mobileLinkPatternMatcher(url, sr2MobileRegularExpression);
            if (!StringUtil.isStringEmpty(poiId)) {
                PageViewManager.startOverviewViewActivityByPoiId(this, poiId, false);
                return true;
            }
            // coupon_mobile
            String couponId = mobileLinkPatternMatcher(url, couponMobileRegularExpression);
            if (!StringUtil.isStringEmpty(couponId)) {
                PageViewManager.startCouponDetailActivityByCouponId(this, couponId, false);
                return true;
            }
            // review_mobile
            String reviewId = mobileLinkPatternMatcher(url, reviewMobileRegularExpression);
            if (!StringUtil.isStringEmpty(reviewId)) {
                PageViewManager.startReviewDetailActivityByCommentId(this, reviewId, false);
                return true;
            }
            // photo_mobile
            String photoId = mobileLinkPatternMatcher(url, photoMobileRegularExpression);
            if (!StringUtil.isStringEmpty(photoId)) {
                PageViewManager.startPhotoDetailActivityByPhotoId(this, photoId, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value of the first pair whose name equals key exactly (case-sensitive), skips
     * null entries, and returns null if no pair matches.
     */
    private String getValueInPairs(List<NameValuePair> pairs, String key) {
        Iterator<NameValuePair> nameValuePairIterator = pairs.iterator();

        while (nameValuePairIterator.hasNext()){
            NameValuePair nameValuePair = nameValuePairIterator.next();
            if (nameValuePair != null) {
                if (nameValuePair.getName().equals(key)) {
                    String value = nameValuePair.getValue();
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Recompiles the pattern on every call and returns capture group 3 of the first match found
     * anywhere in the URL. The configured pattern must define at least three groups, because
     * group(3) throws IndexOutOfBoundsException otherwise. A null URL, a null pattern or no match
     * gives null.
     */
    private static String mobileLinkPatternMatcher(String url, String regularExpression) {
        if (url != null && regularExpression != null) {
            Pattern p = Pattern.compile(regularExpression);
            Matcher m = p.matcher(url);
            if (m.find()) {
                String dataId = m.group(3);
                return dataId;
            }
        }
        return null;
    }
}
