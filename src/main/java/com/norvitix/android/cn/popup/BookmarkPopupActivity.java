/*
 * Shows one toggle cell per bookmark category so the user can pick categories and a public flag
 * for one restaurant, then sends the choice to the server through BookmarkManager. The categories
 * come from the launching intent or, when that is absent, from a server fetch whose reply arrives
 * in this activity's own onPostExecuteCallback. Pressing OK first fetches user info.
 * userDetailCallback then either asks the Facebook service for publish permission under request
 * code 1 or uploads at once, and requestPublishPermissionStatus uploads once that answer arrives.
 * A successful upload ends in onAddBookmarkCallback, while any server failure finishes the
 * activity.
 */
package com.norvitix.android.cn.popup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.pojo.SNSShareDetail;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.BookmarkManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.RestaurantDetailManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.ShareContentObject;
import com.norvitix.android.cn.model.UserDetail;
import com.norvitix.android.cn.model.poi_detail.BookmarkCate;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.ui.ORSliderBtn;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Popup for choosing bookmark categories and a public flag for one restaurant, then uploading the
 * bookmark. OK first loads user info. If the account shares bookmarks to Facebook and is logged in
 * there, publish permission is requested before the upload; otherwise the upload runs at once.
 * Results go out as a broadcast with action "com.norvitix.mypopup.mybroadcast".
 */
public class BookmarkPopupActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback,
        SNSServiceCallback {
    private LinearLayout contentGrid;
    private TextView okBtn;
    private ORSliderBtn isPublicBtn;
    /**
     * Read from the "needConfirm" extra, default true. uploadBookmark sends !isFirstAdd as the
     * edit flag, and onAddBookmarkCallback uses it to choose the confirmation message, so false
     * means an existing bookmark is being edited.
     */
    private boolean isFirstAdd = true;
    private String poiId;
    private String couponId;
    private String couponType;
    private RestaurantListItem currentItem;
    /**
     * Categories shown as cells: either the "bookmarkcatelist" extra or, if that is null, the list
     * parsed from the fetch started in onCreate; reloadCateList turns it into views.
     */
    List<BookmarkCate> cateList = null;

    // for custom sharing
    private String shareSource;

    /**
     * Pre-checked categories built from the comma-separated "poiCategoryIds" extra; each entry
     * carries only an id, and the list is consulted only when currentItem has no bookmarkCateList.
     */
    List<BookmarkCate> selectedCateList = new ArrayList<BookmarkCate>();
    /**
     * Mirrors the views in contentGrid. uploadBookmark reads the checked state from here, so it is
     * cleared whenever the grid is rebuilt.
     */
    List<PopupToggleCell> cellList = new ArrayList<PopupToggleCell>();

    // network related objects
    private ORAPITask mAddBookmarkRestaurantWithPoiIdTask = null;
    /**
     * Each request is kept only so onDestroy can release and cancel it if the activity goes away
     * mid-request.
     */
    private ORAPITask mGetBookmarkCategoryListTask = null;
    // required attributes for facebook Sharing Manager
    private SNSService facebookServiceImpl;
    private ORAPITask mGetUserInfoTask = null;
    private ShareContentObject shareContentObject;
    /**
     * Set from the user's fbShareBookmarks flag ("1" means true) in userDetailCallback and reset
     * by fbShare.
     */
    private boolean isFbBookmark = false;

    private void logCat(String log) {
        LogController.log("BookmarkPopupActivity >>> " + log);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, 2130903175);

        // The handler field is not declared in this class, so it comes from the superclass; it
        // must be set here because onAddBookmarkCallback and getProfileStatus both post to it.
        handler = new Handler();

        // init Facebook
        Config.SHOW_LOADING_DIALOG = true;

        Config.facebook30SharingType = Config.SHARING_TYPE.PLAIN_TEXT;
        facebookServiceImpl = FacebookService30Impl.getInstance();
        // Registering routes the service's status callbacks to this activity; finish and onDestroy
        // undo it.
        facebookServiceImpl.registerSNSServiceCallback(this);
        facebookServiceImpl.onCreate(this, savedInstanceState);

        contentGrid = (LinearLayout) findViewById(R.id.contentGrid);
        isPublicBtn = (ORSliderBtn) findViewById(R.id.isPublicBtn);
        // Defaults to public; a "poiitem" extra below can switch it using its bookmarkIsPublic
        // value.
        isPublicBtn.setIsOn(true);
        okBtn = (TextView) findViewById(2131493531);
        if (okBtn != null) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okPressed();
                }
            });
        }

        View closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without saving broadcasts setimage false, so listeners leave their
                // bookmark image unchanged.
                Intent i = new Intent();
                i.setAction("com.norvitix.mypopup.mybroadcast");
                i.putExtra("setimage", false);
                BookmarkPopupActivity.this.sendBroadcast(i);

                finish();
            }
        });

        Bundle b = getIntent().getExtras();
        if (b != null) {
            poiId = b.getString("poiId");
            couponId = b.getString("couponId");
            couponType = b.getString("couponType");
            isFirstAdd = b.getBoolean("needConfirm", true);
            currentItem = b.getParcelable("poiitem");
            shareSource = b.getString("share_source");

            cateList = b.getParcelableArrayList("bookmarkcatelist");
            shareContentObject = b.getParcelable("share_text");
            // A passed-in restaurant item overrides any "poiId" extra and sets the public toggle
            // on only when bookmarkIsPublic is "1".
            if (currentItem != null) {
                poiId = currentItem.poiId;
                if (isPublicBtn != null) {
                    isPublicBtn.setIsOn(currentItem.bookmarkIsPublic.equals("1"));
                }
            }
            String tmp = b.getString("poiCategoryIds");
            if (StringUtil.isStringEmpty(tmp) == false) {
                // Example: "4,9" yields two BookmarkCate objects with ids "4" and "9", and
                // reloadCateList checks the cells whose ids match.
                String[] ids = tmp.split(",");
                for (String s : ids) {
                    BookmarkCate cate = new BookmarkCate();
                    cate.bookmarkCateId = s;
                    selectedCateList.add(cate);
                }
            }
        }
        // Without a supplied list the categories are fetched. The reply goes to
        // onPostExecuteCallback, and a failure goes to onResultFail, which closes the popup.
        if (cateList == null) {
            mGetBookmarkCategoryListTask = BookmarkManager.getBookmarkCategoryList(this, false, this);
        } else {
            reloadCateList();
        }
    }

    @Override
    protected void onStart() {
        // Keeps the Facebook service in step with the activity lifecycle, alongside the onCreate
        // and onActivityResult forwarding.
        if (facebookServiceImpl != null) {
            facebookServiceImpl.onStart();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (facebookServiceImpl != null) {
            facebookServiceImpl.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking runs only for the "cn" region; onPageStart and onPageEnd pair up
        // across onResume and onPause.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("BookmarkPopupActivity");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("BookmarkPopupActivity");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request still held is released, cancelled and its field cleared; the three blocks
        // are independent, so any mix of pending requests is handled.
        if (mAddBookmarkRestaurantWithPoiIdTask != null
                && mAddBookmarkRestaurantWithPoiIdTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mAddBookmarkRestaurantWithPoiIdTask).releaseTaskData();
            mAddBookmarkRestaurantWithPoiIdTask.cancel(true);
            mAddBookmarkRestaurantWithPoiIdTask = null;
            logCat("onDestroy---releaseTaskData");
        }

        if (mGetBookmarkCategoryListTask != null && mGetBookmarkCategoryListTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mGetBookmarkCategoryListTask).releaseTaskData();
            mGetBookmarkCategoryListTask.cancel(true);
            mGetBookmarkCategoryListTask = null;
            logCat("onDestroy---releaseTaskData");
        }

        if (mGetUserInfoTask != null && mGetUserInfoTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mGetUserInfoTask).releaseTaskData();
            mGetUserInfoTask.cancel(true);
            mGetUserInfoTask = null;
        }
        if (facebookServiceImpl != null) {
            facebookServiceImpl.unregisterSNSServiceCallback(this);
        }
    }

    /**
     * Rebuilds the cells in cateList order after clearing both the grid and cellList. A cell
     * starts checked when its id is in currentItem.bookmarkCateList. When currentItem or that list
     * is null, selectedCateList is used instead, so the item's saved categories win over the
     * "poiCategoryIds" extra.
     */
    private void reloadCateList() {
        if (contentGrid == null) {
            return;
        }
        contentGrid.removeAllViews();
        cellList.clear();
        for (BookmarkCate cate : cateList) {
            PopupToggleCell cell = new PopupToggleCell(this);
            cell.setText(cate.bookmarkCate());
            ImageView popupSep = cell.getPopupSep();
            if (popupSep != null) {
                ViewGroup.LayoutParams layoutParams = popupSep.getLayoutParams();
                if ((layoutParams instanceof LinearLayout.LayoutParams) == true) {
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                    // Each separator gets equal left and right margins from a dimension resource,
                    // rounded to whole pixels.
                    int margin = Math.round(getResources().getDimension(2131296319));
                    linearLayoutParams.rightMargin = margin;
                    linearLayoutParams.leftMargin = margin;
                    popupSep.setLayoutParams(linearLayoutParams);
                }
            }
            if (currentItem != null && currentItem.bookmarkCateList != null) {
                boolean checked = false;
                for (BookmarkCate currentCate : currentItem.bookmarkCateList) {
                    if (currentCate.bookmarkCateId.equals(cate.bookmarkCateId)) {
                        checked = true;
                        break;
                    }
                }
                cell.setIsChecked(checked);
            } else {
                if (selectedCateList != null) {
                    boolean checked = false;
                    for (BookmarkCate currentCate : selectedCateList) {
                        if (currentCate.bookmarkCateId.equals(cate.bookmarkCateId)) {
                            checked = true;
                            break;
                        }
                    }
                    cell.setIsChecked(checked);
                } else {
                    cell.setIsChecked(false);
                }
            }

            // update tag in cell
            cell.setTag(cate);

            cellList.add(cell);
            contentGrid.addView(cell);
        }
    }

    /**
     * A missing slider counts as private.
     */
    private boolean isPublic() {
        if (isPublicBtn != null) {
            return isPublicBtn.isOn();
        }
        return false;
    }

    /**
     * The upload waits for the user info reply so the Facebook preference is known first;
     * userDetailCallback carries the flow on.
     */
    private void okPressed() {
        mGetUserInfoTask = AccountManager.getUserInfo(this, true, userDetailCallback);
    }

    /**
     * Joins the ids of checked cells in cellList order. Example: with cells for ids "3" and "7"
     * checked it builds "3,7,", then trims it to "3,7"; with none checked an empty string is sent.
     * isEdit is true when the popup was opened for an existing bookmark.
     */
    private void uploadBookmark(boolean isEdit) {
        String cateList = "";
        for (PopupToggleCell cell : cellList) {
            if (cell.isChecked() && cell.getTag() instanceof BookmarkCate) {
                cateList += ((BookmarkCate) cell.getTag()).bookmarkCateId + ",";
            }
        }

        if (cateList.length() > 0) {
            cateList = cateList.substring(0, cateList.length() - 1);    // remove last character ","
        }

        mAddBookmarkRestaurantWithPoiIdTask = (ORAPIGetTask) BookmarkManager.addBookmarkRestaurantWithPoiId(this,
                poiId, cateList, isPublic(), isEdit, true, addBookmarkCallback);
    }

    /**
     * Only the category fetch started in onCreate uses the activity itself as its callback, so
     * this parses that reply and rebuilds the cells.
     */
    @Override
    public void onPostExecuteCallback(String result) {
        cateList = BookmarkManager.getBookmarkCategoryListFromJSONString(result);
        reloadCateList();
    }

    /**
     * Reached for a failed category fetch and, through addBookmarkCallback, for a failed upload;
     * in either case the popup simply closes.
     */
    @Override
    public void onResultFail(Object obj) {
        finish();
    }

    private ORAPITaskCallback userDetailCallback = new ORAPITaskCallback() {
        @Override
        public void onPostExecuteCallback(String result) {
            UserDetail ud = AccountManager.getUserDetailFromJSONString(result);
            if (ud != null) {
                isFbBookmark = "1".equals(ud.fbShareBookmarks);
            }
            logCat("userDetailCallback isFbBookmark " + isFbBookmark);
            // Permission is requested only when the user shares bookmarks to Facebook and is
            // logged in there. Request code 1 is the value requestPublishPermissionStatus matches
            // before it uploads.
            if (isFbBookmark && facebookServiceImpl.isLogged(BookmarkPopupActivity.this)) {
                facebookServiceImpl.requestPublishPermission(BookmarkPopupActivity.this, 1);
            } else {
                uploadBookmark(!isFirstAdd);
            }
        }

        @Override
        public void onResultFail(Object obj) {
            logCat("userDetailCallback onResultFail");
            // A failed user info call does not block the bookmark; it uploads without the Facebook
            // step.
            uploadBookmark(!isFirstAdd);
        }
    };

    private ORAPITaskCallback addBookmarkCallback = new ORAPITaskCallback() {
        @Override
        public void onPostExecuteCallback(String result) {
            logCat("addBookmarkCallback onPostExecuteCallback");
            onAddBookmarkCallback();
        }

        @Override
        public void onResultFail(Object obj) {
            logCat("addBookmarkCallback onResultFail");
            BookmarkPopupActivity.this.onResultFail(obj);
        }

    };

    /**
     * Runs 500 ms later on the handler. It records a "user.bookmark.poi" event with the poiId and,
     * if set, the share source as "sr". It then shows a one-button popup under request code 1000,
     * with the message picked by isFirstAdd. Finally it broadcasts setimage true with the poiId
     * and clears the cached details for that restaurant.
     */
    public void onAddBookmarkCallback() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> Element = new HashMap<String, String>();
                Element.put("POIID", poiId);
                if (!StringUtil.isStringEmpty(shareSource)) {
                    Element.put("sr", shareSource);
                }
                GAManager.getInstance().trackEvent(BookmarkPopupActivity.this, "User Related",
                        "user.bookmark.poi", Element);
                // needConfirm is false when an existing bookmark is edited,
                // which shows a different message
                logCat("onAddBookmarkCallback - needConfirm " + isFirstAdd);
                if (isFirstAdd) {
                    logCat("onAddBookmarkCallback - 2");
                    PopupHelper.showPopup(BookmarkPopupActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null,
                            2131165632, null,
                            2131165405, null,
                            0);
                } else {
                    logCat("onAddBookmarkCallback - 3");
                    PopupHelper.showPopup(BookmarkPopupActivity.this, AlertPopupActivity.AlertType.OneBtn, 1000, null,
                            2131165633, null,
                            2131165405, null,
                            0);
                }

                Intent i = new Intent();
                i.setAction("com.norvitix.mypopup.mybroadcast");
                i.putExtra("setimage", true);
                i.putExtra("poiId", poiId);
                sendBroadcast(i);
                RestaurantDetailManager.clearSpecificCache(poiId);
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logCat("onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        // The Facebook service handles its own results before the popup code is checked.
        if (facebookServiceImpl != null) {
            facebookServiceImpl.onActivityResult(this, requestCode, resultCode, data);
        }
        // 1000 is the request code given to PopupHelper.showPopup in onAddBookmarkCallback, so
        // closing the confirmation also closes this popup.
        if (requestCode == 1000) {
            finish();
        }
    }

    @Override
    protected void languageChanged() {
    }

    // FB Related
    private void fbShare() {
        // Builds a share from currentItem if present, else from shareContentObject, and posts it
        // only when one of them exists. On the shareContentObject path the text is name, caption
        // and district, each followed by a space and skipped when empty; for example, name "A" and
        // district "B" with no caption give "A B ".
        logCat("fbShare");
        isFbBookmark = false;
        if (facebookServiceImpl != null) {
            SNSShareDetail detail = null;
            String name, caption, description, picture, link, district;
            if (currentItem != null) {
                name = currentItem.name();
                caption = currentItem.address();
                description = currentItem.district();
                picture = currentItem.doorPhotoLarge;
                detail = new SNSShareDetail(picture, caption, description, null, picture, null,
                        null, null);

            } else if (shareContentObject != null) {
                name = shareContentObject.name;
                caption = shareContentObject.caption;
                district = shareContentObject.district;
                picture = shareContentObject.picture;
                link = shareContentObject.link;
                description = shareContentObject.description;

                logCat("name: " + name);
                logCat("address: " + caption);
                logCat("district: " + district);
                logCat("doorPhotoLink: " + picture);
                logCat("link: " + link);
                logCat("description: " + description);

                String sharingText = "";
                if (StringUtil.isStringEmpty(name) == false) {
                    sharingText += name + " ";
                }
                if (StringUtil.isStringEmpty(caption) == false) {
                    sharingText += caption + " ";
                }
                if (StringUtil.isStringEmpty(district) == false) {
                    sharingText += district + " ";
                }

                detail = new SNSShareDetail(null, null, sharingText, null, null, null, null, null);
            }

            if (detail != null) {
                SettingManager.isActivityIntentOn = true;
                facebookServiceImpl.post(this, detail);
            }
        }
    }

    @Override
    public void getProfileStatus(int code, boolean isSuccess, Object errorObject) {
        logCat("getProfileStatus");
        logCat("logginStatus " + isSuccess);
        // Posted to the handler created in onCreate. Success continues to fbShare, and failure
        // goes straight to the completion steps.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    fbShare();
                } else {
                    onAddBookmarkCallback();
                }
            }
        });
    }

    @Override
    public void logginStatus(int code, boolean isSuccess, Object errorObject) {

    }

    @Override
    public void loggoutStatus(int code, boolean isSuccess, Object errorObject) {

    }

    @Override
    public void postStatus(int snsCode, boolean isSuccess, Object errorObject) {

    }

    @Override
    public void getFeedsStatus(boolean isSuccess, Object data, Object errorObject) {
        // Feed and friends replies both end the flow the same way a finished upload does.
        logCat("getFeedsStatus");
        onAddBookmarkCallback();
    }

    @Override
    public void getFriendsStatus(boolean isSuccess, Object data, Object errorObject) {
        logCat("getFriendsStatus");
        onAddBookmarkCallback();
    }

    @Override
    public void likeFeedStatus(boolean isSuccess, Object data, Object errorObject) {

    }

    @Override
    public void requestPublishPermissionStatus(boolean isSuccess, int requestCode) {
        LogController.log("requestPublishPermissionStatus >>> " + requestCode);
        // Any answer for request code 1, granted or not, unregisters the callback and then
        // uploads, so later Facebook status callbacks no longer reach this activity.
        switch (requestCode) {
            case 1:
                if (facebookServiceImpl != null) {
                    facebookServiceImpl.unregisterSNSServiceCallback(this);
                }
                uploadBookmark(!isFirstAdd);
                break;
        }
    }

    @Override
    public void finish() {
        // Unregistering here as well as in onDestroy stops service callbacks as soon as the popup
        // starts closing.
        if (facebookServiceImpl != null) {
            facebookServiceImpl.unregisterSNSServiceCallback(this);
        }
        super.finish();
    }
}
