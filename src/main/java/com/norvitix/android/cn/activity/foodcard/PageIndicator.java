/*
 * Binds to a ViewPager through setViewPager and reads the page count from its adapter on every
 * measure and draw, so a count that changes after binding needs a rebind. The same listener
 * instance is added to each pager and removed from the previous one. Dot size and spacing scale
 * with screen density.
 */
package com.norvitix.android.cn.activity.foodcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the bound pager, centred; the current page's dot is filled white
 * and the others are faint.
 */
public class PageIndicator extends View {

    private ViewPager viewPager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    /**
     * Kept in a field so the same instance can be removed on rebinding; a page change alters only
     * the highlighted dot, so it redraws without a new layout.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, density 2 gives a radius of 6 px and a gap of 16 px.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
    }

    /**
     * Binds the pager, which should have its adapter already. Binding again, for example after a
     * new adapter, counts the pages afresh.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The measured width depends on the page count, so layout is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // With no pager or no adapter this returns 0, so no dots are drawn and the measured width
        // is padding only.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For example, 3 pages at density 2 give 3*12 + 2*16 = 68 px plus padding; max keeps an
        // empty pager from adding a negative gap.
        int width = (int) (count * 2 * radius + Math.max(count - 1, 0) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float rowWidth = count * 2 * radius + Math.max(count - 1, 0) * gap;
        // x starts at the first dot's centre; the row is centred in the whole view width, with
        // padding only enlarging the measured size.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // viewPager is non-null here, since count is above 0 only when a pager is bound.
            paint.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
