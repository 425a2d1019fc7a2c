/*
 * A settings row that shows a title and a value, either as an editable EditText or as a read-only
 * TextView, inflating a different layout for each mode. Every constructor ends in init, which
 * builds the Enter-key listener and then calls createView. createView rebuilds the children for
 * the current isContentEditable flag and carries the old title and value text across; in editable
 * mode it also reapplies the stored XML attributes. setText(String, boolean) is the only path that
 * switches modes, while getText, setText and getTitleEditText all act on whichever value view
 * matches the current mode.
 */
package com.norvitix.android.cn.ui.setting;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;

public class SettingTextCell extends RelativeLayout{
	
	/**
	 * Kept so that each rebuild into editable mode can reapply the XML attributes; it is null when
	 * the cell is built from code, and then no attributes are applied.
	 */
	private AttributeSet attrs;
	
	private TextView title;
	private TextView uneditableTextContent;
	
	private EditText editText;
	
	/**
	 * Set only while attributes are applied, and only in the non-password branch, so a password
	 * field keeps its earlier value, which is false on first build.
	 */
	private Boolean isMultiline = false;
	
	private boolean isContentEditable = true;
	
	private InputMethodManager inputMethodManager;
	
	private OnKeyListener removeFocusOnEnter;
	
	public SettingTextCell(Context context) {
		super(context);
		init(null);
	}
	
	public SettingTextCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public SettingTextCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		this.attrs = attrs;
		inputMethodManager =(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// On key down of Enter or D-pad centre in a single-line field, this hides the soft
		// keyboard, moves focus from the field to the cell itself and consumes the event. Other
		// keys, key-up events and multiline fields return false, so the EditText handles them
		// normally.
		removeFocusOnEnter = new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					switch(keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							if(!isMultiline)
							if(editText != null) {
								inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
								v.clearFocus();
								SettingTextCell.this.requestFocus();
								
								return true;
							}
					}
				}
				
				return false;
			}
		};
		createView();
	}
	
	private void createView() 
	{
		// Clears the previous mode's children so the new layout replaces them rather than stacking
		// on them; the old title and value views are still held in fields, so their text can be
		// copied below.
		removeAllViews();
		if(isContentEditable) 
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.layout_setting_cell, this);
			TextView newTitle = (TextView) findViewById(R.id.setting_title);
			
			EditText newEditText = (EditText) findViewById(R.id.et);
			
			if(title != null)
			{
				newTitle.setText(title.getText());
			}
			if(uneditableTextContent != null)
			{
				newEditText.setText(uneditableTextContent.getText());
			}
			
			title = newTitle;
			editText = newEditText;
			
			// Attributes are applied before the listener is attached because they set isMultiline,
			// which decides whether Enter should leave the field.
			setAttributeSetToView();
			
			if(editText != null) {
				if(!isMultiline) {
					editText.setOnKeyListener(removeFocusOnEnter);
				}
			}
		}
		else 
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.layout_setting_uneditable_cell, this);
			TextView newTitle = (TextView) findViewById(R.id.setting_title);
			TextView newUneditableTextContent = (TextView) findViewById(R.id.webview_title);
			
			if(title != null)
			{
				newTitle.setText(title.getText());
			}
			if(editText != null)
			{
				newUneditableTextContent.setText(editText.getText());
			}
			
			title = newTitle;
			uneditableTextContent = newUneditableTextContent;
		}
	}
	
	private void setAttributeSetToView() 
	{
		if(this.attrs != null) 
		{
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
		            R.styleable.CustomItem);
			
			// A missing attribute yields id 0, for which getString throws NotFoundException; the
			// exception is caught and logged, and the title keeps its copied text.
			int resId = typedArray.getResourceId(0, 0);
			try {
				String tmpStr = getContext().getResources().getString(resId);
				if (tmpStr != null && tmpStr.length() > 0) 
				{
					if(title != null)
					{
						title.setText(tmpStr);
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			
			try
			{
				// When the boolean at index 10 is true, the field gets password input and the
				// single-line or multiline setup below is skipped.
				boolean password = typedArray.getBoolean(10, false);
				if(password)
				{
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				else
				{
					isMultiline = typedArray.getBoolean(3, false);
					if(isMultiline) 
					{
						editText.setSingleLine(false);
						editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
					} 
					else 
					{
						editText.setSingleLine(true);
						editText.setInputType(InputType.TYPE_CLASS_TEXT);
						editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
					}
				}
			} 
			catch (Resources.NotFoundException e) 
			{
				e.printStackTrace();
			}
			
			// The separator stays visible unless the attribute is explicitly false.
			boolean showSep = typedArray.getBoolean(17, true);
			if(!showSep)
			{
				hideSep(true);
			}
			
			resId = typedArray.getResourceId(1, 0);
			try
			{
				String tmpStr = getContext().getResources().getString(resId);
				if (tmpStr != null && tmpStr.length() > 0) 
				{
					if(title != null)
					{
						editText.setHint(tmpStr);;
					}
				}
			}
			catch(Resources.NotFoundException e)
			{
				e.printStackTrace();
			}
			
			typedArray.recycle();
		}
	}
	
	public void hideSep(boolean hide) {
		View v = findViewById(R.id.setting_cell_sep);
		if(v != null) {
			v.setVisibility((hide)?GONE:VISIBLE);
		}
	}
	
	public String getText() 
	{
		if(isContentEditable && editText != null)
		{
			return editText.getText().toString();
		}
		else if(!isContentEditable && uneditableTextContent != null)
		{
			return uneditableTextContent.getText().toString();
		}
		// Null when the view for the current mode was not found in the inflated layout.
		return null;
	}
	
	public void setText(String text) 
	{
		if(isContentEditable && editText != null) 
		{
			editText.setText(text);
		}
		else if(!isContentEditable && uneditableTextContent != null) 
		{
			uneditableTextContent.setText(text);
		}
	}
	
	/**
	 * Rebuilds only when the mode actually changes, then writes into the new mode's view. For
	 * example, setText("abc", false) on an editable cell inflates the read-only layout, copies the
	 * old field text over, then replaces it with "abc", so getText afterwards returns "abc".
	 */
	public void setText(String text, boolean editable) 
	{
		if(isContentEditable != editable) 
		{
			isContentEditable = editable;
			createView();
		}
		setText(text);
	}
	
	public void setPasswordFont(){
		if(editText != null){
			editText.setTypeface(Typeface.DEFAULT);
			editText.setTransformationMethod(new PasswordTransformationMethod());
		}
	}
	
	/**
	 * Returns the value view, not the title: the EditText in editable mode and the read-only
	 * TextView otherwise.
	 */
	public TextView getTitleEditText() 
	{
			if(isContentEditable) 
			{
				return editText;
			}
			else 
			{
			return uneditableTextContent;
			}
		}
}
