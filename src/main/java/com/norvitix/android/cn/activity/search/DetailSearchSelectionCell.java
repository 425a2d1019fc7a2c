/*
 * Inflates a selection row that shows a text label and an open indicator that can be shown or
 * hidden; it also looks up a separator image.
 */
package com.norvitix.android.cn.activity.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;

public class DetailSearchSelectionCell extends RelativeLayout {
	
	private ImageView open;
	private ImageView sep;
	private TextView text;

	public DetailSearchSelectionCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
	}

	public DetailSearchSelectionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
	}

	public DetailSearchSelectionCell(Context context) {
        super(context);
        init(null);
	}
	
	private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_detailsearch_selectioncell, this);
        
		sep = (ImageView) findViewById(R.id.v_detailsearch_selectioncell_sep);
		open = (ImageView) findViewById(R.id.v_detailsearch_selectioncell_open);
		text = (TextView) findViewById(R.id.v_detailsearch_selectioncell_text);
	}
	
	/**
	 * Hiding uses GONE, so the indicator gives up its layout space. The null check covers a layout
	 * that lacks that view.
	 */
	public void showOpen(boolean isOpen) {
		if ( this.open != null) {
			this.open.setVisibility(isOpen?View.VISIBLE:View.GONE);
		}
	}

	/**
	 * Both setText overloads write to the label found in init, so the inflated layout must contain
	 * it.
	 */
	public void setText ( String text ) {
		this.text.setText(text);
	}
	
	// Applies the given text appearance style when it is non-zero
	public void setText(String text, int textColor) {
		this.text.setText(text);
		if (0 != textColor) {
			// The value goes to setTextAppearance as a style resource, which sets color, size and
			// related attributes together.
			this.text.setTextAppearance(getContext(), textColor);
		}
	}
}
