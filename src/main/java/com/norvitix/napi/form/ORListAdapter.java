package com.norvitix.napi.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over the rows that its callback builds once, in onCreate. Row p is the callback's kid
 * p, so list positions stay aligned with the items the callback returned.
 */
public class ORListAdapter extends BaseAdapter {
	private ORListAdapterCallback callback = null;

	public ORListAdapter(ORListAdapterCallback callback) {
		this.callback = callback;
		callback.onCreate();
	}

	@Override
	public int getCount() {
		return callback.getKids().size();
	}

	@Override
	public Object getItem(int position) {
		return callback.getKids().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return callback.getKids().get(position);
	}
}
