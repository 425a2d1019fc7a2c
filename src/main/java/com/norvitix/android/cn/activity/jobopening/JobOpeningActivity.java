/*
 * Shows one restaurant's job openings, reading the job list, theme id, logo address and restaurant
 * name from its launching Intent, filling the header and handing the list to a JobAdapter. When
 * the job-list extra is absent, the logo, count and list are left untouched and only the name and
 * background are set. Analytics page tracking runs only when the region constant is "cn".
 */
package com.norvitix.android.cn.activity.jobopening;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.ImageUtil;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;

public class JobOpeningActivity extends AndroidProjectFrameworkActivity {

	private ListView jobListView;
	private ArrayList<JobItem> jobitems;
	private JobAdapter adapter;
	private TextView tv_restName, tv_restCount;
	private CustomImageView logoView;
	private RelativeLayout job_opening_bg;
	private String restaurantName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2130903133);
		jobitems = (ArrayList<JobItem>)getIntent().getSerializableExtra("JOB_ITEMS");
		// A missing theme extra gives 0, which is passed on unchanged to ImageUtil and to the
		// adapter.
		int poithemeid = getIntent().getIntExtra("POITHEMEID", 0);
		String restaurantLogo = getIntent().getStringExtra("RESTAURANT_LOGO");
		
		job_opening_bg = (RelativeLayout) findViewById(R.id.job_opening_bg);
		jobListView = (ListView) findViewById(R.id.listview_joblist);
		logoView = (CustomImageView) findViewById(R.id.detailpage_storelogoImg);
		tv_restName = (TextView) findViewById(R.id.listitem_job_rest_name);	
		tv_restCount = (TextView) findViewById(R.id.listitem_job_count);

		restaurantName = getIntent().getStringExtra("RESTAURANT_NAME");
		getIntent().getExtras().getString("RESTAURANT_ID");
		tv_restName.setText(restaurantName);

		ImageUtil.settingDetailInfoBg(this, job_opening_bg, poithemeid);
		if(null != jobitems) {
			if(!StringUtil.isStringNullOrNoLength(restaurantLogo)){
				logoView.loadImageFromUrl(restaurantLogo);
			}else {
				logoView.setVisibility(View.GONE);
			}
			// The count is passed as a String, so MessageFormat inserts the digits as they are,
			// without the locale grouping it would apply to a number.
			tv_restCount.setText(MessageFormat.format(getString(2131165946), String.valueOf(jobitems.size())));
			adapter = new JobAdapter(this, restaurantName, getLayoutInflater(),
					jobitems);
			// The theme id is set before setAdapter so the first rows drawn already use it.
			adapter.setPoiThemeID(poithemeid);
			jobListView.setAdapter(adapter);
		}
		
	}
	
	@Override
	protected void languageChanged() {

	}

	/**
	 * Any header button, whatever its location, goes back.
	 */
	@Override
	public void onImgBtnPressed(int location) {
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(Constants.REGION.equals("cn")){
			MobclickAgent.onPageStart("JobOpeningActivity"); //统计页面
			MobclickAgent.onResume(this);//统计时长
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(Constants.REGION.equals("cn")){
			MobclickAgent.onPageEnd("JobOpeningActivity"); 
			MobclickAgent.onPause(this);
		}
	}
}
