/*
 * Lets the user type a search keyword and pick which field it searches from a vertical,
 * single-choice list of KeywordButtons built from SearchItems. Each edit of the text box is copied
 * into the attached DetailSearchCell as custom text. Each button choice is sent to the same cell
 * and shown as the box's hint. setCell stores the cell before it builds the list, so the default
 * choice reaches that cell. restoreEditText puts saved state back, resetEditText rebuilds the list
 * preferring the 'cname' item, and the keyboard's Done action closes the popup through the hosting
 * activity.
 */
package com.norvitix.android.cn.activity.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.search.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class DetailSearchKeywordView extends RelativeLayout {
	EditText keywordText;
	LinearLayout keywordGrid;
	Context mContext;
    /**
     * Id of the item made the default. While it is null, the next button built is checked.
     * setKeywords never clears it, so on a second call no button starts checked. resetEditText
     * clears it before rebuilding.
     */
    String currentKeywordId = null;
	/**
	 * Buttons in display order, kept in step with keywordGrid's children so the check listeners
	 * can uncheck every button but the tapped one.
	 */
	List<KeywordButton> keywordList = new ArrayList<KeywordButton>();
    RefineSearchBaseActivity parent;
    DetailSearchCell currentCell;
    
    public DetailSearchKeywordView(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public DetailSearchKeywordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public DetailSearchKeywordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_detailsearch_keyword, this);
        keywordText = (EditText)findViewById(R.id.v_detailsearch_keyword_text);
        keywordText.setOnEditorActionListener(new DoneOnEditorActionListener());
        // Mirrors the text into the current cell after each change, including changes made in code
        // such as the setText in resetEditText.
        keywordText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				if ( currentCell != null)
					currentCell.setCustomText(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
        	
        });
        keywordGrid = (LinearLayout)findViewById(R.id.v_detailsearch_keyword_grid);
    }
    
    public EditText getKeyword() {
    	return keywordText;
    }
    
    public void setOnKeyClickListener() {
        keywordText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                }
                return false;
            }
        });
    }

    protected void setKeywords(List<SearchItem> searchs) {
    	keywordGrid.removeAllViews();
    	keywordList.clear();
    	// Builds one full-width row per item. The first item becomes the default only when no
    	// default id is stored yet.
    	for (SearchItem item : searchs) {
    		KeywordButton btn = new KeywordButton(getContext());
    		int h = (int)getResources().getDimension(R.dimen.detailsearch_single_ic_height);
    		
    		if ( currentKeywordId == null) {
	    		currentKeywordId = item.itemSearchId;
	    		btn.setIsChecked(true);
	    		if ( currentCell != null)
	    			currentCell.setSelected(item);
	    		keywordText.setHint(item.itemName());
    		}
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
            // Makes the group single-choice: the tapped button's item goes to the cell and the
            // hint, then only that button stays checked.
            btn.SetOnCheckChangedListener ( new KeywordButton.OnCheckChangedListener() {
				public void onCheckedChanged(KeywordButton buttonView, boolean isChecked) {
					if ( currentCell != null)
						currentCell.setSelected(buttonView.getSearchItem());
					if ( buttonView.getSearchItem() != null)
						keywordText.setHint(buttonView.getSearchItem().itemName());
					for (KeywordButton btn : keywordList) {
						btn.setIsChecked(btn == buttonView);
					}
				}
            });
            btn.setLayoutParams(p);
            btn.setSearchItem(item);
            keywordGrid.addView(btn);
            keywordList.add(btn);
    	}
    }
    
    /**
     * Stores the cell first so that setKeywords can push the default item to it. A null list
     * leaves the existing buttons as they are.
     */
    public void setCell(DetailSearchCell cell, List<SearchItem> list) {
    	currentCell = cell;
    	if ( list != null)
    		this.setKeywords(list);
    	
    }
    
    public void setDelegate(RefineSearchBaseActivity delegate) {
    	this.parent = delegate;
    }

    public void hideKeyboard() {	    		
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.keywordText.getWindowToken(), 0);    				
    }
		    
	/**
	 * Handles only IME_ACTION_DONE and returns true to consume it; other actions return false so
	 * they get default handling. The cast needs the view's context to be a
	 * RefineSearchBaseActivity, otherwise it throws ClassCastException.
	 */
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        if (actionId == EditorInfo.IME_ACTION_DONE) {
	    		InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
	    			      Context.INPUT_METHOD_SERVICE);
	    			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    			
	    		((RefineSearchBaseActivity) mContext).closeKeywordPop();
	            return true;
	        }
	        return false;
	    }
	}

	/**
	 * With no type, only a non-empty key is put back. With a type, the button whose item id equals
	 * it is checked and sent to the cell, and the key is restored. Other buttons with a non-empty
	 * id are unchecked, and buttons with a null or empty id are left alone. The hint is not
	 * updated here.
	 */
	public void restoreEditText(String searchKey, String searchType) {
		if (null == searchType) {
			if (keywordText != null && !StringUtil.isStringEmpty(searchKey)) {
				keywordText.setText(searchKey);
			}
		} else {
			// 設定 button status 及 keywordText;
			if (keywordList != null) {
				
				for (KeywordButton item :keywordList) {
					if (item != null) {
						SearchItem sItem = item.getSearchItem();
						if (sItem != null && !StringUtil.isStringEmpty(sItem.itemSearchId)) {
							
							if (sItem.itemSearchId.equals(searchType) ) {
								
								if ( currentCell != null)
									currentCell.setSelected(item.getSearchItem());
								item.setIsChecked(true);
								if (keywordText != null && !StringUtil.isStringEmpty(searchKey)) {
									keywordText.setText(searchKey);
								}
							} else {
								item.setIsChecked(false);
							}
						}
					}
				}
			}
				
		}
	}

	public void resetEditText(List<SearchItem> searchs) {
		// Setting null text empties the box and also runs the TextWatcher, and clearing
		// currentKeywordId lets the rebuild pick a fresh default.
		keywordText.setText(null); // restore default
		currentKeywordId = null;
		
		keywordGrid.removeAllViews();
    	keywordList.clear();
    	for (SearchItem item : searchs) {
    		KeywordButton btn = new KeywordButton(getContext());
    		int h = (int)getResources().getDimension(R.dimen.detailsearch_single_ic_height);
    		
    		if ( currentKeywordId == null) {
	    		currentKeywordId = item.itemSearchId;
	    		btn.setIsChecked(true);
	    		if ( currentCell != null)
	    			currentCell.setSelected(item);
	    		keywordText.setHint(item.itemName());
    		}
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
            btn.SetOnCheckChangedListener ( new KeywordButton.OnCheckChangedListener() {
				public void onCheckedChanged(KeywordButton buttonView, boolean isChecked) {
					if ( currentCell != null)
						currentCell.setSelected(buttonView.getSearchItem());
					if ( buttonView.getSearchItem() != null)
						keywordText.setHint(buttonView.getSearchItem().itemName());
					for (KeywordButton btn : keywordList) {
						btn.setIsChecked(btn == buttonView);
					}
				}
            });
            btn.setLayoutParams(p);
            btn.setSearchItem(item);
            keywordGrid.addView(btn);
            keywordList.add(btn);
            
            // reset refine search 默认为'cname'
            if (item.itemSearchId.equals("cname")) {
            	for (KeywordButton other : keywordList) {
            		other.setIsChecked(other == btn);
            	}
            	currentKeywordId = item.itemSearchId;
            	if ( currentCell != null)
            		currentCell.setSelected(item);
            	keywordText.setHint(item.itemName());
            }
    	}
		
	}
}
