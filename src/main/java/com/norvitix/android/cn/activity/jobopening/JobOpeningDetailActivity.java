/*
 * Shows the full details of one job, passed in by JobAdapter as a serialized JobItem along with
 * the job count, theme id and restaurant name. onCreate fills the header, the description blocks,
 * the contact lines and the summary fields, hiding a block and its label when its text is empty.
 * Labels are styled through two helpers that map posid to a text appearance. Tapping the email or
 * phone line hands the value to a mail or dialer app, and analytics page tracking runs only when
 * the region constant is "cn".
 */
package com.norvitix.android.cn.activity.jobopening;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;

public class JobOpeningDetailActivity extends
		AndroidProjectFrameworkActivity {

	private TextView restNameView, titleView, titleDescView, jobView,
			requestView, appendInfoView, contNameView, contEmailView,
			contPhoneView, contFaxView, leaveView, expView, moneyView,
			workAreaView;
	/**
	 * Theme id from the POSID extra, 0 if absent; read by both style helpers and by the background
	 * calls at the end of onCreate.
	 */
	private int posid;
	private JobItem item;
	private CustomImageView logoImageView;
	private RelativeLayout job_openingdetail_bg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2130903134);
		String restName = getIntent().getStringExtra("REST_NAME");
		// The item is dereferenced below without a null check, so this screen must be started with
		// the JobItem extra, as JobAdapter does.
		item = (JobItem)getIntent().getSerializableExtra("JobItem");
		int jobCount = getIntent().getIntExtra("JobCount", 0);
		posid = getIntent().getIntExtra("POSID", 0);
		
		restNameView = (TextView) findViewById(R.id.listitem_job_rest_name);
		restNameView.setText(restName);
		
		titleView = (TextView) findViewById(R.id.listitem_job_count);
		// jobCount is the size of the list the tapped row came from; it fills the same header
		// string the list screen uses.
		titleView.setText(MessageFormat.format(getString(2131165946), jobCount));
		
		titleDescView = (TextView) findViewById(R.id.listitem_job_title);

		titleDescView.setText(item.getJobTitleName());
		
		job_openingdetail_bg = (RelativeLayout) findViewById(R.id.job_openingdetail_bg);
		logoImageView = (CustomImageView) findViewById(R.id.detailpage_storelogoImg);
		
		// The logo here depends on the item's own flag and URL, not on a logo extra as on the list
		// screen.
		if(item.isUseLogo()) {
			logoImageView.loadImageFromUrl(item.getLogoImageUrl());
			logoImageView.setVisibility(View.VISIBLE);
		}else {
			logoImageView.setVisibility(View.GONE);
		}
		
		jobView = (TextView)findViewById(R.id.jobopening_detail_job_content);
		jobView.setText(item.getResponsibility());
		// Responsibility, requirements and additional info each hide their content, label and one
		// divider together when empty; those dividers reuse ids named after list-row fields.
		if (item.getResponsibility().equals("")) {
			jobView.setVisibility(View.GONE);
			findViewById(R.id.jobopening_detail_job_txt).setVisibility(
					View.GONE);
			findViewById(R.id.listitem_job_edu_line).setVisibility(View.GONE);
		} else {
			jobView.setVisibility(View.VISIBLE);
			findViewById(R.id.jobopening_detail_job_txt).setVisibility(
					View.VISIBLE);
			setThemeTextColor((TextView)findViewById(R.id.jobopening_detail_job_txt));
			findViewById(R.id.listitem_job_edu_line).setVisibility(View.VISIBLE);
		}
		
		requestView = (TextView)findViewById(R.id.jobopening_detail_request_content);
		requestView.setText(item.getRequiremeng());
		if (item.getRequiremeng().equals("")) {
			requestView.setVisibility(View.GONE);
			findViewById(R.id.jobopening_detail_request_txt).setVisibility(
					View.GONE);
			findViewById(R.id.listitem_job_exp_line).setVisibility(View.GONE);
		} else {
			requestView.setVisibility(View.VISIBLE);
			findViewById(R.id.jobopening_detail_request_txt).setVisibility(
					View.VISIBLE);
			setThemeTextColor((TextView)findViewById(R.id.jobopening_detail_request_txt));
			findViewById(R.id.listitem_job_exp_line).setVisibility(View.VISIBLE);
		}
		
		appendInfoView = (TextView)findViewById(R.id.jobopening_detail_appendinfo_content);
		appendInfoView.setText(item.getAdditionalInfo());
		if (item.getAdditionalInfo().equals("")) {
			appendInfoView.setVisibility(View.GONE);
			findViewById(R.id.jobopening_detail_appendinfo_txt).setVisibility(
					View.GONE);
			findViewById(R.id.listitem_job_money_line).setVisibility(View.GONE);
		} else {
			appendInfoView.setVisibility(View.VISIBLE);
			findViewById(R.id.jobopening_detail_appendinfo_txt)
					.setVisibility(View.VISIBLE);
			setThemeTextColor((TextView)findViewById(R.id.jobopening_detail_appendinfo_txt));
			findViewById(R.id.listitem_job_money_line).setVisibility(View.VISIBLE);
		}

		// The contact heading is always styled, and the contact lines below are shown even when
		// empty, unlike the blocks above.
		TextView cont = (TextView) findViewById(R.id.jobopening_detail_contact_info);
		setThemeTextColor(cont);

		contNameView = (TextView)findViewById(R.id.jobopening_detail_contact_name);
		contNameView.setText(item.getContactPerson());
		
		contEmailView = (TextView)findViewById(R.id.jobopening_detail_contact_email);
		setThemeTextColorNoFontSizeChange(contEmailView);
		contEmailView.setText(item.getContactEmail());
		
		contPhoneView = (TextView)findViewById(R.id.jobopening_detail_contact_phonenumber);
		contPhoneView.setText(item.getContactPhone());
		setThemeTextColorNoFontSizeChange((TextView)findViewById(R.id.jobopening_detail_contact_phonenumber));
		
		contFaxView = (TextView)findViewById(R.id.jobopening_detail_contact_fax);
		contFaxView.setText(item.getContactFax());
		
		
		
		// The address is read from the item at tap time and passed on even when empty.
		contEmailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				sendEmail(item.getContactEmail());
				
			}
		});
		
		contPhoneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				makeCall(item.getContactPhone());
			}
		});
		
		// The summary fields repeat the list row's logic, and each also toggles a divider looked
		// up by numeric id.
		leaveView = (TextView)findViewById(R.id.listitem_job_leave_text);
		leaveView.setText(item.getEducationLevel());
		if (item.getEducationLevel().equals("")) {
			leaveView.setVisibility(View.GONE);
			findViewById(R.id.listitem_job_edu_txt).setVisibility(
					View.GONE);
			findViewById(2131493307).setVisibility(View.GONE);
		} else {
			leaveView.setVisibility(View.VISIBLE);
			findViewById(R.id.listitem_job_edu_txt)
					.setVisibility(View.VISIBLE);
			setThemeTextColor((TextView)findViewById(R.id.listitem_job_edu_txt));
			findViewById(2131493307).setVisibility(View.VISIBLE);
		}

		
		expView = (TextView)findViewById(R.id.listitem_job_exp_text);
		expView.setText(item.getExplnYears());
		if (item.getExplnYears().equals("")) {
			expView.setVisibility(View.GONE);
			findViewById(R.id.listitem_job_exp_txt).setVisibility(
					View.GONE);
			findViewById(2131493308).setVisibility(View.GONE);
		} else {
			expView.setVisibility(View.VISIBLE);
			findViewById(R.id.listitem_job_exp_txt).setVisibility(
					View.VISIBLE);
			setThemeTextColor((TextView)findViewById(R.id.listitem_job_exp_txt));
			findViewById(2131493308).setVisibility(View.VISIBLE);
		}

		
		moneyView = (TextView)findViewById(R.id.listitem_job_money_text);
		moneyView.setText(item.getSalary());
		if (item.getSalary().equals("")) {
			moneyView.setVisibility(View.GONE);
			findViewById(R.id.listitem_job_money_txt).setVisibility(
					View.GONE);
			findViewById(2131493309).setVisibility(View.GONE);
		} else {
			moneyView.setVisibility(View.VISIBLE);
			findViewById(R.id.listitem_job_money_txt).setVisibility(
					View.VISIBLE);
			setThemeTextColor((TextView)findViewById(R.id.listitem_job_money_txt));
			findViewById(2131493309).setVisibility(View.VISIBLE);
		}

		
		workAreaView = (TextView)findViewById(R.id.listitem_job_workarea_text);
		workAreaView.setText(item.getJobDistrictString());
		// The work-area block has no divider to toggle, only its text and label.
		if (item.getJobDistrictString().equals("")) {
			workAreaView.setVisibility(View.GONE);
			findViewById(R.id.listitem_job_workarea_txt).setVisibility(
					View.GONE);
		} else {
			workAreaView.setVisibility(View.VISIBLE);
			findViewById(R.id.listitem_job_workarea_txt).setVisibility(
					View.VISIBLE);
			setThemeTextColor((TextView)findViewById(R.id.listitem_job_workarea_txt));
		}
		
		// The title gets the same theme background call the list rows use, so the heading matches
		// the row that was tapped.
		ImageUtil.settingDetailInfoBg(this, job_openingdetail_bg, posid);
		ImageUtil.settingJobAdapterBg(this, titleDescView, posid);
		
	}
	
	/**
	 * A null or empty number returns without starting anything; otherwise ACTION_DIAL with a tel:
	 * URI opens the dialer with the number filled in but does not place the call.
	 */
	public void makeCall(String phoneNum) {
		if(phoneNum == null || "".equals(phoneNum)) {
			return;
		}
		Uri uri = Uri.parse("tel:" + phoneNum);  
		Intent it = new Intent(Intent.ACTION_DIAL, uri);  
		startActivity(it); 
	}
	
	/**
	 * ACTION_SENDTO with a mailto: URI targets mail apps; unlike makeCall, an empty address still
	 * launches the intent with a bare mailto: URI.
	 */
	public void sendEmail(String email) {
		Uri uri = Uri.parse("mailto:" + email);  
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
		startActivity(it);
	}
	
	/**
	 * Does nothing, so text bound in onCreate keeps the language resolved when the screen was
	 * created.
	 */
	@Override
	protected void languageChanged() {
		
	}

	@Override
	public void onImgBtnPressed(int location) {
		onBackPressed();
	}
	
	/**
	 * Same mapping as JobAdapter.setThemeTextColor: 201, 202 and any other id share one style,
	 * while 203 and 204 have their own.
	 */
	public void setThemeTextColor(TextView v) {
		switch (posid) {
		case 201:
			v.setTextAppearance(this, 2131230792);
            break;
		case 202:
			v.setTextAppearance(this, 2131230792);
			break;
		case 203:
			v.setTextAppearance(this, 2131230877);
			break;
		case 204:
			v.setTextAppearance(this, 2131230874);
			break;
		default:
			v.setTextAppearance(this, 2131230792);
			break;
		}
	}

	/**
	 * Second style mapping, used for the contact email and phone: 201, 202 and any other id,
	 * including a missing posid of 0, share one style, while 203 and 204 have their own.
	 */
	public void setThemeTextColorNoFontSizeChange(TextView v) {
		switch (posid) {
		case 201:
			v.setTextAppearance(this, 2131230882);
			break;
		case 202:
			v.setTextAppearance(this, 2131230882);
			break;
		case 203:
			v.setTextAppearance(this, 2131230881);
			break;
		case 204:
			v.setTextAppearance(this, 2131230883);
			break;
		default:
			v.setTextAppearance(this, 2131230882);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name given here must match the one in onPause so the analytics agent can pair
		// page start and end.
		if(Constants.REGION.equals("cn")){
			MobclickAgent.onPageStart("JobOpeningDetailActivity"); //统计页面
			MobclickAgent.onResume(this);//统计时长
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(Constants.REGION.equals("cn")){
			MobclickAgent.onPageEnd("JobOpeningDetailActivity"); 
			MobclickAgent.onPause(this);
		}
	}
}
