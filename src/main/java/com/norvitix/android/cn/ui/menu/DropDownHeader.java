/*
 * Inflates a title bar with a title, back image and back text buttons, a text button, two image
 * buttons and a drag handle that opens a DropDownList menu over a dimmed background overlay.
 * Button taps go to the hosting Activity after checking its concrete type. A click or fling on the
 * drag handle toggles the menu through onClick, which notifies DropDownHeaderCallback before the
 * list opens or closes. The list reports item taps back through menuItemOnClicked, which either
 * hides the menu at once when a page was opened or runs the animated close. The dim and light
 * animations and the delayed clearOverlay runnable all act on the shared dropdownBackground view.
 */
package com.norvitix.android.cn.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.coupon.CouponRedeemQRCodeActivity;
import com.norvitix.android.cn.util.StringUtil;

public class DropDownHeader extends RelativeLayout
        implements View.OnClickListener, GestureDetector.OnGestureListener, DragMenuEventCallback {
    private TextView title;
    private View dragHeader;
    private View dragHeaderInsideLayout;
    private View dropdownBackground;
    private DropDownList list;
    private ImageView backView;
    private TextView backTextView;
    private TextView textBtn;
    private ImageView imgBtn1;
    private ImageView imgBtn2;
    /**
     * Last resource id given to imgBtn1, so setImgBtn1 skips setImageResource when the same id
     * comes again; starting at 0 means a first call with 0 sets no image.
     */
    private int previousImgBtn1ResId = 0;
    private int previousImgBtn2ResId = 0;

    /**
     * The overlay fades from transparent to half opacity on open and back on close; both run 500
     * ms with fillAfter, so the overlay keeps the end alpha.
     */
    private AlphaAnimation dim = new AlphaAnimation(0, .5f);
    private AlphaAnimation light = new AlphaAnimation(.5f, 0);

    private GestureDetector gestureScanner;

    /**
     * Posted 500 ms after the light fade starts on an overlay touch, so the color becomes
     * transparent only once the fade ends; onClick removes any pending post before reopening, so
     * it cannot wipe the new overlay color.
     */
    private final Runnable clearOverlay = new Runnable() {
        public void run() {
            dropdownBackground.setBackgroundColor(
                    getResources().getColor(com.google.zxing.client.android.R.color.transparent));
        }
    };

    /**
     * Told just before the menu opens or closes; null means no notifications.
     */
    public DropDownHeaderCallback dropDownHeaderCallback = null;

    public DropDownHeader(Context context) {
        super(context);
        initHeader(null);
    }

    public DropDownHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(attrs);
    }

    public DropDownHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(attrs);
    }

    /**
     * Called from every constructor; with null attrs (built from code) only views and button
     * listeners are set up and the drag handle gets no click or touch listener.
     */
    public void initHeader(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.drop_down_header, DropDownHeader.this);

        title = (TextView) findViewById(R.id.title);
        dragHeaderInsideLayout = findViewById(R.id.drag_inside);
        dropdownBackground = findViewById(R.id.dropdown_background);
        // The overlay has a touch listener only while the menu is open; onClick attaches it and
        // the close paths remove it.
        dropdownBackground.setOnTouchListener(null);
        // A zero-length, zero-alpha animation with fillAfter keeps the overlay invisible from the
        // start, before any dim has run.
        Animation initlight = new AlphaAnimation(0, 0);
        initlight.setDuration(0);
        initlight.setFillAfter(true);
        dropdownBackground.startAnimation(initlight);
        dim.setDuration(500);
        dim.setFillAfter(true);
        light.setDuration(500);
        light.setFillAfter(true);
        light.setDuration(500);
        list = (DropDownList) findViewById(R.id.list);
        // Lets the list call this header's menuItemOnClicked when an item is tapped.
        list.setCallback(this);
        textBtn = (TextView) findViewById(R.id.drop_text_btn);
        textBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.d("DropDownHeader", "textBtn.onClick");
                Context c = getContext();
                // Only an AndroidProjectFrameworkActivity host gets text button presses; other
                // hosts ignore the tap.
                if (c instanceof AndroidProjectFrameworkActivity) {
                    ((AndroidProjectFrameworkActivity) c).onTextBtnPressed();
                }
            }
        });
        backView = (ImageView) findViewById(R.id.drop_back_btn);
        backView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The context must be an Activity; the cast throws ClassCastException otherwise.
                Activity a = (Activity) getContext();
                a.onBackPressed();
            }
        });
        backTextView = (TextView) findViewById(R.id.drop_text_back_btn);
        backTextView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Activity a = (Activity) getContext();
                a.onBackPressed();
            }
        });
        imgBtn1 = (ImageView) findViewById(R.id.drop_img_btn1);
        imgBtn1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Context c = getContext();
                // The argument 1 tells the host which image button was pressed; hosts of neither
                // type ignore it.
                if (c instanceof AndroidProjectFrameworkActivity) {
                    ((AndroidProjectFrameworkActivity) c).onImgBtnPressed(1);
                }
                else if (c instanceof CouponRedeemQRCodeActivity) {
                    ((CouponRedeemQRCodeActivity) c).onImgBtnPressed(1);
                }
            }
        });
        imgBtn2 = (ImageView) findViewById(R.id.drop_img_btn2);
        imgBtn2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Context c = getContext();
                if (c instanceof AndroidProjectFrameworkActivity) {
                    ((AndroidProjectFrameworkActivity) c).onImgBtnPressed(2);
                }
                else if (c instanceof CouponRedeemQRCodeActivity) {
                    ((CouponRedeemQRCodeActivity) c).onImgBtnPressed(2);
                }
            }
        });
        dragHeader = findViewById(R.id.menu_holder);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem);

            String tmpTitle = a.getString(R.styleable.CustomItem_headerTitle);
            if (tmpTitle != null && tmpTitle.length() > 0) {
                setTitle(tmpTitle);
            }

            tmpTitle = a.getString(R.styleable.CustomItem_textBtnStr);
            if (tmpTitle != null && tmpTitle.length() > 0) {
                setTextBtn(tmpTitle);
            }

            // A missing attribute gives 0, which makes setImgBtn1 hide the button.
            int ref = a.getResourceId(R.styleable.CustomItem_backImgBtnRef, 0);
            setImgBtn1(ref);

            ref = a.getResourceId(R.styleable.CustomItem_matchImgBtnRef, 0);
            setImgBtn2(ref);

            boolean textBack = a.getBoolean(R.styleable.CustomItem_backTextBtnVisible, false);
            setShowTextBackBtn(textBack);

            // This runs after setShowTextBackBtn, so it decides backView's final visibility: with
            // backTextBtnVisible true and backHiddenBtnVisible false, both the back text and the
            // back image end up shown.
            boolean hideBack = a.getBoolean(R.styleable.CustomItem_backHiddenBtnVisible, false);
            setShowBackBtn(!hideBack);

            // A hidden handle is GONE and gets no listeners; in the layout editor (isInEditMode)
            // listeners are skipped as well.
            boolean hideDrag = a.getBoolean(R.styleable.CustomItem_dragHiddenBtnVisible, false);
            if (hideDrag && dragHeader != null) {
                dragHeader.setVisibility(View.GONE);
            }
            else if (dragHeader != null && !this.isInEditMode()) {
                dragHeader.setOnClickListener(this);
                // Because onDown returns false, the detector returns false for the press, so the
                // view's own touch handling still runs and a tap reaches onClick; a fling returns
                // true from onFling, consuming the release so no click fires.
                gestureScanner = new GestureDetector(this);
                gestureListener = new OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureScanner.onTouchEvent(event);
                    }
                };
                dragHeader.setOnTouchListener(gestureListener);
            }

            // Must come after every attribute read, since the TypedArray is returned to the pool.
            a.recycle();
        }
    }

    public void updateLanguage() {
        if (list != null) {
            list.updateLanguage();
        }
    }

    /**
     * Only a title equal to the no_chinese_support string shrinks the text to 19 sp; other titles
     * keep whatever size is current, as nothing resets it.
     */
    public void setTitle(String s) {
        if (title != null) {
            title.setText(s);
            String ss = getResources().getString(R.string.no_chinese_support);
            if (s.equals(ss)) {
                setTitleSize(19);
            }
        }
    }

    public void setTitleSize(int s) {
        if (title != null) {
            title.setTextSize(s);
        }
    }

    /**
     * A resourceId of 0 leaves the title unchanged.
     */
    public void setTitle(int resourceId) {
        if (resourceId != 0) {
            title.setText(resourceId);
            if (resourceId == R.string.no_chinese_support) {
                setTitleSize(19);
            }
        }
    }

    public String getTitle() {
        if (title != null) {
            return title.getText().toString();
        }
        return null;
    }

    /**
     * 0 hides the button and leaves its old text in place.
     */
    public void setTextBtn(int res) {
        setShowBtn(res != 0, textBtn);
        if (textBtn != null && res != 0) {
            textBtn.setText(res);
        }
    }

    /**
     * A null or empty string hides the button; the text is set either way.
     */
    public void setTextBtn(String res) {
        setShowBtn(!StringUtil.isStringEmpty(res), textBtn);
        if (textBtn != null) {
            textBtn.setText(res);
        }
    }

    public void setImgBtn1(int imgRef) {
        // Visibility is updated on every call, even when the image is unchanged.
        setShowBtn(imgRef != 0, imgBtn1);
        if (imgBtn1 != null) {
            if (this.previousImgBtn1ResId != imgRef) {
                imgBtn1.setImageResource(imgRef);
                this.previousImgBtn1ResId = imgRef;
            }
        }
    }

    public void setImgBtn2(int imgRef) {
        setShowBtn(imgRef != 0, imgBtn2);
        if (imgBtn2 != null) {
            if (this.previousImgBtn2ResId != imgRef) {
                imgBtn2.setImageResource(imgRef);
                this.previousImgBtn2ResId = imgRef;
            }
        }
    }

    public void setShowBackBtn(boolean show) {
        setShowBtn(show, backView);
    }

    /**
     * The back image and the back text are exclusive: showing the text hides the image.
     */
    public void setShowTextBackBtn(boolean show) {
        setShowBtn(!show, backView);
        setShowBtn(show, backTextView);
    }

    private void triggerOpenMenuCallback() {
        if (this.dropDownHeaderCallback != null) {
            this.dropDownHeaderCallback.onDropDownHeaderWillOpenMenu();
        }
    }

    private void triggerCloseMenuCallback() {
        if (this.dropDownHeaderCallback != null) {
            this.dropDownHeaderCallback.onDropDownHeaderWillCloseMenu();
        }
    }

    /**
     * Hidden buttons become GONE, so they take no layout space.
     */
    private void setShowBtn(boolean show, View btn) {
        if (btn != null) {
            if (show) {
                btn.setVisibility(View.VISIBLE);
            }
            else {
                btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The list's GONE state means closed. Opening notifies the callback, starts the list slide,
     * recolors and dims the overlay and makes any overlay touch close the menu; closing notifies
     * the callback, slides the list up and fades the overlay.
     */
    public void onClick(View view) {
        if (list != null) {
            if (list.getVisibility() == View.GONE) {
                this.triggerOpenMenuCallback();
                list.openMenu();
                if (dropdownBackground != null) {
                    dropdownBackground.removeCallbacks(clearOverlay);
                    dropdownBackground
                            .setBackgroundColor(getResources().getColor(R.color.orange_overlay));
                    dropdownBackground.startAnimation(dim);
                    // A touch on the overlay closes the menu, clears the color after the 500 ms
                    // fade and detaches this listener; returning true consumes the touch.
                    dropdownBackground.setOnTouchListener(new OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            list.closeMenu();
                            triggerCloseMenuCallback();
                            if (dropdownBackground != null) {
                                dropdownBackground.startAnimation(light);
                                dropdownBackground.postDelayed(clearOverlay, 500);
                                dropdownBackground.setOnTouchListener(null);
                            }
                            return true;
                        }
                    });
                }
            }
            else {
                list.closeMenu();
                triggerCloseMenuCallback();
                if (dropdownBackground != null) {
                    dropdownBackground.startAnimation(light);
                    dropdownBackground.setOnTouchListener(null);
                }
            }
        }
    }

    /**
     * Set only when the drag handle is active; it forwards every touch on the handle to
     * gestureScanner.
     */
    OnTouchListener gestureListener;

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view. MotionEvent)
     */

    public boolean onDown(MotionEvent e) {
        // Returning false keeps the press going to the handle's click handling.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view. MotionEvent,
     * android.view.MotionEvent, float, float)
     */

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // This only opens the menu, the same way onClick does, and returns false when it is
        // already open.
        if (list != null && list.getVisibility() == View.GONE) {
            // onClick ignores its view argument, so null is fine here.
            onClick(null);
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view. MotionEvent)
     */

    public void onLongPress(MotionEvent e) {
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view. MotionEvent,
     * android.view.MotionEvent, float, float)
     */

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view. MotionEvent)
     */

    public void onShowPress(MotionEvent e) {
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android .view.MotionEvent)
     */

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void updateFavourite() {
        if (list != null) {
            list.updateFavourite();
        }
    }

    /**
     * The list calls this after an item tap. True means a page was opened, so the list is hidden
     * at once without a slide and the overlay fades; false runs onClick, which, since the list is
     * open, takes the animated close branch.
     */
    public void menuItemOnClicked(boolean gotoNextPage) {
        if (gotoNextPage) {
            if (list != null) {
                list.closeMenuWithoutAnimation();
                this.triggerCloseMenuCallback();
            }
            if (dropdownBackground != null) {
                dropdownBackground.startAnimation(light);
                dropdownBackground.setOnTouchListener(null);
            }
        }
        else {
            onClick(null);
        }
    }

    /**
     * INVISIBLE hides the handle but keeps its space; its listeners stay attached.
     */
    public void disableDragHeader() {
        if (dragHeader != null) {
            dragHeader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both methods run before the list animation starts, letting the host react to the coming
     * state change.
     */
    public interface DropDownHeaderCallback {
        public void onDropDownHeaderWillOpenMenu();

        public void onDropDownHeaderWillCloseMenu();
    }

}
