/*
 * The constructor fills the entry labels, and onDraw splits the height evenly among them.
 * onTouchEvent maps the touch's y to an entry index, highlights it, reports it once per change and
 * fills the overlay. Lifting or cancelling the touch clears the highlight, background and overlay.
 */
package com.norvitix.android.cn.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvitix.android.cn.R;

/**
 * Letter index beside the city list: the hot-city label, then A-Z, one under the other. Touching
 * or dragging over it reports each newly touched entry and shows it in the overlay text view.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * 27 entries: the hot-city label and the 26 letters.
	 */
	private final String[] letters = new String[27];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no entry is highlighted.
	 */
	private int choose = -1;
	private TextView textDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		letters[0] = getResources().getString(R.string.hot_city);
		for (int i = 1; i < letters.length; i++) {
			// i = 1 gives 'A' and i = 26 gives 'Z'.
			letters[i] = String.valueOf((char) ('A' + i - 1));
		}
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / letters.length;
		float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		// For example, a height of 540 px gives 20 px rows and a text size of 16 px, capped at 12
		// sp.
		paint.setTextSize(Math.min(singleHeight * 0.8f, maxSize));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			paint.setFakeBoldText(i == choose);
			// The baseline sits at the row's bottom less half the spare row height; with 20 px
			// rows and 16 px text, entry i's baseline is 20*(i+1) - 2.
			canvas.drawText(letters[i], getWidth() / 2f, singleHeight * (i + 1) - (singleHeight - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, y = 100 in a 540 px view gives 100/540*27 = 5, entry "E"; a y past the
		// bottom gives 27 or more and is skipped below.
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(0x40000000);
			// Comparing with choose makes a drag within one row report only once.
			if (index != choose && index >= 0 && index < letters.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
				}
				if (textDialog != null) {
					textDialog.setText(letters[index]);
					textDialog.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		// Returning true keeps the later move and up events of the gesture coming here.
		return true;
	}
}
