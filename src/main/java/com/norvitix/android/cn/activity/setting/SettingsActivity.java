/*
 * Runs the settings screen: account login and logout, the Facebook connection and its three
 * sharing toggles, a Google+ cell, region and language, about and contact links, and the app
 * version. onCreate finds views and wires listeners by region: "cn" hides the Facebook, region and
 * like-us rows, and "sg" fetches the region list. It then calls updateLoginSetting, which draws
 * the screen from stored account info. Network work runs as ORAPITask calls into AccountManager;
 * results come back to this activity or to callback fields that share the currentTask slot. A
 * Facebook login goes through getProfileStatus, then checkFacebookAccount, then checkFbCallback,
 * whose popups are answered in onActivityResult by request code.
 */
package com.norvitix.android.cn.activity.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.FacebookException;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.SNSServiceImpl;
import com.gt.snssharinglibrary.service.facebook.FacebookSessionStore;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.animation.ExpandCollapseAnimation;
import com.norvitix.android.cn.api.response.AccountResponse;
import com.norvitix.android.cn.api.response.ApiResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.GAApiManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.RegionDetail;
import com.norvitix.android.cn.model.UserDetail;
import com.norvitix.android.cn.model.sns.SNSConnectedUser;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.InteractionHelper;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class SettingsActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback, SNSServiceCallback {

    private RelativeLayout regionAndLanguage;
    private RelativeLayout likeUsFB;
    private View fbMainGrid;
    private TextView fbTitle;
    private TextView fbDetail;
    private ImageView fbOpenBtn;
    private ImageView fbSettingBtn;
    private ImageView fbSettingEndImage;
    private LinearLayout fbSettingContainFBOnly;
    private LinearLayout fbSettingContainFBWithGPlus;
    private View fbSettingGrid;
    
    /**
     * True while the Facebook sharing panel is open. Only the settings button's click handler
     * flips it, and updateLoginSetting resets it to false when Facebook is not connected.
     */
    private boolean showingFbSetting = false;
    /**
     * True only when a NorviTix token and a Facebook id are both stored outside "cn". While it is
     * true, tryLoginFacebook does nothing, so a second login is not started.
     */
    private boolean enableFbSetting = false;
    /**
     * Set only for the length of updateFbSetting. It stops the setChecked calls made there from
     * firing uploadFbSetting through the shared checked-change listener.
     */
    private boolean loadingFbSetting = false;
    /**
     * The last sharing values known to the server. They come from the user detail fetch or from a
     * successful upload, and updateFbSetting pushes them back into the toggles.
     */
    private boolean isFbLike = false;
    private boolean isFbBookmark = false;
    private boolean isFbPublish = false;
    /**
     * Set in case 5.2 of checkFbCallback. Once it is set, a later case 5.1 refreshes the screen
     * directly instead of showing the "already mapped" popup.
     */
    private boolean isAccountNotMatch = false;
    
    private TextView logoutBtn;
    private TextView username;
    private ImageView openBtn;
    private RelativeLayout loginGrid;
    private ToggleButton fbLike;
    private ToggleButton fbBookmark;
    private ToggleButton fbPublish;
    /**
     * Obtained from FacebookService30Impl.getInstance() and stays null in "cn", so every use
     * checks for null.
     */
    private SNSService facebookServiceImpl;

    /**
     * At most one loading dialog is kept. The logout click dismisses any old one before making a
     * new one, and the task callbacks and onDestroy dismiss it and null the field.
     */
    private ProgressDialog dialog;
    private ORAPITask mLogoutTask;
    private ORAPITask mSetupLoginTask;
    private ORAPITask mGetUserInfoTask;
    /**
     * Makes AccountManager.trackGAfb run once per Facebook link outcome (case 2 or 5.1). A logout
     * click sets it back to true.
     */
    private boolean isfirstFbCallback = true;
    /**
     * Read from the launching intent's "key_from_page" extra and stays null when the intent has no
     * extras.
     */
    private String fromPage;

    /**
     * Null until setGooglePlusCellStatus first runs. While it is null, showFbSetting and
     * hideFbSetting use the Facebook-only container.
     */
    private View googlePlusCell;

    /**
     * Visual states for the Google+ cell, applied by setGooglePlusCellStatus.
     */
    private static enum SNS_CELL_STATE
    {
        DEFAULT,
        HIDE,
        CONNECTED
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base activity inflates the layout here, so every findViewById below depends on this
        // call coming first.
        super.onCreate(savedInstanceState,
                R.layout.activity_setting, null);
       
        regionAndLanguage = (RelativeLayout) findViewById(R.id.region_language_container);
        likeUsFB = (RelativeLayout) findViewById(R.id.setting_like_us_on_fb);
        fbMainGrid = findViewById(R.id.goto_setting_main);
        // In "cn", setupFacebook is never called, so the Facebook views, toggles, containers and
        // service stay null. Later code relies on null checks, or on branches that skip Facebook,
        // to cope with that.
        if (Constants.REGION.equals("cn")) {
        	((ImageView)findViewById(R.id.user_under_line)).setVisibility(View.GONE);

        	fbMainGrid.setVisibility(View.GONE);
            regionAndLanguage.setVisibility(View.GONE);
            likeUsFB.setVisibility(View.GONE);
        }else{
        	fbMainGrid.setVisibility(View.VISIBLE);
        	setupFacebook(savedInstanceState);
        }
        // Views must be bound by the setup calls before updateLoginSetting runs, because it only
        // touches views that are not null.
        setupLogin();
        setupOthers();
        setupLikeOnFB();
        updateLoginSetting();
        
        trackGaFromPage();
        
        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".Settings"), new HashMap<String, String>());
        
        // In "sg" the region row starts hidden. reloadDataFromJson shows it again once the fetched
        // list has more than one region.
        if (Constants.REGION.equals("sg")) {
        	regionAndLanguage.setVisibility(View.GONE);
            mGetRegionSelectionTask  = SettingManager.getRegionSelectionWithCallback(mGetRegionSelectionWithCallbackTask, false, this);
        }
        
        if (!AccountManager.logined())
        {
        	setGooglePlusCellStatus(SNS_CELL_STATE.DEFAULT);
        }
    }    
     
    
     
    private void trackGaFromPage() {
    	// With no extras, fromPage stays null and isFromHome decides the source from that null
    	// value.
    	Bundle bundle=getIntent().getExtras();
    	if(bundle!=null){
    		fromPage=bundle.getString("key_from_page");
    	}
 
    	HashMap<String, String> detailDict = new HashMap<String, String>();
    	// The GA "sr" detail is "Main" when the screen was opened from home and "MyOR" in every
    	// other case.
    	if (GAApiManager.getInstcance().isFromHome(fromPage)) {
    		detailDict.put("sr", "Main");
    	}else {
    		detailDict.put("sr", "MyOR");
    	}
    	GAManager.getInstance().trackEvent(this, "User Related", "user.settings.enter", detailDict);
    	
    }

	protected void onResume() {
		super.onResume();
		// Umeng page and session tracking runs only in "cn". onPause below ends the same page name
		// so the pair matches.
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("SettingsActivity");
			MobclickAgent.onResume(this);
		}
	}
	
	
	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("SettingsActivity");
			MobclickAgent.onPause(this);
		}
	}
	
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Each task is released and cancelled so its callback cannot reach this activity after it
        // is destroyed.
        if (currentTask != null) {
            currentTask.releaseTaskData();
            currentTask.cancel(true);
            currentTask = null;
        } 
        
        
        // Only ORAPIGetTask instances are released here; other ORAPITask types are left untouched.
        if (mGetUserInfoTask != null  && mGetUserInfoTask instanceof ORAPIGetTask) {
        	ORAPIGetTask task = (ORAPIGetTask) mGetUserInfoTask;
        	task.releaseTaskData();
        	task.cancel(true);
        	mGetUserInfoTask = null;
        	Log.i("SettingsActivity", "SettingsActivityonDestroy---releaseTaskData");
        }
        
        if (mLogoutTask != null  && mLogoutTask instanceof ORAPIGetTask) {
        	ORAPIGetTask task = (ORAPIGetTask) mLogoutTask;
        	task.releaseTaskData();
        	task.cancel(true);
        	mLogoutTask = null;
        	Log.i("SettingsActivity", "SettingsActivityonDestroy---releaseTaskData");
        }

        if (mSetupLoginTask != null  && mSetupLoginTask instanceof ORAPIGetTask) {
            ORAPIGetTask task = (ORAPIGetTask) mSetupLoginTask;
            task.releaseTaskData();
            task.cancel(true);
            mSetupLoginTask = null;
            Log.i("SettingsActivity", "SettingsActivityonDestroy---releaseTaskData");
        }

        // The loading dialog is dismissed here because a dialog still showing when its activity is
        // destroyed leaks its window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // The service comes from getInstance(), so it is unregistered here to stop callbacks into
        // this destroyed activity.
        if (facebookServiceImpl != null)
        {
        	facebookServiceImpl.unregisterSNSServiceCallback(this);
        }
    }

    private void setupLogin() {
        username = (TextView) findViewById(R.id.user_name);
        logoutBtn = (TextView) findViewById(R.id.logout_btn);
        if (logoutBtn != null) {
            logoutBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	
                  // An earlier dialog is dismissed first so that repeated taps do not stack
                  // loading dialogs.
                  if (dialog != null) {
                      dialog.dismiss();
                  }
                  
                  dialog = PopupHelper.getLoadingDialog(SettingsActivity.this);
                  dialog.show();

                  // This activity is the callback, so the logout result arrives in
                  // onPostExecuteCallback, which clears SSO and redraws the screen on success.
                  mSetupLoginTask = AccountManager.logout(SettingsActivity.this, false, SettingsActivity.this);
                  
                  if (facebookServiceImpl != null) {
                	  // Facebook is logged out alongside the account, using the handler field from
                	  // the base activity.
                	  facebookServiceImpl.logout(SettingsActivity.this, handler);
                  }
                  
                  isfirstFbCallback = true;
                }
            });
        }

        openBtn = (ImageView) findViewById(R.id.login_btn);
        // Kept as a field so updateLoginSetting can attach it to the login row when there is no
        // token and detach it otherwise.
        openLogin = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showLoginPage();
            }
        };
        
        loginGrid = (RelativeLayout) findViewById(R.id.login_grid);
        
    }
    
    private void setupFacebook(Bundle savedInstanceState) {
        fbTitle = (TextView) findViewById(R.id.fb_name);
        fbOpenBtn = (ImageView) findViewById(R.id.fb_login_btn);
        fbDetail = (TextView) findViewById(R.id.fb_detail_btn);
        fbSettingBtn = (ImageView) findViewById(R.id.fb_setting_btn);
        fbSettingEndImage = (ImageView) findViewById(R.id.fb_setting_end_img);
        if (fbSettingBtn != null) {
            fbSettingBtn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (showingFbSetting) {
                        hideFbSetting();    
                    } else {
                        showFbSetting();
                    }
                    // The flag flips after the panel call, so it always records the state just
                    // requested.
                    showingFbSetting = !showingFbSetting;
                }
            });
        }
        
        fbSettingContainFBOnly = (LinearLayout) findViewById(R.id.setting_fb_contain_fb_only);
        fbSettingContainFBWithGPlus = (LinearLayout) findViewById(R.id.setting_fb_contain_fb_with_gplys);

        // The sharing panel is inflated with no parent. showFbSetting attaches it to whichever
        // container suits the Google+ cell's visibility.
        fbSettingGrid = LayoutInflater.from(this).inflate(R.layout.content_settings_facebook_share, null);

        facebookServiceImpl = FacebookService30Impl.getInstance();
        // The callback is registered before onCreate is forwarded so that service events from here
        // on reach this activity.
        facebookServiceImpl.registerSNSServiceCallback(this);
        facebookServiceImpl.onCreate(this, savedInstanceState);
        
        if (fbMainGrid != null) {
            fbMainGrid.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	Log.d("SettingsActivity", "fbMainGrid onClick");
                	tryLoginFacebook();
                }
            });

            
        	
            // The end image hides while a finger is down and shows again on release or any other
            // action. Returning false leaves the event unconsumed, so the click listener above
            // still fires.
            fbMainGrid.setOnTouchListener(new OnTouchListener() {
                
    			@Override
                public boolean onTouch(View v, MotionEvent event) {
    				switch (event.getAction()){
        				case MotionEvent.ACTION_DOWN:
        					fbSettingEndImage.setVisibility(View.INVISIBLE);
        					break;
    				
        				case MotionEvent.ACTION_UP:
        					fbSettingEndImage.setVisibility(View.VISIBLE);
        					break;
        				
        				default:
        					fbSettingEndImage.setVisibility(View.VISIBLE);
        					break;
    				}
    				return false;
                }
            });
            
        }
        
        fbLike = (ToggleButton) fbSettingGrid.findViewById(R.id.fb_share_like_setting);
        // One listener serves all three toggles. Any single change uploads the current state of
        // all three together.
        OnCheckedChangeListener listener = new OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uploadFbSetting();
            }
        };
        if (fbLike != null) {
            fbLike.setOnCheckedChangeListener(listener);
        }
        fbBookmark = (ToggleButton) fbSettingGrid.findViewById(R.id.fb_share_bookmark_setting);
        if (fbBookmark != null) {
            fbBookmark.setOnCheckedChangeListener(listener);
        }
        fbPublish = (ToggleButton) fbSettingGrid.findViewById(R.id.fb_autopublish_approved_review_setting);
        if (fbPublish != null) {
            fbPublish.setOnCheckedChangeListener(listener);
        }
    }
    
    private OnClickListener openLogin;
    
    private void setupOthers() {
        
        View aboutUs = findViewById(R.id.about_us_grid);
        aboutUs.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {

            	GAManager.getInstance().trackEvent(SettingsActivity.this, "Others", "or.page.about-us", new HashMap<String, String>());

                Intent intent = new Intent(SettingsActivity.this, ORWebViewActivity.class);
                Bundle b = new Bundle();
                String title = getResources().getString(R.string.settings_about_us);
                // The two stored URLs are passed to LanguageUtil.localizedContent, which picks the
                // one shown in the web view.
                String title1 = SettingManager.getStringFromPreference("AboutUsUrlLang1");
                String title2 = SettingManager.getStringFromPreference("AboutUsUrlLang2");
                String url = LanguageUtil.localizedContent(title1, title2);
                b.putString("title", title);
                b.putString("url", url);
                b.putBoolean("showButtomBar", false);
                intent.putExtras(b);
                startActivity(intent);
                overrideAsEnterAnimation();                 
            }
        });
        
        View contactUs = findViewById(R.id.contact_us_grid);
        contactUs.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	GAManager.getInstance().trackEvent(SettingsActivity.this, "Others", "or.page.contact-us", new HashMap<String, String>());
                startActivity(new Intent(SettingsActivity.this, ContactUsActivity.class));
                overrideAsEnterAnimation();                 
            }
        });

        if (!Constants.REGION.equals("cn")) {
            regionAndLanguage.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	// Opens the language popup with argument 3; a confirmed change comes back
                	// through languageChanged or request 1008.
                	PopupHelper.showLanguagePopup(SettingsActivity.this, 3);
                }
            });
        }

        TextView version = (TextView) findViewById(R.id.setting_version);
        if (version != null) {
            // The version text comes from DeviceUtil.getVersionRelease.
            version.setText(DeviceUtil.getVersionRelease(this));
        }
    }
    
    private void setupLikeOnFB() {
    	if (!Constants.REGION.equals("cn")) {
    		
    		likeUsFB.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// The "Setting" argument is passed to likeOnFB along with this activity.
    				SettingManager.getInstance().likeOnFB(SettingsActivity.this, "Setting");
    			}
    		});
    	}
		
        	
	}
        

	//LOGIN
	public void tryLoginFacebook(){
		// This does nothing once Facebook is shown as connected. The flag on SettingManager is set
		// before login starts, and a FacebookException is shown as a one-button popup instead of
		// being thrown.
		if (!enableFbSetting) { // if fb not logged
            try {
                SettingManager.isActivityIntentOn = true;
                facebookServiceImpl.login(this,null, SNSServiceImpl.SNS_LOGIN_TYPE.LOGIN_TYPE_NORMAL_LOGIN);
            } catch (FacebookException e) {
                e.printStackTrace();
                PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 0, "fb problem", 0, null, 0, null, 0);
            }
        }
	}
	
	

    private void showFbSetting() {
        // Both containers are emptied first because the panel view can have only one parent, and
        // adding a view that already has a parent throws.
        fbSettingContainFBOnly.removeAllViews();
        fbSettingContainFBWithGPlus.removeAllViews();

        View currentParentView = null;
        LogController.log("showFbSetting >>>> fbSettingGrid " + fbSettingGrid);

        if (fbSettingGrid != null) {
        	if (googlePlusCell != null) {
	        	// When the Google+ cell is visible, the panel sits above it with a middle-row
	        	// background. Otherwise it is the last row and gets the last-item background.
	        	if (googlePlusCell.getVisibility() == View.VISIBLE) {
	            	fbSettingGrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_white_middle_bg));
	        		
	        		fbSettingContainFBWithGPlus.addView(fbSettingGrid);
	        		currentParentView = fbSettingContainFBWithGPlus;
	        	}else{
	            	fbSettingGrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_last_item_bg));
	        		
	        		fbSettingContainFBOnly.addView(fbSettingGrid);
	        		currentParentView = fbSettingContainFBOnly;
	        	}
        	}else{
            	fbSettingGrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_last_item_bg));
        		
        		fbSettingContainFBOnly.addView(fbSettingGrid);
        		currentParentView = fbSettingContainFBOnly;
        	}
        }

        // The animation starts only when the chosen container is not yet VISIBLE. Opening an
        // already open panel only re-attaches the grid.
        if (currentParentView != null && currentParentView.getVisibility() != View.VISIBLE) {
            ExpandCollapseAnimation.setHeightForWrapContent(this, currentParentView);
            ExpandCollapseAnimation whereAnim = new ExpandCollapseAnimation(currentParentView, 500);
            currentParentView.startAnimation(whereAnim);
        }
    }
    
    private void hideFbSetting() {
        View currentParentView = null;

    	// The container is chosen by the same Google+ visibility test as in showFbSetting, so
    	// hiding targets the container that showing used.
    	if (googlePlusCell != null) {
	    	if (googlePlusCell.getVisibility() == View.VISIBLE) {
	    		currentParentView = fbSettingContainFBWithGPlus;
	    	}else{
	    		currentParentView = fbSettingContainFBOnly;
	    	}
    	}else{
    		currentParentView = fbSettingContainFBOnly;
    	}
        
        // Nothing happens when the container is already GONE, or null as in "cn", so
        // updateLoginSetting can call this on every refresh.
        if (currentParentView != null && currentParentView.getVisibility() != View.GONE) {
            ExpandCollapseAnimation.setHeightForWrapContent(this, currentParentView);
            ExpandCollapseAnimation whereAnim = new ExpandCollapseAnimation(currentParentView, 500);
            currentParentView.startAnimation(whereAnim);
        }
    }
    
    private void updateFbSetting() {
        // The flag surrounds the setChecked calls so the listener's uploadFbSetting returns at
        // once and no server update follows.
        loadingFbSetting = true;
        if (fbLike != null)
            fbLike.setChecked(isFbLike);
        if (fbBookmark != null)
            fbBookmark.setChecked(isFbBookmark);
        if (fbPublish != null)
            fbPublish.setChecked(isFbPublish);
        loadingFbSetting = false;
    }
    
    private void uploadFbSetting() {
        // Changes made by updateFbSetting are skipped; only user taps reach the server.
        if (loadingFbSetting) {
            return;
        }
        
        // The three current toggle states are sent. fbUpdateCallback copies them into the isFb
        // fields only when the server answers "1"; on any other answer the stored values stay as
        // they were.
        currentTask = (ORAPIGetTask) AccountManager.changeFacebookSharingSettingWithFbShareLikes(this, fbLike.isChecked(), fbBookmark.isChecked(), fbPublish.isChecked(), fbUpdateCallback);
    }
    
    /**
     * Cached result of the user info fetch. While it is not null, updateLoginSetting does not
     * fetch it again; it is cleared when the token is empty.
     */
    private UserDetail userDetail = null; 
    
    public void updateLoginSetting() {
    	Log.d("SettingsActivity", "updateLoginSetting");
        
        // Login state is read from the ORIGINAL channel. Facebook case 5.1 copies the FACEBOOK
        // channel into it so this method picks up the new login.
        String token = AccountManager.getAccountInfoFromSharedPerference("NorviTixUserToken", AccountManager.LoginChannel.ORIGINAL);
        String fbId = AccountManager.getAccountInfoFromSharedPerference("FacebookId", AccountManager.LoginChannel.ORIGINAL);

        // With no token, the screen shows "not logged in", shows the open button, makes the login
        // row open the login page, and records that the user is not signed in by Google+.
        if (StringUtil.isStringEmpty(token)) {
            if (username != null) {
                username.setText(R.string.settings_not_yet_logged_in);
            }
            if (logoutBtn != null) {
                logoutBtn.setVisibility(View.GONE);
            }
            if (openBtn != null) {
                openBtn.setVisibility(View.VISIBLE);
            }
            if (loginGrid != null) {
                loginGrid.setOnClickListener(openLogin);
            }
            
            this.userDetail = null;
            AccountManager.updateUserLoggedInByGooglePlusStatus(false);
        } else {
            String n = AccountManager.getAccountInfoFromSharedPerference("NorviTixUserName", AccountManager.LoginChannel.ORIGINAL);
            
            if (username != null) {
                username.setText(n);
            }
            if (logoutBtn != null) {
                logoutBtn.setVisibility(View.VISIBLE);
            }
            if (openBtn != null) {
                openBtn.setVisibility(View.GONE);
            }
            if (loginGrid != null) {
                // When logged in, the row's click is removed so tapping it does nothing.
                loginGrid.setOnClickListener(null);
            }
            

            // User info is fetched only the first time or after a logout; userDetailCallback then
            // fills the cached value and the toggles.
            if (this.userDetail == null)
            {
            	mGetUserInfoTask = AccountManager.getUserInfo(this, false, userDetailCallback);
            }
        }
        
        // In "cn" a missing Facebook id does not count, so only the NorviTix token decides this
        // branch. The else branch changes nothing there.
        if (StringUtil.isStringEmpty(token) || (StringUtil.isStringEmpty(fbId) && !Constants.REGION.equals("cn"))) {
            // Example: token "abc", empty Facebook id, region "hk". Facebook is disabled, the
            // connect button shows, and the panel is hidden and marked closed.
            enableFbSetting = false;
            
            if (fbTitle != null) {
                fbTitle.setText(R.string.settings_facebook_not_yet_logged_in);
            }
            
            if (fbOpenBtn != null) {
                fbOpenBtn.setVisibility(View.VISIBLE);
            }
            if (fbDetail != null) {
                fbDetail.setVisibility(View.GONE);
            }
            if (fbSettingBtn != null) {
                fbSettingBtn.setVisibility(View.GONE);
            }
            hideFbSetting();
            showingFbSetting = false;
        } else {
        	if (!Constants.REGION.equals("cn")) {
        		// Outside "cn", with both a token and a Facebook id, the connected state is shown
        		// and the toggles are filled from the isFb fields.
        		enableFbSetting = true;

        		if (fbTitle != null) {
        			fbTitle.setText(R.string.settings_facebook_logged_in);
        		}
        		
        		if (fbOpenBtn != null) {
        			fbOpenBtn.setVisibility(View.GONE);
        		}
        		if (fbDetail != null) {
        			fbDetail.setVisibility(View.VISIBLE);
        		}
        		if (fbSettingBtn != null) {
        			fbSettingBtn.setVisibility(View.VISIBLE);
        		}
        		updateFbSetting();
				}

            
        }

        // Google+ cell: logged in with the Google+ flag gives CONNECTED, logged in without it
        // gives HIDE, and logged out gives DEFAULT.
        boolean googlgPlusLoggedInStatus = AccountManager.isUserLoggedInByGooglePlus();
        if (AccountManager.logined())
        {
        	if (googlgPlusLoggedInStatus)
        	{
        		setGooglePlusCellStatus(SNS_CELL_STATE.CONNECTED);
        	}
        	else
        	{
            	setGooglePlusCellStatus(SNS_CELL_STATE.HIDE);
        	}
        }
        else
        {
            setGooglePlusCellStatus(SNS_CELL_STATE.DEFAULT);
        }
    }
    
    
    private void updateGooglePlusSetting()
    {
    	// Does nothing until user info has loaded. After that the server's connected list replaces
    	// the stored Google+ flag in deciding the cell state.
    	if (this.userDetail != null)
    	{
            boolean googlePlusConnectedFound = false;
            SNSConnectedUser snsConnectedUser = userDetail.snsConnectedUser;
            if (snsConnectedUser != null)
            {
            	List<SNSConnectedUser.SNS> connectedSNSList = snsConnectedUser.connectedSNSList;
            	if (connectedSNSList != null)
            	{
            		for (SNSConnectedUser.SNS sns : connectedSNSList)
            		{
            			if (sns != null)
            			{
            				// Any entry whose snsTypeId is "GooglePlus" marks the cell connected;
            				// null entries and other types are skipped.
            				if ("GooglePlus".equals(sns.snsTypeId))
            				{
            					googlePlusConnectedFound = true;
            				}
            			}
            		}
            	}
            }
            
            if (googlePlusConnectedFound)
            {
            	setGooglePlusCellStatus(SNS_CELL_STATE.CONNECTED);
            }
            else
            {
            	setGooglePlusCellStatus(SNS_CELL_STATE.HIDE);
            }
        }
    }
    
    
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SettingsActivity", "onActivityResult");

        // Every result goes to the Facebook service first so it can finish its own login flow,
        // whatever the request code.
        if (facebookServiceImpl != null) {
            facebookServiceImpl.onActivityResult(this, requestCode, resultCode, data);
        } 
    	
        // 1007 is the code the Google+ cell's click sends, so returning from that login redraws
        // the settings.
        if (requestCode == 1007) {
            updateLoginSetting();
            return;
        } else if (requestCode == 1008) {
            
            // Only RESULT_OK counts. The app is marked as having changed language, the index page
            // is started, and this screen finishes with its back animation.
            if (resultCode == RESULT_OK) {
            	NorvitixApp.isLanguageChanged = true;
                Intent intent = new Intent(this, IndexPageActivity.class);
                startActivity(intent);
                finish();
            }
            return;
        } else if (requestCode == 1000) {
            
            updateLoginSetting();
            return;
        } else if (requestCode == 2002) {
        	// 2002 is the code of the case 2 popup. Closing it opens the map-existing screen with
        	// the stored Facebook email.
        	Intent intent = new Intent(this, ConnectFacebookMapExistActivity.class);
        	intent.putExtra("EXTRA_USERNAME", FacebookSessionStore.restoreFacebookEmail(SettingsActivity.this));
			startActivity(intent);
			return;
		}else if(requestCode == 2005){
			// 2005 is the code of the case 5.2 two-button popup. A result of 1 logs the account
			// out and starts Facebook login again; a missing extra defaults to 2 and does nothing.
			if(data.getIntExtra("AlertPopupActivityBtnPressResult", 2) == 1) {
				mLogoutTask = AccountManager.logout(SettingsActivity.this, false, SettingsActivity.this);
				tryLoginFacebook();
			}
		}
        // Only 2005 and unmatched codes reach the base class; the codes above return before this
        // line.
        super.onActivityResult(requestCode, resultCode, data);
    }    
    
    public void finish() {
        super.finish();
        
        // The back transition is applied after every finish, including the one after a language
        // change.
        overrideAsBackAnimation();
    }
    
    
    protected void languageChanged() {
        logDebug("SettingsActivity", "languageChanged");
        // Restarting rebuilds the screen so its text uses the new language.
        restartActivity();
    }
    
    @Override
	public void onStart(){
       // Lifecycle events go to the Facebook service before the base class, and only outside "cn",
       // where the service exists.
       if (facebookServiceImpl!=null)
    	   facebookServiceImpl.onStart();
       super.onStart();
    }

	@Override
	public void onStop(){
		
	   if (facebookServiceImpl!=null)
	       facebookServiceImpl.onStop();
	   super.onStop();
	}
    
    //TASK CALLBACK
    @Override
    public void onPostExecuteCallback(String result) {
        // Result of the logout started from the logout button or from request 2005. Only
        // successStatus "1" clears SSO and redraws; a null, empty or other status only closes the
        // dialog.
        currentTask = null;
       
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
      	AccountResponse response = AccountManager.getLogoutResultFromJSONString(result);
      	
        if (response != null && !StringUtil.isStringEmpty(response.successStatus)) {
	        if (response.successStatus.equals("1")) {
	        	InteractionHelper.removeSSO();
	        	updateLoginSetting();
	        }
        
      	}
    }


	@Override
    public void onResultFail(Object obj) {
		// A failed logout only closes the dialog; the screen keeps showing the account as logged
		// in.
		currentTask = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The single in-flight slot for logout, the Facebook check and sharing uploads.
     * getProfileStatus starts a new account check only while it is null, and each callback clears
     * it.
     */
    private ORAPIGetTask currentTask = null;
	
	/**
	 * This handles the account check after a Facebook profile load. The branches follow the cases
	 * in the inline comments: account not ready, email already linked (2), no linked NorviTix user
	 * (3 or 4), same user (5.1), different user (5.2).
	 */
	private ORAPITaskCallback checkFbCallback = new ORAPITaskCallback() {
        
        // On failure the slot is freed so the next successful profile load can start another
        // check.
        @Override
        public void onResultFail(Object obj) {
            currentTask = null;
        }
        
        @Override
        public void onPostExecuteCallback(String result) {
            
            currentTask = null;
            
            AccountResponse fbLoginResponse = AccountManager.getCheckFBAccountResultFromJSONString(result);
            // An account that is not ready for mapping only gets a one-button popup with code
            // 1000; no link cases are checked.
            if (fbLoginResponse.accountNotReadyForMapping != null && "1".equals(fbLoginResponse.accountNotReadyForMapping)) {
                PopupHelper.showPopup(SettingsActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null,
                        R.string.onepass_account_message_identifying, null, 0, null, 0, null, 0);
                return ;
            }
            if (fbLoginResponse.fbEmailAlreadyUsed.equals("1")) {
                // Case2
                
                if(isfirstFbCallback){
			    	AccountManager.trackGAfb(SettingsActivity.this);
			    	isfirstFbCallback = false;
			    }
				Log.d("SettingsActivity","facebook:Case 2");
				
                PopupHelper.showPopup(SettingsActivity.this, AlertPopupActivity.AlertType.OneBtn, 2002, null, R.string.alert_fb_already_linked, null,R.string.or_map_fbemail_not_same_other_email, null,0);
            } else if (StringUtil.isStringEmpty(fbLoginResponse.fbConnectedUserId)) {
                // Case3 and Case 4
                
                if(AccountManager.logined()){
                	Log.d("SettingsActivity","facebook:Case 4");
            		Intent intent = new Intent(SettingsActivity.this, ConnectFacebookMapExistActivity.class);
            		intent.putExtra("EXTRA_USERNAME", AccountManager.getAccountInfoFromSharedPerference("NorviTixUserName", AccountManager.LoginChannel.FACEBOOK));
        			startActivity(intent);

                }else {
                	Log.d("SettingsActivity","facebook:Case 3");
		    		Intent intent = new Intent(SettingsActivity.this, ConnectFacebookCreateAccountActivity.class);
		    		startActivity(intent);

				}
            } else if (fbLoginResponse.orUserId.equals(fbLoginResponse.fbConnectedUserId)) {
                // Case5.1
				
				Log.d("SettingsActivity","facebook:Case 5.1");
				// Copying the FACEBOOK channel into ORIGINAL is what lets updateLoginSetting see
				// the user as logged in.
				AccountManager.copyAccInfoToOriginalPerferenceByChannel(AccountManager.LoginChannel.FACEBOOK);
				
				if(isfirstFbCallback){
			    	AccountManager.trackGAfb(SettingsActivity.this);
			    	isfirstFbCallback = false;
			    }
				
				// On a normal 5.1 the popup with code 1000 leads to the redraw in
				// onActivityResult. After an earlier 5.2 mismatch the screen redraws here at once.
				if(!isAccountNotMatch){
					PopupHelper.showPopup(SettingsActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null, R.string.or_map_fbemail_same_other_email, null, R.string.or_map_acc_already_mapped_to_other_email, null,0);
				}else{
					updateLoginSetting();
				}
				// The raw response string is passed to storeSSO.
				InteractionHelper.storeSSO(result, SettingsActivity.this);
            } else {
            	Log.d("SettingsActivity","facebook:Case 5.2");
                // Case5.2
            	String formatTxt = getResources().getString(R.string.or_map_facebook_not_same_msg);
            	// The resource text is given the Facebook-connected user's name through
            	// String.format; a null format becomes empty so format still runs.
            	if(formatTxt == null){
                	formatTxt = "";
                }
            	isAccountNotMatch = true;
            	// Choosing the connect button on this popup comes back as request 2005 with result
            	// 1.
            	PopupHelper.showPopup(SettingsActivity.this, AlertPopupActivity.AlertType.TwoBtn, 2005, String.format(formatTxt, fbLoginResponse.fbConnectedUserName), 0,null, R.string.or_map_facebook_cancel_btn_text, null, R.string.or_map_facebook_connect_btn_text);
			}
        }
    };

    private ORAPITaskCallback fbUpdateCallback = new ORAPITaskCallback() {
        
        @Override
        public void onResultFail(Object obj) {
            // A failed upload leaves the stored values unchanged, while the toggles keep whatever
            // the user set.
            currentTask = null;
        }
        
        @Override
        public void onPostExecuteCallback(String result) {
            currentTask = null;
            ApiResponse response = AccountManager.getApiResultFromJSONString(result, false);
            // Only a success status of "1" makes the toggles' state the new stored baseline.
            if (response != null && response.successStatus.equals("1")) {
                isFbLike = fbLike.isChecked();
                isFbBookmark = fbBookmark.isChecked();
                isFbPublish = fbPublish.isChecked();
            }
        }
    };

    /**
     * Holds the region list request started in onCreate for "sg".
     */
    private ORAPITask mGetRegionSelectionTask;
    
    private ORAPITaskCallback userDetailCallback = new ORAPITaskCallback() {
        
        @Override
        public void onResultFail(Object obj) {
            // A failed fetch leaves userDetail null, so the next updateLoginSetting tries again.
            currentTask = null;
        }
        
        @Override
        public void onPostExecuteCallback(String result) {
            currentTask = null;
            UserDetail ud = AccountManager.getUserDetailFromJSONString(result);

            if (ud != null) {
                userDetail = ud;
                // Each sharing flag is true only when the server value is exactly "1". The toggles
                // are then refreshed without upload, and the Google+ cell follows the connected
                // list.
                isFbLike = userDetail.fbShareLikes.equals("1");
                isFbPublish = userDetail.fbAutoPublishApprovedReview.equals("1");
                isFbBookmark = userDetail.fbShareBookmarks.equals("1");
                updateFbSetting();
                updateGooglePlusSetting();
            } 
            
        }
    };

	@Override
	public void logginStatus(int snsCode, boolean isSuccess, Object errorObject) {
		Log.d("SettingsActivity","logginStatus:"+isSuccess);
	}

	@Override
	public void loggoutStatus(int snsCode, boolean isSuccess, Object errorObject) {
	}

	@Override
	public void postStatus(int snsCode, boolean isSuccess, Object errorObject) {
	}

	@Override
	public void getProfileStatus(int snsCode, boolean isSuccess,
			Object errorObject) {
		Log.d("SettingsActivity","getProfileStatus:"+isSuccess);
	       // Only a successful profile load with no task in flight starts the account check. The
	       // stored id, access token and email go to checkFacebookAccount, and its answer arrives
	       // in checkFbCallback.
	       if (isSuccess) {
	            if (currentTask == null) {
	            	Log.d("SettingsActivity","currentTask:null");
	            	
	            	// The return value of this call is not used.
	            	FacebookSessionStore.restoreUsername(this);
	            	currentTask = (ORAPIGetTask) AccountManager.checkFacebookAccount(this, FacebookSessionStore.restoreFacebookId(this), FacebookSessionStore.restoreAccessToken(this),
	            			FacebookSessionStore.restoreFacebookEmail(this), false, false, true,checkFbCallback);
	            }
	        }
	}

	@Override
	public void getFeedsStatus(boolean isSuccess, Object feeds,
			Object errorObject) {
	}

	@Override
	public void getFriendsStatus(boolean isSuccess, Object friends,
			Object errorObject) {
	}

	@Override
	public void requestPublishPermissionStatus(boolean isSuccess,
			int requestCode) {
	}

	@Override
	public void likeFeedStatus(boolean isSuccess, Object feed, Object errorObject)
	{
	}
	
	private ORAPITaskCallback mGetRegionSelectionWithCallbackTask = new ORAPITaskCallback() {
		
		@Override
		public void onResultFail(Object obj) {
		}
		
		@Override
		public void onPostExecuteCallback(String result) {
			// A null result and a failure both leave the region row as onCreate set it.
			if (result != null) {
				reloadDataFromJson(result);				
			}
		}
	};
	
	private void reloadDataFromJson(String result) {
		try {
			List<RegionDetail> list = SettingManager.getRegionListFromJSONString(result, false);
			
			if(list != null){
				// Example: in "sg" a list of 3 regions shows the row and a list of 1 hides it. A
				// null list leaves it unchanged, and parse exceptions are printed and ignored.
				if (list.size() > 1 && !Constants.REGION.equals("cn")) {
                    regionAndLanguage.setVisibility(View.VISIBLE);
                } else {
                    regionAndLanguage.setVisibility(View.GONE);
                }
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	    
	
	
	/**
	 * Function to set Google+ cell states
	 * @param snsCellState
	 */
	private void setGooglePlusCellStatus(SNS_CELL_STATE snsCellState)
	{
        // The views are looked up on each call, and the googlePlusCell field set here is what
        // showFbSetting and hideFbSetting read for placement.
        googlePlusCell = findViewById(R.id.setting_gplus_grid);
        View googlePlusOpenImage = findViewById(R.id.setting_gplus_book_btn);
        TextView googlePlusCellTitle = (TextView) findViewById(R.id.gplus_name);
        View googlePlusCellConnectedText = findViewById(R.id.gplus_detail_btn);

        switch (snsCellState)
        {
            case DEFAULT:
            	// In "cn", DEFAULT changes nothing, so the cell keeps whatever visibility it
            	// already has.
            	if (!Constants.REGION.equals("cn")) {	
            		googlePlusCell.setVisibility(View.VISIBLE);
            		
            		googlePlusOpenImage.setVisibility(View.VISIBLE);
            		googlePlusCellTitle.setText(getResources().getString(R.string.settings_sns_google_plus_connect));
            		googlePlusCellTitle.setVisibility(View.VISIBLE);
            		googlePlusCellConnectedText.setVisibility(View.GONE);
            		
            		googlePlusCell.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The base activity's Google+ login starts with request code 1007,
							// which onActivityResult answers by redrawing.
							SettingsActivity.super.loginByGooglePlus(1007);
						}
					});
				}
                break;
            case HIDE:
            	// HIDE applies in every region and also removes the click, so a hidden cell cannot
            	// start a login.
            	googlePlusCell.setVisibility(View.GONE);
            	googlePlusCell.setOnClickListener(null);
                
                break;
            case CONNECTED:
            	if (!Constants.REGION.equals("cn")) {
	            	googlePlusCell.setVisibility(View.VISIBLE);
	
	            	googlePlusOpenImage.setVisibility(View.GONE);
	            	googlePlusCellTitle.setVisibility(View.VISIBLE);
	            	googlePlusCellTitle.setText(getResources().getString(R.string.settings_sns_google_plus_connected));
	            	googlePlusCellConnectedText.setVisibility(View.VISIBLE);
            		
	            	// A connected cell shows the connected text without the open image and does
	            	// not respond to taps.
	            	googlePlusCell.setOnClickListener(null);
				}
				break;

            default:
                break;
        }		

	}	

}
