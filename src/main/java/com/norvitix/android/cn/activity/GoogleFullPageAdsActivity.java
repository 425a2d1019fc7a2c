/*
 * Shows one full-screen DoubleClick (DFP) banner with a close button. The banner lives in a static
 * field that setBannerView can fill before launch; if it is empty, onCreate builds and loads one
 * through GoogleAdsManager. onResume pushes this screen's name on the app's activity stack and
 * closes the screen at once when no banner exists. onStop saves the stop time unless
 * SettingManager.isActivityIntentOn is set, then destroys and clears the banner. Every finish,
 * including the close button's, sends a local close broadcast and sets an exit animation.
 */
package com.norvitix.android.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.GoogleAdsManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class GoogleFullPageAdsActivity extends Activity {

  private Button closeBtn;
  private LinearLayout container;
  /**
   * Shared by all instances: filled by setBannerView or initView, then destroyed and set to null
   * in onStop, so a screen brought back after being stopped has no banner.
   */
  private static PublisherAdView banner = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_full_screen_google_ads);
    initView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Umeng page and session tracking runs only for the "cn" region; onPause ends both under the
    // same page name.
    if (Constants.REGION.equals("cn")) {
      MobclickAgent.onPageStart("GoogleFullPageAdsActivity"); // 统计页面
      MobclickAgent.onResume(this);
    }

    if (getLocalClassName() != null) {
      NorvitixApp.activityStack.push(getLocalClassName());
    }

    // A null banner means building it failed or onStop has already cleared it. The name pushed
    // above is popped only when it is still on top, and then the screen closes.
    if (banner == null) {
      if (getLocalClassName() != null) {
        if (NorvitixApp.activityStack.peek().contains(getLocalClassName())) {
          NorvitixApp.activityStack.pop();
        }
      }
      finish();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (Constants.REGION.equals("cn")) {
      MobclickAgent.onPageEnd("GoogleFullPageAdsActivity");
      MobclickAgent.onPause(this);
    }

  }

  private void initView() {
    // fullscreen
    container = (LinearLayout) findViewById(R.id.fullPageAdLinearLayout);

    if (banner == null) {
      banner = getDoubleclickBanner(0);
    }

    // A view can have only one parent, so a banner reused from an earlier screen is first taken
    // out of its old LinearLayout; that call clears every child of the old parent, not just the
    // banner.
    if (banner != null) {
      ViewParent parent = banner.getParent();
      if (parent instanceof LinearLayout) {
        ((LinearLayout) parent).removeAllViews();
      }
      container.addView(banner);
    }

    closeBtn = (Button) findViewById(R.id.fullscreen_close_btn);
    closeBtn.setOnClickListener(this.closeBtnOnClickListener);
  }

  View.OnClickListener closeBtnOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      try {
        finish();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };


  public static void setBannerView(PublisherAdView bannerView) {
    banner = bannerView;
  }


  /**
   * Takes the banner from GoogleAdsManager, adds a listener that only logs a finished load, and
   * starts a request with no targeting. With no banner the activity finishes and null is returned,
   * so initView adds nothing.
   */
  private PublisherAdView getDoubleclickBanner(Integer userDataId) {
    // DoubleClick (DFP) banner
    PublisherAdView dfpBanner = GoogleAdsManager.getDFPBannerFullPage(this);
    if (dfpBanner != null) {

      dfpBanner.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          Log.d("Doubleclick", "onAdLoaded");
        }
      });

      dfpBanner.loadAd(new PublisherAdRequest.Builder().build());
    } else {
      finish();
    }
    return dfpBanner;
  }


  @Override
  protected void onStop() {
    super.onStop();

    // The stop time is stored as "lastOnStopTime" in the "HOTMOB" preferences; commit writes it
    // synchronously before the banner is released.
    if (SettingManager.isActivityIntentOn == false) {
      // Remember when the activity was stopped
      Calendar currentTime = Calendar.getInstance();
      long onStopTime = currentTime.getTimeInMillis();
      SharedPreferences settings = getSharedPreferences("HOTMOB", MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putLong("lastOnStopTime", onStopTime);
      editor.commit();
    }
    // Reset the banner view
    if (banner != null) {
      banner.destroy();
      banner = null;
    }
  }
  
  /**
   * The broadcast goes out before the activity finishes, and overridePendingTransition must follow
   * super.finish to replace the default exit animation.
   */
  @Override
  public void finish() {
    sendCloseEventBroadCast();
    super.finish();
    if( NorvitixApp.getNorvitixApp().isSupportActivityTransition() ){
      overridePendingTransition(0, R.anim.activity_disappear);
    }else{
      overridePendingTransition(0, 0);
    }
  }
  
  /**
   * Sent through LocalBroadcastManager, so only receivers registered with it in this app process
   * see the close flag.
   */
  private void sendCloseEventBroadCast(){
    Intent intent = new Intent();
    intent.setAction("full_page_ads_start_broadcast_key");
    intent.putExtra("full_page_ads_close_status_key", true);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }



}
