/*
 * Popup for the spending part of a review: it shows a numeric field for the cost and a list of
 * toggle cells, one per review code, where clicking a cell checks it alone. Initial values come
 * from the "reviewcodelist", "reviewspending" and "reviewspendingcost" extras; reloadCodeList
 * builds the rows, cellClicked tracks the selection, and finish writes the chosen code id and the
 * typed cost back under the same two keys. The done button and back both go through finish, so
 * both return RESULT_OK with those values.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.WriteReviewCode;
import com.norvitix.android.cn.popup.PopupToggleCell;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SpendingPopupActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {
	private TextView title, content, done;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.popup_activity);
		title = (TextView) findViewById(R.id.title);
		if (title != null) {
			title.setText(R.string.writereview_spending);
		}

		content = (TextView) findViewById(R.id.content);
		if (content != null) {
			content.setText(R.string.writereview_spending_content);
		}

		done = (TextView) findViewById(R.id.done);
		if (done != null) {
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					SpendingPopupActivity.this.finish();
				}
			});
		}

		// Without extras the code list stays empty and both values stay null, so no cell is built
		// and the field starts blank.
		contentGrid = ((LinearLayout) findViewById(R.id.contentGrid));

		Bundle b = getIntent().getExtras();
		if (b != null) {
			codeList = b.getParcelableArrayList("reviewcodelist");
			selectedMethod = b.getString("reviewspending");
			cost = b.getString("reviewspendingcost");
		}

		reloadCodeList();
	}

	private LinearLayout contentGrid;
	private List<PopupToggleCell> toggleList = new ArrayList<PopupToggleCell>();
	private List<WriteReviewCode> codeList = new ArrayList<WriteReviewCode>();
	private String selectedMethod = null;
	private String cost = null;
	private TextView typingView;

	/**
	 * Checks the clicked cell and unchecks every other one, comparing by identity; e.g. with three
	 * cells, clicking the second leaves only it checked. The stored selection is the codeId of the
	 * code kept in the cell's tag.
	 */
	private void cellClicked(PopupToggleCell cell)
	{
		for (PopupToggleCell tmp : toggleList) {
			tmp.setIsChecked(cell == tmp);
		}

		selectedMethod = ((WriteReviewCode) cell.getTag()).codeId;
	}

	private void reloadCodeList()
	{
		if (contentGrid == null) {
			return;
		}

		// Clears the grid before rebuilding, so the order is always: currency title, cost field,
		// second title, then one cell per code.
		contentGrid.removeAllViews();

		// This local title shadows the header title field; the resource text is used as a format
		// pattern filled with the currency from SettingManager.
		TextView title = ReviewHelper.getTitle(this, R.string.writereview_spending_text1);
		String titleString = this.getResources().getString(R.string.writereview_spending_text1);
		titleString = String.format(titleString, SettingManager.getCurrency());
		title.setText(titleString);

		contentGrid.addView(title);

		typingView = ReviewHelper.getTypeingView(this);
		typingView.setTextAppearance(this, R.style.text_size_table_cell_primary);
		typingView.setHint(R.string.writereview_spending_text3);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int d10 = (int) getResources().getDimension(R.dimen.dimen_size_10);
		params.setMargins(d10, d10, d10, d10);
		typingView.setLayoutParams(params);
		// The incoming cost is shown as the starting value, and the field is set to numeric input.
		typingView.setText(cost);

		typingView.setInputType(InputType.TYPE_CLASS_NUMBER);
		typingView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		contentGrid.addView(typingView);

		title = ReviewHelper.getTitle(this, R.string.writereview_spending_text2);
		contentGrid.addView(title);

		if (codeList != null) {

			for (final WriteReviewCode code : codeList) {
				final PopupToggleCell cell = new PopupToggleCell(this);
				cell.setText(code.codeName());
				cell.setTag(code);
				// A cell starts checked when its codeId equals the incoming selection; with a null
				// selection none does.
				if (selectedMethod != null && selectedMethod.equals(code.codeId)) {
					cell.setIsChecked(true);
				}

				toggleList.add(cell);

				contentGrid.addView(cell);

				cell.setCustomClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						cellClicked(cell);
					}
				});
			}
		}
	}

	/**
	 * Setting the result here, before super.finish, means every exit path carries the values back.
	 */
	@Override
	public void finish()
	{
		Intent returnIntent = new Intent();

		returnIntent.putExtra("reviewspending", selectedMethod);

		// The cost is read from the field at exit, so the typed value, not the starting one, is
		// returned.
		returnIntent.putExtra("reviewspendingcost", typingView.getText().toString());

		setResult(RESULT_OK, returnIntent);

		super.finish();
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	protected void languageChanged()
	{

	}

	@Override
	public void onPostExecuteCallback(String requestId)
	{

	}

	@Override
	public void onResultFail(Object result)
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("SpendingPopupActivity");
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("SpendingPopupActivity");
			MobclickAgent.onPause(this);
		}
	}

}
