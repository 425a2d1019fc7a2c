/*
 * Shows the stored network call log in a list and lets the user clear it, mail it and switch
 * recording on or off. On creation the recording flag is read from the "MyLogging" preferences
 * into the static ORNetworkLoggingManager.isLog, and the manager's rows then fill a
 * LoggingBaseAdapter. The clear button empties both the database and the adapter's list. The email
 * button builds a text body from the adapter's rows. The toggle writes the flag back to the
 * preferences and to isLog, so the manager's addLog sees the change at once.
 */
package com.norvitix.android.cn.logging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ORNetworkLoggingActivity extends AndroidProjectFrameworkActivity
{
	private Button loggingClearBtn;
	private Button loggingEmailBtn;
	private ListView loggingListView;
	private ToggleButton loggingToggleButton;

	public String[] mFromColumns = { ORNetworkLoggingDB.TIME, ORNetworkLoggingDB.API_CALL, ORNetworkLoggingDB.RESPONSE_TIME };
	public int[] mToFields = { R.id.loggingDate, R.id.loggingAPI, R.id.loggingResposeTime };

	private ORNetworkLoggingManager manager;
	private LoggingBaseAdapter adapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState, R.layout.logging, null);

		SharedPreferences settings = getSharedPreferences("MyLogging", MODE_PRIVATE);
		boolean isLogging = settings.getBoolean("isLogging", false);
		// Syncs the static flag with the stored choice before the manager is used; getManager does
		// the same when it first creates the manager.
		ORNetworkLoggingManager.isLog = isLogging;

		loggingListView = (ListView) findViewById(R.id.loggingListView);
		manager = ORNetworkLoggingManager.getManager(this);

		adapter = new LoggingBaseAdapter(this);
		loggingListView.setAdapter(adapter);
		// getLog builds a fresh list on each call, newest TIME first, and the adapter keeps that
		// list as its own.
		adapter.setData(manager.getLog());

		// Notify android that data has changed so that it is reflected in the UI.
		adapter.notifyDataSetChanged();

		// Click the Clear button
		loggingClearBtn = (Button) findViewById(R.id.loggingClearBtn);
		loggingClearBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clear all data from the network logging database and reflect it on the UI.
				if (manager != null)
				{
					// Delete all the logging messages in the database
					manager.clearLog();
					// Remove all the messages from the adapter, not the UI
					adapter.clear();
					// Notify the adapter to reflect all changes to the UI
					adapter.notifyDataSetChanged();
				}

			}
		});

		loggingEmailBtn = (Button) findViewById(R.id.loggingEmailBtn);
		loggingEmailBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Export the log message to an Email
				String body = "";
				
				// The pattern ends in SS, milliseconds padded to at least two digits: a time 5 ms
				// past a second prints :05, and one 123 ms past prints :123.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
				
				for (int i = 0; i < adapter.getCount(); i++)
				{
					HashMap<String, String> _logging = adapter.getItem(i);

					// Each "Date" value is read as epoch milliseconds, the same way getView reads
					// it.
					long _time = Long.parseLong(_logging.get("Date"));
					Date date = new Date(_time);
					String dateString = sdf.format(date);
					
					
					// Each entry becomes four lines: the timestamp, the API name, the response
					// time with ms, and a dashed separator.
					body += dateString + "\n";
					body += _logging.get("API") + "\n";
					body += _logging.get("ResposeTime") + "ms\n";
					body += "-------------------\n";
				}

				// SENDTO with a mailto URI is offered only to mail apps. If none is installed,
				// startActivity throws ActivityNotFoundException, caught below.
				Intent intent = new Intent(Intent.ACTION_SENDTO );
				Uri uri = Uri.parse("mailto:mobile@mail.example");
				intent.setData(uri);
				intent.putExtra(Intent.EXTRA_SUBJECT, "Please ignore – Android Network Trace");
				intent.putExtra(Intent.EXTRA_TEXT, body);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}

			}
		});

		loggingToggleButton = (ToggleButton) findViewById(R.id.loggingToggleButton);
		// The stored choice is shown before the listener is attached, so this setChecked does not
		// write the preference again.
		loggingToggleButton.setChecked(isLogging);
		loggingToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharedPreferences settings = getSharedPreferences("MyLogging", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("isLogging", isChecked);
				// commit writes synchronously, so the choice is stored before the handler returns.
				editor.commit();

				// Static field read by ORNetworkLoggingManager.addLog; rows are recorded only
				// while it is true.
				ORNetworkLoggingManager.isLog = isChecked;

			}
		});

	}

	@Override
	protected void languageChanged()
	{
		restartActivity();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Page and session tracking through MobclickAgent runs only when the region constant is
		// "cn"; onPause makes the same check, so start and end calls stay paired.
		if (Constants.REGION.equals("cn"))
		{
			MobclickAgent.onPageStart("ORNetworkLoggingActivity");
			// 友盟统计
			MobclickAgent.onResume(this);
		}

	};

	@Override
	protected void onPause()
	{
		super.onPause();
		if (Constants.REGION.equals("cn"))
		{
			MobclickAgent.onPageEnd("ORNetworkLoggingActivity");
			MobclickAgent.onPause(this);
		}
	};

	static class ViewHolder
	{
		TextView loggingDateLabel;
		TextView loggingAPILabel;
		TextView loggingResposeTimeLabel;

	}

	/**
	 * Backs the list with the maps from ORNetworkLoggingDB.getLog, keyed "Date", "API" and
	 * "ResposeTime".
	 */
	private class LoggingBaseAdapter extends BaseAdapter
	{

		private ArrayList<HashMap<String, String>> loggingList = new ArrayList<HashMap<String, String>>();
		private LayoutInflater mInflater;

		public LoggingBaseAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		public void setData(ArrayList<HashMap<String, String>> _loggingList)
		{
			loggingList = _loggingList;
		}

		public void clear()
		{
			// Empties only the in-memory list; the clear button also calls manager.clearLog for
			// the stored rows.
			loggingList.clear();
		}

		@Override
		public int getCount()
		{
			return loggingList.size();
		}

		@Override
		public HashMap<String, String> getItem(int position)
		{
			return loggingList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder = null;
			// Rows are inflated once and then reused; the ViewHolder kept in the tag saves
			// repeating the findViewById calls on reuse.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.logging_item, null);

				holder = new ViewHolder();

				holder.loggingDateLabel = (TextView) convertView.findViewById(R.id.loggingDate);
				holder.loggingAPILabel = (TextView) convertView.findViewById(R.id.loggingAPI);
				holder.loggingResposeTimeLabel = (TextView) convertView.findViewById(R.id.loggingResposeTime);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// If the "Date" string is missing or not a number, the time stays 0 and the row shows
			// the epoch start in local time.
			long _time = 0;

			try
			{
				_time = Long.parseLong(getItem(position).get("Date"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
			Date date = new Date(_time);
			String dateString = sdf.format(date);

			holder.loggingDateLabel.setText(dateString);
			holder.loggingAPILabel.setText((CharSequence) getItem(position).get("API"));
			// The response time is shown as stored with an ms suffix, so "250" becomes 250ms.
			holder.loggingResposeTimeLabel.setText(getItem(position).get("ResposeTime") + "ms");

			return convertView;
		}
	}

}
