/*
 * Lets the user page through a list of photos for upload, set each photo's type, rating, dish name
 * and caption, and then either hand the edited list back to the caller or upload the photos one
 * after another. The photo list arrives in the launching intent's extras. A view pager over that
 * list drives selectedPage, which saves the text fields into the previously shown item and loads
 * the newly shown one. Popup results come back through onActivityResult under request codes 1019
 * and 1020, and they delete photos from the shared list. finish always returns both the kept and
 * the removed photos to the caller.
 */
package com.norvitix.android.cn.activity.review;

import static com.norvitix.android.cn.model.UploadPhotoItem.PhotoRating.PhotoRatingGood;
import static com.norvitix.android.cn.model.UploadPhotoItem.PhotoRating.PhotoRatingNoComment;
import static com.norvitix.android.cn.model.UploadPhotoItem.PhotoRating.PhotoRatingPoor;
import static com.norvitix.android.cn.model.UploadPhotoItem.PhotoType.PhotoTypeFood;
import static com.norvitix.android.cn.model.UploadPhotoItem.PhotoType.PhotoTypeInterior;
import static com.norvitix.android.cn.model.UploadPhotoItem.PhotoType.PhotoTypeOther;
import static com.norvitix.android.cn.model.UploadPhotoItem.PhotoType.PhotoTypeOutside;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.adapter.ReviewImageViewPageAdapter;
import com.norvitix.android.cn.api.response.SubmitResponse;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.item.ReviewImageInfoEditText;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.PhotoManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.model.UploadPhotoItem.PhotoRating;
import com.norvitix.android.cn.model.UploadPhotoItem.PhotoType;
import com.norvitix.android.cn.popup.AlertPopupActivity.AlertType;
import com.norvitix.android.cn.popup.LoadingDialog;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReviewImageActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {

    View leftBtn;
    View deleteBtn;
    View deleteBtnBg;
    View rightBtn;
    View touchBlocker;
    TextView commonBtnCancle;
    TextView submitBtn;
    TextView reviewImageCaptionFood;
    ImageView typeBtn;
    ImageView ratingBtn;

    private String[] types;

    private String foodStr;
    private String enviroStr;
    private String outsideStr;
    private String otherStr;

    /**
     * Holds the index into types of the current photo's type: 0 food, 1 interior, 2 outside, 3
     * other. hideLargeInputView reads it to redraw the type icons.
     */
    private int typeState = 0;// food, enviro, out, oth.
    /**
     * Holds the last rating that updateRating applied: 1 good, 2 poor, 3 no comment. The starting
     * value 0 is treated as no comment when hideLargeInputView redraws the icons.
     */
    private int ratingState = 0;// good, poor

    RelativeLayout loadingDimView = null;

    // footer
    LinearLayout bottomGeneralLayout = null;
    LinearLayout bottomDetailLayout = null;

    LinearLayout photoTypeLinear = null;
    ImageView photo_type_linear_img;
    TextView photo_type_linear_tv;

    ImageView review_images_linear_support_img1;
    ImageView review_images_linear_support_img2;
    ImageView review_images_linear_support_img3;
    View review_images_linear_support_img1_divider;
    View review_images_linear_support_img2_divider;

    ReviewImageInfoEditText caption;
    ReviewImageInfoEditText foodName;

    /**
     * When true, the submit button only closes the screen and returns the edits. When false, it
     * uploads every photo to poiId.
     */
    boolean isReview = true;
    String poiId = null;
    /**
     * Index of the photo now being uploaded; onPostExecuteCallback advances it after each
     * successful response.
     */
    int submitIndex = 0;

    private boolean isUploading = false;

    /**
     * Set when a delete is confirmed; onResume then reloads the text fields from the item now at
     * currentIndex instead of jumping back to itemPositionClicked.
     */
    private boolean isFromDelete = false;
    /**
     * Tells the next selectedPage call not to write the text fields back, because they still hold
     * the deleted photo's text.
     */
    private boolean isFromDelete2 = false;
    private boolean hasDelete = false;

    /**
     * Assigned the index just before a deleted photo, when that photo was not the first; the shown
     * code only writes it.
     */
    private int deletedItem = 0;

    // holder
    RelativeLayout photoAreaGrid;
    boolean initPhotoArea = false;

    List<UploadPhotoItem> photoItems = new ArrayList<UploadPhotoItem>();
    /**
     * Photos removed with the delete popup. finish returns them under "reviewiamgeremovedlist" so
     * the caller can drop them too.
     */
    List<UploadPhotoItem> removedPhotoItems = new ArrayList<UploadPhotoItem>();
    /**
     * Page to open first, taken from the "index" extra; an absent extra (-1) becomes 0.
     */
    private int itemPositionClicked= 0;


    /**
     * True when the caller asked for a specific start page. The first selectedPage call then skips
     * write-back, since the text fields are still empty and would blank that photo's caption and
     * dish name.
     */
    private boolean isFirstIn = false;

    private DirectionalViewPager viewPager;
    private ReviewImageViewPageAdapter pageAdapter;
    /**
     * Index of the item the editors are bound to. It is distinct from currentPosition, the pager
     * page used by the previous and next buttons.
     */
    int currentIndex = 0;
    private int currentPosition = 0;

    private InputMethodManager inputMethodManager;

    /**
     * 用于图片详情状态隐藏键盘
     */
    ReviewImageInfoEditText.OnKeyImeListener onKeyImeListener;
    private AlertDialog ad;

    protected LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass overload receives the layout to inflate, so findViewById works for every
        // later init step.
        super.onCreate(savedInstanceState, R.layout.activity_review_image, null);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        foodStr = getResources().getString(R.string.REVIEW_UPLOAD_PHOTO_TYPE_FOOD);
        enviroStr = getResources().getString(R.string.REVIEW_UPLOAD_PHOTO_TYPE_ENVIRONMENT);
        outsideStr = getResources().getString(R.string.REVIEW_UPLOAD_PHOTO_TYPE_OUT);
        otherStr = getResources().getString(R.string.REVIEW_UPLOAD_PHOTO_TYPE_OTHER);

        types = new String[]{foodStr, enviroStr, outsideStr, otherStr};
        // Every extra is optional; without a bundle the list stays empty and the defaults above
        // apply.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String s = b.getString("title");
            if (caption != null) {
                caption.setText(s);
            }
            // The caller's photos are copied into the local list, which is also the list the page
            // adapter is built over later.
            List<UploadPhotoItem> temp = b.getParcelableArrayList("reviewiamgelist");
            Log.d("imageUsed", "onCreat: temp " + temp.get(0).used);
            if (temp != null) {
                photoItems.addAll(temp);
                // The list is calibrated through ReviewHelper before any page is shown from it.
                ReviewHelper.calibrateAllPhoto(photoItems);
                Log.d("imageUsed", "onCreat: photoItems " + photoItems.get(0).used);
            }

            isReview = b.getBoolean("review", true);
            poiId = b.getString("poi_id");
            // Any stored index other than -1 marks a deliberate start page; see isFirstIn.
            itemPositionClicked = b.getInt("index", -1);
            if (itemPositionClicked == -1) {
                itemPositionClicked = 0;
            } else {
                isFirstIn = true;
            }
        }

        initHeader();
        initFooter();
        // The first photo gets its delete state here, before the pager exists; selectedPage
        // updates it for every page shown later.
        if (photoItems.get(0).used) {
            deleteBtn.setEnabled(false);
        } else {
            deleteBtn.setEnabled(true);
        }

        loadingDimView = (RelativeLayout) findViewById(R.id.activity_loading_dim_view);

    }

    /**
     * Builds a single-choice dialog over types with the current typeState preselected. Choice
     * positions 0 to 3 map to the four photo types in the same order as the types array, and the
     * dialog closes after any choice.
     */
    private void showTheType() {
        ad = new AlertDialog.Builder(this).setSingleChoiceItems(types, typeState, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        updateType(PhotoTypeFood);
                        break;
                    case 1:
                        updateType(PhotoTypeInterior);
                        break;
                    case 2:
                        updateType(PhotoTypeOutside);
                        break;
                    case 3:
                        updateType(PhotoTypeOther);
                        break;
                    default:
                        break;
                }
                ad.dismiss();
            }
        }).create();
        ad.show();
    }

    private void initHeader() {
        leftBtn = findViewById(R.id.rlLeft);
        deleteBtn = findViewById(R.id.tvDelete);
        deleteBtnBg = findViewById(R.id.tvDeleteBg);
        rightBtn = findViewById(R.id.rlRight);
        if (touchBlocker != null) {
            touchBlocker.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hiddenSoftKeyboard();

                }
            });
        }
        if (leftBtn != null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPrev();
                }
            });
        }

        if (deleteBtn != null) {
            deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delete();
                }
            });
        }

        if (rightBtn != null) {
            rightBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showNext();
                }
            });
        }

        // Detects the soft keyboard by comparing the root view's height with the content view's
        // height. With SOFT_INPUT_ADJUST_RESIZE, the content shrinks while the keyboard is open. A
        // difference above the text_size_200 dimension counts as open and shows the touch blocker,
        // so a tap outside the fields hides the keyboard.
        final View activityRootView = findViewById(R.id.activity_reivew_image_content);
        final float keyboardSize = getResources().getDimension(R.dimen.text_size_200);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (touchBlocker != null)
                    touchBlocker.setVisibility(heightDiff > keyboardSize ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Applies a photo type to both footers and to the current item. Food shows the good and poor
     * rating choices. Every other type hides them and dims the icons to show only no comment, but
     * the item's stored rating is left unchanged. typeState then picks the label from types, so it
     * must be set before the label line.
     */
    private void updateType(PhotoType type) {
        if (type.equals(PhotoTypeFood)) {
            typeState = 0;
            review_images_linear_support_img1_divider.setVisibility(View.VISIBLE);
            review_images_linear_support_img1.setVisibility(View.VISIBLE);
            review_images_linear_support_img2_divider.setVisibility(View.VISIBLE);
            review_images_linear_support_img2.setVisibility(View.VISIBLE);

            typeBtn.setImageResource(R.drawable.btn_pic_type_food);

            photo_type_linear_img.setImageResource(R.drawable.btn_pic_type_food);
        } else {
            review_images_linear_support_img1_divider.setVisibility(View.INVISIBLE);
            review_images_linear_support_img1.setVisibility(View.INVISIBLE);
            review_images_linear_support_img2_divider.setVisibility(View.INVISIBLE);
            review_images_linear_support_img2.setVisibility(View.INVISIBLE);
            handleCommentDimImage();

            if (type.equals(PhotoTypeInterior)) {
                typeState = 1;

                typeBtn.setImageResource(R.drawable.btn_pic_type_environment);

                photo_type_linear_img.setImageResource(R.drawable.btn_pic_type_environment);
            } else if (type.equals(PhotoTypeOutside)) {
                typeState = 2;

                typeBtn.setImageResource(R.drawable.btn_pic_type_out);

                photo_type_linear_img.setImageResource(R.drawable.btn_pic_type_out);
            } else if (type.equals(PhotoTypeOther)) {
                typeState = 3;

                typeBtn.setImageResource(R.drawable.btn_pic_type_other);

                photo_type_linear_img.setImageResource(R.drawable.btn_pic_type_other);
            }
        }
        photo_type_linear_tv.setText(types[typeState]);

        // The current item is written last, so the change lands on the photo at currentIndex,
        // which selectedPage set beforehand.
        photoItems.get(currentIndex).type = type;
    }

    /**
     * Shows only the no-comment choice as active, the look used for non-food photos and for a
     * no-comment rating.
     */
    private void handleCommentDimImage() {
        review_images_linear_support_img1.setImageResource(R.drawable.btn_pic_rating_good_off);
        review_images_linear_support_img2.setImageResource(R.drawable.btn_pic_rating_poor_off);
        review_images_linear_support_img3.setImageResource(R.drawable.btn_pic_rating_nocomment_on);
    }

    /**
     * Hides the keyboard, then acts like the back key. If the detail footer is open it collapses;
     * otherwise the activity finishes and returns its edits.
     */
    private void handleIsBack() {
        hiddenSoftKeyboard();
        onBackPressed();
    }

    /**
     * Records a rating in ratingState and on the current item, and sets the three detail icons so
     * exactly one of them looks active. A rating other than the three handled values changes no
     * icon but is still stored on the item.
     */
    private void updateRating(PhotoRating rating) {
        if (rating.equals(PhotoRatingNoComment)) {
            ratingState = 3;

            ratingBtn.setImageResource(R.drawable.btn_pic_rating_nocomment_on);

            handleCommentDimImage();
        } else if (rating.equals(PhotoRatingGood)) {
            ratingState = 1;

            ratingBtn.setImageResource(R.drawable.btn_pic_rating_good_on);

            review_images_linear_support_img1.setImageResource(R.drawable.btn_pic_rating_good_on);
            review_images_linear_support_img2.setImageResource(R.drawable.btn_pic_rating_poor_off);
            review_images_linear_support_img3.setImageResource(R.drawable.btn_pic_rating_nocomment_off);
        } else if (rating.equals(PhotoRatingPoor)) {
            ratingState = 2;

            ratingBtn.setImageResource(R.drawable.btn_pic_rating_poor_on);

            review_images_linear_support_img1.setImageResource(R.drawable.btn_pic_rating_good_off);
            review_images_linear_support_img2.setImageResource(R.drawable.btn_pic_rating_poor_on);
            review_images_linear_support_img3.setImageResource(R.drawable.btn_pic_rating_nocomment_off);
        }

        photoItems.get(currentIndex).rating = rating;
    }

    /**
     * Binds the footer views and wires their listeners. It must run after the types array exists,
     * because the type label is set from types[0].
     */
    private void initFooter() {
        reviewImageCaptionFood = (TextView) findViewById(R.id.review_image_caption_food);

        typeBtn = (ImageView) findViewById(R.id.btnType);
        ratingBtn = (ImageView) findViewById(R.id.btnRating);


        // general state
        bottomGeneralLayout = (LinearLayout) findViewById(R.id.bottomGeneralLayout);
        bottomDetailLayout = (LinearLayout) findViewById(R.id.bottomDetailLayout);
        photoTypeLinear = (LinearLayout) findViewById(R.id.photo_type_linear);
        photo_type_linear_img = (ImageView) findViewById(R.id.photo_type_linear_img);
        photo_type_linear_tv = (TextView) findViewById(R.id.photo_type_linear_tv);
        photo_type_linear_tv.setText(types[0]);

        review_images_linear_support_img1 = (ImageView) findViewById(R.id.review_images_linear_support_img1);
        review_images_linear_support_img2 = (ImageView) findViewById(R.id.review_images_linear_support_img2);
        review_images_linear_support_img3 = (ImageView) findViewById(R.id.review_images_linear_support_img3);
        review_images_linear_support_img1_divider = findViewById(R.id.review_images_linear_support_img1_divider);
        review_images_linear_support_img2_divider = findViewById(R.id.review_images_linear_support_img2_divider);

        // Each rating choice stores the rating and then collapses the detail footer through the
        // back path.
        review_images_linear_support_img1.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                updateRating(PhotoRatingGood);
                handleIsBack();
            }
        });

        review_images_linear_support_img2.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                updateRating(PhotoRatingPoor);
                handleIsBack();
            }
        });

        review_images_linear_support_img3.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                updateRating(PhotoRatingNoComment);
                handleIsBack();
            }
        });

        // Tapping the summary footer opens the detail editor. Focus goes to the dish name, and the
        // keyboard is toggled open.
        bottomGeneralLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bottomGeneralLayout.getVisibility() == View.VISIBLE) {
                    bottomGeneralLayout.setVisibility(View.GONE);
                    bottomDetailLayout.setVisibility(View.VISIBLE);
                    if (foodName != null) {
                        foodName.requestFocus();
                    }
                    InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        photoTypeLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTheType();
            }
        });

        caption = (ReviewImageInfoEditText) findViewById(R.id.single_comment);
        foodName = (ReviewImageInfoEditText) findViewById(R.id.food_name);

        // The same back-key hook goes on both fields. Back pressed while the IME is up and the
        // detail footer is open collapses the footer instead of only closing the keyboard.
        onKeyImeListener = new ReviewImageInfoEditText.OnKeyImeListener() {
            @Override
            public void onKeyImeListenerReceived(int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 图片详情状态隐藏键盘时向上返回
                    if (keyCode == KeyEvent.KEYCODE_BACK && bottomDetailLayout.getVisibility() == View.VISIBLE) {
                        hideLargeInputView();
                    }
                }
            }
        };

        caption.setOnKeyImeListener(onKeyImeListener);
        foodName.setOnKeyImeListener(onKeyImeListener);

        // Enter or D-pad center in the caption closes the keyboard and consumes the key, so no
        // newline is inserted.
        caption.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            hiddenSoftKeyboard();
                            return true;
                    }
                }

                return false;
            }
        });

        // Every caption edit is copied into the item at currentIndex straight away, so the item
        // stays current even if the page changes without a save.
        caption.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateValueToItem();
            }
        });

        // Enter in the dish-name field moves focus to the caption and consumes the key. Clearing
        // focus first keeps the dish name from taking focus again when this page is shown later.
        foodName.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            foodName.clearFocus(); //输入完菜名之后清除焦点，避免改变之后跳转回来菜名的焦点还在
                            caption.requestFocus();//输入完菜名之后直接请求评论描述的焦点
                            return true;
                    }
                }

                return false;
            }
        });

        foodName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateValueToItemFoodName();
            }
        });

        commonBtnCancle = (TextView) findViewById(R.id.commonBtnCancle);
        commonBtnCancle.setVisibility(View.GONE);
        commonBtnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn = (TextView) findViewById(R.id.commonBtnSubmit);
        // In review mode the edits go back to the caller through finish; otherwise the upload
        // chain starts.
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isReview) {
                    hiddenSoftKeyboard();
                    finish();
                } else {
                    submitPhoto();
                }
            }
        });

    }

    /**
     * Uses the caption's window token, so it does nothing until caption has been bound in
     * initFooter.
     */
    public void hiddenSoftKeyboard() {
        if (caption != null) {
            inputMethodManager.hideSoftInputFromWindow(caption.getWindowToken(), 0);

            caption.clearFocus();
        }
    }

    private void initPhotoArea() {
        photoAreaGrid = (RelativeLayout) findViewById(R.id.photoAreaGrid);

        recreateViewPager();


    }

    /**
     * Replaces any existing pager with a fresh one whose adapter wraps photoItems, so adapter
     * deletions and the activity read the same list. Each page change runs selectedPage before
     * currentPosition is updated.
     */
    private void recreateViewPager() {
        photoAreaGrid.removeAllViews();

        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        viewPager = new DirectionalViewPager(this);
        viewPager.setOrientation(DirectionalViewPager.HORIZONTAL);

        pageAdapter = new ReviewImageViewPageAdapter(this, photoItems);
        viewPager.setAdapter(pageAdapter);
        photoAreaGrid.addView(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.d("ReviewImageActivity", String.format("OnPageChangeListener->onPageSelected->position: %d", position));
                selectedPage(position);
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A new pager already starts on page 0, so selecting page 0 would not change the page. The
        // first photo is therefore loaded into the editors by a direct call.
        if (itemPositionClicked == 0) {
            selectedPage(0);
        }
    }

    /**
     * Moves currentPosition forward and asks the pager for that page; onPageSelected then sets
     * currentPosition to the page actually shown.
     */
    public void showNext() {
        if (viewPager != null) {
            viewPager.setCurrentItem(++currentPosition > pageAdapter.getCount() ? pageAdapter.getCount() - 1 : currentPosition);
        }
    }

    public void showPrev() {
        if (viewPager != null) {
            viewPager.setCurrentItem(--currentPosition < 0 ? 0 : currentPosition);
        }
    }

    /**
     * Asks for confirmation; the answer arrives in onActivityResult under request code 1020.
     */
    public void delete() {
        PopupHelper.showPopup(this, AlertType.TwoBtn, 1020, null, R.string.REVIEW_PHOTO_DELETE, null,
                R.string.YES, null, R.string.NO);
    }

    /**
     * Called on each page change. It enables both arrows and then disables the left one on the
     * first page and the right one on the last. Unless a flag says to skip, it saves the text
     * fields into the outgoing item. It then binds the editors to the new item. currentIndex must
     * change before the setText calls, because the text watchers write into the item at
     * currentIndex.
     */
    public void selectedPage(int position) {
        if (rightBtn != null) {
            rightBtn.setEnabled(true);
        }

        if (leftBtn != null) {
            leftBtn.setEnabled(true);
        }

        if (position == 0 && leftBtn != null) {
            leftBtn.setEnabled(false);
        }

        if (position == photoItems.size() - 1 && rightBtn != null) {
            rightBtn.setEnabled(false);
        }

        // Skips write-back once for the caller's chosen start page and once after a delete. In
        // both cases the text fields do not belong to the item at currentIndex.
        if (isFirstIn) {
            isFirstIn = false;
        } else if (isFromDelete2) {
            isFromDelete2 = false;
        } else {
            updateValueToItem();
            updateValueToItemFoodName();
        }


        Log.d("imgCaption", "selectedPage position = " + position);
        currentIndex = position;
        if (currentIndex < photoItems.size()) {
            UploadPhotoItem item = photoItems.get(currentIndex);
            Log.d("imageUsed", "selectedPage: " + item.used);
            // A photo marked used cannot be deleted, so both the delete button and its background
            // are disabled.
            if (item.used) {
                deleteBtn.setEnabled(false);
                deleteBtnBg.setEnabled(false);
            } else {
                deleteBtn.setEnabled(true);
                deleteBtnBg.setEnabled(true);
            }

            Log.d("imgCaption", "selectedPage pre caption = " + caption.getText().toString());
            foodName.setText(item.foodName);
            caption.setText(item.caption);
            // Builds the summary line from the stored values, not from the fields, so it matches
            // the item even before any edit.
            reviewImageCaptionFood.setText(this.getNameCaptionString(item.foodName, item.caption));
            Log.d("imgCaption", "selectedPage next caption = " + caption.getText().toString());
            updateRating(item.rating);
            updateType(item.type);
        }
    }

    /**
     * The bounds check keeps a stale currentIndex, for example after the list shrinks, from
     * throwing.
     */
    private void updateValueToItem() {
        if (currentIndex < photoItems.size()) {
            UploadPhotoItem item = photoItems.get(currentIndex);
            item.caption = caption.getText().toString();
        }
    }

    private void updateValueToItemFoodName() {
        if (currentIndex < photoItems.size()) {
            UploadPhotoItem item = photoItems.get(currentIndex);
            item.foodName = foodName.getText().toString();
        }
    }

    /**
     * Joins dish name and caption for the summary line. ("Noodles", "") gives "Noodles", ("",
     * "Tasty") gives "Tasty", ("Noodles", "Tasty") gives "Noodles - Tasty", and two empty values
     * give "".
     */
    private String getNameCaptionString(String foodName, String caption) {
        String tmp = "";

        if (!StringUtil.isStringEmpty(foodName) && StringUtil.isStringEmpty(caption)) {// 只改变菜名
            tmp = foodName;
        } else if (!StringUtil.isStringEmpty(caption) && StringUtil.isStringEmpty(foodName)) {
            tmp = caption;
        } else if (!StringUtil.isStringEmpty(foodName) && !StringUtil.isStringEmpty(caption)) {
            tmp = foodName + " - " + caption;
        }

        return tmp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1019 is the popup shown after every photo has uploaded. A result of 1 removes
        // the item at currentIndex, clamps the index to the new last item and repeats. The loop
        // ends when the list is empty, the activity is finishing and the index has become -1.
        if (requestCode == 1019) {
            if (data != null) {
                if (data.getIntExtra("AlertPopupActivityBtnPressResult", 0) == 1) {
                    while (currentIndex>=0){
                        Log.d("ReviewImageActivity", String.format("Size: %d, deleting: %d", photoItems.size(), currentIndex));
                        UploadPhotoItem item = photoItems.get(currentIndex);

                        pageAdapter.removeItem(currentIndex);

                        if (photoItems.size() == 0) {
                            this.finish();
                        }

                        if (currentIndex >= photoItems.size())
                            currentIndex = photoItems.size() - 1;

                        viewPager.setCurrentItem(currentIndex);
                    }
                }
            }
        } else if (requestCode == 1020) {
            hasDelete = false;
            if (data != null) {
                if (data.getIntExtra("AlertPopupActivityBtnPressResult", 0) == 1) {
                    isFromDelete = true;
                    isFromDelete2 = true;
                    hasDelete = true;
                    Log.d("ReviewImageActivity", String.format("Size: %d, deleting: %d", photoItems.size(), currentIndex));
                    UploadPhotoItem item = photoItems.get(currentIndex);

                    UploadPhotoItem removedPhotoItem = this.pageAdapter.removeItem(currentIndex);

                    if (removedPhotoItem != null) {
                        removedPhotoItems.add(removedPhotoItem);
                    }

                    if (currentIndex > 0) {
                        deletedItem = currentIndex - 1;
                    }

                    if (photoItems.size() == 0) {
                        this.finish();
                    }

                    viewPager.setCurrentItem(currentIndex);
                    // selectedPage is called directly, with isFromDelete2 stopping it from saving
                    // the deleted photo's text into the item that slid into its place.
                    selectedPage(currentIndex);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session analytics run only when the build region is "cn", and onPause ends them
        // under the same check.
        if (com.norvitix.android.cn.Constants.REGION.equals("cn")) {
/*友盟统计*/
            MobclickAgent.onPageStart("ReviewImageActivity");
            MobclickAgent.onResume(this);
        }
        // The pager is built on the first resume only; later resumes keep the same pager and
        // adapter.
        if (!initPhotoArea) {
            initPhotoArea();
            initPhotoArea = true;
        }

        // A resume during an upload restarts the loading dialog's animation.
        if (isUploading && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.restartAnimation();
        }

        // The editors are reloaded here because onActivityResult runs before onResume when a popup
        // returns. After a confirmed delete, the page at currentIndex is shown. Otherwise the
        // pager returns to itemPositionClicked. The size check keeps that index inside the list.
        if (this.viewPager != null && photoItems!=null & photoItems.size() > itemPositionClicked) {
            if (isFromDelete && hasDelete) {
                Log.d("imgCaption", "onResume hasdelete caption = " + photoItems.get(currentIndex).caption);
                viewPager.setCurrentItem(currentIndex);

                String f = photoItems.get(currentIndex).foodName;
                String c = photoItems.get(currentIndex).caption;
                foodName.setText(f);
                caption.setText(c);
                reviewImageCaptionFood.setText(this.getNameCaptionString(f, c));
                isFromDelete = false;
                hasDelete = false;
            } else {
                viewPager.setCurrentItem(itemPositionClicked);
                String f = photoItems.get(itemPositionClicked).foodName;
                String c = photoItems.get(itemPositionClicked).caption;
                foodName.setText(f);
                caption.setText(c);
                reviewImageCaptionFood.setText(this.getNameCaptionString(f, c));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (com.norvitix.android.cn.Constants.REGION.equals("cn")) {
/*友盟统计*/
            MobclickAgent.onPageEnd("ReviewImageActivity");
            MobclickAgent.onPause(this);
        }

    }

    @Override
    protected void languageChanged() {

    }

    /**
     * Always saves the open text fields first and returns both lists with RESULT_OK. The ArrayList
     * casts work because both lists are created as ArrayList in this class.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void finish() {
        updateValueToItem();
        updateValueToItemFoodName();
        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra("reviewiamgelist", (ArrayList<UploadPhotoItem>) photoItems);
        returnIntent.putParcelableArrayListExtra("reviewiamgeremovedlist", (ArrayList<UploadPhotoItem>) removedPhotoItems);
        setResult(RESULT_OK, returnIntent);
        super.finish();
        this.overrideAsBackAnimation();
    }

    /**
     * Starts a sequential upload. Only the first photo is sent here, with an empty pending id.
     * Each later photo is sent from onPostExecuteCallback with the pending id from the previous
     * response. One analytics event with the POI id and photo type is sent for each photo at the
     * start.
     */
    protected void submitPhoto() {
        updateValueToItem();
        updateValueToItemFoodName();
        submitIndex = 0;
        this.showLoadingDialog(submitIndex, photoItems.size());
        PhotoManager.submitPhoto(this, this.poiId, photoItems.size(), photoItems.get(submitIndex), "", false, this);
        isUploading = true;
        if (photoItems != null) {
            for (UploadPhotoItem photo : photoItems) {
                HashMap<String, String> detailDict = new HashMap<String, String>();
                detailDict.put("POIID", poiId);
                detailDict.put("PhtTp", photo.type + "");
                GAManager.getInstance().trackEvent(this, "User Related", "user.upload.photo", detailDict);
            }
        }
    }

    /**
     * Creates and shows the dialog only for index 0; later calls reuse it and change only the
     * text. For index 1 and count 3 the text reads "2/3-" followed by the uploading string; a
     * count of 0 shows the uploading string alone.
     */
    protected void showLoadingDialog(int index, int count) {
        if (0 == index) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            loadingDialog.showBowlAnim(true);
        }
        loadingDimView.setVisibility(View.VISIBLE); // 显示遮罩

        String uploading = getResources().getString(R.string.REVIEW_UPLOAD_PHOTO_UPLOADING);
        loadingDialog.updateLoadingDesc(0 == count ? uploading : String.format("%d/%d%s", index + 1, count, "-" + uploading));
    }

    protected void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDimView.setVisibility(View.GONE); // 隐藏遮罩
    }

    /**
     * A response counts as a success when it parses and has an empty error message. Success moves
     * to the next photo, carrying reviewPendingId forward, or, after the last one, shows the popup
     * whose result (1019) clears the list. Any failure stops the chain and shows the error popup.
     */
    @Override
    public void onPostExecuteCallback(String result) {
        SubmitResponse response = PhotoManager.getSubmitPhotoFromJsonString(result);
        Log.d("ReviewImageActivity", "onPostExecuteCallback");
        if (response != null && StringUtil.isStringNullOrNoLength(response.errorMessage)) {
            submitIndex++;
            Log.d("ReviewImageActivity", "onPostExecuteCallback:" + submitIndex);
            if (submitIndex < photoItems.size()) {
                Log.d("ReviewImageActivity", "onPostExecuteCallback:upload again");
                showLoadingDialog(submitIndex, photoItems.size());
                PhotoManager.submitPhoto(this, this.poiId, photoItems.size(), photoItems.get(submitIndex), response.reviewPendingId, false, this);
            } else {
                Log.d("ReviewImageActivity", "onPostExecuteCallback:finish");
                this.hideLoadingDialog();
                PopupHelper.showPopup(this, AlertType.OneBtn, 1019, null, R.string.REVIEW_PHOTO_ADD_SUCESS, null, R.string.OK, null, 0);
                isUploading = false;
            }
        } else {
            this.hideLoadingDialog();
            isUploading = false;
            PopupHelper.showPopup(this, AlertType.OneBtn, 1021, null, R.string.REVIEW_PHOTO_ADD_FAILED, null, R.string.OK, null, 0);
        }
    }

    /**
     * A string payload is first given to SettingManager to show a root-level API error. The
     * generic failure popup appears only if that did not show anything.
     */
    @Override
    public void onResultFail(Object obj) {
        hideLoadingDialog();
        boolean errorMsgDisplayed = false;
        if (obj instanceof String) {
            errorMsgDisplayed = SettingManager.displayAlertForApiErrorFromRootLevel((String) obj);
        }

        if (!errorMsgDisplayed) {
            PopupHelper.showPopup(this, AlertType.OneBtn, 1021, null, R.string.REVIEW_PHOTO_ADD_FAILED, null, R.string.OK, null, 0);
        }
    }

    /**
     * Back first collapses the detail editor if it is open; only a second back leaves the screen
     * through finish.
     */
    @Override
    public void onBackPressed() {
        if (bottomDetailLayout.getVisibility() == View.VISIBLE) {
            hideLargeInputView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 隐藏图片评论界面输入法，恢复图标状态
     */
    private void hideLargeInputView() {
        // Re-applying the stored type and rating redraws both footers' icons. Doing so after
        // updateType has dimmed the rating icons for a non-food type restores the matching state.
        switch (typeState) {
            case 0:// food
            case 4:
                updateType(PhotoTypeFood);
                break;
            case 1:// interior
                updateType(PhotoTypeInterior);
                break;
            case 2:// outside
                updateType(PhotoTypeOutside);
                break;
            case 3:// other
                updateType(PhotoTypeOther);
                break;
            default:
                break;
        }

        switch (ratingState) {
            case 0:// no comment
            case 3:
                updateRating(PhotoRatingNoComment);
                break;
            case 1:// like
                updateRating(PhotoRatingGood);
                break;
            case 2:// dislike
                updateRating(PhotoRatingPoor);
                break;
        }
        // The summary is rebuilt from the live fields, since they may hold edits made in the
        // detail editor.
        String captionStrs = caption.getText().toString();
        String foodNameStrs = foodName.getText().toString();
        reviewImageCaptionFood.setText(this.getNameCaptionString(foodNameStrs, captionStrs));
        bottomDetailLayout.setVisibility(View.GONE);
        bottomGeneralLayout.setVisibility(View.VISIBLE);
    }
}
