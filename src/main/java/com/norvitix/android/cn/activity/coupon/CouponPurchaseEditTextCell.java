/*
 * Labelled text input row. init inflates the layout, wires Enter handling and a style switch onto
 * the field, then applies the title, password mode, separator and hint from CustomItem XML
 * attributes. Code that builds the cell without attributes can call hideSep directly.
 */
package com.norvitix.android.cn.activity.coupon;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.util.StringUtil;

public class CouponPurchaseEditTextCell extends RelativeLayout {
	private TextView title;
	private EditText editText;

	public CouponPurchaseEditTextCell(Context context) {
		super(context);
		init(null);
	}

	public CouponPurchaseEditTextCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CouponPurchaseEditTextCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.coupon_purchase_input_box, this);
	
		// Enter or DPAD center on key down clears focus from the field and moves it to the cell,
		// consuming the key so that no newline or action follows; other keys pass through.
		OnKeyListener removeFocusOnEnter = new OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if(event.getAction() == KeyEvent.ACTION_DOWN) {
		            switch (keyCode)
		            {
		                case KeyEvent.KEYCODE_DPAD_CENTER:
		                case KeyEvent.KEYCODE_ENTER:
		                    v.clearFocus();
		                    CouponPurchaseEditTextCell.this.requestFocus();
		                    return true;
		                default:
		                    break;
		            }
		        }
		        return false;
		    }
		};
		
		TextWatcher contentUpdated = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// After each edit, empty text gets the bg6 style and any text gets the c2 style,
				// so the field's look follows whether it is filled.
				int style = 
						StringUtil.isStringNullOrNoLength(editText.getText().toString())? 
								R.style.text_2_1_bg6_global : R.style.text_1_2_c2_global;
				editText.setTextAppearance(CouponPurchaseEditTextCell.this.getContext(), style);
			}
		};
		
		title = (TextView)findViewById(R.id.coupon_purchase_input_box_item_label);
		editText = (EditText)findViewById(R.id.coupon_purchase_edittext);
		
		if (editText != null) {
			editText.setOnKeyListener(removeFocusOnEnter);
			editText.addTextChangedListener(contentUpdated);
		}
		
		// Attributes are read by index within CustomItem: 0 for the title, 10 for password mode,
		// 17 for the separator and 1 for the hint.
		if (null != attrs) {
			TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem);

			String tmpStr;
			// A missing attribute gives resource id 0, whose lookup throws NotFoundException; the
			// catch only prints it and leaves the title unchanged.
			int resId = typedArray.getResourceId(0, 0);
			try {
				tmpStr = getContext().getResources().getString(resId);
				if (null != tmpStr && tmpStr.length() > 0 && null != title) {
					title.setText(tmpStr);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			
			try {
				boolean secured = typedArray.getBoolean(10, false);
				if (secured) {
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			
			// The separator stays visible unless the attribute is explicitly false.
			boolean showSep = typedArray.getBoolean(17, true);
			if (!showSep) {
				hideSep(true);
			}
			
			resId = typedArray.getResourceId(1, 0);
			try {
				tmpStr = getContext().getResources().getString(resId);
				if (null != tmpStr && tmpStr.length() > 0 && null != title) {
					editText.setHint(tmpStr);
					// Long hints are cut off at the start.
					editText.setEllipsize(TextUtils.TruncateAt.START);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			
			// The TypedArray is recycled once all reads are done; nothing reads it afterwards.
			typedArray.recycle();
		}		
	}
	
	/**
	 * Shows or hides the bottom separator; does nothing if the layout lacks it.
	 */
	public void hideSep(boolean hide) {
		View v = findViewById(R.id.coupon_purchase_input_box_bot_sep);
		if (v != null) {
			v.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}
		
}
