/*
 * A row that shows a region's name in one of two languages, picked by a language id of "1" or "2",
 * with a separator that can be shown or hidden. init inflates the layout and calls
 * reloadRegionDetail, which does nothing there because no detail has been set yet. setRegionDetail
 * stores the region and language and redraws the title.
 */
package com.norvitix.android.cn.ui.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.RegionDetail;

public class SettingLanguageCell extends RelativeLayout {

	private final String TAG = "SettingLanguageCell";
	private TextView title;
	private ImageView sep;
	private RegionDetail detail = null;
	private String langId = null;
	
	public SettingLanguageCell(Context context) {
        super(context);
        init(null);
    }

    public SettingLanguageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SettingLanguageCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.setting_language_cell, this);
        
        title = (TextView)findViewById(R.id.setting_language_cell_title);
        sep = (ImageView)findViewById(R.id.setting_language_sep);
        reloadRegionDetail();
    }
    
    public void setRegionDetail(RegionDetail regionDetail , String languageId) {
    	detail = regionDetail;
    	langId = languageId;
    	reloadRegionDetail();
    }

	private void reloadRegionDetail() {
		// Both a region and a language id are needed. An id other than "1" or "2" leaves the
		// title's previous text unchanged.
		if (detail != null && langId != null && title != null) {
			if (langId.equals("1")) {
				title.setText(detail.regionNameLang1);
			} else if (langId.equals("2")) {
				title.setText(detail.regionNameLang2);
			}
		}
	}
	
	/**
	 * GONE removes the separator from the layout, so it takes up no space.
	 */
	public void setShowSep(boolean showing) {
		if (sep != null) {
			sep.setVisibility(showing ? View.VISIBLE : View.GONE);
		}
	}
}
