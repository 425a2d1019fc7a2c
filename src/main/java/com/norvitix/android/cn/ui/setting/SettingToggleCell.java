/*
 * A settings row with a title and an ORSliderBtn, inflated from a layout. The button starts
 * switched on, and tapping anywhere on the row calls smoothScroll with 0 when isChecked reports on
 * and with 100 when it reports off. The title comes from the string at attribute index 0 or from
 * setTitle.
 */
package com.norvitix.android.cn.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.ui.ORSliderBtn;

public class SettingToggleCell extends RelativeLayout {

	public SettingToggleCell(Context context) {
		super(context);
		init(null);
	}

	public SettingToggleCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SettingToggleCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private TextView title;
	
	private ORSliderBtn toggleBtn;

	private void init(AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_setting_toggle_cell, this);
		
		title = (TextView) findViewById(R.id.setting_title);
		toggleBtn = (ORSliderBtn) findViewById(R.id.gps_mode_toggle_btn);
		// The button is configured before attributes are read, with its thumb width taken from a
		// dimension resource.
		if(toggleBtn != null) {
			toggleBtn.setThumbWidth((int)getContext().getResources().getDimension(R.dimen.slider_btn_default_width));
			toggleBtn.setIsOn(true);
			toggleBtn.dispatchWindowProcess(true);
		}
		
		if(attrs != null) {
			
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem);
			
			
			String tmpStr = typedArray.getString(0);
			if (tmpStr != null && tmpStr.length() > 0) {
				if(title != null) {
					title.setText(tmpStr);
				}
			}
			
			typedArray.recycle();
		}
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBtn.smoothScroll((isChecked())?0:100);
			}
		});
	}
	
	/**
	 * Falls back to false when the layout has no toggle button.
	 */
	public boolean isChecked() {
		if(toggleBtn != null) {
			return toggleBtn.isOn();
		}
		return false;
	}
	
	/**
	 * Null or empty strings are ignored, so the current title stays in place.
	 */
	public void setTitle(String str) {
		if(null != str && str.length() > 0) {
			title.setText(str);
		}
	}

}
