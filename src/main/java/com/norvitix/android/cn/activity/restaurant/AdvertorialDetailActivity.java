/*
 * Shows an advertorial article as a vertical stack of cells. onCreate inflates the layout, runs
 * init to find views and build the fetch callback, reads the HotnewsListItem under
 * "advertorial_detail", and sends an analytics event. onResume starts a detail fetch through
 * HotnewsManager when an item exists and no fetch is running. The callback parses the JSON into
 * HotnewsDetail entries, and showAdvertorialDetail adds one AdvertorialDetailCell per entry.
 * onDestroy releases and cancels the fetch task.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.HotnewsManager;
import com.norvitix.android.cn.model.hotnews.HotnewsDetail;
import com.norvitix.android.cn.model.hotnews.HotnewsListItem;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class AdvertorialDetailActivity extends AndroidProjectFrameworkActivity {

	protected final String TAG = "AdvertorialDetailActivity";
	HotnewsListItem itemInfo;
	List<HotnewsDetail> itemDetails;
	private LinearLayout hotnewsList;
	private RelativeLayout header;
	private TextView headerTitle;
	private View loadingView;
	private ORAPITask mGetHotnewsDetailTask;
	protected ORAPITaskCallback callback = null;
	/**
	 * True from getDetail's start until either callback runs, so a resume during a fetch starts no
	 * second one.
	 */
	private boolean detailLoading = false;
	/**
	 * Lets showAdvertorialDetail build cells only once; fetches from later resumes still parse
	 * their result but add nothing.
	 */
	private boolean detailLoaded = false;

	private void logCat(String log) {
		LogController.log(TAG + " >>> " + log);
	}
	
	@Override
	protected void languageChanged() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init must follow this call, because it looks up views in the layout passed here.
		super.onCreate(savedInstanceState, R.layout.activity_advertorial_detail, null);
		logCat("onCreate");
		init();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			Object obj = b.getParcelable("advertorial_detail");
			if (obj instanceof HotnewsListItem) {
				itemInfo = (HotnewsListItem) obj;
				logCat("Bundle itemInfo " + itemInfo);
			}
		}
		
		String articleID = null;
		if (itemInfo != null) { 
			articleID = itemInfo.hotnewsId;
		}
		
		// The event is sent only when the item carries a non-empty article id.
		if(!StringUtil.isStringEmpty(articleID)) {
			HashMap<String, String> detailDict = new HashMap<String, String>();
			detailDict.put("ArtID", articleID);
			
			GAManager.getInstance().trackEvent(this, "Special Listing Related", "or.hotnews.get-details", detailDict);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking runs only when Constants.REGION is "cn", and onPause mirrors this
		// check.
		if (!(Constants.REGION.equals("cn"))) {} else {
			MobclickAgent.onPageStart("AdvertorialDetailActivity");
			MobclickAgent.onResume(this);
		}
		logCat("onResume");
		if (itemInfo != null && !detailLoading) {
			detailLoading = true;
			getDetail(itemInfo.hotnewsId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!(Constants.REGION.equals("cn"))) {} else {
			MobclickAgent.onPageEnd("AdvertorialDetailActivity");
			MobclickAgent.onPause(this);
		}
		logCat("onPause");
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Only an ORAPIGetTask is released and cancelled here; a task of another type is left as
		// is.
		if (mGetHotnewsDetailTask != null && mGetHotnewsDetailTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mGetHotnewsDetailTask).releaseTaskData();
			mGetHotnewsDetailTask.cancel(true);
			mGetHotnewsDetailTask = null;
			Log.i(TAG, "AdvertorialDetailActivity"
					+ "onDestroy---releaseTaskData");
		}
	}

	private void init() {
		logCat("init");

		loadingView = findViewById(R.id.include_loading);
		header = (RelativeLayout) findViewById(R.id.advertorial_detail_header);
		headerTitle = (TextView) findViewById(R.id.advertorial_detail_title);
		hotnewsList = (LinearLayout) findViewById(R.id.advertorial_detail_list);

		loadingView.setVisibility(View.VISIBLE);

		// Both paths hide the loading view and clear detailLoading. A failure leaves the list
		// empty.
		callback = new ORAPITaskCallback() {
			@Override
			public void onPostExecuteCallback(String result) {
				loadingView.setVisibility(View.GONE);
				itemDetails = HotnewsManager
						.getHotnewsDetailFromJSONString(result);
				logCat("onPostExecuteCallback - update " + itemDetails);
				showAdvertorialDetail();
				detailLoading = false;
			}

			@Override
			public void onResultFail(Object errorResultObject) {
				loadingView.setVisibility(View.GONE);
				logCat("onPostExecuteCallback - update api failed");
				detailLoading = false;
			}

		};
	};

	private void getDetail(String itemId) {
		logCat("getDetail 1 " + itemId);
		loadingView.setVisibility(View.VISIBLE);
		mGetHotnewsDetailTask = HotnewsManager.getHotnewsDetail(this, itemId,
				false, callback);
		logCat("getDetail 2");
	}

	private void showAdvertorialDetail() {
		if (detailLoaded)
			return;
		detailLoaded = true;
		if (null == itemDetails)
			return;
		for (int i = 0; i < itemDetails.size(); i++) {
			HotnewsDetail detail = itemDetails.get(i);
			AdvertorialDetailCell cell = getAdvertorialItem(detail);
			// The first cell's header moves to the activity's header bar: the cell hides its own,
			// and setHeader shows the bar only when the text is non-empty.
			if ( 0 == i && cell != null) {
				cell.cutHeader();
				setHeader(detail.hotnewsHeader);
			}
			hotnewsList.addView(cell);
		}
	}

	private void setHeader(String txt) {
		if (StringUtil.isStringEmpty(txt))
			return;
		headerTitle.setText(txt);
		header.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns null for a null detail, so no cell is built for it.
	 */
	private AdvertorialDetailCell getAdvertorialItem(HotnewsDetail detail) {
		if (null == detail)
			return null;
		AdvertorialDetailCell cell = new AdvertorialDetailCell(
				AdvertorialDetailActivity.this);
		cell.setAdvertorialItem(detail);
		return cell;
	}
}
