/*
 * Feeds one ListView row per JobItem, filling each row's title, education, experience, salary and
 * district fields. getView hides a field, its label and its divider when the field's text is
 * empty, and styles the labels and the arrow image by a theme id. The theme id starts at 0 and is
 * read on every bind, so setPoiThemeID should run before the list first draws. Tapping a row's
 * detail text starts JobOpeningDetailActivity with the job, the total job count, the theme id and
 * the restaurant name as extras, the keys that activity reads.
 */
package com.norvitix.android.cn.activity.jobopening;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class JobAdapter extends BaseAdapter {
	private List<JobItem> jobs = new ArrayList<JobItem>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Theme id read by getView and setThemeTextColor; until setPoiThemeID is called it is 0, which
	 * falls into the default branch of both switches.
	 */
	private int poiThemeID;
	private String restName;
	public JobAdapter(Context context, String restName,
			LayoutInflater inflater, List<JobItem> jobs) {

		// A null or empty argument keeps the empty default list, so getCount returns 0 instead of
		// failing on null; a non-empty list is kept by reference, not copied.
		if (jobs != null && jobs.size() > 0) {
			this.jobs = jobs;
		}
		this.restName = restName;
		this.context = context;
		this.inflater = inflater;

	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public Object getItem(int position) {
		return jobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JobItem item = (JobItem) getItem(position);
		ViewHolder holder = null;
		// A fresh row is inflated with attachToRoot false so the ListView adds it itself; a
		// recycled row already carries the holder stored by setTag at the end of this method.
		if (convertView == null) {
			convertView = inflater.inflate(2130903132, parent, false);
			holder = new ViewHolder();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field below follows one pattern: set the text, then either hide the value, its
		// label and its divider when the text is empty, or show them and restyle the label.
		// Visibility is set in both branches because a recycled row may still be hidden from an
		// earlier job.
		holder.titleView = (TextView) convertView.findViewById(R.id.listitem_job_title);
		holder.titleView.setText(item.getJobTitleName());
		if (item.getJobTitleName().equals("")) {
			holder.titleView.setVisibility(View.GONE);
		} else {
			holder.titleView.setVisibility(View.VISIBLE);
			ImageUtil.settingJobAdapterBg(context, holder.titleView, poiThemeID);
		}

		holder.leaveView = (TextView) convertView.findViewById(R.id.listitem_job_leave_text);
		holder.leaveView.setText(item.getEducationLevel());
		if (item.getEducationLevel().equals("")) {
			holder.leaveView.setVisibility(View.GONE);
			convertView.findViewById(R.id.listitem_job_edu_txt).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.listitem_job_edu_line).setVisibility(
					View.GONE);
		} else {
			holder.leaveView.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.listitem_job_edu_txt)
					.setVisibility(View.VISIBLE);
			setThemeTextColor((TextView)convertView.findViewById(R.id.listitem_job_edu_txt));
			convertView.findViewById(R.id.listitem_job_edu_line).setVisibility(
					View.VISIBLE);
		}

		holder.expView = (TextView) convertView.findViewById(R.id.listitem_job_exp_text);
		holder.expView.setText(item.getExplnYears());
		if (item.getExplnYears().equals("")) {
			holder.expView.setVisibility(View.GONE);
			convertView.findViewById(R.id.listitem_job_exp_txt).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.listitem_job_exp_line).setVisibility(
					View.GONE);
		} else {
			holder.expView.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.listitem_job_exp_txt)
					.setVisibility(View.VISIBLE);
			setThemeTextColor((TextView)convertView.findViewById(R.id.listitem_job_exp_txt));
			convertView.findViewById(R.id.listitem_job_exp_line).setVisibility(
					View.VISIBLE);
		}

		holder.moneyView = (TextView) convertView.findViewById(R.id.listitem_job_money_text);
		holder.moneyView.setText(item.getSalary());
		if (item.getSalary().equals("")) {
			holder.moneyView.setVisibility(View.GONE);
			convertView.findViewById(R.id.listitem_job_money_txt).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.listitem_job_money_line).setVisibility(
					View.GONE);
		} else {
			holder.moneyView.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.listitem_job_money_txt).setVisibility(
					View.VISIBLE);
			setThemeTextColor((TextView)convertView.findViewById(R.id.listitem_job_money_txt));
			convertView.findViewById(R.id.listitem_job_money_line)
					.setVisibility(View.VISIBLE);
		}

		holder.workAreaView = (TextView) convertView.findViewById(R.id.listitem_job_workarea_text);
		// The district text is the district names joined with ", ", so a job with no districts
		// gives an empty string and the whole work-area block is hidden.
		holder.workAreaView.setText(item.getJobDistrictString());
		if (item.getJobDistrictString().equals("")) {
			holder.workAreaView.setVisibility(View.GONE);
			convertView.findViewById(R.id.listitem_job_workarea_txt)
					.setVisibility(View.GONE);
			convertView.findViewById(R.id.listitem_job_workarea_line)
					.setVisibility(View.GONE);
		} else {
			holder.workAreaView.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.listitem_job_workarea_txt)
					.setVisibility(View.VISIBLE);
			setThemeTextColor((TextView)convertView.findViewById(R.id.listitem_job_workarea_txt));
			convertView.findViewById(R.id.listitem_job_workarea_line)
					.setVisibility(View.VISIBLE);
		}

		holder.jobDetail = (TextView) convertView.findViewById(R.id.listItem_title_desc);
		setThemeTextColor((TextView)convertView.findViewById(R.id.listItem_title_desc));
		// A new listener is set on every bind so a recycled row opens the job it now shows, not
		// the one it was first built for.
		holder.jobDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						JobOpeningDetailActivity.class);
				intent.putExtra("JobItem", item);
				// getCount is the total number of jobs in this adapter, not the row's index; the
				// detail screen shows it in its header.
				intent.putExtra("JobCount", getCount());
				intent.putExtra("POSID", poiThemeID);
				intent.putExtra("REST_NAME", restName);
				context.startActivity(intent);
			}
		});

		// Theme ids 201 to 204 each pick their own arrow image; any other id, including the unset
		// 0, leaves the image as the layout or an earlier bind left it.
		holder.arrowIcon = (ImageView) convertView.findViewById(R.id.imageArrow);
		// arrow image depends on the POI theme id
		switch (poiThemeID) {
		case 201:
			holder.arrowIcon
					.setImageResource(2130837523);
			break;
		case 202:
			holder.arrowIcon
					.setImageResource(2130837521);
			break;
		case 203:
			holder.arrowIcon
					.setImageResource(2130837520);
			break;
		case 204:
			holder.arrowIcon
					.setImageResource(2130837522);
			break;
		default:
			break;
		}
		// Stored after binding so the next reuse of this row finds the holder in the else branch
		// above.
		convertView.setTag(holder);
		return convertView;
	}
	
	public void setPoiThemeID(int poiThemeID) {
		this.poiThemeID = poiThemeID;
	}
	
	/**
	 * Theme ids 201 and 202 and any unlisted id share one style, while 203 and 204 each get their
	 * own; an adapter whose theme id was never set has 0 and gets the shared style.
	 */
	public void setThemeTextColor(TextView v) {
		switch (poiThemeID) {
		case 201:
			v.setTextAppearance(context, 2131230792);
            break;
		case 202:
			v.setTextAppearance(context, 2131230792);
			break;
		case 203:
			v.setTextAppearance(context, 2131230877);
			break;
		case 204:
			v.setTextAppearance(context, 2131230874);
			break;
		default:
			v.setTextAppearance(context, 2131230792);
			break;
		}
	}
	
	/**
	 * Row view cache kept on the row through setTag; getView reassigns all of its fields on each
	 * bind.
	 */
	class ViewHolder {
		public ImageView arrowIcon;
		public TextView expView;
		public TextView jobDetail;
		public TextView leaveView;
		public TextView moneyView;
		public TextView titleView;
		public TextView workAreaView;
	}
}
