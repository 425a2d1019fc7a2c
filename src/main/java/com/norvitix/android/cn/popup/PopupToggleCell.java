/*
 * A list row with a label, a ToggleButton and a "blocker" view. Tapping the row flips the toggle.
 * setCustomClickListener attaches a listener to the blocker instead of the row, and getBlocker
 * lets callers change it directly. Every access to a child view is null-checked, so a layout
 * missing a view degrades quietly.
 */
package com.norvitix.android.cn.popup;

import android.app.Service;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.android.cn.R;

public class PopupToggleCell extends LinearLayout {

	private TextView title;
	private ToggleButton toggleBtn;
	private View blocker;
    private ImageView popupSep;

	public PopupToggleCell(Context context) {
		super(context);
		init(null);
	}

	public PopupToggleCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Service.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_toggle_cell, this);

		title = (TextView) findViewById(R.id.popup_toggle_txt);
		blocker = findViewById(R.id.popup_toggle_blocker);
		toggleBtn = (ToggleButton) findViewById(R.id.popup_toggle_btn);
        // The separator is looked up in this row's layout and may be null; getPopupSep returns it
        // as found.
        popupSep = (ImageView) findViewById(R.id.popup_arrow_sep);
		
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.CustomItem);
			String tmpStr = null;
			// Index 0 of CustomItem gives the label, as in PopupShareCell.
			tmpStr = a.getString(0);
			if (tmpStr != null && tmpStr.length() > 0) {
				if (title != null) {
					title.setText(tmpStr);
				}
			}
			a.recycle();
		}
		
		// setChecked notifies any checked-change listener on the button, so a tap on the row acts
		// like tapping the toggle itself.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (toggleBtn != null) {
					toggleBtn.setChecked(!toggleBtn.isChecked());
				}
			}
		});
	}

	public void setText(String t) {
		if (title != null) {
			title.setText(t);
		}
	}
	
	public void setIsChecked(boolean b) {
		if (toggleBtn != null) { 
			toggleBtn.setChecked(b);
		}
	}
	
	/**
	 * Returns false when the toggle is missing, which cannot be told apart from unchecked.
	 */
	public boolean isChecked() {
		if (toggleBtn != null) {
			return toggleBtn.isChecked();
		}
		return false;
	}
	
	public View getBlocker() {
		return blocker;
	}

    public ImageView getPopupSep() { return popupSep; }
	
	/**
	 * The row's own toggling click listener stays in place; this listener goes only on the blocker
	 * and is dropped when there is no blocker.
	 */
	public void setCustomClickListener(OnClickListener onClickListener) {
		if (blocker != null) {
			blocker.setOnClickListener(onClickListener);
		}
	}
}
