/*
 * Full-screen editor for a single title: it fills an input from the incoming "title" extra, caps
 * its length at 50 characters, and hands the text back as the "title" result when the user presses
 * back. The soft keyboard is requested visible on entry and hidden when the header's drop-down
 * menu opens, and Umeng page tracking runs only in the cn region.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.ui.menu.DropDownHeader;
import com.umeng.analytics.MobclickAgent;

public class ReviewTitleActivity extends AndroidProjectFrameworkActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.review_title_activity, null);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		title = (EditText) findViewById(R.id.inputText);

		header.dropDownHeaderCallback = new DropDownHeader.DropDownHeaderCallback()
		{
			@Override
			public void onDropDownHeaderWillOpenMenu()
			{
				hideKeyboard();
			}

			@Override
			public void onDropDownHeaderWillCloseMenu()
			{

			}
		};

		// Without extras no text is set and no length limit is attached to the input.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String titleText = bundle.getString("title");
			if (title != null) {
				title.setText(titleText);
				title.addTextChangedListener(new TextWatcher()
				{
					private CharSequence txt;

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
						// keep a snapshot, the editable itself changes afterwards
						txt = s.toString();
					}

					@Override
					public void afterTextChanged(Editable s)
					{
						// An edit that pushes the length past 50 restores the snapshot from
						// beforeTextChanged; e.g. pasting 5 characters into 48 gives 53, so the
						// 48-character text comes back. The restore fires the watcher again, but a
						// snapshot of 50 or fewer passes this check.
						if (s.toString().length() > 50) {
							title.setText(txt);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void languageChanged() {}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("ReviewTitleActivity");
			MobclickAgent.onResume(this);
		}

		// Focus is reclaimed on each resume so the visible keyboard targets the input.
		if (title != null) {
			title.requestFocus();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("ReviewTitleActivity");
			MobclickAgent.onPause(this);
		}
	}

	EditText title;

	@Override
	public void onBackPressed()
	{
		// Back returns the current text with RESULT_OK, even when it was not edited.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("title", title.getText().toString());
		setResult(RESULT_OK, returnIntent);
		finish();

	}

	@Override
	public void finish()
	{
		super.finish();
		// Applies the framework's back-style transition right after the activity finishes.
		overrideAsBackAnimation();
	}

	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
	}

}
