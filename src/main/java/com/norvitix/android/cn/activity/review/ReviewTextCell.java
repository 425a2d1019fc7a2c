/*
 * Compound row view that inflates a title, a text input, a warning label, a separator and a star
 * marker into itself, then configures them from CustomItem XML attributes. Callers read and write
 * the input through getText and setText, and setShowWarning lets an empty input be replaced by the
 * warning label. Most methods null-check each child, so a layout lacking one of them leaves that
 * feature inert.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.util.StringUtil;

public class ReviewTextCell extends RelativeLayout {
	private TextView title, content, warning;
	private boolean showWarning = false;

	/**
	 * Passes null, so init skips all attribute parsing and the row keeps the inflated layout's
	 * defaults.
	 */
	public ReviewTextCell(Context context)
	{
		super(context);
		init(null);
	}

	public ReviewTextCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	public ReviewTextCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs)
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.review_cell_textfield, this, true);

		// On key-down of Enter or D-pad center the input drops focus and the row itself takes it,
		// consuming the event; other keys and all key-up events return false so the input handles
		// them normally.
		OnKeyListener removeFocusOnEnter = new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							v.clearFocus();
							requestFocus();
							return true;
						default:
							break;
					}
				}

				return false;
			};
		};

		title = (TextView) findViewById(R.id.titleView);
		content = (TextView) findViewById(R.id.inputText);
		warning = (TextView) findViewById(R.id.warningText);

		if (content != null) {
			content.setOnKeyListener(removeFocusOnEnter);
		}

		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem);

			// With no resource at index 0, resId is 0 and getString throws NotFoundException,
			// which the catch only logs, so the inflated title text stays.
			int resId = typedArray.getResourceId(0, 0);

			try {
				String tmpStr = getContext().getResources().getString(resId);
				if (tmpStr != null && tmpStr.length() > 0) {
					if (title != null)
						title.setText(tmpStr);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}

			resId = typedArray.getResourceId(1, 0);

			if (resId > 0) {
				try {
					String tmpStr = getContext().getResources().getString(resId);
					if (tmpStr != null && tmpStr.length() > 0) {
						if (title != null && content != null) {
							content.setHint(tmpStr);
						}
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}

			try {
				boolean password = typedArray.getBoolean(10, false);
				if (password) {
					content.setInputType(129);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}


			// The separator is shown by default and only an explicit false hides it; the star is
			// hidden by default, but showStar always runs, so its visibility is set either way.
			boolean showSep = typedArray.getBoolean(17, true);

			if (!showSep) {
				hideSep(true);
			}

			boolean showStar = typedArray.getBoolean(18, false);
			showStar(showStar);

			typedArray.recycle();
		}

	}

	public void hideSep(boolean hide)
	{
		View v = findViewById(R.id.separatorView);
		if (v != null) {
			v.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE keeps the star's space reserved, unlike the separator's GONE, so toggling the star
	 * does not shift the row.
	 */
	public void showStar(boolean show)
	{
		View v = findViewById(R.id.starText);
		if (v != null) {
			v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public String getText()
	{
		if (content != null) {
			return content.getText().toString();

		}
		return null;
	}

	/**
	 * Re-evaluates the warning after the set; within this class only setText and setShowWarning do
	 * this, so typing alone never switches which view is shown.
	 */
	public void setText(String text)
	{
		if (content != null) {
			content.setText(text);
			reloadWarning();
		}

	}

	/**
	 * With warnings on, empty text shows the warning and removes the input (GONE), and any text
	 * reverses that; with warnings off the input is visible and the warning hidden. Example:
	 * setShowWarning(true) then setText("") leaves only the warning visible.
	 */
	private void reloadWarning()
	{
		if (showWarning) {
			if (content != null) {
				if (StringUtil.isStringNullOrNoLength(content.getText().toString())) {
					if (warning != null)
						warning.setVisibility(View.VISIBLE);
					content.setVisibility(View.GONE);
				}
				else {
					if (warning != null)
						warning.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
				}
			}
		}
		else {
			if (warning != null)
				warning.setVisibility(View.GONE);
			if (content != null)
				content.setVisibility(View.VISIBLE);
		}
	}

	public void setShowWarning(boolean show)
	{
		showWarning = show;
		reloadWarning();
	}

	public void removeHint()
	{
		content.setHint("");
	}

	public TextView getContent()
	{
		return content;
	}

	/**
	 * True forces a single line truncated at the end; false clears the ellipsis but leaves
	 * single-line mode in place.
	 */
	public void enableEllipsizeInContent(boolean isEllipsizeEnable)
	{
		if (isEllipsizeEnable)
			content.setSingleLine();
		content.setEllipsize(isEllipsizeEnable ? TextUtils.TruncateAt.END : null);
	}
}
