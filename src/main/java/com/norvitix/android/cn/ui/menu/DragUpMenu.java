/*
 * A sliding action panel (share, bookmark, write review, upload photo) that rises from the bottom
 * of its host. A toggle button and two arrows open and close it with 500 ms translate animations,
 * while a background overlay fades in and swallows touches. Item clicks go to the hosting
 * AndroidProjectFrameworkActivity, gated on AccountManager login. Bookmarking checks the
 * restaurant's bookmark status when a poi id exists. Otherwise it reads the user's detail, may
 * request Facebook publish permission through snsServiceCallback, then adds a coupon bookmark and
 * reports the result in couponCallback, using couponId and couponType captured in openBookmark.
 */
package com.norvitix.android.cn.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.overview.OverviewDoorPhotoView;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewV2;
import com.norvitix.android.cn.activity.review.ReviewListActivity;
import com.norvitix.android.cn.api.response.BookmarkResponse;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.BookmarkManager;
import com.norvitix.android.cn.manager.CouponManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.model.UserDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;

import java.util.HashMap;

public class DragUpMenu extends RelativeLayout {
    /**
     * The sliding panel itself; its VISIBLE or GONE state is what the toggle listener and
     * tryHideMenu test to decide whether the menu is open.
     */
    private LinearLayout dragUpMenu;

    /**
     * Container of the toggle button, moved by the indicator animations so the button travels with
     * the panel edge.
     */
    private RelativeLayout dragUpButtonHolder;

    private ImageView dragUpBtn;

    /**
     * Shown while the panel is closed; showMenuListener and hideMenuListener swap it with arrowOff
     * when each animation ends.
     */
    private ImageView arrowOn;

    private ImageView arrowOff;

    private DragUpMenuItem shareItem;

    private DragUpMenuItem bookmarkItem;

    private DragUpMenuItem writeItem;

    private DragUpMenuItem uploadItem;

    /**
     * Assigned in bookmarkCallback from the door photo view of the overview page currently shown.
     */
    private ImageView bookmark_img;

    /**
     * Overlay behind the panel. While the menu is open, a touch listener on it consumes every
     * touch and closes the menu; hideMenuListener removes that listener once the hide finishes.
     */
    private View dropdownBackground;

    /**
     * Captured from the host in openBookmark and read later by doBookmarkCoupont and
     * couponCallback, so it always holds the value from the most recent openBookmark call.
     */
    private String couponId;

    private String couponType;

    /**
     * Passed to requestPublishPermission and matched in requestPublishPermissionStatus to resume
     * the coupon bookmark.
     */
    private final int REQ_PUBLISH_PERMISSION_BOOKMARK_COUPON = 1;

    /**
     * setIconType compares ints against these ordinals, so reordering the constants changes which
     * int picks which drawable.
     */
    public enum Iconstyle {
        TwoIcon, FourIcon
    }

    /**
     * Built once in init with the slide distance fixed by isHalfVisible at that moment.
     */
    private TranslateAnimation showMenuAnimation;

    private TranslateAnimation hideMenuAnimation;

    private Animation.AnimationListener showMenuListener;

    private Animation.AnimationListener hideMenuListener;

    /**
     * Stays null until the panel has a non-zero height; see tryInitIndicatorAnimation.
     */
    private TranslateAnimation indicatorUpAnimation = null;

    private TranslateAnimation indicatorDownAnimation = null;

    /**
     * True from the start to the end of either panel animation.
     */
    private boolean onAnimation = false;

    private boolean isVisible = true;

    /**
     * Defaults to true, but init overwrites it with false whenever attrs are given without
     * isHideHalf; it stays true only through the single-argument constructor.
     */
    private boolean isHalfVisible = true;

    private boolean isReady = true;

    private ORAPITask mAddBookmarkCouponWithCouponIdTask = null;

    private ORAPITask mCheckBookmarkStatusWithPoiIdTask = null;

    /**
     * Registered with the Facebook service in checkIsNeedFacebookSharing;
     * requestPublishPermissionStatus is the method here that acts.
     */
    private SNSServiceCallback snsServiceCallback = new SNSServiceCallback() {

        @Override
        public void logginStatus(int loginSource, boolean isLogin, Object UserDetail) {

        }

        @Override
        public void loggoutStatus(int logoutSource, boolean isLogout, Object obj) {

        }

        @Override
        public void postStatus(int targetHashCode, boolean isPost, Object obj) {

        }

        @Override
        public void getProfileStatus(int targetHashCode, boolean isGetDetail, Object userDetail) {
        }

        @Override
        public void getFriendsStatus(boolean isGetFriends, Object friendData, Object ownerObject) {
        }

        @Override
        public void requestPublishPermissionStatus(boolean isAllow, int requestCode) {
            // For the coupon request code, the callback unregisters itself so later Facebook
            // events do not bookmark again. It then bookmarks the coupon whether or not permission
            // was granted.
            switch (requestCode) {
            case REQ_PUBLISH_PERMISSION_BOOKMARK_COUPON:
                SNSService facebookImpl = FacebookService30Impl.getInstance();
                facebookImpl.unregisterSNSServiceCallback(snsServiceCallback);

                doBookmarkCoupont(getContext());

                break;

            default:
                break;
            }
        }

        @Override
        public void likeFeedStatus(boolean isLike, Object obj, Object ownerObject) {

        }

        @Override
        public void getFeedsStatus(boolean isGetFeeds, Object feedDetails, Object ownerObject) {

        }

    };

    public DragUpMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public DragUpMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * With null attrs, init keeps isHalfVisible at its default of true.
     */
    public DragUpMenu(Context context) {
        super(context);
        init(null);
    }

    /**
     * Inflates the layout before any findViewById, and reads isHalfVisible before the panel
     * animations are built because they bake in its fraction.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.drag_up_menu, this);
        if (attrs != null) {
            TypedArray tArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CustomItem);
            isHalfVisible = tArray.getBoolean(R.styleable.CustomItem_isHideHalf, false);

            tArray.recycle();
        }

        dragUpMenu = (LinearLayout) findViewById(R.id.dragUpMenu);
        dragUpButtonHolder = (RelativeLayout) findViewById(R.id.dragUpButtonHolder);
        dragUpBtn = (ImageView) findViewById(R.id.dragUpButton);
        arrowOn = (ImageView) findViewById(R.id.arrow_on);
        arrowOff = (ImageView) findViewById(R.id.arrow_off);
        arrowOff.setVisibility(View.INVISIBLE);

        // Y goes from 0.5 or 1.0 of the panel's own height below its rest position up to 0. For
        // example, a 200 px panel in half mode starts 100 px lower.
        if (null == showMenuAnimation) {
            showMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF,
                    isHalfVisible ? 0.5f : 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }

        if (null == showMenuListener) {
            showMenuListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    dragUpMenu.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) dragUpMenu
                            .getLayoutParams();
                    // In half mode the bottom margin becomes minus half the height, so half the
                    // panel stays below the edge. For a 200 px panel, bottomMargin is -100.
                    para.setMargins(para.leftMargin, para.topMargin, para.rightMargin, isHalfVisible ? -(dragUpMenu
                            .getHeight() / 2) : 0);
                    dragUpMenu.setLayoutParams(para);
                    onAnimation = true;
                    // Attached here, at open time, and cleared in hideMenuListener, so the overlay
                    // blocks touches only while the menu is open or opening.
                    dropdownBackground.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View arg0, MotionEvent arg1) {
                            tryHideMenu();
                            return true;
                        }
                    });

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onAnimation = false;
                    arrowOn.setVisibility(View.INVISIBLE);
                    arrowOff.setVisibility(View.VISIBLE);
                }
            };
        }

        // Mirrors showMenuAnimation: slides down by 0.5 or 1.0 of the panel height.
        if (null == hideMenuAnimation) {
            hideMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, isHalfVisible ? 0.5f : 1.0f);
        }

        if (null == hideMenuListener) {
            hideMenuListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    onAnimation = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onAnimation = false;
                    // GONE lets the toggle listener and tryHideMenu treat the menu as closed from
                    // now on.
                    dragUpMenu.setVisibility(View.GONE);
                    dropdownBackground.setOnTouchListener(null);
                    arrowOn.setVisibility(View.VISIBLE);
                    arrowOff.setVisibility(View.INVISIBLE);
                }
            };
        }

        shareItem = (DragUpMenuItem) findViewById(R.id.dragUpMenuShare);
        // If the host is not an AndroidProjectFrameworkActivity, the click does nothing and the
        // menu stays open.
        shareItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context instanceof AndroidProjectFrameworkActivity) {
                    AndroidProjectFrameworkActivity activity = (AndroidProjectFrameworkActivity) context;
                    activity.showSharePopup("btmBar");
                    tryHideMenu();
                }
            }
        });
        bookmarkItem = (DragUpMenuItem) findViewById(R.id.dragUpMenuBookmark);
        bookmarkItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context instanceof AndroidProjectFrameworkActivity) {
                    // The share source is set before the login check, so it is recorded whether
                    // the bookmark starts now or the login page is shown first.
                    BookmarkManager.setLastShareSource("btmBar");
                    if (AccountManager.logined()) {
                        openBookmark();
                    } else {
                        AndroidProjectFrameworkActivity activity = (AndroidProjectFrameworkActivity) context;
                        // The pending action tag is handed to the login page for the host activity
                        // to use.
                        activity.showLoginPage(AndroidProjectFrameworkActivity.PendingAction.DragUpMenu_Bookmark);
                    }
                    tryHideMenu();
                }
            }
        });

        writeItem = (DragUpMenuItem) findViewById(R.id.dragUpMenuWriteReview);
        writeItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context instanceof AndroidProjectFrameworkActivity) {
                    if (AccountManager.logined()) {
                        openWriteReview();
                    } else if (context instanceof AndroidProjectFrameworkActivity) {
                        AndroidProjectFrameworkActivity activity = (AndroidProjectFrameworkActivity) context;
                        activity.showLoginPage(AndroidProjectFrameworkActivity.PendingAction.DragUpMenu_WriteReview);
                    }
                    tryHideMenu();
                }
            }
        });
        uploadItem = (DragUpMenuItem) findViewById(R.id.dragUpMenuUploadPhoto);
        uploadItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context instanceof AndroidProjectFrameworkActivity) {
                    if (AccountManager.logined()) {
                        ((AndroidProjectFrameworkActivity) context).openUploadPhoto();
                    } else {
                        ((AndroidProjectFrameworkActivity) context).showLoginPage(AndroidProjectFrameworkActivity.PendingAction.DragUpMenu_UploadPhoto);
                    }
                    tryHideMenu();
                }
            }
        });

        // The show listener reads dropdownBackground when an animation starts, which happens after
        // this assignment.
        dropdownBackground = findViewById(R.id.dropdown_background);
        // Set null for first time to make sure we clear it
        dropdownBackground.setOnTouchListener(null);

        // Must follow the construction of both animations and listeners above, since it wires them
        // together.
        setUpAnimation();

        // Opens the menu only when the host has share info. The cast assumes the host context is
        // an AndroidProjectFrameworkActivity.
        OnClickListener stateChangeListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragUpMenu.getVisibility() == View.VISIBLE) {
                    hideMenu();
                } else {
                    AndroidProjectFrameworkActivity activity = (AndroidProjectFrameworkActivity) getContext();
                    if (activity.getShareInfo() != null) {
                        showMenu();
                    }
                }
            }
        };

        dragUpBtn.setOnClickListener(stateChangeListener);
        arrowOn.setOnClickListener(stateChangeListener);
        arrowOff.setOnClickListener(stateChangeListener);

        // Hide first
        setVisibility(View.INVISIBLE);
        // After the delay, builds the indicator animations, reveals this view and collapses the
        // panel to GONE, so the menu starts closed. If the height is still 0, onWindowFocusChanged
        // and showMenu retry the build.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                tryInitIndicatorAnimation();
                setVisibility(View.VISIBLE);
                dragUpMenu.setVisibility(View.GONE);
            }
        }, 100); // Delayed so the menu has been laid out and its height is known
    }

    /**
     * Values other than the two ordinals leave the arrow background unchanged.
     */
    public void setIconType(int iconstyle) {
        if (iconstyle == Iconstyle.TwoIcon.ordinal()) {
            arrowOn.setBackgroundResource(R.drawable.ic_expand);
        } else if (iconstyle == Iconstyle.FourIcon.ordinal()) {
            arrowOn.setBackgroundResource(R.drawable.ic_expand_coupon);
        }
    }

    /**
     * Captures the coupon id and type from the host first. A non-empty poi id checks the
     * restaurant's bookmark status via bookmarkCallback; an empty poi id takes the coupon path
     * through checkIsNeedFacebookSharing.
     */
    public void openBookmark() {
        Context context = getContext();
        if (!(context instanceof AndroidProjectFrameworkActivity)) {
            return;
        }
        AndroidProjectFrameworkActivity activity = (AndroidProjectFrameworkActivity) context;
        String poiId = activity.getPoiId();
        activity.getCouponId();

        this.couponId = activity.getCouponId();

        couponType = activity.getCouponType();

        if (!StringUtil.isStringEmpty(poiId)) {
            mCheckBookmarkStatusWithPoiIdTask = BookmarkManager
                    .checkBookmarkStatusWithPoiId(context, poiId, true, bookmarkCallback);
        } else {
            checkIsNeedFacebookSharing(context);
        }
    }

    /**
     * Does nothing for an empty poi id. Otherwise it opens the review list with poi id, title and
     * tag list, using request code 1012, and closes the menu.
     */
    public void openWriteReview() {
        Context context = getContext();
        if (!(context instanceof AndroidProjectFrameworkActivity)) {
            return;
        }
        AndroidProjectFrameworkActivity activity = (AndroidProjectFrameworkActivity) context;
        String poiId = activity.getPoiId();
        String title = activity.getRestaurantTitle();
        String popularTagList = activity.getRestaurantPopularTagList();

        if (!StringUtil.isStringEmpty(poiId)) {
            Intent intent = new Intent(activity, ReviewListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("poiId", poiId);
            bundle.putString("title", title);
            bundle.putString("popularTagList", popularTagList);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 1012);
            activity.overrideAsEnterAnimation();
            tryHideMenu();
        }
    }

    /**
     * Stores the parsed status on the host and finds the visible overview page through the static
     * OverviewViewActivity.ova, whose view pager tags pages with their position. It therefore
     * relies on that activity instance being set.
     */
    ORAPITaskCallback bookmarkCallback = new ORAPITaskCallback() {

        @Override
        public void onResultFail(Object obj) {
            tryHideMenu();
        }

        @Override
        public void onPostExecuteCallback(String responseStr) {
            BookmarkResponse bookmarkResponse = BookmarkManager
                    .getBookmarkStatusFromJSONString(responseStr);
            Context context = getContext();
            AndroidProjectFrameworkActivity activity = (AndroidProjectFrameworkActivity) context;

            activity.bookmarkResponse = bookmarkResponse;

            OverviewViewV2 overviewView = (OverviewViewV2) OverviewViewActivity.ova.viewPager
                    .findViewWithTag(OverviewViewActivity.ova.currentPosition);
            OverviewDoorPhotoView dp = (OverviewDoorPhotoView) overviewView.getAdapter()
                    .getDoorPhoto();
            bookmark_img = dp.getOverviewDoorPhotoViewBookmarkImage();

            // A value of "1" means the restaurant is already bookmarked, so a two-button remove
            // prompt is shown with request code 1010. Any other value opens the host's bookmark
            // popup.
            if (bookmarkResponse.poiIsBookmarkExist.equals("1")) {
                PopupHelper.showPopup(activity, AlertPopupActivity.AlertType.TwoBtn,
                        1010, null,
                        R.string.alertTitle_remove_restaurant, null, R.string.yes, null,
                        R.string.no);
            } else {
                activity.showBookmarkPopup(bookmarkResponse);
            }
            tryHideMenu();
        }
    };

    /**
     * The guard keeps the hide animation and arrow swap from running on a panel that is already
     * closed, so callbacks can call this freely.
     */
    public void tryHideMenu() {
        if (dragUpMenu.getVisibility() == View.VISIBLE) {
            hideMenu();
        }
    }

    /**
     * Retries building the indicator animations once the window has focus and layout is likely
     * done; the null checks make later calls no-ops.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            tryInitIndicatorAnimation();
        }
    }

    /**
     * Public, but it relies on init having built the animations and listeners first; it attaches
     * them with a 500 ms, single-run setup.
     */
    public void setUpAnimation() {
        showMenuAnimation.setAnimationListener(showMenuListener);
        showMenuAnimation.setDuration(500);
        showMenuAnimation.setRepeatCount(0);
        hideMenuAnimation.setAnimationListener(hideMenuListener);
        hideMenuAnimation.setDuration(500);
        hideMenuAnimation.setRepeatCount(0);
    }

    /**
     * A height of 0 means the panel is not laid out yet, so the indicator animations stay null.
     * Otherwise the button moves by the full height, or half in half mode: for 240 px, 120 px.
     * Both animations are built once, so later height changes are not reflected.
     */
    private void tryInitIndicatorAnimation() {
        int animationLength = dragUpMenu.getHeight();
        if (animationLength == 0) {
            return;
        }
        if (isHalfVisible) {
            animationLength /= 2;
        }
        if (indicatorUpAnimation == null) {
            indicatorUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, animationLength,
                    Animation.ABSOLUTE, 0);

            indicatorUpAnimation.setDuration(500);
            indicatorUpAnimation.setRepeatCount(0);
            indicatorUpAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
        if (indicatorDownAnimation == null) {
            indicatorDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, animationLength);
            indicatorDownAnimation.setDuration(500);
            indicatorDownAnimation.setRepeatCount(0);
        }
    }

    /**
     * The button holder slides up by the same distance as the panel so it stays attached. If the
     * indicator animation is still null, the panel moves while the button stays put.
     */
    private void showMenu() {
        Log.d("DragUpMenu", "showMenu");
        tryInitIndicatorAnimation();

        dragUpMenu.startAnimation(showMenuAnimation);
        if (indicatorUpAnimation != null) {
            dragUpButtonHolder.startAnimation(indicatorUpAnimation);
        }
        if (dropdownBackground != null) {
            // setAnimation runs the fade on the overlay's next draw, which the visibility change
            // triggers.
            dropdownBackground.setAnimation(getBackgroundDimAnimation());
            dropdownBackground.setVisibility(View.VISIBLE);
        }
    }

    private void hideMenu() {
        Log.d("DragUpMenu", "hideMenu");
        tryInitIndicatorAnimation();
        dragUpMenu.startAnimation(hideMenuAnimation);
        if (indicatorDownAnimation != null) {
            dragUpButtonHolder.startAnimation(indicatorDownAnimation);
        }
        // The fade-out is attached before the view becomes GONE.
        if (dropdownBackground != null) {
            dropdownBackground.setAnimation(getBackgroundLightAnimation());
            dropdownBackground.setVisibility(View.GONE);
        }
    }

    public DragUpMenuItem getBookmarkMenuItem() {
        return bookmarkItem;
    }

    /**
     * Fetches the user's detail. A failed fetch still bookmarks the coupon, and a null detail
     * counts as "0". When the fbShareBookmarks flag is "1", Facebook is logged in and the context
     * is an Activity, it requests publish permission and returns; the bookmark then resumes from
     * snsServiceCallback. In every other case it bookmarks immediately.
     */
    private void checkIsNeedFacebookSharing(final Context context) {
        ORAPITaskCallback userDetailCallback = new ORAPITaskCallback() {

            @Override
            public void onResultFail(Object obj) {
                doBookmarkCoupont(context);
            }

            @Override
            public void onPostExecuteCallback(String responseStr) {
                String needFbShareWhenLikes = "0";
                UserDetail ud = AccountManager.getUserDetailFromJSONString(responseStr);
                if (ud != null) {
                    needFbShareWhenLikes = ud.fbShareBookmarks;
                }

                boolean isNeedShare = "1".equals(needFbShareWhenLikes);

                if (isNeedShare) {
                    SNSService facebookServiceImpl = FacebookService30Impl.getInstance();
                    facebookServiceImpl.registerSNSServiceCallback(snsServiceCallback);

                    if (facebookServiceImpl.isLogged(getContext()) && getContext() instanceof Activity) {
                        facebookServiceImpl.requestPublishPermission((Activity) getContext(),
                                REQ_PUBLISH_PERMISSION_BOOKMARK_COUPON);
                        return;
                    }
                }
                doBookmarkCoupont(context);
            }
        };
        AccountManager.getUserInfo(getContext(), true, userDetailCallback);
    }

    /**
     * A null parse result shows no popup and tracks nothing, but the menu still closes. Both
     * popups use request code 1000, with the message chosen by whether the coupon was already
     * bookmarked.
     */
    ORAPITaskCallback couponCallback = new ORAPITaskCallback() {

        @Override
        public void onResultFail(Object obj) {
            tryHideMenu();
        }

        @Override
        public void onPostExecuteCallback(String responseStr) {
            BookmarkResponse result = CouponManager
                    .getBookmarkCouponResultFromJsonString(responseStr);
            Context context = getContext();
            AndroidProjectFrameworkActivity activity = (AndroidProjectFrameworkActivity) context;

            if (result != null) {
                if (result.couponIsBookmarkExist.equals("1")) {
                    PopupHelper.showPopup(activity, AlertPopupActivity.AlertType.OneBtn,
                            1000, null, R.string.msg_bookmark_coupon_exist, null,
                            R.string.ok, null, 0);
                } else {
                    PopupHelper.showPopup(activity, AlertPopupActivity.AlertType.OneBtn,
                            1000, null, R.string.msg_bookmark_coupon_success, null,
                            R.string.ok, null, 0);
                }

                HashMap<String, String> dict = new HashMap<String, String>();
                dict.put("CpnID", couponId);
                dict.put("CpnTp", couponType);
                // The tracked coupon fields are read now, so they reflect the latest openBookmark
                // call, not necessarily the one that sent this request.
                GAManager.getInstance().trackEvent(getContext(), "User Related", "", dict);
            }

            tryHideMenu();
        }
    };

    /**
     * A null context does nothing. Otherwise it sends the add request and tracks
     * "user.bookmark.coupon" right away, so that event fires for each attempt; couponCallback
     * tracks again after a parsed result.
     */
    private void doBookmarkCoupont(Context context) {
        if (context != null) {
            mAddBookmarkCouponWithCouponIdTask = CouponManager.addBookmarkCouponWithCouponId(
                    context, couponId, couponCallback);

            HashMap<String, String> dict = new HashMap<String, String>();
            dict.put("CpnID", couponId);
            dict.put("CpnTp", couponType);

            GAManager.getInstance().trackEvent(context, "User Related", "user.bookmark.coupon",
                    dict);

        }
    }

    private AlphaAnimation getBackgroundDimAnimation() {
        // Fades from transparent to opaque over 500 ms; fillAfter holds the final alpha until the
        // end listener clears the animation.
        AlphaAnimation aniDim = new AlphaAnimation(0f, 1f);
        aniDim.setDuration(500);
        aniDim.setFillAfter(true);
        aniDim.setAnimationListener(getBackgroundViewAnimationListener());
        return aniDim;
    }

    private AlphaAnimation getBackgroundLightAnimation() {
        AlphaAnimation aniDim = new AlphaAnimation(1f, 0f);
        aniDim.setDuration(500);
        aniDim.setFillAfter(true);
        aniDim.setAnimationListener(getBackgroundViewAnimationListener());
        return aniDim;
    }

    /**
     * Each call returns a fresh listener. Clearing the animation when it ends drops the held
     * alpha, so the overlay shows its own alpha and the finished animation does not stay attached.
     */
    private Animation.AnimationListener getBackgroundViewAnimationListener() {
        Animation.AnimationListener aniListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dropdownBackground != null) {
                    dropdownBackground.clearAnimation();
                }
            }
        };
        return aniListener;
    }
}
