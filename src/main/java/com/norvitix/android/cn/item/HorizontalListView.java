/*
 * Shows the adapter's items as a row that the user scrolls sideways. An adapter change only sets
 * dataChanged and requests a layout, and the next onMeasure rebuilds the children from the
 * adapter. onMeasure gives each child its natural width, and onLayout places the children left to
 * right and records contentWidth, which limits every scroll through scrollToClamped. Each touch
 * event reaches the GestureDetector before the children. A mostly horizontal move sets dragging,
 * and onInterceptTouchEvent then takes the gesture away from the children. A fling runs on the
 * Scroller, and computeScroll moves the view on each frame until the fling ends.
 */
package com.norvitix.android.cn.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.restaurant.RestaurantDetailItemCellListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out left to right, scrolled and flung by horizontal drags. Every item of the adapter
 * is a child (the strips it serves are short). Items are spaced by the dividerWidth attribute and
 * divided by android:divider. While the user drags it, the outer pager is told to let go of the
 * drag through the OnViewControlListener, and gets it back when the finger lifts.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set by dataObserver and cleared by rebuildChildren, so the children are rebuilt at most once
     * per measure pass however many changes arrive.
     */
    private boolean dataChanged = false;
    /**
     * True from the first mostly horizontal onScroll until ACTION_UP or ACTION_CANCEL; while it is
     * set, onInterceptTouchEvent takes the events from the children.
     */
    private boolean dragging = false;
    /**
     * The width of the children, the gaps between them and both paddings, set in onLayout;
     * getMaxScrollX reads it, so it is 0 until the first layout.
     */
    private int contentWidth = 0;
    private Drawable divider;
    private int dividerWidth;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private RestaurantDetailItemCellListView.OnViewControlListener onViewControlListener;

    /**
     * Both callbacks only mark the data stale and ask for a layout pass; the children are rebuilt
     * later, in onMeasure.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
        // getIntrinsicWidth returns -1 for drawables that have no size of their own, such as a
        // plain color, so the default is clamped to 0.
        dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
                divider == null ? 0 : Math.max(divider.getIntrinsicWidth(), 0));
        a.recycle();
        setWillNotDraw(false);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so that a new touch catches the list where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging the finger left
                // gives a positive value and raises scrollX. A move of 8 px sideways and 3 px down
                // starts a drag; a move of 3 px sideways and 8 px down leaves the gesture to the
                // parent.
                if (!dragging && Math.abs(distanceX) > Math.abs(distanceY)) {
                    setDragging(true);
                }
                if (dragging) {
                    scrollToClamped(getScrollX() + (int) distanceX);
                }
                return dragging;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because scrollX grows as the finger moves left, and the
                // fling is bounded to 0..getMaxScrollX.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child bounds are in unscrolled content coordinates, so scrollX is added to the
                // tap. A tap at x 50 with scrollX 300 becomes 350, which hits a child laid out at
                // 320..420.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index is also the adapter position, because rebuildChildren
                        // adds one child per position in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setOnViewControllListener(RestaurantDetailItemCellListView.OnViewControlListener onViewControlListener) {
        this.onViewControlListener = onViewControlListener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts at the left edge, with any running fling stopped and a rebuild
        // forced.
        scroller.forceFinished(true);
        scrollTo(0, 0);
        dataObserver.onChanged();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Rebuilds the children from the adapter, handing each old child back as the convert view of
     * the item at the same position.
     */
    private void rebuildChildren() {
        // When the new count is smaller than the old one, the extra old views are dropped; when it
        // is larger, the extra positions get a null convert view.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        for (int i = 0; i < getCount(); i++) {
            View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // A child with no params is sized to its own width and fills the height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout adds the child without requesting another layout, which matters
            // because this runs inside onMeasure.
            addViewInLayout(child, -1, params, true);
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            rebuildChildren();
        }
        // An UNSPECIFIED width lets each child take its full natural width, since a wider row is
        // scrolled rather than squeezed.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, childWidthSpec, heightMeasureSpec);
            // Dividers count only between children. With three children 100 px wide, dividerWidth
            // 10 and no padding, the width is 320.
            width += child.getMeasuredWidth() + (i > 0 ? dividerWidth : 0);
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the view within the parent's limits; any content beyond that width is
        // reached by scrolling.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed in content coordinates from the left padding, and scrollX shifts
            // them on screen.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
        // The loop adds a divider after the last child as well, so one is taken off here. In the
        // three-child example x ends at 330, and contentWidth is 320.
        contentWidth = x - (getChildCount() > 0 ? dividerWidth : 0) + getPaddingRight();
        // Brings the current scroll back into range when the content has become narrower.
        scrollToClamped(getScrollX());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider != null && dividerWidth > 0) {
            // A divider is drawn only in the gap to the right of each child except the last.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                divider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + dividerWidth, getHeight() - getPaddingBottom());
                divider.draw(canvas);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, including those a child handles, so a horizontal drag is
        // noticed even while a child holds the touch.
        gestureDetector.onTouchEvent(ev);
        boolean handled = super.dispatchTouchEvent(ev);
        // Runs after the event has been dispatched, so the finger lifting gives the drag back to
        // the parent and to the pager listener.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            setDragging(false);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // After a drag starts, the next event is intercepted: the children receive ACTION_CANCEL
        // and the rest of the gesture comes here.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the gesture coming to this view even when no child took
        // ACTION_DOWN.
        return true;
    }

    @Override
    public void computeScroll() {
        // Called during drawing; each frame advances the fling, clamps the position, and posts
        // another frame until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollToClamped(scroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return Math.max(contentWidth, getWidth());
    }

    private int getMaxScrollX() {
        // For example, a contentWidth of 320 in a view 200 px wide allows up to 120 px of
        // scrolling; content narrower than the view gives 0, so the row cannot scroll.
        return Math.max(0, contentWidth - getWidth());
    }

    private void scrollToClamped(int x) {
        scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
    }

    private void setDragging(boolean dragging) {
        // Returning early on an unchanged value means the parent and the listener hear each change
        // only once.
        if (this.dragging == dragging) {
            return;
        }
        this.dragging = dragging;
        if (getParent() != null) {
            // While dragging, the parent is kept from intercepting; once the drag ends, the parent
            // may intercept again.
            getParent().requestDisallowInterceptTouchEvent(dragging);
        }
        if (onViewControlListener != null) {
            onViewControlListener.setViewPagerDragEventEnable(!dragging);
        }
    }
}
