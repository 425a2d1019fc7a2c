/*
 * Shows a read-only preview of a review passed in as the parcelable "review" extra, and submits it
 * as a chain of requests, one per photo. onCreate binds the views, renders the review, fetches the
 * logged-in user's details when possible, and sets up the Facebook service, whose lifecycle calls
 * this activity forwards. The reload methods fill the header, score cells, extra cells and an HTML
 * body shown in a WebView, where bracket tags, emoticon codes and "[IMG:n]" markers become markup
 * with inline base64 images. Tapping submit may first go through a Facebook publish-permission
 * request. submitReview then sends the first part, and onPostExecuteCallback sends each further
 * photo with the pending id from the previous response. The closing popup uses request code 1000,
 * which onActivityResult turns into RESULT_OK and finish.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.api.response.SubmitResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.model.UserDetail;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.popup.LoadingDialog;
import com.norvitix.android.cn.ui.EllipsizingTextView;
import com.norvitix.android.cn.ui.ORUserAvatar;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.DisplayUtils;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Receives the submit-review results through its own ORAPITaskCallback methods; user-info results
 * go to the separate userCallback field instead.
 */
public class ReviewPreviewActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {
    
    /**
     * Permission id passed to requestPublishPermission and matched again in snsServiceCallback to
     * resume the submission.
     */
    private final int REQ_PUBLISH_PERMISSION_WRITE_REVIEW = 1; 
    
    private SNSService facebookServiceImpl;
    
    RelativeLayout mainLayout;

    ORUserAvatar    orUserAvatar;
    TextView titleTextView;
    EllipsizingTextView ellipsizedTitle;
    ImageButton detailButton;
    /**
     * True while the full titleTextView is shown instead of the two-line ellipsizedTitle;
     * setTitleText resets it to false on every header reload.
     */
    boolean isDetailTitleExpanded = false;
    TextView desc;
    ImageView imgScore;
    WebView webview;

    LinearLayout scoreList;
    ReviewPreviewScoreCell taste;
    ReviewPreviewScoreCell envir;
    ReviewPreviewScoreCell service;
    ReviewPreviewScoreCell hygiene;
    ReviewPreviewScoreCell valueOfMoney;

    ReviewPreviewTextCell dateVisit;
    ReviewPreviewTextCell diningMethod;
    ReviewPreviewTextCell spending;
    ReviewPreviewTextCell diningOffer;
    ReviewPreviewTextCell recommendedDish;
    ReviewPreviewTextCell celebrating;

    TextView submit;
    TextView submitMsg;

    /**
     * Review being previewed, read from the intent extras; stays null when no extras are present,
     * which the reload methods check for.
     */
    ReviewDetail detail;
    /**
     * Filled asynchronously by userCallback; when set, its name takes precedence over the review's
     * own userName, and its fbAutoPublishApprovedReview flag decides whether submission goes
     * through Facebook.
     */
    UserDetail user;
    
    /**
     * The AsyncTask to get user info
     */
    private ORAPITask mGetUserInfoTask;
    
    /**
     * Zero-based index of the photo currently being uploaded; the request itself carries
     * submitIndex + 1 as the part number.
     */
    int submitIndex = 0;
    
    /**
     * Set while the submit chain runs, so onResume can restart the loading animation and the
     * success and failure paths can clear it.
     */
    private boolean isUploading = false;

    /**
     * Progress Dialog 
     */
    protected LoadingDialog loadingDialog;
    
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_review_preview,null);

        mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
        orUserAvatar = (ORUserAvatar)findViewById(R.id.orUserAvatar);
        titleTextView = (TextView)findViewById(R.id.titleTextView);
        desc = (TextView)findViewById(R.id.desc);
        imgScore = (ImageView)findViewById(R.id.imgScore);
        webview = (WebView)findViewById(R.id.webView);

        // JavaScript must stay enabled because reloadContent emits inline scripts that size each
        // caption background image to its text block.
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setJavaScriptEnabled(true);

        scoreList = (LinearLayout)findViewById(R.id.scoreList);
        taste = (ReviewPreviewScoreCell)findViewById(R.id.taste);
        envir = (ReviewPreviewScoreCell)findViewById(R.id.envir);
        service = (ReviewPreviewScoreCell)findViewById(R.id.service);
        hygiene = (ReviewPreviewScoreCell)findViewById(R.id.hygiene);
        valueOfMoney = (ReviewPreviewScoreCell)findViewById(R.id.valueOfMoney);
        // Lets the value-for-money label wrap to two lines in these regions (in "hk" only for
        // English); "th" also allows two lines for environment, service and hygiene.
        if(Constants.REGION.equals("hk"))
        {
            if(LanguageUtil.isEnglish())
                valueOfMoney.setNumberOfLine(2);
        }
        else if(Constants.REGION.equals("sg"))
        {
            valueOfMoney.setNumberOfLine(2);
        }
        else if(Constants.REGION.equals("th"))
        {
            valueOfMoney.setNumberOfLine(2);
            envir.setNumberOfLine(2);
            service.setNumberOfLine(2);
            hygiene.setNumberOfLine(2);
        }
        else if(Constants.REGION.equals("id"))
        {
            valueOfMoney.setNumberOfLine(2);
        }
        else if(Constants.REGION.equals("my"))
        {
            valueOfMoney.setNumberOfLine(2);
        }
        else if(Constants.REGION.equals("in"))
        {
            valueOfMoney.setNumberOfLine(2);
        }
        else if (Constants.REGION.equals("ph")) {
        	valueOfMoney.setNumberOfLine(2);
        } else if (Constants.REGION.equals("in")) {
        	valueOfMoney.setNumberOfLine(2);
        }

        dateVisit = (ReviewPreviewTextCell)findViewById(R.id.dateVisit);
        diningMethod = (ReviewPreviewTextCell)findViewById(R.id.diningMethod);
        spending = (ReviewPreviewTextCell)findViewById(R.id.spending);
        recommendedDish = (ReviewPreviewTextCell)findViewById(R.id.recommendedDish);
        diningOffer = (ReviewPreviewTextCell)findViewById(R.id.diningOffer);
        celebrating = (ReviewPreviewTextCell)findViewById(R.id.celebrating);

        submit = (TextView)findViewById(R.id.submit);
        submitMsg = (TextView)findViewById(R.id.submitMsg);

        // Submission does not start directly; checkIsNeedFacebookSharing decides whether a
        // Facebook permission step comes first.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIsNeedFacebookSharing();
            }
        });

        submitMsg.setText(getResources().getString(R.string.review_reviewbody_title));

        detailButton = (ImageButton)findViewById(R.id.detailButton);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the full title and the two-line ellipsized one, switching the
                // arrow drawable to match the new state.
                if(isDetailTitleExpanded)
                {
                    detailButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_review_titledown));
                    titleTextView.setVisibility(View.GONE);
                    ellipsizedTitle.setVisibility(View.VISIBLE);
                }
                else
                {
                    detailButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_review_titleup));
                    titleTextView.setVisibility(View.VISIBLE);
                    ellipsizedTitle.setVisibility(View.GONE);
                }
                isDetailTitleExpanded = !isDetailTitleExpanded;

            }
        });
        // Must be bound before reloadReview runs, since setTitleText and the click listener above
        // both use it.
        ellipsizedTitle = (EllipsizingTextView)findViewById(R.id.ellipsizedTitle);
        EllipsizingTextView.EllipsizeListener listener = new EllipsizingTextView.EllipsizeListener() {

            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {

                // The expand button only makes sense when the title was actually truncated, so it
                // follows the ellipsize state.
                if(ellipsized)
                    detailButton.setVisibility(View.VISIBLE);
                else
                    detailButton.setVisibility(View.GONE);
            }
        };

        ellipsizedTitle.addEllipsizeListener(listener);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
            detail = bundle.getParcelable("review");

        // User info is requested only for a logged-in account; the task is kept so onDestroy can
        // release and cancel it, and its result re-renders the header through reloadUser.
        if (AccountManager.logined()) {
            mGetUserInfoTask = AccountManager.getUserInfo(this,false, userCallback);
        }
        // Runs after every view is bound, because the reload chain touches the title, score, extra
        // and WebView fields.
        reloadReview();

        // The Facebook service is configured (loading dialog shown, plain-text sharing) before its
        // onCreate, and the later lifecycle overrides forward to it.
        Config.SHOW_LOADING_DIALOG = true;
        Config.facebook30SharingType = Config.SHARING_TYPE.PLAIN_TEXT;
        facebookServiceImpl=FacebookService30Impl.getInstance();
        facebookServiceImpl.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(facebookServiceImpl != null){
            facebookServiceImpl.onStart();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if(facebookServiceImpl != null){
            facebookServiceImpl.onStop();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(facebookServiceImpl != null){
            facebookServiceImpl.onSaveInstanceState(outState);
        }
    }
    
    @Override
    protected void onDestroy() { 
        super.onDestroy();
        // Destroys the WebView and stops the pending user-info request, so its callback cannot
        // reload views of a destroyed activity.
        if(webview != null)
            webview.destroy();
        
        if (null != mGetUserInfoTask && mGetUserInfoTask instanceof ORAPIGetTask)
        {
        	((ORAPIGetTask)mGetUserInfoTask).releaseTaskData();
        	mGetUserInfoTask.cancel(true);
         	mGetUserInfoTask = null;
         	Log.i("ReviewPreviewActivity", "ReviewPreviewActivityonDestroy---releaseTaskData");
         } 
    }
    
    /**
     * reload review view
     */
    private void reloadReview() {
        // Only the header title is guarded here; each reload method below checks detail itself,
        // and reloadWoodbar still resets the title widgets when detail is null.
        if(detail!=null)
        setHeaderTitle(detail.poiName);
        reloadWoodbar();
        reloadContent();
        reloadScore();
        reloadExtra();
    }
    
    /**
     * reload user photo view
     */
    private void reloadUser() {
        // Called only from userCallback after user is non-null; reloadWoodbar follows so the "by"
        // line switches to the fetched user name.
        orUserAvatar.setImageUrl(user.userPhoto);
        orUserAvatar.setLevel(user.userGrade);
        reloadWoodbar();
    }
    
    /**
     * reload woodbar
     */
    private void reloadWoodbar() {
        if (detail != null) {
            titleTextView.setText(detail.reviewTitle);
            int resImgScore = 0;
            // Maps scoreSmile "1", "2", "3" to the good, poor and bad images; any other value
            // leaves resImgScore at 0 and hides both the image and the whole score list.
            if (detail.scoreSmile.equals("1"))
                resImgScore = R.drawable.photo_good_score;
            if (detail.scoreSmile.equals("2"))
                resImgScore = R.drawable.photo_poor_score;
            if (detail.scoreSmile.equals("3"))
                resImgScore = R.drawable.photo_bad_score;
            if (resImgScore != 0)
                imgScore.setImageResource(resImgScore);
            else {
                imgScore.setVisibility(View.GONE);
                scoreList.setVisibility(View.GONE);
            }

            // Builds the byline piece by piece; for example count "12" and submit time "T" give
            // "by <name> (12) | T", and empty parts are simply left out.
            String descStr = "by ";
            if (user != null)
                descStr = descStr + user.userName;
            else
                descStr = descStr + detail.userName;
            if (!StringUtil.isStringEmpty(detail.userReviewCount))
                descStr = descStr + " (" + detail.userReviewCount + ") ";

            if (!StringUtil.isStringEmpty(detail.reviewSubmitTime))
                descStr = descStr + "| " + detail.reviewSubmitTime;
            desc.setText(descStr);
        }
        setTitleText();
    }
    
    /**
     * reload score
     */
    private void reloadScore() {
        if (detail != null) {
            taste.setScore(detail.scoreTaste);

            String scoreEnv;
            // Dining method "3" blanks the environment score, and a blank score is shown as "--";
            // submitReview sends an empty environment field in the same case.
            if (detail.diningMethodId.equals("3")) {
                scoreEnv = "";
            } else {
                scoreEnv = detail.scoreEnv;
            }
            envir.setScore(StringUtil
                    .isStringNullOrNoLength(scoreEnv) ? "--" : scoreEnv);

            service.setScore(detail.scoreService);
            hygiene.setScore(detail.scoreHygiene);
            valueOfMoney.setScore(detail.scorePrice);
        }
    }
    
    /**
     * reload extra
     */
    private void reloadExtra() {
        if (detail != null) {
            reloadExtra(dateVisit, detail.mealDate);
            // The dining-method cell shows the method text as its title and the wait time text as
            // its content, so it is hidden when the wait time text is empty.
            diningMethod.resetTitle(detail.diningMethodText);
            String waitText = detail.waitTimeText();
            reloadExtra(diningMethod, waitText);
            
            // Fills the cost template's %money%, %currency% and %type% placeholders; the type is
            // wrapped in parentheses only when one of the two localized type names is present,
            // otherwise its placeholder is removed.
            String spendingString = "";
            if (!StringUtil.isStringEmpty(detail.priceDesc)) {
                spendingString = getString(R.string.review_preview_cost_format);
                spendingString = spendingString.replace("%money%", detail.price != null ? detail.price : "");
                spendingString = spendingString.replace("%currency%", SettingManager.getCurrency());
                if (StringUtil.isStringEmpty(detail.priceTypeLang1) && StringUtil.isStringEmpty(detail.priceTypeLang2)) {
                    spendingString = spendingString.replace("%type%", "");
                } else {
                	String spendingType = LanguageUtil.localizedContent(detail.priceTypeLang1, detail.priceTypeLang2);
                	spendingString = spendingString.replace("%type%", "(" + spendingType + ")");
                }
            }
            // The spending cell is hidden unless both price and priceDesc have length, even if the
            // formatted string itself is non-empty.
            if (StringUtil.isStringNullOrNoLength(detail.price) || StringUtil.isStringNullOrNoLength(detail.priceDesc)) {
                spending.setVisibility(View.GONE);
            } else {
                reloadExtra(spending, spendingString);
            }
            reloadExtra(recommendedDish, detail.editorChoice);
            reloadExtra(diningOffer, detail.diningOfferText);
            reloadExtra(celebrating, detail.dayCategoryText);
        }
    }
    
    /**
     * reload extra cell TextView
     * @param cell
     * @param str
     */
    private void reloadExtra(ReviewPreviewTextCell cell, String str) {
        // Shows the cell only for non-empty text, but always sets the content, so a hidden cell
        // still holds the empty or null value.
        if (cell != null) {
            boolean visibility = false;
            if (!StringUtil.isStringEmpty(str)) {
                visibility = true;
            }
            cell.setVisibility(visibility ? View.VISIBLE : View.GONE);
            cell.setContent(str);
        }
    }
    protected void reloadContent() {
        // Without a review or with an empty body the WebView is left unloaded, and photos are then
        // not shown either.
        if (detail == null)
            return;

        if (StringUtil.isStringEmpty(detail.reviewBody))
            return;

        String reviewBody = detail.reviewBody;
        String htmlHeader = "<html><head><style type=\"text/css\">p {font-family:'Helvetica Neue'; font-size:14px; color:#644f40; margin:20px 0px; line-height:1.6; text-align:justify;}</style></head><body>";
        String htmlContent = "<div style='width:300px; display:inline; word-wrap:break-word;'><p>";
        String htmlFooter = "<br/></p></div></body></html>";

        // Escaping runs before the conversions, so only the recognised bracket tags and the markup
        // generated here become HTML, while angle brackets typed by the user stay literal text.
        reviewBody = StringUtil.escapeHtml(reviewBody);
        // "\r\n" is replaced before "\n" so a Windows line ending yields one break rather than a
        // break preceded by a stray carriage return.
        reviewBody = reviewBody.replace("\r\n", "<br/>");
        reviewBody = reviewBody.replace("\n", "<br/>");
        reviewBody = reviewBody.replace("[b]", "<b>");
        reviewBody = reviewBody.replace("[/b]", "</b>");
        reviewBody = reviewBody.replace("[u]", "<u>");
        reviewBody = reviewBody.replace("[/u]", "</u>");
        reviewBody = reviewBody.replace("[i]", "<i>");
        reviewBody = reviewBody.replace("[/i]", "</i>");

        Resources r = getResources();
        // convert emoji into image
        int emoji_32 = (int) getResources().getDimension(R.dimen.review_content_emoji32);
        int emoji_40 = (int) getResources().getDimension(R.dimen.review_content_emoji40);

        // On 480-dpi screens the resource-derived sizes are replaced with fixed pixel values.
        if (DisplayUtils.getDensity(this) == 480) {
            // fixed emoji size at 480 dpi
            emoji_32 = 36;
            emoji_40 = 38;
        }
        final int margin_20 = (int) getResources().getDimension(R.dimen.review_content_margin_20);
        final int margin_30 = (int) getResources().getDimension(R.dimen.review_content_margin_30);
        // Shared attribute text for every emoticon image; with the 480-dpi values it reads
        // height="38" width="36".
        String size = " height=\"" + String.valueOf(emoji_40)
                + "\" width=\"" + String.valueOf(emoji_32) + "\" ";
        String prefix = ReviewHelper.getImagePrefix();
        // Each emoticon code is replaced by an inline image whose source is the shared prefix plus
        // base64 data of a drawable, produced from the two emoticon sizes.
        reviewBody = reviewBody.replace(":chopstick:", "<img src=\"" + prefix
                + ReviewHelper.getBase64FromResources(r, R.drawable.eatbtn89a,
                        emoji_32, emoji_40) + "\"" + size + ">");
        Log.d("reviewPreview", reviewBody);
        reviewBody = reviewBody.replace(":bowl:", "<img src=\"" + prefix
                + ReviewHelper.getBase64FromResources(r, R.drawable.drinkbtn89b,
                        emoji_32, emoji_40) + "\"" + size + ">");
        reviewBody = reviewBody.replace(":mad:", "<img src=\"" + prefix
                + ReviewHelper.getBase64FromResources(r, R.drawable.mad88,
                        emoji_32, emoji_40) + "\"" + size + ">");
        reviewBody = reviewBody.replace(":D", "<img src=\"" + prefix
                + ReviewHelper.getBase64FromResources(r, R.drawable.love87,
                        emoji_32, emoji_40) + "\"" + size + ">");
        reviewBody = reviewBody.replace(":(", "<img src=\"" + prefix
                + ReviewHelper.getBase64FromResources(r, R.drawable.angry85,
                        emoji_32, emoji_40) + "\"" + size + ">");
        reviewBody = reviewBody.replace(":huffy:", "<img src=\"" + prefix
                + ReviewHelper.getBase64FromResources(r, R.drawable.huffy84,
                        emoji_32, emoji_40) + "\"" + size + ">");
        reviewBody = reviewBody.replace(":o", "<img src=\"" + prefix
                + ReviewHelper.getBase64FromResources(r, R.drawable.wow86,
                        emoji_32, emoji_40) + "\"" + size + ">");
        reviewBody = reviewBody.replace(":)", "<img src=\"" + prefix
                + ReviewHelper.getBase64FromResources(r, R.drawable.smile83,
                        emoji_32, emoji_40) + "\"" + size + ">");
        reviewBody = reviewBody.replace(":P", "<img src=\"" + prefix
                + ReviewHelper.getBase64FromResources(r, R.drawable.sticktongue90,
                        emoji_32, emoji_40) + "\"" + size + ">");

        // The device width bounds both dimensions of each encoded photo.
        int maxWidth = DeviceUtil.getDeviceWidth(this);
        // The factors are 42.5/320 and 45/320, the CSS size of the rating overlay below, scaled to
        // the real screen width; on a 720-pixel-wide device they give 96 by 101 pixels.
        int photo_35_w = Math.round(DeviceUtil.getDeviceWidth(
                getApplicationContext()) * 0.1328125f);
        int photo_35_h = Math.round(DeviceUtil.getDeviceWidth(
                getApplicationContext()) * 0.140625f);

        float screenWidth = DeviceUtil.getDeviceWidth(getApplicationContext());
        float foodNameFontSize = screenWidth * 0.053125f;
        float captionFontSize = screenWidth * 0.04375f;

        Paint ptxt = new Paint();
        Rect boundstxt = new Rect();
        Paint ptxtFood = new Paint();
        Rect boundstxtFood = new Rect();

        // Each photo becomes a one-column table: an optional rating badge over the photo, then an
        // optional food-name and caption block.
        for (UploadPhotoItem chilItem : detail.photoArray) {
            int photoPos = chilItem.photoPos;
            // Marker such as "[IMG:2]" for photoPos 2, which decides where in the body this photo
            // is placed.
            String tag = "[IMG:" + photoPos + "]";

            String htmlimg = "<br/>";
            htmlimg += "<table border='0' cellspacing='0' cellpadding='0'>";
            htmlimg += "<tr><td>";

            // Only good or poor ratings get a badge, positioned absolutely with z-index 2 so it
            // overlays the photo's top-left corner.
            if (chilItem.rating == UploadPhotoItem.PhotoRating.PhotoRatingGood
                    || chilItem.rating == UploadPhotoItem.PhotoRating.PhotoRatingPoor) {
                int ratingImgId = R.drawable.food_good;

                if (chilItem.rating == UploadPhotoItem.PhotoRating.PhotoRatingGood)
                    ratingImgId = R.drawable.food_good;
                else
                    ratingImgId = R.drawable.food_poor;
                htmlimg += "<img src=\"" + prefix
                        + ReviewHelper.getBase64FromResources(r,
                                ratingImgId, photo_35_w, photo_35_h)
                        + "\" style='margin:0px 0px 0px 8px; width:" + 42.5f
                        + "px; height:" + 45.0f
                        + "px; position:absolute; z-index:2'>";
            }

            String path = ReviewHelper.getBase64FromUploadPhotoItem(chilItem,
                    this, maxWidth, maxWidth);
            // The data-source attribute keeps the item's imagePath next to the embedded base64
            // data.
            htmlimg += "<img src=\"" + prefix + path + "\" data-source=\""
                    + chilItem.imagePath
                    + "\" style='margin:4px 0px 0px 4px; width:300px'/>";
            htmlimg += "</td></tr>";

            // The text block is added when either the food name or the caption is non-empty; both
            // strings are still escaped before insertion.
            if (!StringUtil.isStringEmpty(chilItem.caption)
                    || !StringUtil.isStringEmpty(chilItem.foodName)) {
                boundstxtFood.setEmpty();
                boundstxt.setEmpty();
                ptxtFood.reset();
                ptxt.reset();
                ptxtFood.setTextSize(foodNameFontSize);
                ptxt.setTextSize(captionFontSize);

                if (chilItem.foodName.length() >= 1)
                    ptxtFood.getTextBounds(chilItem.foodName, 0, 1,
                            boundstxtFood);
                else
                    ptxtFood.getTextBounds(chilItem.foodName, 0, 0,
                            boundstxtFood);

                if (chilItem.caption.length() >= 1)
                    ptxt.getTextBounds(chilItem.caption, 0, 1, boundstxt);
                else
                    ptxt.getTextBounds(chilItem.caption, 0, 0, boundstxt);

                int maxCountCaption = Math.round(0.90625f * screenWidth / boundstxt.width());
                int captionLines = Math.round((float) chilItem.caption.length()
                        / maxCountCaption
                        + ((float) chilItem.caption.length() % maxCountCaption
                                == 0.0f ? 0.0f : 1.0f));
                float captionheight = Math.round(((float) captionLines
                        * boundstxt.height() + 0.0625f * screenWidth)
                        / screenWidth * 320.0f);

                int maxCountFoodName = Math.round(0.90625f * screenWidth / boundstxtFood.width());
                int foodLines = Math.round((float) chilItem.foodName.length()
                        / maxCountFoodName
                        + ((float) chilItem.foodName.length() % maxCountFoodName
                                == 0.0f ? 0.0f : 1.0f));
                float foodheight = Math.round(((float) foodLines
                        * boundstxtFood.height() + 0.0625f * screenWidth)
                        / screenWidth * 320.0f);

                // An absolutely positioned background image sits behind the relative text div,
                // sharing the photoPos-based id suffix so the script below can find both.
                htmlimg += "<tr><td>";
                htmlimg += "<img id='img" + chilItem.photoPos + "' src='"
                        + prefix
                        + ReviewHelper.getBase64FromResources(r,
                                R.drawable.photo_text_bg_android_mirror)
                        + "' style='margin:0px 0px 0px 4px;  width:300px; height:auto; position:absolute;' />";

                htmlimg += "<div id='div"
                        + chilItem.photoPos
                        + "' style='margin:0px 0px 10px 4px; padding:5px; width:290px; height:auto; position:relative; font-family:\"Helvetica Neue\";'>";
                htmlimg += "<div style=\"font-size:17px;color:#644f40;word-wrap:break-word;\">"
                        + StringUtil.escapeHtml(chilItem.foodName)
                        + "</div>";
                htmlimg += "<div style=\"font-size:14px;color:#666666;word-wrap:break-word;\">"
                        + StringUtil.escapeHtml(chilItem.caption)
                        + "</div>";
                htmlimg += "</div>";

                // Runs inside the WebView once the div is laid out, stretching the background
                // image to the div's height so it covers text of any length.
                htmlimg += "<script>document.getElementById('img"
                        + chilItem.photoPos
                        + "').style.height=document.getElementById('div"
                        + chilItem.photoPos + "').offsetHeight;</script>";

                htmlimg += "</td></tr>";

                // Closing background strip, pulled up 10px by its negative top margin to join the
                // block above.
                htmlimg += "<tr><td>"
                        + "<img src=\""
                        + prefix
                        + ReviewHelper.getBase64FromResources(r,
                                R.drawable.photo_text_bg_android)
                        + "\" style=' margin:-10px 0px  0px 4px;width:300px; position:relative;'>";
                htmlimg += "</td></tr>";
            }
            htmlimg += "</table>";

            // A photo replaces every occurrence of its marker; photos without a marker in the body
            // are appended after the text in array order.
            if (reviewBody.contains(tag))
                reviewBody = reviewBody.replace(tag, htmlimg);
            else
                reviewBody += htmlimg;
        }

        // After wrapping, a break directly after the opening paragraph tag or directly before its
        // closing tag is dropped, trimming empty lines at the start and end of the body.
        reviewBody = htmlHeader + htmlContent + reviewBody
                + htmlFooter;
        reviewBody = reviewBody.replace("<p><br/>", "<p>");
        reviewBody = reviewBody.replace("<br/></p>", "</p>");
        // Loads the HTML with a file base URL built from the system root directory, which goes
        // together with setAllowFileAccess in onCreate.
        webview.loadDataWithBaseURL("file:/" + Environment.getRootDirectory(),
                reviewBody, null, "utf-8", null);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The Facebook service gets every result first, so its login and permission flows complete
        // through this activity.
        if(facebookServiceImpl != null){
            facebookServiceImpl.onActivityResult(ReviewPreviewActivity.this, requestCode, resultCode, data);
        }
        // Code 1000 comes from the popup shown after the final upload; closing it returns
        // RESULT_OK to the caller and ends this screen, while the error popup's code 1021 keeps
        // the screen open.
        switch (requestCode) {
            case 1000:
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Every exit, including back presses and the 1000 result, plays the back transition after
     * finishing.
     */
    @Override
    public void finish() {
        super.finish();
        overrideAsBackAnimation();
    }
  
    protected void onResume() {
        super.onResume();
        // Page analytics are reported only in the "cn" region, paired with the matching calls in
        // onPause.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("ReviewPreviewActivity"); //统计页面
            MobclickAgent.onResume(this);
        }
        // Restarts the dialog animation when the screen returns while an upload chain is still
        // running.
        if (isUploading && loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.restartAnimation();
    }
  
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("ReviewPreviewActivity");
            MobclickAgent.onPause(this);
        }
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void languageChanged() {
    }
    
    protected void submitReview()
    {
		// Converts the smile rating to "1", "0" or "-1"; any other value leaves an empty leading
		// field.
		String score = "";
		if (detail.scoreSmile.equals("1"))
			score = "1";
		else if (detail.scoreSmile.equals("2"))
			score = "0";
		else if (detail.scoreSmile.equals("3"))
			score = "-1";
        
		// Every submission restarts from the first photo; with no photos item stays null and a
		// single request is sent.
		submitIndex = 0;
		UploadPhotoItem item = null;
		if (detail.photoArray != null && detail.photoArray.size() > submitIndex)
			item = detail.photoArray.get(submitIndex);	
		
		// Appends the five detailed scores, for example smile "2", scores 4, 3, 5, 4, 3 and dining
		// method "3" give "0,4,,5,4,3".
		score += String.format(",%s,%s,%s,%s,%s",
				detail.scoreTaste,
				detail.diningMethodId.equals("3")?"":detail.scoreEnv,
				detail.scoreService,
				detail.scoreHygiene,
				detail.scorePrice);
		
        // Index 0 makes showLoadingDialog create a new dialog; later parts only update its text.
        showLoadingDialog(0, detail.photoArray.size());
        isUploading = true;
		// The first part sends an empty pending id and part number 1; this activity is the
		// callback, so the response arrives in onPostExecuteCallback.
		ReviewManager.submitReview(this,detail.poiId,
			detail.reviewTitle,
			detail.diningMethodId,
			StringUtil.extractDigits(detail.waitTime),
			detail.reviewBody,
			detail.photoArray.size(),
			item,
			score,
			detail.editorChoice,
			detail.mealDate,
			detail.price,
			detail.priceDesc,
			detail.diningOffer,
			LanguageUtil.localizedContent(detail.diningOfferLang1, detail.diningOfferLang2),
			detail.feature,
			false,
			"",
			submitIndex + 1,
			false,
			this);
		
		// Tracks the submit event with the POI id as its only parameter.
		HashMap<String, String> dict = new HashMap<String,String>();
        dict.put("POIID", detail.poiId);
        GAManager.getInstance().trackEvent(this, "User Related", "user.review.submit", dict);
	}
    
    /** {@inheritDoc} */
    @Override
    public void onPostExecuteCallback(String result) {

		SubmitResponse response = ReviewManager
				.getSubmitReviewResponseFromJsonString(result);
		Log.d("ReviewPreviewActivity", "onPostExecuteCallback");
		// Only a response with status "200" continues the chain; the pending id it returns ties
		// the next photo to the same review.
		if (null != response && response.statusId.equals("200")) {
			submitIndex ++;
			Log.d("ReviewPreviewActivity", "onPostExecuteCallback:"+submitIndex);
			// With 3 photos the parts go out as indexes 0, 1, 2 (part numbers 1, 2, 3); after the
			// third response submitIndex is 3, which ends the chain.
			if (detail.photoArray != null && submitIndex < detail.photoArray.size()) {
				Log.d("ReviewPreviewActivity", "onPostExecuteCallback:upload again");
				String score  = "";
		    	if (detail.scoreSmile.equals("1"))
		    		score = "1";
		    	else if (detail.scoreSmile.equals("2"))
		    		score = "0";
		    	else if (detail.scoreSmile.equals("3"))
		    		score = "-1";

		    	UploadPhotoItem item = null;
		    	if (detail.photoArray != null && detail.photoArray.size() > submitIndex)
		    		item = detail.photoArray.get(submitIndex);
		    	
		    	score += String.format(",%s,%s,%s,%s,%s",
				detail.scoreTaste,
				detail.diningMethodId.equals("3")?"":detail.scoreEnv,
				detail.scoreService,
				detail.scoreHygiene,
				detail.scorePrice);
		    	
		    	
		    	// Shows progress for the part about to be sent, for example "2/3-" followed by the
		    	// publish text when submitIndex is 1 of 3 photos.
		    	showLoadingDialog(submitIndex, detail.photoArray.size());
				ReviewManager.submitReview(this,detail.poiId,
				detail.reviewTitle,
				detail.diningMethodId,
				StringUtil.extractDigits(detail.waitTime),
				detail.reviewBody,
				detail.photoArray.size(),
				item,
				score,
				detail.editorChoice,
				detail.mealDate,
				detail.price,
				detail.priceDesc,
				detail.diningOffer,
				LanguageUtil.localizedContent(detail.diningOfferLang1, detail.diningOfferLang2),
				detail.feature,
				false,
				response.reviewPendingId,
				submitIndex + 1,
				false,
				this);
			} else {
                isUploading = false;
		    	hideLoadingDialog();
				Log.d("ReviewPreviewActivity", "onPostExecuteCallback:finish");
				
				// An approved flag of exactly "1" selects the approved message; a missing or other
				// value tells the user the review was sent for review.
				if (StringUtil.isStringEmpty(response.isReviewApproved) || !"1".equals(response.isReviewApproved))
				{
					PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000,
			                null, R.string.review_process_sentforreview_title, null,
			                R.string.review_process_sentforreview_message,
			                null, R.string.popup_button_done, null, 0);
				}
				else
				{
					PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000,
			                null, R.string.review_process_sentforreview_title, null,
			                R.string.review_process_approved_message,
			                null, R.string.popup_button_done, null, 0);
				}
				// The shared recommendation lists held by ReviewManager are emptied once the whole
				// review has been submitted.
				ReviewManager.getInstance().recommendList.clear();
				ReviewManager.getInstance().userRecommendList.clear();
				ReviewManager.getInstance().selectedRecommendList.clear();
		
			}
		}
    }
    
    /**
     * Call back:get user info success
     */
    ORAPITaskCallback userCallback = new ORAPITaskCallback() {

        /** {@inheritDoc} */
        @Override
        public void onPostExecuteCallback(String json) {
            // A result that cannot be parsed into a user leaves the header as it was.
            user = AccountManager.getUserDetailFromJSONString(json);
            if (null != user) {
                reloadUser();
            }
        }

		@Override
		public void onResultFail(Object result) {
		}
    };

    /**
     * Puts the title back into its collapsed state: the two-line ellipsized view is shown with the
     * expand button hidden, and the button reappears only if the text turns out truncated.
     */
    private void setTitleText()
    {
        isDetailTitleExpanded = false;
        detailButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_review_titledown));
        detailButton.setVisibility(View.GONE);
        ellipsizedTitle.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.GONE);

        if(detail != null)
        {
            // Clearing and invalidating before setting the real text makes the view measure the
            // new title afresh, so isEllipsized reflects it.
            ellipsizedTitle.setText("");
            ellipsizedTitle.invalidate();

            if(isDetailTitleExpanded == false)
            {
                ellipsizedTitle.setMaxLines(2);
                ellipsizedTitle.setText(detail.reviewTitle);
                titleTextView.setText(detail.reviewTitle);
            }

        }
        ellipsizedTitle.invalidate();

        if(ellipsizedTitle.isEllipsized())
            detailButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Show Loading Dialog
     */
    protected void showLoadingDialog(int index, int count) {
    	// Must be called with index 0 first, since only that call creates the dialog that later
    	// calls update.
    	if (0 == index) {
    		loadingDialog = new LoadingDialog(this);
    		loadingDialog.show();
    		loadingDialog.showBowlAnim(true);
    	}
    	String strPublish = this.getResources().getString(R.string.loading_publish);
    	// A count of 0 shows only the publish text; otherwise the text is "index+1/count-"
    	// followed by the publish text.
    	loadingDialog.updateLoadingDesc(0 == count ? strPublish : String.format("%d/%d%s", index+1, count, "-" + strPublish));
    }
    
    /**
     * Hide Loading Dialog
     */
    protected void hideLoadingDialog() {
    	if (null != loadingDialog && loadingDialog.isShowing()) {
    		loadingDialog.dismiss();
    	}
    }

	@Override
    public void onResultFail(Object result) {
        // Any failure stops the chain; string results first go to the API error handler, and the
        // generic error popup appears only when that handler did not deal with the error.
        isUploading = false;
    	hideLoadingDialog();
    	boolean apiErrorHandled = false;
    	if (result != null && result instanceof String)
    	{
    		apiErrorHandled = SettingManager.displayAlertForApiErrorFromRootLevel((String) result);
    	}
    	if (!apiErrorHandled)
    	{
        PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1021,
                null, R.string.review_process_submittingerror_title, null, 
                R.string.popup_button_done, null, 0);
    	}
    }

    /**
     * Only the publish-permission result is acted on; the other Facebook callbacks are left empty.
     */
    private SNSServiceCallback snsServiceCallback = new SNSServiceCallback() {

        @Override
        public void getFriendsStatus(boolean arg0, Object arg1, Object arg2) {
            
        }

        @Override
        public void getFeedsStatus(boolean arg0, Object arg1, Object arg2) {
            
        }

        @Override
        public void likeFeedStatus(boolean arg0, Object arg1, Object arg2) {
            
        }

        @Override
        public void logginStatus(int arg0, boolean arg1, Object arg2) {
            
        }

        @Override
        public void loggoutStatus(int arg0, boolean arg1, Object arg2) {
            
        }

        @Override
        public void getProfileStatus(int arg0, boolean arg1, Object arg2) {
            
        }

        @Override
        public void postStatus(int arg0, boolean arg1, Object arg2) {
            
        }

        @Override
        public void requestPublishPermissionStatus(boolean isSuccess, int permission) {
            // Permission results for this request unregister the callback so it fires once, then
            // submit the review whether isSuccess is true or false.
            switch (permission) {
                case REQ_PUBLISH_PERMISSION_WRITE_REVIEW:
                    //特權提交回來的，先unregister callback再submit review
                    SNSService impl = FacebookService30Impl.getInstance();
                    impl.unregisterSNSServiceCallback(snsServiceCallback);
                    
                    submitReview();
                    break;
            }
        }
    };
    
    /**
     * 判斷是否需要特權提交
     */
    private void checkIsNeedFacebookSharing() {
        // Facebook handling applies only when user info has loaded and its
        // fbAutoPublishApprovedReview value is "1"; otherwise the review is submitted right away.
        boolean isNeedShareWhenLikes = false;
        if(user != null) {
            isNeedShareWhenLikes = "1".equals(user.fbAutoPublishApprovedReview);
        }
        if(isNeedShareWhenLikes) {
            SNSService impl = FacebookService30Impl.getInstance();
            impl.registerSNSServiceCallback(snsServiceCallback);
            // When already logged in to Facebook, submission waits for the permission callback;
            // when not logged in, the callback is unregistered again and the review is submitted
            // at once.
            if(impl.isLogged(this)) {
                impl.requestPublishPermission(this, REQ_PUBLISH_PERMISSION_WRITE_REVIEW);
                return;//這裡就不submitReview了
            }
            impl.unregisterSNSServiceCallback(snsServiceCallback);
        }
        submitReview();
    }
}
