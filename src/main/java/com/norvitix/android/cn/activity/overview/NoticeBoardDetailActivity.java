/*
 * Shows the details of one notice, which arrives as a NoticeDetail parcelable under the
 * "notice_board_detail" intent extra. onCreate inflates the layout and binds the views first, then
 * fills them from the extra. A missing extra or an object of the wrong type leaves every view at
 * its layout default. In the "cn" region, page start and end, plus resume and pause, are reported
 * to MobclickAgent.
 */
package com.norvitix.android.cn.activity.overview;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.restaurant.RestaurantDetailGallery;
import com.norvitix.android.cn.model.poi_detail.NoticeDetail;
import com.umeng.analytics.MobclickAgent;

public class NoticeBoardDetailActivity extends AndroidProjectFrameworkActivity {
	
	private TextView title;
	private TextView date;
	private RestaurantDetailGallery photos;
	private TextView article;
	private TextView remark;
	private NoticeDetail detail;
	
	protected final String TAG = "NoticeBoardDetailActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up views, and initView must run before
		// initDetail writes text into them.
		super.onCreate(savedInstanceState, R.layout.notice_board_detail, null);
		initView();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			Parcelable tmpParcel = b.getParcelable("notice_board_detail");
			// instanceof also rejects null, so a missing key leaves detail null and initDetail
			// returns at once.
			if(tmpParcel instanceof NoticeDetail){
				Log.d("NoticeBoardDetailActivity", "get it");
				detail = (NoticeDetail) tmpParcel;
			}
		}
		initDetail();
	}
	
	private void initView(){
		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		photos = (RestaurantDetailGallery) findViewById(R.id.photos);
		photos.setisEnlargeable(true);
		article = (TextView) findViewById(R.id.article);
		remark = (TextView) findViewById(R.id.remark);
	}
	
	private void initDetail(){
		if(null == detail)
			return;
		title.setText(detail.noticeTitle);
		date.setText(detail.noticePublishTime);
		article.setText(detail.noticeBody);
		remark.setText(getResources().getString(R.string.notice_board_remark));
		// The text fields are filled first, so a notice with no large images still shows its text
		// while the gallery stays in its layout state.
		if(detail.noticeUrlLargeArray == null || (detail.noticeUrlLargeArray.size() == 0))
			return;
		photos.reloadGallery(this, detail.noticeUrlLargeArray);
		photos.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void languageChanged() {
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        if (Constants.REGION.equals("cn")) {
            // The page name passed here must match the one in onPause so the two calls pair up.
            MobclickAgent.onPageStart(TAG);         
            MobclickAgent.onResume(this);              
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd(TAG); 
            MobclickAgent.onPause(this); 
        }
    }

}
