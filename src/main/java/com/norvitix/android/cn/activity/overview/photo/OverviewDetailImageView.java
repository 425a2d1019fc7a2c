/*
 * Shows one zoomable photo from a list of photo details, with a like button and like count.
 * setPhotoDetail picks the item at the given position, fills in the count and the like icon, and
 * starts loading the large image into the zoom view through a weak reference. Tapping like first
 * requires login, then fetches the user's settings. If those ask for Facebook sharing on likes and
 * Facebook is logged in, publish permission is requested first, and the rating request follows
 * once the permission callback arrives. The rate-up response then updates the shared detail's
 * count and liked flag, or shows an "already liked" popup.
 */
package com.norvitix.android.cn.activity.overview.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.api.response.RatingUpResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.PhotoManager;
import com.norvitix.android.cn.model.UserDetail;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.ImageUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PopupHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.lang.ref.WeakReference;
import java.util.List;

public class OverviewDetailImageView extends RelativeLayout
{

    /**
     * Zoomable view kept fitted to the screen; it is the target of each image download started by
     * setPhotoDetail.
     */
    ImageViewTouch stretchableImage;
    
    
    ImageView likeImg;
    TextView likeCount;
    
    /**
     * Set only by setPhotoDetail and read by the rating path (photoId, ratingUpCount, liked), so a
     * photo must be bound before a like tap reaches doRatingPhoto.
     */
    PhotoDetail detail;
    String poiId;
    
    public OverviewDetailImageView(Context context)
    {
        super(context);
        init(null);
    }

    public OverviewDetailImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public OverviewDetailImageView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    /**
     * Runs from every constructor; the layout is inflated into this view itself, so the
     * findViewById lookups below find its children.
     */
    private void init(AttributeSet attrs)
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        inflater.inflate(R.layout.vw_overview_detail_image_view, this);
        
        stretchableImage = (ImageViewTouch) findViewById(R.id.image_view);
        stretchableImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        
        likeImg = (ImageView) findViewById(R.id.like);
        likeCount = (TextView) findViewById(R.id.like_count);
        
        likeImg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                boolean isLogined = AccountManager.logined();
                
                if (isLogined)
                {
                    checkIsNeedFacebookSharing();
                }
                else
                {
                    // When not logged in, the login page opens with a pending like action; the
                    // callback checks login again because the page can close without a successful
                    // login.
                    AndroidProjectFrameworkActivity a = ((AndroidProjectFrameworkActivity)getContext());
                    
                    if (a != null)
                    {
                        a.showLoginPage(AndroidProjectFrameworkActivity.PendingAction.Review_Like, new AndroidProjectFrameworkActivity.PendingActionCallback () {

                            @Override
                            public void pendingFinished()
                            {
                                if (AccountManager.logined())
                                {
                                    checkIsNeedFacebookSharing();
                                }
                            }
                            
                        });
                    }
                }
            }
            
        });
    }
    
    /**
     * Only a pending task that is an ORAPIGetTask is released and cancelled; the field is then
     * cleared, so a repeated call does nothing.
     */
    public void releaseData()
    {
        if(mRateUpPhotoTask != null && mRateUpPhotoTask instanceof ORAPIGetTask)
        {
            ((ORAPIGetTask) mRateUpPhotoTask).releaseTaskData();
            mRateUpPhotoTask.cancel(true);
            mRateUpPhotoTask = null;
        }
    }
    
    /**
     * False shows the static liked icon; true loads the like_action drawable, treats it as a frame
     * animation, and plays it once.
     */
    public void showRateUpAnim(boolean ifShowAnim)
    {
        if (!ifShowAnim)
        {
            likeImg.setImageResource(R.drawable.liked);
        }
        else
        {
            likeImg.setImageResource(R.drawable.like_action);
            AnimationDrawable anim = (AnimationDrawable) likeImg.getDrawable();
            anim.setOneShot(true);
            anim.start();
        }
    }
    
    /**
     * Weak reference handed to the image downloader, so a pending download does not keep the view
     * alive on its own.
     */
    WeakReference<ImageView> ref = null; 
    public void setPhotoDetail(String poiId, List<PhotoDetail> details, int pos)
    {
        if (null == details) {
            return;
        }
        
        // An out-of-range position returns without changes, e.g. pos 3 with a list of size 3,
        // leaving the previous photo bound.
        if ( !(pos>=0 && pos < details.size()) ) {
            return;
        }
        
        PhotoDetail _detail = details.get(pos);
        Log.d("photo rate up count issue", String.valueOf(_detail));
        if (_detail == null) {
            return;
        }
        
        this.poiId = poiId;
        detail = _detail;
        
        // An empty count string is shown as "0" rather than blank.
        likeCount.setText(!StringUtil.isStringEmpty(detail.ratingUpCount)?detail.ratingUpCount:"0");
        likeImg.setImageResource(detail.liked?R.drawable.liked:R.drawable.like);
        
        // Clearing the old reference means an earlier download can no longer reach the view
        // through it before the new one starts.
        if (ref != null)
            ref.clear();
        stretchableImage.resetDisplay();
        ref = new WeakReference<ImageView>(stretchableImage);
        ImageUtil.downloadAndUpdate(getContext(), ref, detail.photoUrlLarge);
        
        return;
    }
    
    public ImageViewTouch getImageViewTouchView() {
        return stretchableImage;
    }
    

    /**
     * Handles the rate-up result. The parsed response is recorded for the current poiId before the
     * null check, so addRateUpItem can receive null. A success flag of "1" bumps the count;
     * otherwise a "1" in rateUpBefore shows the already-liked popup. With neither flag set,
     * nothing changes.
     */
    ORAPITaskCallback rateUpCallback = new ORAPITaskCallback() {

        @Override
        public void onPostExecuteCallback(String result) {
        	RatingUpResponse response = PhotoManager.getPhotoRatingUpResponseFromJSONString(result);
        	
        	PhotoManager.addRateUpItem(poiId, response);
        	
        	Log.d("OverviewDetailImageView", "onPostExecuteCallback");
            if (response != null){
            	Log.d("OverviewDetailImageView", "response != null");
            	
            	if (response.rateUpSuccess.equals("1")) {
            		
            		Log.d("OverviewDetailImageView", "response.rateUpSuccess");
                	// Unparsable counts fall back to 0; e.g. "12" becomes "13", while "" becomes
                	// "1". The detail object is changed in place, so whoever holds the list sees
                	// the new values.
                	int cnt = NumberUtil.tryParseInt(detail.ratingUpCount, 0);
                	detail.ratingUpCount = "" + ++cnt;
                	likeCount.setText(detail.ratingUpCount);
                	detail.liked = true;
                	showRateUpAnim(true);
                } else if (response.rateUpBefore.equals("1")){
                	
                	Log.d("OverviewDetailImageView", "response.rateUpBefore");
                	
                	showRateUpAnim(true);
                	
                	// Plays the liked animation even though no new like was counted, then shows a
                	// one-button alert; the context must be an Activity for the cast.
                	PopupHelper.showPopup((Activity)getContext(), AlertPopupActivity.AlertType.OneBtn, 1000, null, R.string.already_like_promt, null, R.string.OK, null, 0);
                }
            }
        }

        // A failed rating request leaves the count, the icon and the liked flag unchanged.
        @Override
        public void onResultFail(Object errorCode) {
        }

    };
    /**
     * Latest rating task, kept so releaseData can cancel it.
     */
    private ORAPITask mRateUpPhotoTask;
    
    /**
     * Request code used both when asking for publish permission and when matching the permission
     * result in snsServiceCallback.
     */
    private final int REQ_PUBLISH_PERMISSION_LIKE_PHOTO = 0x01;
    /**
     * Fetches the user detail to decide whether a like should pass through Facebook publish
     * permission. Every path, including failure to fetch, ends in doRatingPhoto, either directly
     * or from the permission callback.
     */
    private void checkIsNeedFacebookSharing()
    {
        ORAPITaskCallback userDetailCallback = new ORAPITaskCallback()
        {
            @Override
            public void onPostExecuteCallback(String result)
            {
                boolean fbShareWhenLikes = false;
                UserDetail detail = AccountManager.getUserDetailFromJSONString(result);
                
                if (detail != null)
                {
                    // Only the exact string "1" enables sharing; a null detail or any other value
                    // rates directly.
                    fbShareWhenLikes = "1".equals(detail.fbShareLikes);
                }
                
                if (fbShareWhenLikes)
                {
                    SNSService fb = FacebookService30Impl.getInstance();
                    // Registered before the permission request so the result is delivered here.
                    fb.registerSNSServiceCallback(snsServiceCallback);
                    if (fb.isLogged(getContext()) && getContext() instanceof Activity)
                    {
                        // Returns without rating; the rating is sent later from
                        // requestPublishPermissionStatus.
                        fb.requestPublishPermission((Activity) getContext(), REQ_PUBLISH_PERMISSION_LIKE_PHOTO);
                        return;
                    }
                }
                
                // Not able to post, call rating API directly
                doRatingPhoto();
            }

            @Override
            public void onResultFail(Object errorCode)
            {
                doRatingPhoto();
            }
        };
        
        AccountManager.getUserInfo(getContext(), true, userDetailCallback);
    }
    
    private void doRatingPhoto()
    {
        mRateUpPhotoTask = PhotoManager.rateUpPhoto(getContext(), detail.photoId, true, rateUpCallback);
    }
    
    private SNSServiceCallback snsServiceCallback = new SNSServiceCallback()
    {
        @Override
        public void requestPublishPermissionStatus(boolean isSuccess,
                int reqCode)
        {
            // The rating is sent whether or not the permission was granted. The callback is
            // unregistered first, so a later permission result cannot trigger a second rating
            // through it.
            switch (reqCode)
            {
                case REQ_PUBLISH_PERMISSION_LIKE_PHOTO:
                {
                    SNSService fb = FacebookService30Impl.getInstance();
                    fb.unregisterSNSServiceCallback(snsServiceCallback);
                    doRatingPhoto();
                }
            }
        };
        
        // The remaining Facebook callbacks are not used by this view.
        @Override
        public void postStatus(int reqCode, boolean isSuccess, Object data)
        {
        }
        
        @Override
        public void loggoutStatus(int reqCode, boolean isSuccess, Object data)
        {
        }
        
        @Override
        public void logginStatus(int reqCode, boolean isSuccess, Object data)
        {
        }
        
        @Override
        public void likeFeedStatus(boolean isSuccess, Object data, Object log)
        {
        }
        
        @Override
        public void getProfileStatus(int reqCode, boolean isSuccess, Object data)
        {
        }
        
        @Override
        public void getFriendsStatus(boolean isSuccess, Object data, Object log)
        {
        }
        
        @Override
        public void getFeedsStatus(boolean isSuccess, Object data, Object log)
        {
        }
    };
}
