/*
 * A custom RelativeLayout that shows one review: five score cells, optional extra-detail rows, a
 * like heart with its count, and the review body in a WebView. The host calls resetAllDetails to
 * blank the view and then setReviewDetail. setReviewDetail fills the cells and starts an async
 * task that builds the body HTML. That HTML comes back through getHtmlCodeCallback and is loaded
 * into the WebView, and onPageFinished then runs reloadHeight. Tapping the heart goes through
 * login if needed, then checks user info to decide whether to request social-service publish
 * permission before sending the rate-up request. dataOnPause and releaseData cancel pending tasks,
 * and releaseData also destroys the WebView.
 */
package com.norvitix.android.cn.activity.overview.review;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.review.ReviewPreviewScoreCell;
import com.norvitix.android.cn.activity.review.ReviewPreviewTextCell;
import com.norvitix.android.cn.api.response.RatingUpResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.UserDetail;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;

import java.util.HashMap;

@SuppressLint({ "NewApi" })
public class OverviewDetailReviewView extends RelativeLayout implements OverviewDetailReviewViewReloadContentAsyncTaskCallback
                                                                       {

    RelativeLayout                          mainLayout;
    public RelativeLayout                   footer;
    LinearLayout                            container;
    ScrollView                              scroller;
    LinearLayout                            btnContainer;
    LinearLayout                            scoreView;
    ReviewPreviewScoreCell                  taste;
    ReviewPreviewScoreCell                  envir;
    ReviewPreviewScoreCell                  service;
    ReviewPreviewScoreCell                  hygiene;
    ReviewPreviewScoreCell                  valueOfMoney;
    ReviewPreviewTextCell                   dateVisit;
    ReviewPreviewTextCell                   spending;
    ReviewPreviewTextCell                   recommendedDish;
    ReviewPreviewTextCell                   waitTime;
    ReviewPreviewTextCell                   diningOffer;
    ReviewPreviewTextCell                   celebrating;
    ImageView                               likeImg;
    TextView                                likeCount;
    View                                    showDetailGrid;
    TextView                                showDetailBtn;
    WebView                                 webview;
    String                                  fromPage;
    LinearLayout                            scrollerContainer;
    View                                    progressBar;
    View                                    smiley;
    private OverviewDetailReviewViewReloadContentAsyncTask loadHtmlTask;
    ReviewDetail                            detail;
    int                                     position;
    // Request code shared with the switch in snsServiceCallback, so only a permission result for
    // this request leads on to the rate-up call.
    private final int                       REQ_PUBLISH_PERMISSION_LIKE_REVIEW=1;

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public OverviewDetailReviewView(Context context) {
        super(context);
        init(null);
    }

    public OverviewDetailReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public OverviewDetailReviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    // Every constructor ends here, so the layout is inflated into this view and all child
    // references are bound before any public method can run.
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2130903146, this);

        mainLayout = (RelativeLayout) findViewById(R.id.main);
        scrollerContainer = (LinearLayout) findViewById(R.id.scroller_container);
        scroller = (ScrollView) findViewById(R.id.scroller);
        container = (LinearLayout) findViewById(R.id.container);
        btnContainer = (LinearLayout) findViewById(R.id.btn_container);
        footer = (RelativeLayout) findViewById(R.id.footer);

        smiley = findViewById(R.id.smiley);

        scoreView = (LinearLayout) findViewById(R.id.scoreView);
        taste = (ReviewPreviewScoreCell) findViewById(R.id.taste);
        envir = (ReviewPreviewScoreCell) findViewById(R.id.envir);
        service = (ReviewPreviewScoreCell) findViewById(R.id.service);
        hygiene = (ReviewPreviewScoreCell) findViewById(R.id.hygiene);
        valueOfMoney = (ReviewPreviewScoreCell) findViewById(R.id.valueOfMoney);

        // Widens some score labels to two lines per region: valueOfMoney for sg, id, ph, my and
        // in, and in hk only when the language is English. In th, envir, service and hygiene are
        // widened as well. Any other region keeps the default.
        if (Constants.REGION.equals("hk")) {
            if (LanguageUtil.isEnglish()) {
                valueOfMoney.setNumberOfLine(2);
            }
        } else if (Constants.REGION.equals("sg")) {
            valueOfMoney.setNumberOfLine(2);
        } else if (Constants.REGION.equals("th")) {
            valueOfMoney.setNumberOfLine(2);
            envir.setNumberOfLine(2);
            service.setNumberOfLine(2);
            hygiene.setNumberOfLine(2);
        } else if (Constants.REGION.equals("id")) {
            valueOfMoney.setNumberOfLine(2);
        } else if (Constants.REGION.equals("ph")) {
            valueOfMoney.setNumberOfLine(2);
        } else if (Constants.REGION.equals("my") || Constants.REGION.equals("in")) {
            valueOfMoney.setNumberOfLine(2);
        }

        dateVisit = (ReviewPreviewTextCell) findViewById(R.id.dateVisit);
        spending = (ReviewPreviewTextCell) findViewById(R.id.spending);
        recommendedDish = (ReviewPreviewTextCell) findViewById(R.id.recommendedDish);
        waitTime = (ReviewPreviewTextCell) findViewById(R.id.waitTime);
        diningOffer = (ReviewPreviewTextCell) findViewById(R.id.diningOffer);
        celebrating = (ReviewPreviewTextCell) findViewById(R.id.celebrating);

        likeImg = (ImageView) findViewById(R.id.likeImg);
        likeCount = (TextView) findViewById(R.id.likeCount);
        showDetailGrid = findViewById(R.id.btn_container);

        showDetailBtn = (TextView) findViewById(R.id.showDetailBtn);
        webview = (WebView) findViewById(R.id.webview);

        progressBar = findViewById(R.id.progress_bar);

        // Scales the smiley to full device width at a 640:255 ratio, for example a width of 1080
        // gives 1080 / 640 * 255 = 430.3, rounded to 430.
        float width = DeviceUtil.getDeviceWidth(getContext());
        float height = width / 640.0f * 255.0f;

        smiley.getLayoutParams().width = Math.round(width);
        smiley.getLayoutParams().height = Math.round(height);

        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(client);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Opens the restaurant overview for the current review. Nothing happens until
        // setReviewDetail has stored a non-null detail.
        showDetailBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detail != null) {
                    // The analytics event is sent only when the view was opened from the
                    // latest-review page, tagged with the POI and review ids.
                    if ("value_latest_review_page".equals(fromPage)){
                        HashMap<String, String> get_poi_dict = new HashMap<String, String>();
                        get_poi_dict.put("POIID", detail.poiId);
                        get_poi_dict.put("RvwID", detail.reviewId);

                        GAManager.getInstance().trackEvent(getContext(), "Special Listing Related", "or.latest.get-poi", get_poi_dict);
                    }
                    Intent intent = new Intent(getContext(), OverviewViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_from_page", fromPage);
                    bundle.putString("poiId", detail.poiId);
                    bundle.putString("title", detail.poiName);

                    // The same poiName and poiDistrict go under either the lang1 or the lang2
                    // keys, chosen by the current language setting.
                    if (SettingManager.isChineseLangauge()) {
                        bundle.putString("title_lang1", detail.poiName);
                        bundle.putString("district_lang1", detail.poiDistrict);
                    } else {
                        bundle.putString("title_lang2", detail.poiName);
                        bundle.putString("district_lang2", detail.poiDistrict);

                    }
                    intent.putExtras(bundle);

                    // The context is cast to AndroidProjectFrameworkActivity, so this view must be
                    // hosted by that activity type or the cast throws.
                    getContext().startActivity(intent);
                    ((AndroidProjectFrameworkActivity) getContext()).overrideAsEnterAnimation();
                }
            }
        });

        likeImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A logged-in user goes straight to the sharing check. Otherwise the login page is
                // shown with a pending Review_Like action, and the check is retried only if the
                // user is logged in once that action finishes.
                if (AccountManager.logined()) {
                    checkIsNeedFacebookSharing();
                } else {
                    AndroidProjectFrameworkActivity topActivity = (AndroidProjectFrameworkActivity) getContext();
                    topActivity.showLoginPage(AndroidProjectFrameworkActivity.PendingAction.Review_Like, new AndroidProjectFrameworkActivity.PendingActionCallback() {
                        @Override
                        public void pendingFinished() {
                            if (AccountManager.logined()) {
                                checkIsNeedFacebookSharing();
                            }
                        }
                    });
                }
            }
        });

        // Swallow touches while the progress overlay is shown
        progressBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    // Cancels the rate-up request (only when it is an ORAPIGetTask) and the HTML task, then nulls
    // both, so a repeat call does nothing and a late result is not delivered.
    public void dataOnPause() {
        if (mRateUpReviewWithReviewIdTask != null && mRateUpReviewWithReviewIdTask instanceof ORAPIGetTask) {
            mRateUpReviewWithReviewIdTask.cancel(true);
            mRateUpReviewWithReviewIdTask = null;
        }

        if (loadHtmlTask != null) {
            Log.d("OverviewDetailImageView", "cancel load html task");
            loadHtmlTask.cancel(true);
            loadHtmlTask = null;
        }
    }

    // Full teardown: it cancels both tasks, clears mainLayout's children and destroys the WebView.
    // Afterwards webview is null, which is why resetAllDetails and getHtmlCodeCallback check it
    // before use.
    public void releaseData() {
        if (mRateUpReviewWithReviewIdTask != null && mRateUpReviewWithReviewIdTask instanceof ORAPIGetTask) {
            webview.destroy();
            webview = null;
            ((ORAPIGetTask)mRateUpReviewWithReviewIdTask).releaseTaskData();
            mRateUpReviewWithReviewIdTask.cancel(true);
            mRateUpReviewWithReviewIdTask = null;
        }

        if (loadHtmlTask != null) {
            Log.d("OverviewDetailImageView", "cancel load html task");

            loadHtmlTask.cancel(true);
            loadHtmlTask = null;
        }

        if (mainLayout != null) {
            mainLayout.removeAllViews();
        }
        if (webview != null) {
            webview.destroy();
        }
        webview = null;
    }

    // Puts the view back into its loading state before new content arrives. It shows the progress
    // overlay, hides the smiley and the scores, and hides all six text rows by passing null
    // content.
    public void resetAllDetails() {
        Log.d("!!!!", "resetAllDetails");
        // Cleared here so that loading the empty page, or any page before new HTML arrives, cannot
        // trigger the height and footer update.
        shouldReloadHeight = false;

        progressBar.setVisibility(View.VISIBLE);

        smiley.setVisibility(View.GONE);
        scoreView.setVisibility(View.GONE);

        reloadExtra(dateVisit, null);
        reloadExtra(spending, null);
        reloadExtra(recommendedDish, null);
        reloadExtra(waitTime, null);
        reloadExtra(diningOffer, null);
        reloadExtra(celebrating, null);

        if (webview != null) {
            webview.clearView();
            // The client's onPageFinished ignores this exact URL, so blanking the WebView does not
            // run reloadHeight.
            webview.loadUrl("file:///android_asset/Empty.html");
            webview.setMinimumHeight((int) getContext().getResources().getDimension(2131296524));
        }

        container.setVisibility(View.GONE);
        // Detaching container from the old ScrollView lets setReviewDetail add it to a new one,
        // since an Android view with a parent cannot be added again. Nulling scroller marks it as
        // replaced.
        scroller.removeAllViews();
        scrollerContainer.removeAllViews();
        scroller = null;
    }

    public boolean isNeedSpaceAtButton = false;

    // samerestaurant hides the show-detail button area. With a null review, only that visibility
    // changes and the previous content stays. Otherwise it fills the cells, starts the body load,
    // and wraps container in a fresh ScrollView inside scrollerContainer.
    public void setReviewDetail(int i, ReviewDetail d, boolean samerestaurant) {
        Log.d("!!!!", "setReviewDetail");
        showDetailGrid.setVisibility(samerestaurant ? View.GONE : View.VISIBLE);

        if (d != null) {
            detail = d;
            reloadReview(i);
            scroller = new ScrollView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            scroller.setLayoutParams(lp);
            scrollerContainer.addView(scroller);

            scroller.addView(container);

            container.setVisibility(View.VISIBLE);
            container.invalidate();
        }
    }

    // The score, extras and heart are filled synchronously from detail. The content step comes
    // last because it only starts async work whose result arrives later.
    private void reloadReview(int i) {
        Log.d("!!!!", "reloadReview");
        reloadScore();
        reloadExtra();
        reloadHeart();
        reloadContent(i);
    }

    // Records the position before launching the task. getHtmlCodeCallback compares against it, so
    // a result from an earlier request for another position is dropped. An empty body stops here
    // with the progress overlay hidden and the WebView left on the empty page.
    protected void reloadContent(int i) {

        if (detail == null) {
            return;
        }

        if (StringUtil.isStringEmpty(detail.reviewBody)) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        position = i;
        loadHtmlTask = new OverviewDetailReviewViewReloadContentAsyncTask(getContext(), detail, position, this);
        loadHtmlTask.execute(new Void[]{null});

    }

    // The score block is hidden only when all five scores are exactly "0". Otherwise each score is
    // shown as is, except that an environment score of "0" is shown as "--". All five strings must
    // be non-null because equals is called on them.
    private void reloadScore() {
        if (detail != null) {
            if (detail.scoreTaste.equals("0") && detail.scoreEnv.equals("0") && detail.scoreService.equals("0")
                    && detail.scoreHygiene.equals("0") && detail.scorePrice.equals("0")) {
                scoreView.setVisibility(View.GONE);
            } else {
                scoreView.setVisibility(View.VISIBLE);
                taste.setScore(detail.scoreTaste);
                envir.setScore(detail.scoreEnv.equals("0") ? "--" : detail.scoreEnv);
                service.setScore(detail.scoreService);
                hygiene.setScore(detail.scoreHygiene);
                valueOfMoney.setScore(detail.scorePrice);
            }
        }
    }

    // Each optional row is shown only when it has text. Spending reads as label, currency and
    // price, plus the price type in parentheses when present, for example "<label> <currency> 200
    // (per person)".
    private void reloadExtra() {
        if (detail != null) {
            reloadExtra(dateVisit, detail.mealDate);

            if (!StringUtil.isStringEmpty(detail.price)) {
                String content = getContext().getResources().getString(2131165793) + " "
                        + SettingManager.getCurrency() + " " + detail.price;

                if (!StringUtil.isStringEmpty(detail.priceType())) {
                    content += " (" + detail.priceType() + ")";
                }

                reloadExtra(spending, content);
            } else {
                reloadExtra(spending, null);
            }

            reloadExtra(recommendedDish, detail.feature);

            // For a non-empty wait time, the row title is replaced by the dining method, and the
            // content becomes the wait time followed by a space and a unit string, such as "15
            // <unit>".
            if (!StringUtil.isStringNullOrNoLength(detail.waitTime)) {
                try {
                    Integer.parseInt(detail.waitTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String title = detail.diningMethod();
                waitTime.resetTitle(title);

                String detail1 = String.format("%s %s", detail.waitTime, getContext().getResources().getString(
                        2131165791));
                reloadExtra(waitTime, detail1);
            } else {
                reloadExtra(waitTime, null);
            }

            reloadExtra(diningOffer, detail.diningOffer());
            reloadExtra(celebrating, detail.dayCategory());
        }
    }

    // The content is set even when it is null or empty, so a reused cell never keeps stale text
    // while hidden. Visibility follows whether the content is empty.
    private void reloadExtra(ReviewPreviewTextCell view, String content) {
        if (view != null) {
            boolean hasValue = !StringUtil.isStringEmpty(content);

            view.setContent(content);
            view.setVisibility(hasValue ? View.VISIBLE : View.GONE);
        }
    }

    // Reads detail without a null check, so it runs only through reloadReview after
    // setReviewDetail has stored a review.
    private void reloadHeart() {
        likeImg.setImageResource(detail.liked ? 2130837731 : 2130837722);
        likeCount.setText(detail.ratingUpCount);
    }

    // Set true only when review HTML is loaded in getHtmlCodeCallback and false in
    // resetAllDetails. It gates reloadHeight, so only a real review page updates the footer.
    private boolean shouldReloadHeight = false;

    // onPageFinished logs detail.reviewTitle, so it expects a review to have been set. Any URL
    // other than the empty asset page triggers a redraw and the height step.
    WebViewClient        client        = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.d("OverviewDetailImageView", "reloadHeight onPageFinished + title = " + detail.reviewTitle);
            Log.d("OverviewDetailImageView", "reloadHeight onPageFinished + url = " + url);

            if (!url.equals("file:///android_asset/Empty.html")) {
                container.invalidate();
                reloadHeight();
            }
        }

    };

    // It does nothing until shouldReloadHeight is true. Then it hides the smiley and shows the
    // footer. A check 400 ms later, once layout has likely run, hides the smiley again only if
    // this view and container both have a positive height.
    private void reloadHeight() {

        Log.d("OverviewDetailImageView", "reloadHeight + title = " + detail.reviewTitle);

        if (!shouldReloadHeight) {
            return;
        }

        smiley.setVisibility(View.GONE);
        footer.setVisibility(View.VISIBLE);

        if (container != null) {

            container.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (getHeight() > 0 && container.getHeight() > 0) {
                        int offset = getHeight() - container.getMeasuredHeight();
                        float smileyOffset = smiley.getLayoutParams().height * 0.95f;
                        smiley.setVisibility(View.GONE);
                    }
                }
            }, 400);

        }
    }

    // Without animation, the static liked image is set. With animation, the drawable resource must
    // be an AnimationDrawable because getDrawable is cast to one, and it is set to play a single
    // time.
    public void showRateUpAnim(boolean playAnim) {
        if (playAnim == false) {
            likeImg.setImageResource(2130837731);
        } else {
            likeImg.setImageResource(2130838009);
            AnimationDrawable frameAnimation = (AnimationDrawable) likeImg.getDrawable();
            frameAnimation.setOneShot(true);
            frameAnimation.start();
        }
    }

    // Accepts HTML only for the position last requested in reloadContent and only when it is
    // non-empty. An empty result leaves the progress overlay visible.
    @Override
    public void getHtmlCodeCallback(int position, String result) {
        if (this.position == position) {
            if (!StringUtil.isStringEmpty(result)) {
                LogController.log("getHtmlCodeCallback >>> " + result);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);

                }
                if (webview != null) {
                    // Set before loading so the onPageFinished triggered by this load will run
                    // reloadHeight.
                    shouldReloadHeight = true;
                    webview.loadDataWithBaseURL(null, result, null, "utf-8", null);

                }
            }
        }

    }

    // Handles the rate-up reply. The parsed response is recorded under the hosting activity's POI
    // id before the null check. A failed request is ignored.
    ORAPITaskCallback rateUpCallback = new ORAPITaskCallback() {

        @Override
        public void onResultFail(Object asyncTask) {
        }

        @Override
        public void onPostExecuteCallback(String result) {
            RatingUpResponse response = ReviewManager.getReviewRatingUpResponseFromJsonString(result);
            String poiId = ((AndroidProjectFrameworkActivity) OverviewDetailReviewView.this.getContext()).getPoiId();
            ReviewManager.addRateUpItem(poiId, response);

            Log.d("OverviewDetailImageView", "onPostExecuteCallback");
            if (response != null) {
                Log.d("OverviewDetailImageView", "response != null");
                // On success, the count is parsed with a default of 0 and increased by one, so "7"
                // becomes "8" and an unparseable value becomes "1". The new count and liked flag
                // are written back into detail so a later reloadHeart shows them.
                if (response.rateUpSuccess.equals("1")) {
                    Log.d("OverviewDetailImageView", "response.rateUpSuccess");
                    int count = NumberUtil.tryParseInt(detail.ratingUpCount, 0) + 1;
                    detail.ratingUpCount = "" + count;
                    likeCount.setText(detail.ratingUpCount);
                    detail.liked = true;
                    showRateUpAnim(true);
                } else if (response.rateUpBefore.equals("1")) {
                    Log.d("OverviewDetailImageView", "response.rateUpBefore");
                    showRateUpAnim(true);

                    PopupHelper.showPopup((Activity) getContext(), AlertPopupActivity.AlertType.OneBtn, 1000,
                            null, 2131165409, null, 2131165404, null, 0);
                }
            }
        }

    };

    // Fetches user info to decide on sharing. If the request fails, the rate-up is sent directly.
    // Sharing applies only when fbShareLikes is "1", the social service is logged in, and the
    // context is an Activity. In that case the rate-up waits for the permission result, and
    // otherwise it is sent at once.
    private void checkIsNeedFacebookSharing() {
        ORAPITaskCallback callback = new ORAPITaskCallback() {

            @Override
            public void onResultFail(Object asyncTask) {
                doRatingReview();
            }

            @Override
            public void onPostExecuteCallback(String result) {
                boolean isNeedSharing = false;
                UserDetail userDetail = AccountManager.getUserDetailFromJSONString(result);
                if (userDetail != null) {
                    isNeedSharing = "1".equals(userDetail.fbShareLikes);
                }

                if (isNeedSharing) {
                    SNSService sns = FacebookService30Impl.getInstance();
                    // The callback is registered before the request so the permission result can
                    // reach snsServiceCallback, which then unregisters itself.
                    sns.registerSNSServiceCallback(snsServiceCallback);
                    if (sns.isLogged(getContext()) && getContext() instanceof Activity) {
                        sns.requestPublishPermission((Activity) getContext(), REQ_PUBLISH_PERMISSION_LIKE_REVIEW);
                    } else {
                        doRatingReview();
                    }

                } else {
                    doRatingReview();
                }
            }
        };

        AccountManager.getUserInfo(getContext(), true, callback);
    }

    // Only the permission result matters here. For this request code it unregisters itself and
    // sends the rate-up whatever the granted status was. Every other event is ignored.
    private SNSServiceCallback   snsServiceCallback = new SNSServiceCallback() {

        @Override
        public void requestPublishPermissionStatus(boolean status, int reqCode) {
            switch (reqCode) {
                case REQ_PUBLISH_PERMISSION_LIKE_REVIEW:
                    SNSService sns = FacebookService30Impl.getInstance();
                    sns.unregisterSNSServiceCallback(snsServiceCallback);
                    doRatingReview();

                    break;
            }
        }

        @Override
        public void logginStatus(int type, boolean status, Object data) {}
        @Override
        public void loggoutStatus(int type, boolean status, Object data) {}
        @Override
        public void getProfileStatus(int type, boolean status, Object data) {}
        @Override
        public void getFriendsStatus(boolean status, Object data, Object response) {}
        @Override
        public void getFeedsStatus(boolean status, Object data, Object response) {}
        @Override
        public void postStatus(int type, boolean status, Object data) {}
        @Override
        public void likeFeedStatus(boolean status, Object data, Object response) {}
    };

    // Holds the running rate-up request so dataOnPause and releaseData can cancel it.
    private ORAPITask mRateUpReviewWithReviewIdTask;

    // Reads detail.reviewId, so it must run only after a review has been set. Each call replaces
    // the stored task handle with the new request.
    private void doRatingReview() {
        mRateUpReviewWithReviewIdTask = ReviewManager.rateUpReviewWithReviewId(getContext(), detail.reviewId, true, rateUpCallback);
    }
}
