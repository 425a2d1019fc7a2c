/*
 * Drives the home screen: it builds a header with a quick-search box, a banner slider and a
 * horizontally scrolling grid of menu icons, and it reacts to network, location and push-message
 * input. Typing is debounced on a worker thread; search() then runs on the main thread and either
 * filters the previous tip list locally or asks SearchManager for new tips, which arrive through
 * onPostExecuteCallback and fill the list adapter. Picking a tip or pressing Enter builds a query
 * condition and opens a result, nearby, random or overview screen. GPS fixes feed
 * locationUpdated(), whose nearby request ends in locationCallback and updates the banner.
 * Lifecycle flags such as comeFromOnCreate, shallReload and languageChanged decide how much
 * onResume rebuilds.
 */
package com.norvitix.android.cn.activity.index;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListActivity;
import com.norvitix.android.cn.activity.restaurant.RandomListActivity;
import com.norvitix.android.cn.activity.restaurant.SearchResultListActivity;
import com.norvitix.android.cn.animation.HeightChangeAnimation;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.broadcast.ConnectivityBroadcastReceiver;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.item.NetworkConnectivityListener;
import com.norvitix.android.cn.item.callback.NetworkConnectivityCallback;
import com.norvitix.android.cn.logging.ORNetworkLoggingActivity;
import com.norvitix.android.cn.logging.ORNetworkLoggingException;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.HockeyAppManager;
import com.norvitix.android.cn.manager.IndexManager;
import com.norvitix.android.cn.manager.NorviTixPushServiceManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.UpdateInfo;
import com.norvitix.android.cn.model.index.IndexIcon;
import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.model.search.SearchTip;
import com.norvitix.android.cn.model.search.SearchTipAds;
import com.norvitix.android.cn.pojo.ORPushMessage;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.service.GPSService;
import com.norvitix.android.cn.service.callback.LocationCallback;
import com.norvitix.android.cn.ui.index.IndexIconView;
import com.norvitix.android.cn.ui.index.IndexPageBannerSlider;
import com.norvitix.android.cn.util.DataUtil;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.HttpUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.PromptMsgHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the gesture listener for the icon strip, as the API callback for quick-search tip
 * replies and as the receiver of GPS fixes.
 */
public class IndexPageActivity extends AndroidProjectFrameworkActivity
        implements GestureDetector.OnGestureListener, ORAPITaskCallback, LocationCallback {

    private IndexPageBannerSlider ipb;
    private ImageView backBtn;
    private ImageView regionBtn;
    private EditText whatToEat;
    private EditText whereToEat;
    private ImageView whereToEatClearBtn;
    private ImageView whatToEatClearBtn;
    private ListView listview;
    private ToggleButton checkboxLike;
    /**
     * True when the next search should open the nearby list; it is taken from the checkbox on
     * Enter in cn, set by the current-location row elsewhere, and cleared by clearCurLocState.
     */
    private boolean searchNearby = false;
    private LinearLayout animGrid;
    private RelativeLayout whereToEatGrid;
    private RelativeLayout checkBoxGrid;
    private RelativeLayout mainContent;
    private ORAPITask mGetSearchItemListTask;
    /**
     * Pending tip request; it is cancelled whenever a newer search starts or the list is cleared,
     * and set to null when its reply arrives.
     */
    private ORAPITask searchTask = null;
    private String keyword = null;
    /**
     * Keyword of the last search() call; a new keyword that starts with it lets search() filter
     * searchTips locally instead of asking the server.
     */
    private String previousKeyword = null;
    /**
     * Latest tip list from the server, possibly with an ad row inserted at index 0; search()
     * reuses it for local filtering.
     */
    List<SearchTip> searchTips = new ArrayList<SearchTip>();
    List<SearchTip> localSearchTips = new ArrayList<SearchTip>();
    /**
     * Guards startSearch and finishSearch so the expand and collapse steps each run once per
     * search session.
     */
    private boolean isSearching = false;
    private TextView title;
    private ImageView headerbgImg;
    /**
     * Pixel size of the expanded header gap, read in startSearch; it stays 0 until the first
     * search, and setHeaderBGImage moves the list only when it is non-zero.
     */
    private int quickSearchLayoutExpandedSize = 0;
    /**
     * Set on every ACTION_UP in the icon strip and cleared by onSingleTapUp, so an icon click
     * navigates only when the touch ended as a tap rather than a fling or drag.
     */
    private boolean cancelSelection = false;
    private Bundle bundle;
    /**
     * Set when the handler shows an update popup; while it is true, showUpdateMessage and the
     * language branch of onResume schedule nothing, and onResume resets it near its end.
     */
    private boolean startpopup = false;
    private LinearLayout iconLinearLayout;
    private View iconTouchingView;
    private HorizontalScrollView iconScrollView;
    /**
     * Makes the first onResume that finds a saved language run the one-time index refresh; later
     * resumes skip it.
     */
    private boolean needUpdate = false;
    private ConnectivityBroadcastReceiver aConnectivityBroadcastReceiver = null;
    /**
     * True from onCreate until the end of the first onResume, so that resume does not repeat the
     * refresh and push-message handling that onCreate already did.
     */
    private boolean comeFromOnCreate = false;
    private boolean mIsPopupNoInternetBefore = false;
    private boolean mIsClickedCurrentLocatiobBefore = false;
    /**
     * Set after any tip row is tapped and cleared when the where field no longer shows the chosen
     * location tip; openSearchResult uses where2EatCondition only while it is true.
     */
    private boolean clickedTips = false;
    private boolean isShowingLocationAlert = false;
    private boolean shouldShowUpdateLater = false;
    private GPSService gpsService;
    private RelativeLayout root;
    private  LinearLayout bodyLayout;
    private Thread searchThread;
    /**
     * Query fragment and tip chosen for the what field; openSearchResult uses them only while the
     * field text still equals the tip's name.
     */
    private String what2EatCondition;
    private SearchTip what2EatTip;
    /**
     * Same pair for the where field, which exists only outside cn.
     */
    private String where2EatCondition;
    private SearchTip where2EatTip;
    private int iconCount = 0;
    private int showing = 0;
    /**
     * Icon views currently in the grid, rebuilt by updateMenuArea; onResume asks each one to show
     * its image when no full reload is due.
     */
    private ArrayList<IndexIconView> IconViewList = new ArrayList<IndexIconView>();

    /**
     * Main-thread handler for messages posted from worker threads: 11 rebuilds the icon grid, 12
     * shows the two-button update dialog with request code 1026, and 13 shows the one-button
     * dialog with request code 1027. Any other value does nothing here, and the result of 1026
     * comes back through onActivityResult.
     */
    Handler hand=new Handler(){
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (msg.what == 11) {
                startpopup = true;
                updateMenuArea();
            }
            if (msg.what == 12) {
                startpopup = true;
                // Update available: offer "update" and "later"
                UpdateInfo ui = SettingManager.getInstance().updateInfo;
                ui.setCurrentLanguage(SettingManager.getCurrentLanguage());
                PopupHelper.showConpulsoryPopup(IndexPageActivity.this,
                        AlertPopupActivity.AlertType.TwoBtn, 1026,
                        ui.getMsg(), 0, null,
                        SettingManager.isChineseLangauge() ? R.string.update : R.string.updateEN, null,
                        R.string.later);
            }
            if (msg.what == 13) {
                startpopup = true;
                // Version not compatible: only the update button is shown
                UpdateInfo ui = SettingManager.getInstance().updateInfo;
                ui.setCurrentLanguage(SettingManager.getCurrentLanguage());
                PopupHelper.showConpulsoryPopup(IndexPageActivity.this,
                        AlertPopupActivity.AlertType.OneBtn, 1027,
                        ui.getMsg(), 0, null,
                        SettingManager.isChineseLangauge() ? R.string.update : R.string.updateEN, null, 0);
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gpsService = GeneralServiceFactory.getGPSService(NorvitixApp.getNorvitixApp());
        // With shallReload set, the first onResume calls reloadData and rebuilds header, banner
        // and menu once more after the setup below.
        shallReload = true;
        needUpdate = false;
        LogController.log("IndexPageActivity push Check onCreate " + this.toString());
        GAManager.getInstance().trackEvent(this, "Others", "or.page.home", new HashMap<String, String>());
        GAManager.getInstance().sendView(this, "",
                GAManager.getInstance().addRegionCode(".Home"), new HashMap<String, String>());

        // Cleared at the end of the first onResume.
        comeFromOnCreate = true;

        bundle = getIntent().getExtras();

        // The layout must be set before any findViewById call, including the ones inside the setup
        // methods called below.
        setContentView(R.layout.index_page);
        root = (RelativeLayout) findViewById(R.id.root);
        bodyLayout = (LinearLayout) findViewById(R.id.index_page_body_layout);

        NorvitixApp.setCurrentPage(this);

        // In cn, a region chosen in preferences that differs from the region stored for GPS
        // triggers the region-change popup.
        if (Constants.REGION.equals("cn")) {
            String regionId = SettingManager
                    .getStringFromPreference("CurrentRegion");
            String GPSRegionId = SettingManager
                    .getStringFromPreference("GPSCurrentRegion");
            if (!regionId.equals(GPSRegionId)) {
                PopupHelper.tryShowPopup(this, PopupHelper.PopupType.LocationChange);
            }
        }

        // Order matters: setupHeaderAndSearch creates listviewAdapter, and setupBanner creates the
        // slider that detectLocationInfo and locationUpdated use later.
        setupHeaderAndSearch();

        setupMenuArea();

        setupBanner();


        // Shows the no-internet prompt whenever the connectivity broadcast reports any state other
        // than CONNECTED.
        NetworkConnectivityCallback aNetworkConnectivityCallback = new NetworkConnectivityCallback() {
            @Override
            public void networkConnectivityCallback(NetworkConnectivityListener.State state) {
                LogController.log("Network Statu did change >>>>"
                        + (NetworkConnectivityListener.State.CONNECTED == state ? "Conneceted"
                                : "Not Connected"));
                if (state != NetworkConnectivityListener.State.CONNECTED) {
                    showPrompt(PopupHelper.PopupType.NoInternet);
                }
            }

        };

        // The receiver gets this callback keyed to 999; it is registered for connectivity changes
        // here and unregistered in onDestroy.
        HashMap<NetworkConnectivityCallback, Integer> callbackHashMap = new HashMap<NetworkConnectivityCallback, Integer>();
        callbackHashMap.put(aNetworkConnectivityCallback, 999);
        aConnectivityBroadcastReceiver = new ConnectivityBroadcastReceiver(
                true, callbackHashMap, null, null, null);
        IntentFilter filter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(aConnectivityBroadcastReceiver, filter);

        // Runs before refreshIndexPage, so a launch from a push message navigates at once; it also
        // overwrites the bundle entry, which changes what onResume finds later.
        detectHavePushMessageIntent();
        refreshIndexPage();
        
        detectLocationInfo();
        
        checkRegionListChecksum();
        
		// A deep-link redirect from the launch intent suppresses the next full-page ad request
		// once; onNewIntent does the same for intents delivered to the running instance.
		boolean isRedirected = PageViewManager.deepLinkSchemeRedirect(this, getIntent());
        if (isRedirected) {
        	super.setStopRequestFullPageAdsOneTime();
        }
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		boolean isRedirected = PageViewManager.deepLinkSchemeRedirect(this, intent);
		if (isRedirected) {
			super.setStopRequestFullPageAdsOneTime();
		}
	}
    
    /**
     * Waits 200 ms on a worker thread, then asks the handler for the one-button dialog when
     * isAppVerCompat returns 0, or for the two-button dialog when an update is needed. Nothing is
     * scheduled while a popup was already started.
     */
    private void showUpdateMessage(){
        if (startpopup == false) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        if (SettingManager.getInstance().updateInfo
                                .isAppVerCompat() == 0) {
                            hand.sendEmptyMessage(13);
                        } else if (SettingManager.getInstance().isNeedUpdate()) {
                            hand.sendEmptyMessage(12);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
        }
    }

    /**
     * Set by languageChanged(); the next onResume clears it and returns early, which skips
     * location loading, the reload and the GPS callback registration for that resume.
     */
    private boolean languageChanged = false;
    
    @Override
    protected void onResume() {
        super.onResume();
        if(Constants.REGION.equals("cn")){
			MobclickAgent.onPageStart("IndexPageActivity");
			MobclickAgent.onResume(this);
		}
        
        // A result recorded by PromptMsgHelper is replayed here through checkOnActivityResult, but
        // only when it carries data.
        if(PromptMsgHelper.isOnActivityResult()) {
        	int rqstCode = PromptMsgHelper.getRequestCode();
        	int rsltCode = PromptMsgHelper.getResultCode();
        	Intent data = PromptMsgHelper.getData();

        	if(data != null)
        		checkOnActivityResult(rqstCode, rsltCode, data);

        }

        if (languageChanged) {
            languageChanged = false;
            super.onResume();
            return;
        } else {
            // loadLocation ignores calls made while a previous load is still in flight.
            loadLocation();
        }

        if (!SettingManager.hasLanguage()) {
            if (startpopup == false) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                            hand.sendEmptyMessage(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            }
        } else {
            // needUpdate makes this run once per instance; when onCreate has just refreshed the
            // index, only the flag is set.
            if (!needUpdate) {
                needUpdate = true;
                if (!comeFromOnCreate) {
                    refreshIndexPage();
                }
            }
            // A pending reload rebuilds header, banner and menu; otherwise the existing icons only
            // check that their images are shown.
            if (shallReload) {
                reloadData();
                shallReload = false;
            } else {
                for (IndexIconView iiv : IconViewList) {
                    iiv.ensureImageDisplayed();
                }
            }
        }

        startpopup = false;
        // After onCreate, detectHavePushMessageIntent replaces the bundle's push entry with an
        // empty String, so on later resumes the instanceof check fails and the tab status is
        // restored; only a bundle that still holds an ORPushMessage skips that.
        if (!comeFromOnCreate) {
            boolean orPushMessageFound = false;
            if (bundle != null) {
                Object object = bundle
                        .getSerializable("intent_or_push_to_activity_key");
                if (object instanceof ORPushMessage) {
                    orPushMessageFound = true;
                }
            }
            if (orPushMessageFound == false) {
                NorviTixPushServiceManager.getInstance()
                        .restoreSelectTabTwoStatus();
            }
        }
        comeFromOnCreate = false;
        NorvitixApp.getNorvitixApp().setHotmobAdEnable(true);

        // A cached fix is applied at once so the nearby banner can load before GPS reports; the
        // activity then registers for further fixes.
        Location location = gpsService.getLocationByCondition();
        if (location != null) {
            currentLat = location.getLatitude();
            currentLong = location.getLongitude();
            locationUpdated();
        }
        gpsService.addOnLocationChangeCalllback(this);
        // Marks this instance's identity as the latest caller in RestaurantManager; onDestroy
        // removes the matching cache entry.
        RestaurantManager
                .getInstance()
                .applyAsLatestCallByHashCodeIndentity(DataUtil.getObjectHashCodeIdentity(this));
    }

    /**
     * Acts only while PromptMsgHelper.cannotReceiveResult is set. The pending result is marked as
     * received for every request except 11001 while locationEnableResultFirstPass is set, and it
     * is then dispatched to onActivityResult either way.
     */
    private void checkOnActivityResult(int requestCode, int resultCode, Intent data){
    	if(PromptMsgHelper.cannotReceiveResult){
    		if(11001 != requestCode || !PromptMsgHelper.locationEnableResultFirstPass ) {
    			PromptMsgHelper.didReceiveResult();
    		}
			onActivityResult(requestCode, resultCode, data);
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page tracking runs only for cn and pairs with the calls in onResume.
        if(Constants.REGION.equals("cn")){
			MobclickAgent.onPageEnd("IndexPageActivity");
			MobclickAgent.onPause(this);
		}

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogController.log("IndexPageActivity push Check onDestroy " + this.toString());
        HockeyAppManager.getInstance().closeFileStream();
        SettingManager.getInstance().resetLocationPrompted();
        if (aConnectivityBroadcastReceiver != null) {
            unregisterReceiver(aConnectivityBroadcastReceiver);
        }
        // Only ORAPIGetTask instances are released and cancelled here; a task of another type
        // keeps running and keeps its field.
        if (locationTask != null) {
            if (locationTask instanceof ORAPIGetTask) {
                ((ORAPIGetTask) locationTask).releaseTaskData();
                locationTask.cancel(true);
                locationTask = null;
                Log.i("IndexPageActivity", "IndexPageActivityonDestroy---releaseTaskData");
            }
        }
        if (searchTask != null) {
            if (searchTask instanceof ORAPIGetTask) {
                ((ORAPIGetTask) searchTask).releaseTaskData();
                searchTask.cancel(true);
                searchTask = null;
                Log.i("IndexPageActivity", "IndexPageActivityonDestroy---releaseTaskData");
            }
        }
        // Stops GPS, clears the API token cache and drops this instance's latest-call entry,
        // undoing what onResume set up.
        gpsService.stopGPS();
        ORAPILib.clearCacheToken();
        RestaurantManager.getInstance().removeLatestCallCache(DataUtil.getObjectHashCodeIdentity(this));
    }

    @Override
    public View getRootView() {
        return root;
    }

    private boolean shallReload = false;

    /**
     * Posted to the handler so it runs on the main thread; when the activity is not active only
     * the flag is set, and the next onResume performs the reload.
     */
    public void reload() {
        handler.post(new Runnable() {
            public void run() {
                shallReload = true;
                logDebug("IndexPageActivity", "set reload to true");
                if (isActive) {
                    reloadData();
                }
            }
        });
    }

    /**
     * Fetches the search item list, stores it on a background AsyncTask and then broadcasts
     * NORVITIX.INSERT_DB_ACTION from the main thread once it is stored; a failed fetch is ignored.
     * It also registers this activity with IndexManager and asks it for the index layout.
     */
    private void refreshIndexPage() {
        mGetSearchItemListTask = SearchManager.getSearchItemList(this, false,
                new ORAPITaskCallback() {
                    @Override
                    public void onResultFail(Object obj) {
                    }

                    @Override
                    public void onPostExecuteCallback(final String result) {
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... arg0) {
                                LogController.log("Start insert search Item >>> " + System.currentTimeMillis());
                                SearchManager.saveSearchItemListFromJsonString(result);
                                LogController.log("End of insert search Item >>> " + System.currentTimeMillis());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                Intent intent = new Intent();
                                intent.setAction("NORVITIX.INSERT_DB_ACTION");
                                sendBroadcast(intent);
                            }
                        };
                        task.execute((Void) null);
                    }
                });

        IndexManager.getInstance().setListener(this);
        IndexManager.getInstance().getIndexPageLayout(this);
    }
    
    /**
     * The Runnable is run directly on the calling thread, not posted, so callers must already be
     * on the main thread because it touches views.
     */
    private void reloadData() {
        logDebug("IndexPageActivity", "reload now");
        Runnable r = new Runnable() {

            @Override
            public void run() {
                reloadHeader();
                setupBanner();
                setupMenuArea();
            }
        };
        r.run();
    }

    /**
     * Returns a new ad row on each call while the visa promotion is on, otherwise null; callers
     * test one instance and then add a second one.
     */
    private SearchTipAds getSearchTipsAds() {
        if (SettingManager.shouldShowVisaPromotion()) {
            return new SearchTipAds("/NETWORK_CODE/AD_UNIT_ID");
        }
        return null;
    }

    /**
     * Does nothing unless the visa promotion is on. With true it replaces the header image with
     * the colour from preferences, lowers the tip list to the expanded header size and shows only
     * the ad row; with false it restores the header drawable.
     */
    private void setHeaderBGImage(boolean isChangeBG) {
        if (SettingManager.shouldShowVisaPromotion()) {
            if (isChangeBG) {
                String visacolor = SettingManager.getStringFromPreference("VisaPromotionBkgColorAndroid");
                if (visacolor != null && !visacolor.equals("")) {
                    // An invalid colour string makes Color.parseColor throw
                    // IllegalArgumentException, which is swallowed and leaves the header and list
                    // position unchanged.
                    try {
                        int tmpcolor = Color.parseColor(visacolor);
                        headerbgImg.setImageDrawable(null);
                        headerbgImg.setBackgroundColor(tmpcolor);

                        if (listview != null) {
                            ViewGroup.LayoutParams layoutParams = listview.getLayoutParams();
                            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                                RelativeLayout.LayoutParams relativeLayoutLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                                // The list is moved only after startSearch has measured the
                                // expanded size and when that size differs from the current top
                                // margin.
                                if (relativeLayoutLayoutParams.topMargin != quickSearchLayoutExpandedSize && quickSearchLayoutExpandedSize != 0) {
                                    relativeLayoutLayoutParams.topMargin = quickSearchLayoutExpandedSize;
                                    listview.setLayoutParams(relativeLayoutLayoutParams);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // The tip list is reset to just the ad row, or emptied when there is none.
                List<SearchTip> tips = new ArrayList<SearchTip>();
                if (getSearchTipsAds() != null) {
                    tips.add(getSearchTipsAds());
                }

                listviewAdapter.updateList(tips, "");
            } else {
                headerbgImg.setImageResource(R.drawable.index_header);
            }
        }
    }

    /**
     * Binds the header views and their listeners. In cn only the what field exists and a checkbox
     * selects nearby search; elsewhere a second where field drives location tips. It ends by
     * creating listviewAdapter over searchTips and wiring tip clicks, so reloadHeader and every
     * later adapter use depend on this having run.
     */
    private void setupHeaderAndSearch() {
        whereToEatGrid = (RelativeLayout) findViewById(R.id.index_gap_quick_search_where_to_eat);
        checkBoxGrid = (RelativeLayout) findViewById(R.id.index_gap_quick_search_where_to_eat_content);
        mainContent = (RelativeLayout) findViewById(R.id.root);
        animGrid = (LinearLayout) findViewById(R.id.index_page_header_gap);
        title = (TextView) findViewById(R.id.index_header_title);
        if (title != null) {
            title.setText(SettingManager.getCurrentRegionTitle());
        }
        backBtn = (ImageView) findViewById(R.id.index_page_header_cancel_btn);
        regionBtn = (ImageView) findViewById(R.id.index_page_header_region_btn);
        // In sg the region button is hidden.
        if (Constants.REGION.equals("sg")) {
            regionBtn.setVisibility(View.GONE);
        } else {
            regionBtn.setVisibility(View.VISIBLE);
        }
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unticks the nearby checkbox and restores the header before collapsing the
                    // search, the same steps onBackPressed takes.
                    if (checkboxLike != null) {
                        checkboxLike.setChecked(false);
                    }
                    setHeaderBGImage(false);
                    finishSearch();
                }
            });
        }
        if (regionBtn != null) {
            regionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRegionDialog();
                }
            });
        }
        whatToEat = (EditText) findViewById(R.id.what_to_eat);
        whatToEat.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button follows whether the field is empty. The entries #weibo, #qq and
                // #weixin show the matching configured key constant as a single list row instead
                // of searching; any other text starts a debounced food search, and empty text
                // cancels the pending request and empties the list.
                whatToEatClearBtn.setVisibility(StringUtil
                        .isStringEmpty(whatToEat.getText().toString()) ? View.GONE
                                : View.VISIBLE);
                if (!StringUtil.isStringEmpty(s.toString())) {
                    String testChar = s.toString().trim();
                    if (testChar.equalsIgnoreCase("#weibo")) {
                        showSnsKey(Constants.WEIBO_CONSUMER_KEY);
                    } else if (testChar.equalsIgnoreCase("#qq")) {
                        showSnsKey(Constants.QQ_APP_KEY);
                    } else if (testChar.equalsIgnoreCase("#weixin")) {
                        showSnsKey(Constants.WECHAT_APPID);
                    } else {
                        reloadQuickSearch("food", s.toString());
                    }
                } else {
                    hideCurLocHints();
                }
            }
        });
        whatToEat.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On Enter, #ajax opens the network log screen and #crash throws a test exception;
                // any other text opens results, and in cn the checkbox decides nearby mode first.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (whatToEat.getText().toString().equals("#ajax")) {
                            Intent intent = new Intent();
                            intent.setClass(IndexPageActivity.this,
                                    ORNetworkLoggingActivity.class);
                            startActivity(intent);
                        } else if (whatToEat.getText().toString()
                                .equals("#crash")) {
                            throw new ORNetworkLoggingException(
                                    "Testing Exception \"#crash\"");
                        } else {
                            if (Constants.REGION.equals("cn")) {
                                if (checkboxLike.isChecked()) {
                                    searchNearby = true;
                                } else {
                                    searchNearby = false;
                                }
                            }
                            openSearchResult();
                        }
                    }
                }
                // Returning false lets the EditText go on handling the key as usual.
                return false;
            }
        });
        whatToEatClearBtn = (ImageView) findViewById(R.id.what_to_eat_cancel_btn);
        headerbgImg = (ImageView) findViewById(R.id.index_page_header_bg);
        if (whatToEatClearBtn != null) {
            whatToEatClearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (whatToEat != null) {
                        whatToEat.setText("");
                        hideCurLocHints();
                    }
                }
            });
            whatToEatClearBtn.setVisibility(View.GONE);
        }
        // Gaining focus enters search mode: cn shows the checkbox row and other regions the where
        // field, a search is re-run for any text already present, and the header gets the
        // promotion colour. Losing focus only hides the clear button.
        whatToEat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (Constants.REGION.equals("cn")) {
                        whereToEatGrid.setVisibility(View.GONE);
                        checkBoxGrid.setVisibility(View.VISIBLE);
                    } else {
                        whereToEatGrid.setVisibility(View.VISIBLE);
                        checkBoxGrid.setVisibility(View.GONE);
                    }
                    GAManager
                            .getInstance()
                            .sendView(IndexPageActivity.this,
                                    "",
                                    GAManager.getInstance().addRegionCode(
                                            ".QckSearch"), new HashMap<String, String>());
                    startSearch();
                    if (whatToEatClearBtn != null) {
                        whatToEatClearBtn
                                .setVisibility(StringUtil.isStringEmpty(whatToEat.getText()
                                        .toString()) ? View.GONE
                                        : View.VISIBLE);
                        // The list is emptied and any pending request cancelled before a fresh
                        // search, so tips from an earlier session are not left showing.
                        hideCurLocHints();
                        if (!StringUtil
                                .isStringEmpty(whatToEat.getText().toString())) {
                            reloadQuickSearch("food", whatToEat.getText().toString());
                        }
                    }
                    setHeaderBGImage(true);
                } else {
                    if (whatToEatClearBtn != null) {
                        whatToEatClearBtn.setVisibility(View.GONE);
                    }
                }
            }
        });
        if (Constants.REGION.equals("cn")) {
            checkboxLike = (ToggleButton) findViewById(R.id.index_gap_quick_search_where_to_eat_checkbox);
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // Ticking the box shows the region-change popup when a GPS region is stored
                    // and differs from the chosen region; unticking does nothing here.
                    if (isChecked) {
                        String regionId = SettingManager
                                .getStringFromPreference("CurrentRegion");
                        String GPSRegionId = SettingManager
                                .getStringFromPreference("GPSCurrentRegion");
                        if (!StringUtil.isStringEmpty(GPSRegionId) && !regionId.equals(GPSRegionId)) {
                            PopupHelper.tryShowPopup(IndexPageActivity.this, PopupHelper.PopupType.LocationChange);
                        }
                    }
                }
            };
            if (checkboxLike != null) {
                checkboxLike.setOnCheckedChangeListener(listener);
            }
        } else {
            whereToEat = (EditText) findViewById(R.id.where_to_eat);
            whereToEat.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                    Log.i("IndexPageActivity", "onTextChanged()");
                    // before and count both 0 means nothing changed, for example setText("") on an
                    // empty field; returning here ends the nested change that clearCurLocState's
                    // own setText causes.
                    if (0 == before && count == 0) {
                        return;
                    } else {
                        clearCurLocState();
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    Log.i("IndexPageActivity", "beforeTextChanged()");
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text shows the current-location row, while other text starts a
                    // debounced location search. Editing away from the chosen location tip's name
                    // clears clickedTips, so that tip's condition is no longer used.
                    Log.i("IndexPageActivity", "afterTextChanged()");
                    if (StringUtil.isStringEmpty(s.toString())) {
                        showCurLocHints();
                    } else {
                        reloadQuickSearch("location", s.toString());
                    }
                    whereToEatClearBtn
                            .setVisibility(StringUtil.isStringEmpty(whereToEat
                                    .getText().toString()) ? View.GONE
                                    : View.VISIBLE);
                    if (where2EatTip!=null && !where2EatTip.tipsName().equals(whereToEat.getText().toString())) {
                        clickedTips=false;
                    }
                }
            });
            // Enter in the where field opens results with whatever both fields hold.
            whereToEat.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.d("IndexPageActivity: OnKeyListenner::onKey",
                            String.format("keyCode: %d", keyCode));
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            openSearchResult();
                        }
                    }
                    return false;
                }
            });
            // Focus shows the current-location row when the field is empty and toggles the clear
            // button with the text.
            whereToEat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showCurLocHints();
                        if (whereToEatClearBtn != null) {
                            whereToEatClearBtn.setVisibility(StringUtil.isStringEmpty(whereToEat.getText().toString()) ? View.GONE : View.VISIBLE);
                        }
                    } else {
                        if (whereToEatClearBtn != null) {
                            whereToEatClearBtn.setVisibility(View.GONE);
                        }
                    }
                }
            });
            whereToEatClearBtn = (ImageView) findViewById(R.id.where_to_eat_cancel_btn);
            if (whereToEatClearBtn != null) {
                whereToEatClearBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (whereToEat != null) {
                            Log.d("IndexPageActivity", "whereToEat.setText()");
                            whereToEat.setText("");
                        }
                    }
                });
                whereToEatClearBtn.setVisibility(View.GONE);
            }
        }

        reloadHeader();

        // The adapter shares the searchTips list it is given; later updates go through updateList
        // or updateListNoReload.
        listview = (ListView) findViewById(R.id.header_list);
        if (listview != null) {
            listviewAdapter = new IndexQuickSearchAdapter(this, searchTips,
                    null);
            listview.setAdapter(listviewAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The current-location row, which the #weibo-style key rows also reuse, calls
                    // setCurLocState. Any other row parses tipsType as an integer (0 on failure)
                    // and maps it to a query fragment; for example, a DistrictId tip with id 12
                    // gives "&district_id=12".
                    Log.d("IndexPageActivity", "listview : onItemClick()");
                    SearchTip tip = (SearchTip) listviewAdapter
                            .getItem(position);
                    if (tip.tipsType.equals("customCurrentLocation")) {
                        Log.d("IndexPageActivity",
                                "tip.tipsType.equals(TipsTypeCustomLocation)");
                        setCurLocState();
                    } else {
                        Log.d("IndexPageActivity",
                                "!tip.tipsType.equals(TipsTypeCustomLocation)");
                        int intType = NumberUtil.tryParseInt(tip.tipsType, 0);
                        IndexQuickSearchAdapter.SearchTipsType type = IndexQuickSearchAdapter.SearchTipsType
                                .fromInteger(intType);
                        String searchCondition = null;
                        switch (type) {
                        case ShopId:
                            searchCondition = "&shop_id=" + tip.tipsId;
                            break;
                        case ChainId:
                            searchCondition = "&chain_id=" + tip.tipsId;
                            break;
                        case UserRecommandDish:
                            if (Constants.REGION.equals("sg")
                                    || Constants.REGION.equals("th")
                                    || Constants.REGION.equals("id")
                                    || Constants.REGION.equals("tw")
                                    || Constants.REGION.equals("ph")
                                    || Constants.REGION.equals("my")
                                    || Constants.REGION.equals("cn")
                                    || Constants.REGION.equals("in")) {
                                searchCondition = "&keyword=&search_type=csign"
                                        + tip.tipsName();
                            } else {
                                searchCondition = "&keyword=&search_type=cpopulartag"
                                        + tip.tipsName();
                            }
                            break;
                        case SignatureDish:
                            searchCondition = "&keyword=&search_type=csign"
                                    + tip.tipsName();
                            break;
                        case DistrictId:
                            searchCondition = "&district_id=" + tip.tipsId;
                            break;
                        case LandmarkId:
                            searchCondition = "&landmark_id=" + tip.tipsId;
                            break;
                        case CuisineId:
                            searchCondition = "&cuisine_id=" + tip.tipsId;
                            break;
                        case DishId:
                            searchCondition = "&dish_id=" + tip.tipsId;
                            break;
                        case AmenityId:
                            searchCondition = "&amenity_id=" + tip.tipsId;
                            break;
                        case ThemeId:
                            searchCondition = "&theme_id=" + tip.tipsId;
                            break;
                        case CorpAccountId:
                            searchCondition = "&corp_account_id=" + tip.tipsId;
                            break;
                        default:
                            break;
                        }
                        // ShopId opens the overview screen directly, while ChainId and
                        // CorpAccountId open results with the condition. What-type tips fill the
                        // what field and, in cn, open results at once; outside cn, district and
                        // landmark tips fill the where field. Every other type opens results,
                        // including unmapped ones whose condition stays null.
                        Intent intent = null;
                        Bundle extras = new Bundle();
                        HashMap<String, String> detailDict = new HashMap<String, String>();
                        if (type == IndexQuickSearchAdapter.SearchTipsType.ShopId) {
                            detailDict.put("POIID", tip.tipsId);
                            GAManager.getInstance().trackEvent(
                                    IndexPageActivity.this,
                                    "Search Tips Related",
                                    "poi.view.details.tips", detailDict);
                            intent = new Intent(IndexPageActivity.this,
                                    OverviewViewActivity.class);
                            extras.putString("poiId",
                                    tip.tipsId);
                            extras.putString("title",
                                    tip.tipsName());
                        } else if (type == IndexQuickSearchAdapter.SearchTipsType.ChainId) {
                            GAManager
                                    .getInstance()
                                    .sendView(IndexPageActivity.this, "",
                                            GAManager
                                                    .getInstance()
                                                    .addRegionCode(
                                                            ".QckSearch.SR1"),
                                            new HashMap<String, String>());
                            detailDict.put("ChnID", tip.tipsId);
                            detailDict.put("Page", "1");
                            GAManager.getInstance().trackEvent(
                                    IndexPageActivity.this,
                                    "Search Tips Related",
                                    "or.search.tips", detailDict);
                            intent = new Intent(IndexPageActivity.this,
                                    SearchResultListActivity.class);
                            extras.putString("condition",
                                    searchCondition);
                        } else if (type == IndexQuickSearchAdapter.SearchTipsType.CorpAccountId) {
                            GAManager
                                    .getInstance()
                                    .sendView(IndexPageActivity.this, "",
                                            GAManager
                                                    .getInstance()
                                                    .addRegionCode(
                                                            ".QckSearch.SR1"),
                                            new HashMap<String, String>());
                            detailDict.put("ChnID", tip.tipsId);
                            detailDict.put("Page", "1");
                            GAManager.getInstance().trackEvent(
                                    IndexPageActivity.this,
                                    "Search Tips Related",
                                    "or.search.tips", detailDict);
                            intent = new Intent(IndexPageActivity.this,
                                    SearchResultListActivity.class);
                            extras.putString("condition",
                                    searchCondition);
                        } else if (type == IndexQuickSearchAdapter.SearchTipsType.CuisineId
                                || type == IndexQuickSearchAdapter.SearchTipsType.DishId
                                || type == IndexQuickSearchAdapter.SearchTipsType.AmenityId
                                || type == IndexQuickSearchAdapter.SearchTipsType.ThemeId) {
                            // Setting the text fires the what field's watcher, which starts
                            // another debounced food search for the tip name.
                            whatToEat.setText(tip.tipsName());
                            what2EatCondition = searchCondition;
                            what2EatTip = tip;
                            if (Constants.REGION.equals("cn")) {
                                openSearchResult();
                            }
                        } else if (!Constants.REGION.equals("cn")
                                && (type == IndexQuickSearchAdapter.SearchTipsType.DistrictId || type == IndexQuickSearchAdapter.SearchTipsType.LandmarkId)) {
                            Log.d("IndexPageActivity",
                                    "else if (type == SearchTipsType.DistrictId || type == SearchTipsType.LandmarkId)");
                            Log.d("IndexPageActivity", "whereToEat.setText()");
                            // Setting the text fires the where watcher: onTextChanged leaves
                            // nearby mode and afterTextChanged starts a location search.
                            whereToEat.setText(tip.tipsName());
                            where2EatCondition = searchCondition;
                            where2EatTip = tip;
                        } else {
                            GAManager
                                    .getInstance()
                                    .sendView(IndexPageActivity.this, "",
                                            GAManager
                                                    .getInstance()
                                                    .addRegionCode(
                                                            ".QckSearch.SR1"),
                                            new HashMap<String, String>());
                            intent = new Intent(IndexPageActivity.this,
                                    SearchResultListActivity.class);
                            extras.putString("condition",
                                    searchCondition);
                        }
                        if (intent != null) {
                            intent.putExtras(extras);
                            startActivity(intent);
                            overrideAsEnterAnimation();
                        }
                    }
                    // Set after the row is handled, so the reset that the where field's watcher
                    // may do during setText does not undo it.
                    clickedTips = true;
                }
            });
            listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,
                        int scrollState) {

                    // Hides the keyboard as soon as the user starts dragging the list.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(whatToEat.getWindowToken(),
                                0);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    /**
     * Chooses the destination from the current mode and the field text. Nearby mode opens
     * NearbyListActivity as single-top with an optional ctag keyword (keyword in cn, keyword_what
     * elsewhere); otherwise empty input opens RandomListActivity, and any text opens
     * SearchResultListActivity with a condition from RestaurantManager and logs an analytics
     * event.
     */
    protected void openSearchResult() {
        String what2EatStr = whatToEat.getText().toString();
        Intent intent = null;
        Bundle extras = new Bundle();
        if (searchNearby) {
            intent = new Intent(this, NearbyListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            String what2Eat = whatToEat.getText().toString();
            if (!StringUtil.isStringEmpty(what2Eat)) {
                if (Constants.REGION.equals("cn")) {
                    extras.putString("bundle_search_key", "&search_type=ctag"
                            + "&keyword=" + HttpUtil.urlEncode(what2Eat));
                } else {
                    extras.putString("bundle_search_key", "&search_type=ctag"
                            + "&keyword_what=" + HttpUtil.urlEncode(what2Eat));
                }
            }
        } else {
            if (Constants.REGION.equals("cn")) {
                if (StringUtil.isStringEmpty(what2EatStr)) {
                    intent = new Intent(this, RandomListActivity.class);
                } else {
                    intent = new Intent(this, SearchResultListActivity.class);
                    // A stored what condition is passed only while the field still equals that
                    // tip's name; for example, picking a cuisine tip and then editing the text
                    // drops its condition and searches by the text alone.
                    String condition = RestaurantManager
                            .getQuickSearchConditionString(
                                    what2EatStr,
                                    "",
                                    (null == what2EatTip ? "" : what2EatTip
                                            .tipsName().equals(what2EatStr) ? what2EatCondition
                                            : ""),
                                    (null == where2EatTip ? "" : where2EatTip
                                            .tipsName().equals("") && clickedTips ? where2EatCondition
                                            : ""), 0, 0);
                    extras.putString("condition",
                            condition);
                    HashMap<String, String> detailDict = new HashMap<String, String>();
                    detailDict.put("Page", "1");
                    detailDict.put("WhereKey", "");
                    detailDict.put("WhatKey", whatToEat.getText().toString());
                    detailDict.put("sr", "Index");
                    GAManager.getInstance().trackEvent(this,
                            "Search Related",
                            "or.search.quick", detailDict);
                }
            } else {
                String where2EatStr = whereToEat.getText().toString();
                if (StringUtil.isStringEmpty(what2EatStr)
                        && StringUtil.isStringEmpty(where2EatStr)) {
                    intent = new Intent(this, RandomListActivity.class);
                } else {
                    intent = new Intent(this, SearchResultListActivity.class);
                    // The where condition additionally needs clickedTips, so a location tip counts
                    // only when it was chosen from the list and not edited since.
                    String condition = RestaurantManager
                            .getQuickSearchConditionString(
                                    what2EatStr,
                                    where2EatStr,
                                    (null == what2EatTip ? "" : what2EatTip
                                            .tipsName().equals(what2EatStr) ? what2EatCondition
                                            : ""),
                                    (null == where2EatTip ? "" : where2EatTip
                                            .tipsName().equals(where2EatStr) && clickedTips ? where2EatCondition
                                            : ""), 0, 0);
                    extras.putString("condition",
                            condition);
                    HashMap<String, String> detailDict = new HashMap<String, String>();
                    detailDict.put("Page", "1");
                    detailDict.put("WhereKey", whereToEat.getText().toString());
                    detailDict.put("WhatKey", whatToEat.getText().toString());
                    detailDict.put("sr", "Index");
                    GAManager.getInstance().trackEvent(this,
                            "Search Related",
                            "or.search.quick", detailDict);
                }
            }
        }
        if (intent != null) {
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * Enters search mode once: hides the body, runs a HeightChangeAnimation on the header gap,
     * shows the back button and tip list, hides the region button and sets the search title. In cn
     * both size arguments are the animating dimension with 0 instead of 500; other regions pass
     * 500, the animating dimension and then the expanded one.
     */
    private void startSearch() {
        if (!isSearching) {
            if (bodyLayout != null) {
                bodyLayout.setVisibility(View.GONE);
            }
            int d90 = (int) getResources().getDimension(
                    R.dimen.index_page_gap_animating_size);
            // Cached for setHeaderBGImage, which pushes the tip list below this height.
            quickSearchLayoutExpandedSize = (int) getResources()
                    .getDimension(R.dimen.index_page_gap_expanded_size);
            if (animGrid != null) {
                if(Constants.REGION.equals("cn")){
                    HeightChangeAnimation expandAnim = new HeightChangeAnimation(
                            animGrid,
                            0,
                            d90,
                            d90);
                    animGrid.startAnimation(expandAnim);
                } else {
                    HeightChangeAnimation expandAnim = new HeightChangeAnimation(
                            animGrid,
                            500,
                            d90,
                            quickSearchLayoutExpandedSize);
                    animGrid.startAnimation(expandAnim);
                }
            }
            if (backBtn != null) {
                backBtn.setVisibility(View.VISIBLE);
                regionBtn.setVisibility(View.GONE);
            }
            if (listview != null) {
                listview.setVisibility(View.VISIBLE);
                regionBtn.setVisibility(View.GONE);
            }
            if (title != null) {
                title.setText(R.string.SearchTitle);
            }
            isSearching = true;
        }
    }

    /**
     * Posted through runOnUiThread so it can be called from any thread. It reverses startSearch
     * and clears both fields, whose watchers then empty the tip list.
     */
    private void finishSearch() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSearching) {
                    logDebug("IndexPageActivity", "finishSearch");
                    int d90 = (int) getResources().getDimension(
                            R.dimen.index_page_gap_animating_size);
                    int d140 = (int) getResources().getDimension(
                            R.dimen.index_page_gap_expanded_size);
                    if (animGrid != null) {
                        if (Constants.REGION.equals("cn")) {
                            HeightChangeAnimation collapseAnim = new HeightChangeAnimation(
                                    animGrid,
                                    0,
                                    d90,
                                    d90);
                            animGrid.startAnimation(collapseAnim);
                        } else {
                            HeightChangeAnimation collapseAnim = new HeightChangeAnimation(
                                    animGrid,
                                    500,
                                    d140,
                                    d90);
                            animGrid.startAnimation(collapseAnim);
                        }
                    }
                    if (title != null) {
                        title.setText(SettingManager.getCurrentRegionTitle());
                    }
                    if (listview != null) {
                        listview.setVisibility(View.GONE);
                    }
                    if (whatToEat != null) {
                        whatToEat.setText("");
                    }
                    if (whereToEat != null) {
                        Log.d("IndexPageActivity", "finishSearch()");
                        Log.d("IndexPageActivity", "whereToEat.setText()");
                        whereToEat.setText("");
                    }
                    checkBoxGrid.setVisibility(View.GONE);
                    if (Constants.REGION.equals("cn")) {
                        whereToEatGrid.setVisibility(View.GONE);
                    }
                    backBtn.setVisibility(View.GONE);
                    regionBtn.setVisibility(View.VISIBLE);
                    isSearching = false;
                    // The body reappears after 500 ms, the same figure passed to the non-cn
                    // collapse animation.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bodyLayout != null) {
                                bodyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            whatToEat.getWindowToken(), 0);
                    // Moving focus to the root takes it away from the what field, so a later tap
                    // fires onFocusChange again and re-enters search mode.
                    if (mainContent != null) {
                        mainContent.requestFocus();
                    }
                }
            }
        });
    }

    private void showRegionDialog() {
        PopupHelper.showLanguagePopup(this, 2);
    }

    /**
     * Builds a one-row list, with the ad row first during the promotion; the row reuses the
     * current-location type, so tapping it takes the setCurLocState path.
     */
    private void showSnsKey(String snsCode) {
        List<SearchTip> tips = new ArrayList<SearchTip>();
        SearchTip tip = new SearchTip();
        tip.tipsId = "0";
        tip.tipsType = "customCurrentLocation";
        tip.tipsNameLang1 = snsCode;
        tip.tipsNameLang2 = snsCode;
        if (getSearchTipsAds() != null) {
            tips.add(getSearchTipsAds());
        }
        tips.add(tip);
        listviewAdapter.updateList(tips, "");
    }

    /**
     * Acts only when the where field is empty, replacing the list with the localized
     * current-location row. It is called only from where-field listeners, which are set up outside
     * cn, where whereToEat is bound.
     */
    private void showCurLocHints() {
        if (StringUtil.isStringEmpty(whereToEat.getText().toString())) {
            List<SearchTip> tips = new ArrayList<SearchTip>();
            SearchTip tip = new SearchTip();
            tip.tipsId = "0";
            tip.tipsType = "customCurrentLocation";
            tip.tipsNameLang1 = getResources().getString(R.string.CurLoc);
            tip.tipsNameLang2 = getResources().getString(R.string.CurLoc);
            if (getSearchTipsAds() != null) {
                tips.add(getSearchTipsAds());
            }
            tips.add(tip);
            listviewAdapter.updateList(tips, "");
        }
    }

    /**
     * Cancels any pending tip request and empties the list.
     */
    private void hideCurLocHints() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        List<SearchTip> tips = new ArrayList<SearchTip>();
        tips.clear();
        listviewAdapter.updateList(tips, "");
    }

    /**
     * Leaves nearby mode when the where field is edited: it resets the click guard, clears the
     * text and restores the grey style and hint colour. Its own setText re-enters onTextChanged,
     * which calls back here while searchNearby is still true; the nested empty-to-empty change
     * then stops at the 0/0 check.
     */
    private void clearCurLocState() {
        if (searchNearby && whereToEat != null) {
            Log.d("IndexPageActivity", "clearCurLocState()");
            Log.d("IndexPageActivity", "whereToEat.setText()");
            mIsClickedCurrentLocatiobBefore = false;
            whereToEat.setText("");
            whereToEat.setTextAppearance(this, R.style.TextGrey11);
            whereToEat.setHintTextColor(0xffb3b3b3);
            searchNearby = false;
        }
    }
    /**
     * Enters nearby mode once per selection, guarded by mIsClickedCurrentLocatiobBefore.
     * searchNearby is set only after setText, so the onTextChanged call that setText fires finds
     * it false and clearCurLocState does not undo the change. whereToEat is null in cn, so there
     * only the log runs.
     */
    private void setCurLocState() {
        Log.d("IndexPageActivity", "setCurLocState()");
        if (whereToEat != null && !mIsClickedCurrentLocatiobBefore) {
            mIsClickedCurrentLocatiobBefore = true;
            if (whereToEat != null) {
                whereToEat.requestFocus();
                whereToEat.setSelection( whereToEat.getText().length());
            }
            if (whereToEatClearBtn != null) {
                whereToEatClearBtn.setVisibility(View.GONE);
            }
            Log.d("IndexPageActivity", "whereToEat.setText()");
            whereToEat.setText(R.string.CurLoc);
            whereToEat
                    .setTextAppearance(this, R.style.TextForPopularSearchTips);
            searchNearby = true;
        }
    }

    @Override
    public void onBackPressed() {
        // While searching, back leaves search mode instead of the activity, with the same steps as
        // the back button.
        if (isSearching) {
            setHeaderBGImage(false);
            if (checkboxLike != null) {
                checkboxLike.setChecked(false);
            }
            finishSearch();
        } else {
			try {
            	super.onBackPressed();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Refreshes the title and both hints; the what hint is set from a numeric resource id.
     */
    private void reloadHeader() {
        String stringFromPreference = SettingManager.getStringFromPreference("CurrentRegion");
        int mRegionId = 0;
        try {
            mRegionId = Integer.parseInt(stringFromPreference);
        } catch (NumberFormatException e) {
        }
        if (title != null) {
            title.setText(SettingManager.getCurrentRegionTitle());
        }
        if (whatToEat != null) {
            whatToEat.setHint(2131165515);
        }
        if (whereToEat != null) {
            whereToEat.setHint(R.string.SearchBy);
        }
    }

    /**
     * Creates and initialises the slider once; later calls reload it without a loading state.
     * languageChanged() sets ipb to null, so the next call builds a new slider.
     */
    private void setupBanner() {
        if (ipb == null) {
            ipb = new IndexPageBannerSlider(this);
            ipb.initViews(
                    (RelativeLayout) findViewById(R.id.sliderWindow),
                    (LinearLayout) findViewById(R.id.index_page_index_bar));
            ipb.initBanner(handler);
        } else {
            ipb.reloadBannerWithOutLoading();
        }
    }

    /**
     * Binds the icon strip and routes touches through a GestureDetector that uses this activity's
     * gesture methods.
     */
    private void setupMenuArea() {
        iconLinearLayout = (LinearLayout) findViewById(R.id.index_page_icon_linear_layout);
        iconScrollView = (HorizontalScrollView) findViewById(R.id.index_page_icon_scroll_view);
        iconScrollView.setSmoothScrollingEnabled(true);
        iconTouchingView = findViewById(R.id.index_page_icon_scroll_view_view);
        gestureScanner = new GestureDetector(this);
        // Touches on the overlay view go to gestureScanner, which tells taps from flings; the
        // scroll view also receives the events, the down event via onDown, taps via onSingleTapUp
        // and the up event here.
        iconTouchingView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                logDebug("IndexPageActivity", "containerView onTouch:"
                        + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    cancelSelection = true;
                }
                boolean result = gestureScanner.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    iconScrollView.dispatchTouchEvent(event);
                }
                return result;
            }
        });
        // The first call skips the rebuild while IndexManager's flag is false and then sets it, so
        // every later call rebuilds the grid.
        if (IndexManager.getInstance().needToUpdateIndex) {
            updateMenuArea();
        }
        IndexManager.getInstance().needToUpdateIndex = true;
    }

    /**
     * Rebuilds the icon grid from IndexManager. Icons go two per vertical column, and each column
     * is the screen width divided by 4.5, so a 1080 px screen gives 240 px columns and four and a
     * half columns show. In cn, Coupon icons are skipped, and an unparsable type becomes -1 before
     * lookup. It ends by re-initialising the banner when one exists.
     */
    private void updateMenuArea() {
        if (iconLinearLayout != null) {
            iconLinearLayout.removeAllViews();
            IconViewList.clear();
            List<IndexIcon> iconList = IndexManager.getInstance()
                    .getIndexIconList();
            int iconWidth = Math.round(DeviceUtil.getDeviceWidth(this) / 4.5f);
            int padding = Math.round(DataUtil.dip2px(this, 1));
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            iconParams.setMargins(padding, 0, padding, 0);
            LinearLayout colLinearLayout = null;
            LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(iconWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            int count = 0;
            LogController.log("IndexPageActivity push Check on iconList >>> " + iconList);
            if (iconList != null) {
                LogController.log("IndexPageActivity push Check on size >>> " + iconList.size());
                for (IndexIcon icon : iconList) {
                    if (Constants.REGION.equals("cn")) {
                        int iconType = -1;
                        try {
                            iconType = Integer.parseInt(icon.iconType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Constants.IndexIconsType type = Constants.IndexIconsType.fromInteger(iconType);
                        if (type == Constants.IndexIconsType.Coupon) {
                            continue;
                        }
                    }
                    IndexIconView aIconView = new IndexIconView(this);
                    aIconView.setIndexIcon(icon);
                    aIconView
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!cancelSelection) {
                                        cancelSelection = false;
                                        PageViewManager
                                                .navigatePageByIndexIcon(
                                                        IndexPageActivity.this,
                                                        icon);
                                    }

                                }
                            });
                    // colLinearLayout holds a column with one free slot: null starts a new column,
                    // otherwise the icon fills the second slot and the column is closed.
                    if (colLinearLayout == null) {
                        colLinearLayout = new LinearLayout(this);
                        colLinearLayout.setOrientation(LinearLayout.VERTICAL);
                        colLinearLayout.addView(aIconView, iconParams);
                        iconLinearLayout.addView(colLinearLayout,
                                colParams);
                    } else {
                        colLinearLayout.addView(aIconView, iconParams);
                        colLinearLayout = null;
                    }
                    IconViewList.add(aIconView);
                    count++;
                }
                // Pad an odd icon count with an empty icon so the last column is filled
                if ((count % 2) != 0) {
                    // Seven icons, for example, make four columns with the last one padded; the
                    // padding view gets no click listener and is not added to IconViewList.
                    IndexIcon indexIcon = new IndexIcon();
                    indexIcon.iconNameLang1 = "";
                    indexIcon.iconNameLang1 = "";
                    IndexIconView aIconView = new IndexIconView(this);
                    aIconView.setIndexIcon(indexIcon);
                    if (colLinearLayout == null) {
                        colLinearLayout = new LinearLayout(this);
                        colLinearLayout.setOrientation(LinearLayout.VERTICAL);
                        colLinearLayout.addView(aIconView, iconParams);
                        iconLinearLayout.addView(colLinearLayout,
                                colParams);
                    } else {
                        colLinearLayout.addView(aIconView, iconParams);
                    }
                }
            }
        }
        if (ipb != null) {
            ipb.initBanner(handler);
        }
    }

    private boolean loadingLocation = false;
    /**
     * Runs loadLocationProcess on a background AsyncTask; loadingLocation drops calls that arrive
     * while a load is in flight.
     */
    public void loadLocation() {
        if (loadingLocation) return;
        loadingLocation = true;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                loadLocationProcess();
                return null;
            }
        };
        task.execute(null, null, null);
    }

    /**
     * Skips when a nearby request is still outstanding; otherwise it posts the GPS start and an
     * immediate nearby refresh from the last stored coordinates to the main thread.
     */
    private synchronized void loadLocationProcess() {
        if (locationTask != null) {
            loadingLocation = false;
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                gpsService.startGPS(IndexPageActivity.this);
                locationUpdated();
            }
        });
        loadingLocation = false;
    }

    /**
     * Last accepted coordinates; 0,0 means none yet, and locationUpdated sends nothing in that
     * case.
     */
    private double currentLat;
    private double currentLong;

    /**
     * Requests page 1 of the nearby list for the stored coordinates, only when at least one of
     * them is non-zero and the banner has a nearby slot. The reply goes to locationCallback, and
     * until then the stored task handle blocks loadLocationProcess.
     */
    private void locationUpdated() {
        double latitude = currentLat;
        double longitude = currentLong;
        if (latitude != 0 || longitude != 0) {
            if (ipb != null && ipb.getHasNearBy()) {
                Log.d("IndexPageActivity",
                        String.format("Getting updated location:(%f, %f)",
                                latitude, longitude));

                locationTask = RestaurantManager.getInstance()
                        .getNearbyList(this, 1, "", "", latitude, longitude,
                                true, false, false, locationCallback, DataUtil.getObjectHashCodeIdentity(this));
            }
        }
    }

    /**
     * Clears the nearby banner when no location is cached or the cached one is exactly 0,0.
     */
    private void detectLocationInfo() {
        Location location = gpsService.getLocationByCondition();
        if (!DeviceUtil.isLocationServiceAllowed(this)) {
            SettingManager.getBooleanToPreference("preference_has_show_locatied_alert").booleanValue();
        }
        LogController.log("IndexPageActivity >> detectLocationInfo " + location);
        if (location != null) {
            if (location.getLatitude() == 0 && location.getLongitude() == 0){
                ipb.updateNearby(null);
            }
        } else {
            ipb.updateNearby(null);
        }
    }

    /**
     * Request 1678 with OK closes the home screen, and 1008 with OK returns without reaching the
     * superclass. For the two-button update dialog (1026), button 1, which is also the default
     * when the extra is missing, opens the update URL; button 2 records when the user postponed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IndexPageActivity", "onActivityResult");
        if (requestCode == 1678 && resultCode == RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == 1008 && resultCode == RESULT_OK) {
            return;
        }
        if (requestCode == 1026 && resultCode == RESULT_OK) {
        	switch (data.getIntExtra("AlertPopupActivityBtnPressResult", 1)) {
        	case 1:
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SettingManager.getInstance().updateInfo.getUrl()));
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		// The view intent is started from whichever page is current, which need not be
        		// this activity, and only when that page is not finishing.
        		AndroidProjectFrameworkActivity currentActivity = NorvitixApp.getCurrentPage();
        		if (currentActivity != null && !currentActivity.isFinishing()) {
        			currentActivity.startActivity(intent);
        		}
        		break;
        	case 2:
        		PromptMsgHelper.saveUpdateInfoUserCancelTime();
        		break;
        	}
        }
        // Request 1007 offers the update message again when shouldShowUpdateLater is set.
        if(requestCode == 1007 && shouldShowUpdateLater) {
        	showUpdateMessage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        overrideAsBackAnimation();
    }

    /**
     * Drops and hides the banner so that setupBanner builds a fresh one, then rebuilds header and
     * icons and fetches index data again; the flag makes the next onResume return early.
     */
    @Override
    protected void languageChanged() {
        LogController.log("IndexPageActivity status languageChanged");
        languageChanged = true;
        if (ipb != null) {
            ipb.updateNearby(null);
            ipb.hideAllSlider();
            ipb = null;
        }
        reloadHeader();
        updateMenuArea();
        refreshIndexPage();
    }

    /**
     * Created in setupMenuArea with this activity as its listener.
     */
    private GestureDetector gestureScanner;

    /**
     * Forwards the down event so the scroll view tracks the touch; returning true keeps the touch
     * stream coming to the overlay listener, so fling and tap events can be reported.
     */
    public boolean onDown(MotionEvent ev) {
        logDebug("IndexPageActivity", "onDown");
        iconScrollView.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Snaps the icon strip to fixed stops instead of leaving it where the fling ends.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        logDebug("IndexPageActivity", "fling");
        if (iconScrollView != null) {
            LogController.log("iconLinearLayout >>> " + iconLinearLayout.getChildCount());
            if (iconLinearLayout != null) {
                int baseMaxColumn = 8;
                // With at most 8 columns, that is 16 icons, there are two stops: positive velocity
                // scrolls to 0 and negative velocity to one screen width, which the scroll view
                // clamps to its range.
                if (iconLinearLayout.getChildCount() <= baseMaxColumn) {
                    if (velocityX > 0) {
                        logDebug("IndexPageActivity", "fling left");
                        iconScrollView.smoothScrollTo(0, 0);
                    } else if (velocityX < 0) {
                        logDebug("IndexPageActivity", "fling right");
                        int width = DeviceUtil.getDeviceWidth(this);
                        iconScrollView.smoothScrollTo(width, width);
                    }
                } else {
                    // With more columns there are three stops: 0, half the maximum scroll (strip
                    // width minus screen width) and the maximum. For a 2000 px strip on a 1080 px
                    // screen they are 0, 460 and 920: negative velocity moves 0 to 460 and 460 to
                    // 920, positive moves 920 to 460 and 460 to 0, and a position between stops
                    // goes to 0 or 920 respectively.
                    int baseFlingSider = 3;
                    if (velocityX < 0) {
                        logDebug("IndexPageActivity", "fling left over max column " + baseFlingSider);
                        int x = iconScrollView.getScrollX();
                        if (x != iconLinearLayout.getWidth() - DeviceUtil.getDeviceWidth(this)) {
                            int target = 0;
                            if (x == 0) {
                                target = (iconLinearLayout.getWidth() - DeviceUtil.getDeviceWidth(this)) / 2;
                            } else if (x == ((iconLinearLayout.getWidth() - DeviceUtil.getDeviceWidth(this)) / 2)) {
                                target = iconLinearLayout.getWidth() - DeviceUtil.getDeviceWidth(this);
                            }
                            iconScrollView.smoothScrollTo(target, target);
                        }
                    } else if (velocityX > 0) {
                        logDebug("IndexPageActivity", "fling right over max column");
                        int x = iconScrollView.getScrollX();
                        if (x != 0) {
                            int target = iconLinearLayout.getWidth() - DeviceUtil.getDeviceWidth(this);
                            if (x == iconLinearLayout.getWidth() - DeviceUtil.getDeviceWidth(this)) {
                                target = (iconLinearLayout.getWidth() - DeviceUtil.getDeviceWidth(this)) / 2;
                            } else if (x == ((iconLinearLayout.getWidth() - DeviceUtil.getDeviceWidth(this)) / 2)) {
                                target = 0;
                            }
                            iconScrollView.smoothScrollTo(target, target);
                        }
                    }
                }
            }
        }
        return false;
    }

    public void onLongPress(MotionEvent e) {
        logDebug("IndexPageActivity", "onLongPress");
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        logDebug("IndexPageActivity", "onScroll");
        return false;
    }

    public void onShowPress(MotionEvent e) {
        logDebug("IndexPageActivity", "onShowPress");
    }

    /**
     * A tap clears the cancelSelection flag that ACTION_UP set just before, so the icon's click
     * listener navigates; the event is also forwarded so the scroll view sees the tap.
     */
    public boolean onSingleTapUp(MotionEvent ev) {
        logDebug("IndexPageActivity", "onSingleTapUp");
        cancelSelection = false;
        iconScrollView.dispatchTouchEvent(ev);
        return false;
    }

    private IndexQuickSearchAdapter listviewAdapter;
    /**
     * updateSearchParas stores the same instant here on every call, so the debounce loop always
     * runs the same number of steps.
     */
    private long latestKeystrokeTimeStamp;
    private String searchType;

    /**
     * Debounces typing: each call records type and keyword, interrupts a running search thread and
     * starts a new one that waits 200 ms before posting search() to the main handler, so fast
     * typing searches only the last keyword.
     */
    private void reloadQuickSearch(String type, String akeyword) {
        updateSearchParas(type, akeyword);

        if (searchThread != null && searchThread.isAlive()
                && !searchThread.isInterrupted()) {
            searchThread.interrupt();
            searchThread = null;
            Log.d("IndexPageActivity", "restart search thread");
        }

        searchThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The bound is the start value plus 200 in steps of 100, so the loop always
                    // sleeps twice for 100 ms; an interrupt during a sleep ends the thread without
                    // searching.
                    for (long curTime = latestKeystrokeTimeStamp; curTime < latestKeystrokeTimeStamp + 200; curTime += 100) {
                        sleep(100);
                    }

                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            search();
                        }
                    });

                    // Written from the worker thread once its search has been posted.
                    if (searchThread == this) {
                        searchThread = null;
                    }
                    Log.d("IndexPageActivity", "search thread ends");
                } catch (InterruptedException e) {

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        searchThread.start();
    }

    /**
     * The Calendar is cleared and set to a fixed day, so the timestamp is identical on every call;
     * only type and keyword change.
     */
    private void updateSearchParas(String type, String akeyword) {
        Calendar cur = Calendar.getInstance();
        cur.clear();
        cur.set(1970, 1 - 1, 1);
        latestKeystrokeTimeStamp = (cur.getTimeInMillis());

        searchType = type;
        keyword = akeyword;
    }

    /**
     * Cancels the previous request, then either filters the cached tips or asks for new ones; the
     * cn request also sends whether nearby is ticked and the GPS coordinates.
     */
    private void search() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        List<SearchTip> tips = new ArrayList<SearchTip>();

        boolean fullResult = false;

        // Filter the previous results locally when the new keyword extends the previous one
        if (previousKeyword != null && searchTips.size() > 0) {
            // A cached list of exactly ten is marked as full. A list of eleven, such as ten tips
            // plus the inserted ad row, is never filtered locally.
            if (searchTips.size() == 10) {
                fullResult = true;
            }
            // Local filtering needs the new keyword to start with the previous one, for example
            // "piz" after "pi"; a tip matches when either language name contains it, compared
            // upper-case first and then lower-case.
            if (searchTips.size() <= 10 && keyword.indexOf(previousKeyword) == 0) {
                for (int i = 0; i < searchTips.size(); i++) {
                    String l1 = searchTips.get(i).tipsNameLang1.toUpperCase();
                    String l2 = searchTips.get(i).tipsNameLang2.toUpperCase();
                    String l1Low = searchTips.get(i).tipsNameLang1.toLowerCase();
                    String l2Low = searchTips.get(i).tipsNameLang2.toLowerCase();
                    if (l1.indexOf(keyword.toUpperCase()) >= 0) {
                        tips.add(searchTips.get(i));
                    } else if (l2.indexOf(keyword.toUpperCase()) >= 0) {
                        tips.add(searchTips.get(i));
                    } else if (l1Low.indexOf(keyword.toLowerCase()) >= 0) {
                        tips.add(searchTips.get(i));
                    } else if (l2Low.indexOf(keyword.toLowerCase()) >= 0) {
                        tips.add(searchTips.get(i));
                    }
                }
            }

            // If the cached list was full with 10 tips and only 4 of them match, a server request
            // is made; if all 10 match, or the cached list had fewer than 10, the matches are
            // shown locally. No match at all also goes to the server.
            if (tips.size() > 0 && tips.size() <= 10) {
                if (fullResult) {
                    if (tips.size() < 10) {
                        if (Constants.REGION.equals("cn")) {
                            searchTask = SearchManager
                                    .getSearchTipsListWithKeyword(
                                            this,
                                            searchType,
                                            keyword,
                                            false,
                                            this,
                                            checkboxLike.isChecked(),
                                            gpsService.getLatitude(),
                                            gpsService.getLongitude());
                        } else {
                            searchTask = SearchManager
                                    .getSearchTipsListWithKeyword(this,
                                            searchType, keyword, false, this,
                                            false, null, null);
                        }
                    } else {
                        // The search thread posts this to the main thread, so the adapter is
                        // updated without reloading and then notified directly.
                        listviewAdapter.updateListNoReload(tips, keyword);
                        listviewAdapter.notifyDataSetChanged();
                    }
                } else {
                    listviewAdapter.updateListNoReload(tips, keyword);
                    listviewAdapter.notifyDataSetChanged();
                }
            } else {
                if (Constants.REGION.equals("cn")) {
                    searchTask = SearchManager.getSearchTipsListWithKeyword(
                            this, searchType, keyword, false, this,
                            checkboxLike.isChecked(),
                            gpsService.getLatitude(),
                            gpsService.getLongitude());
                } else {
                    searchTask = SearchManager.getSearchTipsListWithKeyword(
                            this, searchType, keyword, false, this, false,
                            null, null);
                }
            }
        } else {
            if (Constants.REGION.equals("cn")) {
                searchTask = SearchManager.getSearchTipsListWithKeyword(
                        this, searchType, keyword, false, this,
                        checkboxLike.isChecked(),
                        gpsService.getLatitude(), gpsService.getLongitude());
            } else {
                searchTask = SearchManager.getSearchTipsListWithKeyword(
                        this, searchType, keyword, false, this, false,
                        null, null);
            }
        }

        // Updated even when a request was sent, before its reply arrives.
        previousKeyword = keyword;
    }

    /**
     * Handles tip replies from search(). The reply replaces searchTips even when it is not shown,
     * and it is not displayed when the field it was for has been emptied since (the what field for
     * food, or outside cn the where field for location). Otherwise the ad row, if any, goes first
     * and the adapter is reloaded.
     */
    @Override
    public void onPostExecuteCallback(String result) {
        if (searchTask != null) {
            searchTask = null;
        }

        List<SearchTip> tips = SearchManager.getSearchTipFromJSONString(result);

        if (tips != null) {
            searchTips = tips;
            if (listviewAdapter != null) {
                if (searchType.equals("food")
                        && StringUtil.isStringEmpty(whatToEat.getText()
                                .toString())) {
                    return;
                } else if (!Constants.REGION.equals("cn")
                        && searchType.equals("location")
                        && StringUtil.isStringEmpty(whereToEat.getText()
                                .toString())) {
                    return;
                }
                SearchTipAds tmp = getSearchTipsAds();
                if (tmp != null) {
                    searchTips.add(0, tmp);
                }
                listviewAdapter.updateList(searchTips, keyword);
            }
        }
    }

    /**
     * A failed tip request leaves the current list as it is, and searchTask is not cleared here.
     */
    @Override
    public void onResultFail(Object obj) {
    }

    @Override
    public boolean isReceivingBroadcast() {
        return false;
    }

    /**
     * Reads the push payload once: the entry is overwritten with an empty String before
     * navigating, so onResume's later check no longer finds an ORPushMessage.
     */
    private void detectHavePushMessageIntent() {
        if (bundle != null) {
            Object object = bundle
                    .getSerializable("intent_or_push_to_activity_key");
            bundle.putSerializable(
                    "intent_or_push_to_activity_key",
                    new String(""));
            if (object instanceof ORPushMessage) {
                ORPushMessage pushMessage = (ORPushMessage) object;
                NorviTixPushServiceManager.getInstance()
                        .pushMessageNavigatePageByType(this, pushMessage);
            }
        }
    }

    /**
     * Outstanding nearby request; while it is non-null it blocks loadLocationProcess, and it is
     * cleared by either callback below or cancelled in onDestroy.
     */
    private ORAPITask locationTask=null;
    /**
     * Applies the nearby reply to the banner: parsed slide items fill the nearby slot, while a
     * parse that returns null or a failed request clears it.
     */
    private ORAPITaskCallback locationCallback=new ORAPITaskCallback(){
        public void onPostExecuteCallback(String result){
            List <SlideItem> locationSliderItems=RestaurantManager.getSlideItemListFromJSONString(result);
            locationTask = null;
            if (ipb!=null) {
                if(locationSliderItems!=null){
                    ipb.updateNearby(locationSliderItems);
                }else{
                    ipb.updateNearby(null);
                }
            }
        }
        public void onResultFail(Object obj){
            locationTask = null;
            if (ipb!=null)
                ipb.updateNearby(null);
        }
    };

    /**
     * Ignores null fixes and fixes with either coordinate 0; a fix that moved far enough replaces
     * the stored coordinates and refreshes the nearby banner.
     */
    @Override
    public void locationCallback(Location location) {
        double lat = 0;
        double lng = 0;
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        if (lat != 0 && lng != 0) {
            // Ignore movements shorter than 20 metres
            if (DataUtil.locationBetween(currentLat, currentLong, lat,
                    lng) < 20) {
                return;
            }
            currentLat = lat;
            currentLong = lng;
            if (currentLat != 0 && currentLong != 0) {
                locationUpdated();
            }
        }
    }

    /**
     * Fetches the region list again only while the preference flag is set; the flag is cleared in
     * the success callback, so a failed fetch is retried on the next onCreate.
     */
    private void checkRegionListChecksum(){
    	boolean updateStatus = SettingManager.getBooleanToPreference("LOCAL_SERVER_CONFIG_NEED_UPDATE");
    	if (updateStatus) {
			callRegionSelectionAPI();
    	}
    }

    private void callRegionSelectionAPI() {
    	SettingManager.getRegionSelectionWithCallback(new ORAPITaskCallback() {

			@Override
			public void onResultFail(Object obj) {}

			@Override
			public void onPostExecuteCallback(String result) {
				// Clears the flag, stores the raw reply and then parses it into the region list.
				SettingManager.setBooleanToPreference("LOCAL_SERVER_CONFIG_NEED_UPDATE", false);
				SettingManager.setStringToPreference("LOCAL_SERVER_CONFIG", result);
				SettingManager.getRegionListFromJSONString(result, true);
			}
		}, false, this);
    }
}
