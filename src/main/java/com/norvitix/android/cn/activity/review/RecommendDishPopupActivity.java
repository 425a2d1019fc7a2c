/*
 * Shows a popup list of recommendation strings as toggle cells, lets the user add new entries by
 * typing, and hands the checked strings back to the caller. onCreate builds the list from the
 * intent's "reviewrecommended" extra plus the entries kept in ReviewManager.userRecommendList, and
 * seeds the checked set from ReviewManager.selectedRecommendList. A cell click flips that cell and
 * updates selected, while reloadCodeList redraws every cell from allList and selected. Closing by
 * the done button or by back goes through finish, which writes selected back to ReviewManager and
 * into the result intent.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.popup.PopupToggleCell;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RecommendDishPopupActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback{
	private TextView title;
	private TextView content;
	private LinearLayout contentGrid;
	private TextView done;
	/**
	 * Cell views are reused across reloads; after each reload, cell i shows allList item i, and
	 * that index links a click back to both lists.
	 */
	private List<PopupToggleCell> cells = new ArrayList<PopupToggleCell>();
	/**
	 * Strings currently checked, matched by text; finish copies them to ReviewManager and into the
	 * result.
	 */
	private List<String> selected = new ArrayList<String>();
	/**
	 * Every string shown, in display order; typed entries are inserted at the front.
	 */
	private List<String> allList = new ArrayList<String>();
	private EditText typingView;
	private TextView addBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_review_recommended_assignurl_popup);
		
		title = (TextView) this.findViewById(R.id.title);
		if (title != null) {
			title.setText(R.string.prompt_typephotodescription);
		}
		
		content = (TextView) this.findViewById(2131493576);
		if (content != null) {
			content.setText(R.string.popup_pleaseselect_change);
		}
		
		done = (TextView) this.findViewById(R.id.done);
		if (done != null) {
			done.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		
		contentGrid = (LinearLayout) this.findViewById(R.id.content_grid);
		
		
		typingView = (EditText) this.findViewById(R.id.typing);
		addBtn = (TextView) this.findViewById(R.id.add);
		if (addBtn != null) {
			addBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Trimming happens before the duplicate check, so " Soup " and "Soup" count as
					// one entry; a duplicate is not added, but the field is still cleared.
					String result = typingView.getText().toString();
					if (!StringUtil.isStringEmpty(result)) {
						result = result.trim();
						if (!allList.contains(result)) {
							// The new entry goes to index 0 of both allList and userRecommendList
							// and is checked at once, so after the reload it shows on top, already
							// selected.
							allList.add(0, result);
							selected.add(result);
							if(ReviewManager.getInstance().userRecommendList == null){
								ReviewManager.getInstance().userRecommendList = new ArrayList<String>();
							}
							ReviewManager.getInstance().userRecommendList.add(0, result);
							reloadCodeList();
						}
						typingView.setText("");
					}
				}
			});
		}
		
		// Only when the intent has extras is allList replaced and merged with the remembered user
		// entries; without extras it stays as created.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			allList = (List<String>)this.getIntent().getStringArrayListExtra("reviewrecommended");
			if(allList == null){
				allList = new ArrayList<String>();
			}
			if(ReviewManager.getInstance().userRecommendList != null){
				// Earlier typed entries follow the intent's list, newest first, because the add
				// button inserts at index 0 of userRecommendList.
				allList.addAll(ReviewManager.getInstance().userRecommendList);
			}
			else{
				ReviewManager.getInstance().userRecommendList = new ArrayList<String>();
			}
		}
		
		// Restores the earlier selection so the matching cells reopen checked.
		if(ReviewManager.getInstance().selectedRecommendList != null){
			selected.addAll(ReviewManager.getInstance().selectedRecommendList);
		}
		
		// onCellClick must exist before reloadCodeList attaches it to the cells, so this order is
		// needed.
		initOnClickEvent();
		reloadCodeList();
	}
	
	private void initOnClickEvent() {
		onCellClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					// The tag is the cell index stored in reloadCodeList; the size check ignores
					// an index with no cell behind it.
					int position = (Integer)v.getTag();
					LogController.log("onClick " + position);
					
					PopupToggleCell cell = null;
					
					if (position < cells.size()) {
						cell = cells.get(position);
					}
					
					if (cell != null) {
						// The new state is the inverse of the current one; for example an
						// unchecked "Soup" cell becomes checked and "Soup" is added to selected
						// once.
						boolean isChecked = cell.isChecked()?false:true;
						String tmpStr = allList.get(position);
						
						if (isChecked) {
							if (!selected.contains(tmpStr)) {
								selected.add(tmpStr);
							}
						} else {
							if (selected.contains(tmpStr)) {
								selected.remove(allList.get(position));
							}
						}
						
						cell.setIsChecked(isChecked);
					}
				}
			}
		};
	}
	
	private View.OnClickListener onCellClick;
	
	/**
	 * Removes every child and re-adds one cell per allList entry, creating new cells only when the
	 * list has grown, and sets each check mark by whether selected contains its text, so equal
	 * texts share one check state.
	 */
	private void reloadCodeList() {
		if (contentGrid != null) {
			contentGrid.removeAllViews();
			
			for(int i=0;i< allList.size();i++) {
				if (i >= cells.size()) {
					cells.add(new PopupToggleCell(this));
				}
				
				PopupToggleCell cell = cells.get(i);
				
				if (cell != null) {
					cell.setText(allList.get(i));
					// This index is what onCellClick reads back as the position.
					cell.getBlocker().setTag(i);
					
					if (selected.contains(allList.get(i))) {
						cell.setIsChecked(true);
					} else {
						cell.setIsChecked(false);
					}
					cell.setCustomClickListener(onCellClick);
					contentGrid.addView(cell);
				}
			}
			
			contentGrid.invalidate();
		}
	}

	@Override
	protected void languageChanged() {
		
	}
	
	/**
	 * Replaces the contents of ReviewManager.selectedRecommendList with selected and returns
	 * selected under "reviewrecommended" with RESULT_OK, so every exit path, back included, keeps
	 * the selection.
	 */
	public void finish(){
		ReviewManager.getInstance().selectedRecommendList.clear();
		ReviewManager.getInstance().selectedRecommendList.addAll(selected);
		
		Intent returnIntent = new Intent();
		// The cast holds because selected is created as an ArrayList.
		returnIntent.putStringArrayListExtra("reviewrecommended", (ArrayList<String>) selected);
	 	setResult(RESULT_OK,returnIntent);
	 	
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onPostExecuteCallback(String parsedResultJSONObject) {
	}

	@Override
	public void onResultFail(Object result) {
		
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Page and duration tracking runs only for the "cn" region; onPause uses the same check so
		// each page start gets a matching end.
		if (Constants.REGION.equals("cn")){
			MobclickAgent.onPageStart("RecommendDishPopupActivity"); //统计页面
			MobclickAgent.onResume(this); //统计时长
		}
	}

	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("RecommendDishPopupActivity");
			MobclickAgent.onPause(this); //统计时长
		}
	}

}
