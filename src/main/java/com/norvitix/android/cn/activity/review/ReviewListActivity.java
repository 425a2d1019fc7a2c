/*
 * Builds a restaurant review on one screen of cells. Each cell opens an editor activity or a date
 * dialog, and its result is written into the shared ReviewDetail and shown back in the cell. Code
 * lists fetched in onResume supply the choices for several editors and map their returned IDs back
 * to display names. checkValid marks missing fields for the preview and draft paths. The header
 * button asks for confirmation and then submits the draft one photo per request, chaining each
 * next upload from onPostExecuteCallback. showingPopup keeps two editors from opening at once and
 * is cleared whenever a result comes back.
 */
package com.norvitix.android.cn.activity.review;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.animation.ExpandCollapseAnimation;
import com.norvitix.android.cn.api.response.SubmitResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.model.WriteReviewCode;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.popup.LoadingDialog;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback for review submits, whose responses arrive in onPostExecuteCallback and
 * onResultFail. It also listens for popup-window dismissal, which closes the screen.
 */
public class ReviewListActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback, PopupWindow.OnDismissListener {

    RelativeLayout moreInfo;
    LinearLayout moreInfoGrid;

    ReviewTextCell restaurant;
    ReviewTextCell title;
    ReviewTextCell diningMethod;
    ReviewArrowCell content;
    ReviewTextCell rating;
    ReviewTextCell recommend;
    ImageView moreInfoImg;

    ReviewTextCell dateVisit;
    ReviewTextCell spending;
    ReviewTextCell diningOffer;
    ReviewTextCell celebrating;
    TextView previewBtn;

    /**
     * Request codes for the editor activities. checkValid also returns them to name a failing
     * field, and the preview button treats EDIT_CONTENT (7) as the word-count case.
     */
    private final int EDIT_TITLE = 1;
    private final int EDIT_DINING_METHOD = 2;
    private final int EDIT_DINING_OFFER = 3;
    private final int EDIT_CELEBRATING = 4;
    private final int EDIT_RATING = 5;
    private final int EDIT_SPENDING = 6;
    private final int EDIT_CONTENT = 7;
    private final int EDIT_DISH = 8;
    private final int PREVIEW = 9;

    /**
     * Zero-based index of the photo being uploaded. trySaveDraft resets it to 0, and each
     * successful response increments it. The server is sent submitIndex + 1.
     */
    int submitIndex = 0;

    /**
     * Remembers the showWarning flag of the last checkValid call. Once set, a returning content
     * edit refreshes the content warning immediately.
     */
    boolean firstShowValidate = false;

    /**
     * Holds the code-list fetch while it runs. Both code-list callbacks clear it, and onDestroy
     * cancels it if it is still set.
     */
    ORAPITask currentApi = null;
    String poiId = "";
    String restaurantName = "";
    /**
     * Sent with the first draft request only. Follow-up photo uploads use the reviewPendingId
     * returned in each response instead.
     */
    String pendingId = "";

    /**
     * Built from the popularTagList extra in onCreate. It stays null when that extra is absent or
     * empty, and is handed to the dish popup as is.
     */
    private List<String> recommendedList;
    /**
     * True while an editor or the date dialog is open. Every click handler except preview's
     * validation alert returns early while it is set.
     */
    private boolean showingPopup = false;

    /**
     * The single draft that all editors fill in. It is parcelled whole to the content and preview
     * screens and read field by field when submitting.
     */
    ReviewDetail review = new ReviewDetail();

    /**
     * Keyed by category: "DiningMethod", "PriceType", "DiningOffer" and "DayCategory". It is null
     * until a fetch parses successfully, and several editors skip their lists or their name lookup
     * while it is null.
     */
    Map<String, List<WriteReviewCode>> codeList = null;
    /** Set by a failed code-list fetch, so the resume right after its error popup does not fetch again. */
    private boolean codeListFailed = false;

    /**
     * True from the start of trySaveDraft until the upload chain finishes or fails. While true,
     * onResume restarts the loading animation.
     */
    private boolean isUploading = false;
    protected LoadingDialog loadingDialog;
    /**
     * A separate callback, so code-list responses never reach the submit handler
     * onPostExecuteCallback. A failure clears the in-flight task, marks the failure for onResume,
     * and reuses the activity's error popup.
     */
    private ORAPITaskCallback codeListCallback = new ORAPITaskCallback() {
        @Override
        public void onPostExecuteCallback(String result) {
            onCodeListCallback(result);
        }

        @Override
        public void onResultFail(Object result) {
            currentApi = null;
            codeListFailed = true;
            ReviewListActivity.this.onResultFail(result);
        }
    };

    /**
     * Height of moreInfoGrid captured the first time it is toggled while visible. The other toggle
     * branch starts from this value; while it is 0, that branch uses WRAP_CONTENT.
     */
    private int height = 0;

    @Override
    protected void languageChanged() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.langen_review_list_view, null);

        // Empties the shared recommendation lists so a previous review's dishes do not carry into
        // this one. The EDIT_DISH result reads selectedRecommendList directly.
        ReviewManager.getInstance().recommendList.clear();
        ReviewManager.getInstance().userRecommendList.clear();
        ReviewManager.getInstance().selectedRecommendList.clear();

        // Pressing this header image reaches onImgBtnPressed, which starts the draft-save
        // confirmation.
        header.setImgBtn1(R.drawable.btn_add_draft);

        restaurant = (ReviewTextCell) findViewById(R.id.restaurant);
        restaurant.enableEllipsizeInContent(true);
        title = (ReviewTextCell) findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each editor click follows the same guard: return if a popup is open, otherwise
                // set the flag before starting the activity. onActivityResult clears it.
                if (showingPopup) {
                    return;
                }
                showingPopup = true;
                Intent intent = new Intent(ReviewListActivity.this, ReviewTitleActivity.class);
                Bundle b = new Bundle();
                b.putString("title", title.getText());
                intent.putExtras(b);
                startActivityForResult(intent, EDIT_TITLE);
            }
        });
        diningMethod = (ReviewTextCell) findViewById(R.id.diningMethod);
        diningMethod.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showingPopup) {
                    return;
                }

                // Opens only when the code list is loaded and has a DiningMethod entry. Otherwise
                // the click does nothing and showingPopup stays false, so a later click can retry.
                if (codeList != null) {
                    List<WriteReviewCode> list = codeList.get("DiningMethod");

                    if (list != null) {
                        showingPopup = true;
                        Intent intent = new Intent(ReviewListActivity.this, DiningMethodPopupActivity.class);
                        Bundle b = new Bundle();
                        if (codeList != null) {
                            b.putParcelableArrayList("reviewcodelist", (ArrayList) list);
                            b.putString("reviewdiningmethod", review.diningMethodId);
                            b.putString("reviewdiningmethodtime", review.waitTime);
                        }
                        intent.putExtras(b);
                        startActivityForResult(intent, EDIT_DINING_METHOD);
                    }
                }
            }
        });

        content = (ReviewArrowCell) findViewById(R.id.content);
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showingPopup) {
                    return;
                }
                showingPopup = true;
                Intent intent = new Intent(ReviewListActivity.this, ReviewContentActivity.class);
                Bundle b = new Bundle();

                // Tells the content editor whether a draft could be saved now, which requires only
                // a non-empty title.
                boolean isValidForSaveDraft = checkValidationForSaveDraft();
                b.putBoolean("reviewvalid", isValidForSaveDraft);

                // The review, stamped with the current poiId, is attached only after the code list
                // has loaded.
                if (codeList != null) {
                    review.poiId = poiId;
                    b.putParcelable("review", review);
                }

                intent.putExtras(b);
                startActivityForResult(intent, EDIT_CONTENT);
            }
        });
        rating = (ReviewTextCell) findViewById(R.id.rating);
        rating.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showingPopup) {
                    return;
                }
                showingPopup = true;
                Intent intent = new Intent(ReviewListActivity.this, RatingPopupActivity.class);
                Bundle b = new Bundle();

                // Scores are kept as strings, and each is passed with 0 as the parse fallback.
                // That matches the 0 the result handler treats as "not given".
                b.putInt("reviewscore", NumberUtil.tryParseInt(review.scoreSmile, 0));
                b.putInt("reviewtaste", NumberUtil.tryParseInt(review.scoreTaste, 0));
                b.putInt("reviewenvir", NumberUtil.tryParseInt(review.scoreEnv, 0));
                b.putInt("reviewservice", NumberUtil.tryParseInt(review.scoreService, 0));
                b.putInt("reviewhygiene", NumberUtil.tryParseInt(review.scoreHygiene, 0));
                b.putInt("reviewvalueformoney", NumberUtil.tryParseInt(review.scorePrice, 0));
                // Dining method ID "3" sends false here. The same ID blanks the environment score
                // in the submit string.
                boolean inDineInCase = !review.diningMethodId.equals("3");
                b.putBoolean("reviewdiningmethod", inDineInCase);

                intent.putExtras(b);
                startActivityForResult(intent, EDIT_RATING);
            }

        });

        recommend = (ReviewTextCell) findViewById(R.id.recommend);
        recommend.enableEllipsizeInContent(true);
        recommend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showingPopup) {
                    return;
                }
                showingPopup = true;
                Intent intent = new Intent(ReviewListActivity.this, RecommendDishPopupActivity.class);
                // May pass null when the screen was opened without a popularTagList extra.
                intent.putStringArrayListExtra("reviewrecommended", (ArrayList) recommendedList);
                startActivityForResult(intent, EDIT_DISH);
            }

        });

        moreInfo = (RelativeLayout) findViewById(R.id.moreInfo);
        moreInfoImg = (ImageView) findViewById(R.id.moreInfoImg);
        moreInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // moreInfoGrid is looked up just after this listener is registered. It is
                // therefore already assigned by the time any click happens.
                if (moreInfoGrid != null) {
                    // The visible branch switches the icon to the expand image and caches the
                    // measured height on first use. It then runs a 500 ms ExpandCollapseAnimation
                    // on the grid after setting its height for wrap content.
                    if (moreInfoGrid.getVisibility() == View.VISIBLE) {

                        ViewGroup.LayoutParams params = moreInfoGrid.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        moreInfoGrid.setLayoutParams(params);

                        if (height == 0) {
                            height = moreInfoGrid.getHeight();
                        }

                        if (moreInfoImg != null) {
                            moreInfoImg.setImageResource(R.drawable.btn_expand);
                        }

                        ExpandCollapseAnimation.setHeightForWrapContent(ReviewListActivity.this, moreInfoGrid);
                        ExpandCollapseAnimation whereAnim = new ExpandCollapseAnimation(moreInfoGrid, 500);
                        moreInfoGrid.startAnimation(whereAnim);

                    } else {

                        // The other branch starts from the cached height, so the animation has a
                        // fixed size to work with. On animation end the height is put back to
                        // WRAP_CONTENT so later content changes can resize the grid.
                        ViewGroup.LayoutParams params = moreInfoGrid.getLayoutParams();
                        params.height = (height == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
                        moreInfoGrid.setLayoutParams(params);

                        if (moreInfoImg != null) {
                            moreInfoImg.setImageResource(R.drawable.btn_collapse);
                        }

                        ExpandCollapseAnimation whereAnim = new ExpandCollapseAnimation(moreInfoGrid, 500);
                        whereAnim.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationEnd(Animation arg0) {
                                ViewGroup.LayoutParams params = moreInfoGrid.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                moreInfoGrid.setLayoutParams(params);
                                moreInfoGrid.invalidate();
                            }

                            public void onAnimationRepeat(Animation arg0) {

                            }

                            public void onAnimationStart(Animation arg0) {

                            }
                        });
                        moreInfoGrid.startAnimation(whereAnim);
                    }
                }
            }

        });
        moreInfoGrid = (LinearLayout) findViewById(R.id.moreInfoGrid);
        dateVisit = (ReviewTextCell) findViewById(R.id.dateVisit);
        dateVisit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showingPopup) {
                    return;
                }
                showingPopup = true;
                Time now = new Time();
                now.setToNow();

                // DatePicker months are zero-based, hence the + 1. Day and month are not
                // zero-padded, so a single-digit month or day is stored as one digit.
                DatePickerDialog dialog = new DatePickerDialog(ReviewListActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        review.mealDate = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                        dateVisit.setText(review.mealDate);
                    }
                }, now.year, now.month, now.monthDay);

                dialog.show();

                // The dialog is not an activity and produces no onActivityResult, so its dismiss
                // listener must clear showingPopup itself.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        showingPopup = false;

                    }
                });

            }

        });

        spending = (ReviewTextCell) findViewById(R.id.spending);
        spending.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showingPopup) {
                    return;
                }
                showingPopup = true;
                Intent intent = new Intent(ReviewListActivity.this, SpendingPopupActivity.class);
                Bundle b = new Bundle();

                // Without the code list, the spending popup is started with an empty bundle and no
                // current values.
                if (codeList != null) {

                    List<WriteReviewCode> list = codeList.get("PriceType");

                    b.putParcelableArrayList("reviewcodelist", (ArrayList) list);
                    b.putString("reviewspending", review.priceDesc);
                    b.putString("reviewspendingcost", review.price);
                }
                intent.putExtras(b);
                startActivityForResult(intent, EDIT_SPENDING);
            }

        });
        diningOffer = (ReviewTextCell) findViewById(R.id.diningOffer);
        diningOffer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showingPopup) {
                    return;
                }
                showingPopup = true;
                Intent intent = new Intent(ReviewListActivity.this, DiningOfferPopupActivity.class);
                Bundle b = new Bundle();

                // As with spending, the list and current values are sent only once the code list
                // is loaded.
                if (codeList != null) {

                    List<WriteReviewCode> list = codeList.get("DiningOffer");
                    b.putParcelableArrayList("reviewcodelist", (ArrayList) list);
                    b.putString("reviewdiningoffer", review.diningOffer);
                    b.putString("reviewdiningofferother", review.otherInfo);
                }

                intent.putExtras(b);
                startActivityForResult(intent, EDIT_DINING_OFFER);
            }

        });
        celebrating = (ReviewTextCell) findViewById(R.id.celebrating);
        celebrating.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showingPopup) {
                    return;
                }
                showingPopup = true;
                Intent intent = new Intent(ReviewListActivity.this, CelebratingPopupActivity.class);
                Bundle b = new Bundle();

                // Only the choice list is sent; the current selection is not passed back to this
                // popup.
                if (codeList != null) {
                    List<WriteReviewCode> list = codeList.get("DayCategory");
                    b.putParcelableArrayList("reviewcodelist", (ArrayList) list);
                }

                intent.putExtras(b);
                startActivityForResult(intent, EDIT_CELEBRATING);
            }

        });

        previewBtn = (TextView) findViewById(R.id.preview);
        previewBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkValid reports only the last failing check, in the order content, title,
                // dining method, rating. For example, an empty title with short content returns
                // EDIT_TITLE (1) and shows the generic message. The word-count message with the
                // regional minimum appears only when content is the sole failure.
                int validity = checkValid(true, false);
                if (validity > 0) {
                    if (validity != 7) {
                        PopupHelper.showPopup(ReviewListActivity.this, AlertPopupActivity.AlertType.OneBtn, 1016, null, R.string.review_deleteMsg, null, R.string.ok,
                                null, 0);
                    } else {
                        String message = getResources().getString(R.string.cn_review_wordCount);
                        if (null != message) {
                            message = String.format(message, ReviewManager.getWriteReviewContentMinCountByRegion());
                        }

                        PopupHelper.showPopup(ReviewListActivity.this, AlertPopupActivity.AlertType.OneBtn, 1016, message, 0, null, R.string.ok, null, 0);
                    }

                    return;
                }

                // The showingPopup guard comes after validation, so the alert above is shown even
                // while the flag is set.
                if (showingPopup) {
                    return;
                }
                showingPopup = true;
                Intent intent = new Intent(ReviewListActivity.this, ReviewPreviewActivity.class);
                Bundle b = new Bundle();

                // The review and the source-page marker are attached only after the code list has
                // loaded.
                if (codeList != null) {
                    review.poiId = poiId;
                    b.putParcelable("review", review);
                    b.putString("key_from_page", "value_write_review_page");
                }
                intent.putExtras(b);
                startActivityForResult(intent, PREVIEW);
            }
        });

        // Reads the launch extras "poiId", "title" and "popularTagList". Without extras, poiId and
        // restaurantName stay "".
        Bundle b = getIntent().getExtras();

        if (b != null) {
            poiId = b.getString("poiId");

            restaurantName = b.getString("title");
            restaurant.setText(restaurantName);
            review.poiId = poiId;
            review.poiName = restaurantName;

            String popularTagList = b.getString("popularTagList");
            if (!StringUtil.isStringEmpty(popularTagList)) {

                recommendedList = new ArrayList<String>();
                String list[] = null;
                // The tag separator depends on region. hk splits on the localized choice between
                // the ideographic comma and ", ", tw always uses the ideographic comma, and every
                // other region uses ", ".
                if (Constants.REGION.equals("hk")) {
                    list = popularTagList.split(LanguageUtil.localizedContent("\\u3001", ", "));
                } else if (Constants.REGION.equals("tw")) {
                    list = popularTagList.split("\\u3001");
                } else {
                    list = popularTagList.split(", ");
                }
                for (String str : list) {
                    recommendedList.add(str);
                }
            }
        }

        // Records the write-review event with the POI ID; the ID is "" when no extras were given.
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("POIID", poiId);
        // GA Tracking
        GAManager.getInstance().trackEvent(this, "User Related", "user.review.write", detailDict);
    }

    /**
     * The Umeng page and session tracking runs only for the cn region, matching onPause.
     */
    protected void onResume() {
        super.onResume();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("ReviewListActivity");
            MobclickAgent.onResume(this);
        }

        // The code list is fetched only when no request is in flight and no list is loaded.
        // onCodeListCallback clears currentApi, so if parsing yields null the next resume tries
        // again; after a failed fetch the resume that closes its error popup is skipped, and a
        // later one tries again.
        if (currentApi == null && codeList == null && !codeListFailed) {
            currentApi = ReviewManager.getWriteReviewCodeList(this, false, codeListCallback);
        }
        codeListFailed = false;

        // Returning while an upload chain is running restarts the animation of the loading dialog
        // that is still showing.
        if (isUploading) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.restartAnimation();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("ReviewListActivity");
            MobclickAgent.onPause(this);
        }
    }

    /**
     * Only an ORAPIGetTask is released and cancelled here. Any other kind of task is left running,
     * and currentApi keeps its reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentApi != null) {
            if (currentApi instanceof ORAPIGetTask) {
                ((ORAPIGetTask) currentApi).releaseTaskData();
                currentApi.cancel(true);
                currentApi = null;
                Log.i("ReviewListActivity", "ReviewListActivityonDestroy---releaseTaskData");
            }
        }
    }

    /**
     * A draft needs only a title; compare checkValid with ignoreNonMandatoryFields set.
     */
    private boolean checkValidationForSaveDraft() {
        return !StringUtil.isStringNullOrNoLength(title.getText());
    }

    /**
     * Returns -1 when every applicable check passes; otherwise it returns the request code of the
     * last failing check. With ignoreNonMandatoryFields it tests only the title and first clears
     * the dining-method and rating warnings. Without it, it also tests content length, dining
     * method and rating. showWarning controls whether failing cells display their warning.
     */
    private int checkValid(boolean showWarning, boolean ignoreNonMandatoryFields) {
        firstShowValidate = showWarning;

        if (ignoreNonMandatoryFields) {
            diningMethod.setShowWarning(false);
            rating.setShowWarning(false);
        }

        int validity = -1;

        int minWord = ReviewManager.getWriteReviewContentMinCountByRegion();

        // The content check counts with ReviewManager.countReviewText against the regional
        // minimum. hk shows its own message with the minimum filled in, and other regions use the
        // cell's default warning.
        if (ReviewManager.countReviewText(review.reviewBody) < minWord && ignoreNonMandatoryFields == false) {
            if ("hk".equals(Constants.REGION)) {
                String otherMessage = getResources().getString(R.string.hk_write_en_min);
                otherMessage = String.format(otherMessage, minWord);
                content.setShowWarningWithOtherMessage(showWarning, otherMessage);
            } else {
                content.setShowWarning(showWarning);
            }
            validity = EDIT_CONTENT;
        }

        if (StringUtil.isStringNullOrNoLength(title.getText())) {
            title.setShowWarning(showWarning);
            validity = EDIT_TITLE;
        }

        if (ignoreNonMandatoryFields == false && StringUtil.isStringNullOrNoLength(diningMethod.getText())) {
            diningMethod.setShowWarning(showWarning);
            validity = EDIT_DINING_METHOD;
        }

        if (ignoreNonMandatoryFields == false && StringUtil.isStringNullOrNoLength(rating.getText())) {
            rating.setShowWarning(showWarning);
            validity = EDIT_RATING;
        }
        return validity;
    }

    /**
     * Handles each submit response of the upload chain. A status of "200" advances to the next
     * photo, or ends the chain after the last one. Any other status, or an unparsable response,
     * goes to onResultFail and stops the chain.
     */
    @Override
    public void onPostExecuteCallback(String result) {

        SubmitResponse response = ReviewManager.getSubmitReviewResponseFromJsonString(result);
        Log.d("ReviewListActivity", "onPostExecuteCallback");
        if (response != null && response.statusId.equals("200")) {

            submitIndex++;

            Log.d("ReviewListActivity", "onPostExecuteCallback:" + submitIndex);
            // More photos remain. The next request repeats every review field and uses the
            // response's pending ID with the 1-based photo number, so each upload attaches to the
            // same pending review.
            if (review.photoArray != null && submitIndex < review.photoArray.size()) {

                Log.d("ReviewListActivity", "onPostExecuteCallback:upload again");
                String score = "";
                // Maps the overall smiley into the score string: 1 gives "1", 2 gives "0", 3 gives
                // "-1", and anything else gives "". The five sub-scores follow, comma-separated.
                // For example, smiley "2", taste "4", env "3", service "5", hygiene "4", price "3"
                // with a method other than "3" yields "0,4,3,5,4,3".
                if (review.scoreSmile.equals("1")) {
                    score = "1";
                } else if (review.scoreSmile.equals("2")) {
                    score = "0";
                } else if (review.scoreSmile.equals("3")) {
                    score = "-1";
                }
                UploadPhotoItem item = null;
                if (review.photoArray != null && review.photoArray.size() > submitIndex) {
                    item = review.photoArray.get(submitIndex);
                }
                score += String.format(",%s,%s,%s,%s,%s", review.scoreTaste, (review.diningMethodId.equals("3") ? "" : review.scoreEnv), review.scoreService, review.scoreHygiene,
                                       review.scorePrice);

                // A non-zero index only updates the text of the existing dialog.
                showLoadingDialog(submitIndex, review.photoArray.size());
                ReviewManager.submitReview(ReviewListActivity.this, review.poiId, review.reviewTitle, review.diningMethodId, StringUtil.extractDigits(review.waitTime),
                                           review.reviewBody, review.photoArray.size(), item, score, review.editorChoice, review.mealDate, review.price, review.priceDesc,
                                           review.diningOffer, review.diningOfferLang1, review.feature, true, response.reviewPendingId, submitIndex + 1, false, ReviewListActivity.this);
            } else {
                Log.d("ReviewListActivity", "onPostExecuteCallback:finish");
                isUploading = false;
                hideLoadingDialog();

                // The success popup uses request code 1000, and its result closes this screen in
                // onActivityResult.
                PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1000, null, R.string.review_submitted, null, 2131165397, null, R.string.ok, null, 0);
            }
        } else {
            onResultFail(result);
        }
    }

    /**
     * Clears the in-flight task before parsing. A null parse leaves codeList null, so the next
     * resume fetches again.
     */
    public void onCodeListCallback(String result) {
        currentApi = null;
        codeList = ReviewManager.getWriteReviewCodeListFromJsonString(result);
    }

    /**
     * Runs from finish, so every way of leaving this screen clears the calibrated photos.
     */
    private void notifiedAllSubmited() {
        ReviewHelper.clearAllCalibratedPhotos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, including the alert popups, so the editors become clickable
        // again.
        showingPopup = false;

        // Any data returned from preview ends this flow: the caller gets RESULT_OK and this screen
        // closes.
        if (requestCode == PREVIEW && data != null) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
            return;
        }

        if (requestCode == EDIT_TITLE) {
            if (data != null) {

                String s = data.getStringExtra("title");
                review.reviewTitle = s;
                title.setText(s);
            }
        } else if (requestCode == EDIT_CONTENT) {
            if (data != null) {
                // The content editor can ask this screen to close as well, for instance after
                // handling its own draft.
                if (data.getBooleanExtra("finish", false)) {
                    finish();
                    return;
                }

                String s = data.getStringExtra("content");
                review.reviewBody = s;

                // The warning is refreshed only after validation has shown warnings at least once,
                // so it does not appear before the first check.
                if (firstShowValidate && content != null) {
                    content.setShowWarning(ReviewManager.countReviewText(s) < ReviewManager.getWriteReviewContentMinCountByRegion());
                }

                // The photo list is replaced only when the editor returns one; otherwise the
                // earlier list stays.
                List<UploadPhotoItem> temp = data.getParcelableArrayListExtra("reviewiamgelist");
                if (temp != null) {
                    review.photoArray = temp;
                }

                // When the content editor saved a draft, title-only validation runs again to
                // refresh warnings here.
                boolean isSaveDraftTriggered = data.getExtras().getBoolean("REVIEW_CONTENT_DID_SAVE_DRAFT_FLAG");
                if (isSaveDraftTriggered) {
                    checkValid(true, true);
                }
            }
        } else if (requestCode == EDIT_DINING_METHOD) {
            if (data != null) {
                String s = data.getStringExtra("reviewdiningmethod");
                String time = data.getStringExtra("reviewdiningmethodtime");

                // Finds the returned ID in the loaded codes. With no match, name stays "" and the
                // stored dining-method IDs and names are left unchanged.
                List<WriteReviewCode> list = codeList.get("DiningMethod");
                String name = "";
                for (WriteReviewCode c : list) {
                    if (c.codeId.equals(s)) {
                        name = c.codeName();
                        review.diningMethodId = c.codeId;
                        review.diningMethodLang1 = c.codeNameLang1;
                        review.diningMethodLang2 = c.codeNameLang2;
                        break;
                    }
                }

                // A missing or empty time is stored as "".
                review.waitTime = StringUtil.isStringEmpty(time) ? "" : time;
                String timeText = review.waitTimeText();

                // diningMethodText is the localized template with %where% replaced by the method's
                // name in the current language.
                review.diningMethodText = getString(R.string.review_diningTimeWord);
                review.diningMethodText = review.diningMethodText.replace("%where%", LanguageUtil.localizedContent(review.diningMethodLang1, review.diningMethodLang2));

                // The separator appears only when both parts exist: name A with time text B shows
                // "A / B", and if either is empty no " / " is added.
                diningMethod.setText(name + ((StringUtil.isStringEmpty(name) || StringUtil.isStringEmpty(timeText)) ? "" : " / ") + timeText);
                diningMethod.removeHint();
            }

        } else if (requestCode == EDIT_DINING_OFFER) {
            if (data != null) {
                String s = data.getStringExtra("reviewdiningoffer");
                String other = data.getStringExtra("reviewdiningofferother");

                // Without the code list the loop sees an empty list, so the name stays "" and the
                // offer IDs are left unchanged.
                List<WriteReviewCode> list = codeList != null ? codeList.get("DiningOffer") : new ArrayList<WriteReviewCode>();
                String name = "";
                for (WriteReviewCode c : list) {
                    if (c.codeId.equals(s)) {
                        name = c.codeName();
                        review.diningOffer = c.codeId;
                        review.diningOfferLang1 = c.codeNameLang1;
                        review.diningOfferLang2 = c.codeNameLang2;
                        break;
                    }
                }

                // Reset before applying the result, so clearing the free-text "other" field
                // removes it from the review. The other text is appended in parentheses, for
                // example "Name (text)".
                review.otherInfo = "";
                review.diningOfferText = "";
                if (!StringUtil.isStringEmpty(other)) {
                    name += " (" + other + ")";
                    review.otherInfo = other;
                }

                review.diningOfferText = name;
                diningOffer.setText(name);
                diningOffer.removeHint();
            }
        } else if (requestCode == EDIT_CELEBRATING) {
            if (data != null) {
                String s = data.getStringExtra("reviewcelebrating");

                List<WriteReviewCode> list = codeList != null ? codeList.get("DayCategory") : new ArrayList<WriteReviewCode>();
                String name = "";
                String featureId = "";
                for (WriteReviewCode c : list) {
                    if (c.codeId.equals(s)) {
                        name = c.codeName();
                        featureId = c.codeId;
                        review.dayCategoryLang1 = c.codeNameLang1;
                        review.dayCategoryLang2 = c.codeNameLang2;
                        break;
                    }
                }
                // dayCategoryText is filled only when a selection came back. review.feature gets
                // the matched ID, or "" when nothing matched.
                review.dayCategoryText = "";
                if (!StringUtil.isStringEmpty(s)) {
                    review.dayCategoryText = review.dayCategory();
                }
                review.feature = featureId;
                celebrating.setText(name);
            }
        } else if (requestCode == EDIT_SPENDING) {
            if (data != null) {
                String s = data.getStringExtra("reviewspending");
                String value = data.getStringExtra("reviewspendingcost");

                List<WriteReviewCode> list = codeList != null ? codeList.get("PriceType") : new ArrayList<WriteReviewCode>();
                String name = "";
                for (WriteReviewCode c : list) {
                    if (c.codeId.equals(s)) {
                        name = c.codeName();
                        review.priceDesc = c.codeId;
                        review.priceTypeLang1 = c.codeNameLang1;
                        review.priceTypeLang2 = c.codeNameLang2;
                        break;
                    }
                }

                // The cell shows currency plus amount, followed by " / " and the price type when
                // one matched; with no amount it shows only the type name or nothing. An empty
                // amount clears review.price, while priceDesc keeps its old value if no type
                // matched.
                if (!StringUtil.isStringEmpty(value)) {
                    if (StringUtil.isStringEmpty(name)) {
                        name = SettingManager.getCurrency() + " " + value;
                    } else {
                        name = SettingManager.getCurrency() + " " + value + " / " + name;
                    }
                    review.price = value;
                } else {
                    review.price = "";
                }
                spending.setText(name);
                spending.removeHint();
            }
        } else if (requestCode == EDIT_DISH) {
            if (data != null) {
                // The dish text is joined with commas from the shared selectedRecommendList, not
                // from the returned intent. The intent only has to be non-null.
                String dish = "";
                if (ReviewManager.getInstance().selectedRecommendList != null) {
                    for (String tmp : ReviewManager.getInstance().selectedRecommendList) {
                        if (dish.length() > 0) {
                            dish += ",";
                        }
                        dish += tmp;
                    }

                    recommend.setText(dish);
                    recommend.getContent().setHint("");
                    review.editorChoice = dish;

                }
            }

        } else if (requestCode == EDIT_RATING) {
            if (data != null) {
                // The smiley image is created once and kept as the rating cell's tag, so later
                // results reuse it. Creating it also sets the cell text to three spaces rather
                // than leaving it empty, and adds the image at the right edge.
                int tmp = data.getIntExtra("reviewscore", 0);
                if (tmp != 0) {
                    review.scoreSmile = tmp + "";
                    Object tag = rating.getTag();
                    ImageView v;
                    if (tag != null && tag instanceof ImageView) {
                        v = (ImageView) tag;
                    } else {
                        v = new ImageView(this);
                        int width = (int) getResources().getDimension(R.dimen.smiley_width);
                        int height = (int) getResources().getDimension(R.dimen.smiley_height);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        int d10 = (int) getResources().getDimension(R.dimen.text_padding_smiley);
                        params.setMargins(d10, 0, d10, 0);
                        v.setLayoutParams(params);
                        rating.setTag(v);
                        rating.setText("   ");
                        rating.addView(v);
                    }
                    // Smiley values 1 to 4 pick an icon; any other non-zero value leaves the
                    // previous icon.
                    switch (tmp) {
                        case 1:
                            v.setImageResource(R.drawable.review_cntxt_icon_smiley1_satisfied);
                            break;
                        case 2:
                            v.setImageResource(R.drawable.review_cntxt_icon_smiley2_neutral);
                            break;
                        case 3:
                            v.setImageResource(R.drawable.review_cntxt_icon_smiley3_unsatisfied);
                            break;
                        case 4:
                            v.setImageResource(R.drawable.review_cntxt_icon_nothinghappned);
                            break;
                        default:
                            break;
                    }
                }
                // A returned 0 means not given, so taste, service, hygiene and price keep their
                // earlier values.
                tmp = data.getIntExtra("reviewtaste", 0);
                if (tmp != 0) {
                    review.scoreTaste = tmp + "";
                }
                // Environment is the exception: a 0 resets it to "3" instead of keeping the old
                // value.
                tmp = data.getIntExtra("reviewenvir", 0);
                if (tmp != 0) {
                    review.scoreEnv = tmp + "";
                } else {
                    review.scoreEnv = "3";
                }

                tmp = data.getIntExtra("reviewservice", 0);
                if (tmp != 0) {
                    review.scoreService = tmp + "";
                }
                tmp = data.getIntExtra("reviewhygiene", 0);
                if (tmp != 0) {
                    review.scoreHygiene = tmp + "";
                }
                tmp = data.getIntExtra("reviewvalueformoney", 0);
                if (tmp != 0) {
                    review.scorePrice = tmp + "";
                }
            }
        } else if (requestCode == 1000) {
            finish();
        } else if (requestCode == 1016) {
            // Nothing to do after the validation alert
        } else if (requestCode == 1015) {
            // Result of the two-button draft confirmation from onImgBtnPressed; a button result of
            // 1 starts the draft submit.
            if (data != null) {
                int resultCode1 = data.getIntExtra("AlertPopupActivityBtnPressResult", 0);
                if (1 == resultCode1) {
                    /* Draft positive clicked */
                    trySaveDraft();
                }
            }
        } else {
            // Other request codes, including the 1021 error popup, go to the framework's handler.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shared by failed submits and failed code-list fetches. It stops the upload state and closes
     * the loading dialog. If the root-level API error handler did not already show an alert, it
     * shows the submit-error popup with request code 1021.
     */
    @Override
    public void onResultFail(Object result) {
        isUploading = false;
        hideLoadingDialog();

        boolean globalAlertDisplayed = false;
        if (result instanceof String) {
            globalAlertDisplayed = SettingManager.displayAlertForApiErrorFromRootLevel((String) result);
        }

        if (!globalAlertDisplayed) {
            PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn, 1021, null, R.string.review_submitError, null, R.string.ok, null, 0);
        }

    }

    /**
     * Every header image button leads here regardless of id, showing the draft confirmation with
     * request code 1015.
     */
    @Override
    public void onImgBtnPressed(int id) {
        PopupHelper.showPopup(this, AlertPopupActivity.AlertType.TwoBtn, 1015, null, R.string.save_draft_msg_cn, null, 2131165395, null, 2131165405, null, 2131165406);
    }

    /**
     * Starts the draft upload chain. It validates only the title, builds the same score string as
     * the chain does, and sends the first request with pendingId and photo number 1.
     * onPostExecuteCallback sends each remaining photo.
     */
    public void trySaveDraft() {
        int validity = checkValid(true, true);
        if (validity > 0) {
            PopupHelper.showPopup(ReviewListActivity.this, AlertPopupActivity.AlertType.OneBtn, 1016, null, R.string.review_deleteMsg, null, R.string.ok, null, 0);
            return;
        }

        String score = "";
        if (review.scoreSmile.equals("1")) {
            score = "1";
        } else if (review.scoreSmile.equals("2")) {
            score = "0";
        } else if (review.scoreSmile.equals("3")) {
            score = "-1";
        }
        // The chain restarts from the first photo, so a repeated save does not continue from an
        // earlier index.
        submitIndex = 0;
        UploadPhotoItem item = null;
        if (review.photoArray != null && review.photoArray.size() > submitIndex) {
            item = review.photoArray.get(submitIndex);
        }
        score += String.format(",%s,%s,%s,%s,%s", review.scoreTaste, (review.diningMethodId.equals("3") ? "" : review.scoreEnv), review.scoreService, review.scoreHygiene, review.scorePrice);

        // Set before the request goes out so a resume during the upload restarts the dialog
        // animation.
        isUploading = true;
        showLoadingDialog(0, review.photoArray.size());

        ReviewManager.submitReview(ReviewListActivity.this, poiId, review.reviewTitle, review.diningMethodId, StringUtil.extractDigits(review.waitTime), review.reviewBody,
                                   review.photoArray.size(), item, score, review.editorChoice, review.mealDate, review.price, review.priceDesc, review.diningOffer,
                                   review.diningOfferLang1, review.feature, true, pendingId, submitIndex + 1, false, ReviewListActivity.this);

        // GA Tracking
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("POIID", poiId);
        GAManager.getInstance().trackEvent(this, "User Related", "user.review.draft", detailDict);
    }

    /**
     * Index 0 creates and shows a new dialog; later indexes reuse it. The text is the plain
     * uploading string when toal is 0, otherwise "(index+1)/toal-" plus that string. For example,
     * index 1 of 3 gives "2/3-" followed by the uploading text.
     */
    protected void showLoadingDialog(int index, int toal) {

        if (0 == index) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            loadingDialog.showBowlAnim(true);
        }

        String uploadingStr = getResources().getString(R.string.cn_photo_contentUploading);
        String customMsg = 0 == toal ? uploadingStr : String.format("%d/%d%s", index + 1, toal, "-" + uploadingStr);

        loadingDialog.updateLoadingDesc(customMsg);
    }

    protected void hideLoadingDialog() {

        // dismiss() releases the dialog window; the next upload chain creates a new one at
        // index 0.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Every exit path runs through here, so calibrated photos are always cleared before the back
     * animation plays.
     */
    @Override
    public void finish() {
        // Check photos to delete
        notifiedAllSubmited();
        super.finish();
        overrideAsBackAnimation();
    }

    /**
     * Routed through finish so back navigation gets the same cleanup and animation.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Dismissing a PopupWindow that reports to this listener closes the screen.
     */
    @Override
    public void onDismiss() {
        finish();
    }
}
