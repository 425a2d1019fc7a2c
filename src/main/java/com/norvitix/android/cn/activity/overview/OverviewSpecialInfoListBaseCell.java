/*
 * Base for the special-info list cells. It inflates the shared cell layout, binds its child views
 * into protected fields, and turns raw touches on the root into a click callback. A touch-down
 * stores a copy of the event and marks the cell pressed. A touch-up close enough to that copy
 * calls onClicked, which subclasses override to act. A cancel only clears the state. setPressed is
 * overridden so the cell does not show as pressed while its parent already does.
 */
package com.norvitix.android.cn.activity.overview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.ui.CustomImageView;

public abstract class OverviewSpecialInfoListBaseCell extends RelativeLayout {

    protected RelativeLayout root;
    protected RelativeLayout imgHolder;
    protected CustomImageView icon;
    protected LinearLayout contentHolder;
    protected TextView title;
    protected TextView desc;
    protected ImageView indicator;
    protected ImageView flag;
    protected View mask;

    /**
     * Copy of the latest ACTION_DOWN, owned by this cell, and null when no gesture is in progress;
     * every replacement or clear recycles the old copy first.
     */
    protected MotionEvent lastDownMotionEvent;

    public OverviewSpecialInfoListBaseCell(android.content.Context context) {
        super(context);
        init();
    }

    public OverviewSpecialInfoListBaseCell(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public OverviewSpecialInfoListBaseCell(final android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This is private, so a subclass's own private init runs after it from the subclass
     * constructor, by which time all the fields below are bound.
     */
    private void init() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_restaurant_overview_special_info_list, this);

        root = (RelativeLayout) findViewById(R.id.root);
        imgHolder = (RelativeLayout) findViewById(R.id.img_holder);
        icon = (CustomImageView) findViewById(R.id.img);
        contentHolder = (LinearLayout) findViewById(R.id.content_holder);
        title = (TextView) findViewById(R.id.title);
        desc = (TextView) findViewById(R.id.desc);
        indicator = (ImageView) findViewById(R.id.indicator);
        flag = (ImageView) findViewById(R.id.flag);
        mask = findViewById(R.id.mask);

        // Being clickable lets the root consume the down event and so receive the rest of the
        // gesture; returning false from onTouch keeps the root's normal touch handling, such as
        // its pressed drawable.
        root.setClickable(true);
        root.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (lastDownMotionEvent != null) {
                            lastDownMotionEvent.recycle();
                        }
                        // MotionEvent.obtain makes a copy because the framework reuses the event
                        // it passes in after dispatch.
                        lastDownMotionEvent = MotionEvent.obtain(event);
                        setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (lastDownMotionEvent != null) {
                            // Tolerance in pixels, taken from a dimension resource and rounded to
                            // an int. For example, with 16 px, a down at (10,10) and an up at
                            // (20,30) moves 20 px on Y, so no click fires; an up at (20,24) would
                            // fire one.
                            int acceptableAreaSize = Math.round(getResources().getDimension(R.dimen.rr_card_holder_margin_t_b));
                            if (Math.abs(event.getX() - lastDownMotionEvent.getX()) <= acceptableAreaSize
                                    && Math.abs(event.getY() - lastDownMotionEvent.getY()) <= acceptableAreaSize) {
                                onClicked(v);
                            }
                            lastDownMotionEvent.recycle();
                        }
                        // Cleared even when no down was recorded, so a stray UP never reaches
                        // onClicked.
                        lastDownMotionEvent = null;
                        setPressed(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (lastDownMotionEvent != null) {
                            lastDownMotionEvent.recycle();
                        }
                        lastDownMotionEvent = null;
                        setPressed(false);
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Hook for subclasses, called from the touch listener after a short tap; it does nothing here.
     */
    protected void onClicked(View v) {

    }

    // Do not take the pressed state while the parent view is already pressed
    @Override
    public void setPressed(boolean pressed) {
        // Only the request to become pressed is blocked, and releasing always passes through, so
        // the cell cannot be left stuck pressed.
        if (pressed == true && (getParent() instanceof View) && ((View) getParent()).isPressed() == true) {
            Log.d("OverviewSpecialInfoListBaseCell", getParent().getClass().getName());
            return;
        }
        else {
            super.setPressed(pressed);
        }
    }
}
