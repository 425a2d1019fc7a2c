/*
 * A form row with a title, a content TextView and a Spinner. Tapping anywhere on the row closes
 * the keyboard and opens the spinner, and the chosen item's name is copied into the content text.
 * The title can come from the CustomItem styleable, and an android:entries string array can fill
 * the spinner. setEntries replaces that list with FormSelectionItem values, leaving out any item
 * with an empty name. The firstClick flag keeps the spinner's automatic first selection from
 * counting as a choice. getItem and getText return null until the user taps the row or
 * setSelectedItem is called.
 */
package com.norvitix.android.cn.ui.setting;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.FormSelectionItem;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingSpinnerCell extends RelativeLayout {

	private TextView title;
	private TextView content;
	private Spinner spinner;
	private InputMethodManager inputMethodManager;
	private List<FormSelectionItem> spinnerEntries = null;
	private String[] entries;
	
	/**
	 * fix for spinner selection 0 event
	 */
	private boolean firstClick = true;
	
	public SettingSpinnerCell(Context context) {
        super(context);
        init(null);
    }

    public SettingSpinnerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SettingSpinnerCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.setting_spinner_cell, this);
        inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        title = (TextView)findViewById(R.id.setting_spinner_cell_title);
        content = (TextView)findViewById(R.id.setting_spinner_cell_content);
        spinner = (Spinner)findViewById(R.id.setting_spinner_cell_drop);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner reports position 0 as selected after an adapter is set, even without
				// user action; that event is ignored while firstClick holds.
				if (!firstClick) {
					content.setText(((FormSelectionItem) parent.getItemAtPosition(position)).selectionName());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v!=null){
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				if (spinner != null) {
					spinner.performClick();
					// Position 0 is normally already selected, so picking it fires no selection
					// event; the first tap therefore selects 0 and writes its name itself.
					if (firstClick) {
						firstClick = false;
						spinner.setSelection(0);
						Object first = spinner.getSelectedItem();
						if (first instanceof FormSelectionItem) {
							content.setText(((FormSelectionItem) first).selectionName());
						}
					}
				}
			}
		});
        
        if (attrs != null) {
			TypedArray typedAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem);
			// Index 0 is the first attribute of the CustomItem styleable; a missing or empty value
			// keeps the layout's title.
			String tmpStr = typedAttrs.getString(0);
			if (tmpStr != null && tmpStr.length() > 0) {
				if (title != null) {
					title.setText(tmpStr);
				}
			}
			typedAttrs.recycle();
			
			typedAttrs = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
			// A resource id of 0 means android:entries was not given. Adapters built here hold
			// plain strings, so getItem returns null for them because they are not
			// FormSelectionItem.
			int resId = typedAttrs.getResourceId(0, 0);
			if (resId > 0 && !isInEditMode()) {
				Resources res = getContext().getResources();
				entries = res.getStringArray(resId);
				if (entries != null) {
					if (spinner != null) {
						ArrayAdapter<String> sa = new ArrayAdapter<String>(
								getContext(), 
								R.layout.setting_spinner_item, 
								entries);
						sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(sa);
					}
				}
			}
			typedAttrs.recycle();
		}
    }
    
    /**
     * this method must be called even this spinner item is empty
     * @param entries
     */
    public void setEntries(List<FormSelectionItem> entries) {
		// The list is copied, and null becomes an empty list. firstClick keeps its value, so after
		// an earlier tap getItem reports the new adapter's selection.
		if (entries != null) {
			spinnerEntries = new ArrayList<FormSelectionItem>(entries);
		} else {
			spinnerEntries = new ArrayList<FormSelectionItem>();
		}
		reloadEntries();
		content.setText(R.string.select_option);
	}
    
    public void reloadEntries() {
		if (spinnerEntries != null) {
			if (spinner != null) {
				// Items with empty names are left out, so adapter positions can differ from those
				// in spinnerEntries: with 5 entries and one empty name, the adapter holds 4.
				List<FormSelectionItem> tmp = new ArrayList<>();
				for (FormSelectionItem item : spinnerEntries) {
					if (!StringUtil.isStringEmpty(item.selectionName())) {
						tmp.add(item);
					}
				}
				
				ArrayAdapter<FormSelectionItem> sa = new ArrayAdapter<FormSelectionItem>(
						getContext(), 
						R.layout.setting_spinner_item, 
						tmp);
				sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(sa);
			}
		}
	}
	
	/**
	 * Returns null before the first tap or setSelectedItem, and also while the selected object is
	 * not a FormSelectionItem.
	 */
	public FormSelectionItem getItem() {
		if (spinner != null && !firstClick) {
			Object tmpObj = spinner.getSelectedItem();
			if (tmpObj instanceof FormSelectionItem) {
				return (FormSelectionItem)tmpObj;
			}
		}
		return null;
	}
	
	public boolean getIsChosen() {
		return getItem() != null;
	}
	
	/**
	 * Gives the chosen item's name, or null whenever getItem is null; RegisterView checks both.
	 */
	public String getText() {
		if (spinner != null) {
			FormSelectionItem item = getItem();
			if (item != null) {
				return item.selectionName();
			}
		}
		return null;
	}

	/**
	 * Returns the stored list itself, unfiltered, including items with empty names.
	 */
	public List<FormSelectionItem> getSpinnerEntries() {
		return spinnerEntries;
	}

	/**
	 * An adapter must already be set, because it is cast to ArrayAdapter. firstClick is cleared
	 * before the lookup. If the item is not found, getPosition gives -1 and the method returns
	 * with the current selection still reported by getItem.
	 */
	public void setSelectedItem(FormSelectionItem item) {
		if (spinner != null) {
			firstClick = false;
			@SuppressWarnings("unchecked")
			int pendingSelectIndex = ((ArrayAdapter<FormSelectionItem>) spinner.getAdapter()).getPosition(item);
			if (pendingSelectIndex<0 || pendingSelectIndex>=spinner.getCount()) {
				return;
			}
			spinner.setSelection(pendingSelectIndex);
			content.setText(((FormSelectionItem) spinner.getItemAtPosition(pendingSelectIndex)).selectionName());
		}
		
	}
}
