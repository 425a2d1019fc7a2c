package com.norvitix.android.cn.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.android.cn.R;

import java.util.List;

/**
 * City list rows. The first row of each letter carries a header with that letter ("@" rows show
 * the hot-city label); the GPS row and rows without a letter have none. A null list is empty.
 */
public class SortAdapter extends BaseAdapter {

	private List<SortModel> list;
	private final Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Replaces the rows, for example with a filtered list.
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.city_selection_item, parent, false);
		}
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		TextView title = (TextView) view.findViewById(R.id.title);
		SortModel model = list.get(position);
		String letters = model.getSortLetters();
		int section = getSectionForPosition(position);
		if (section != -1 && !letters.equals("-") && position == getPositionForSection(section)) {
			catalog.setText(letters.equals("@") ? mContext.getString(R.string.hot_city) : letters);
			catalog.setVisibility(View.VISIBLE);
		} else {
			catalog.setVisibility(View.GONE);
		}
		title.setText(model.getName());
		return view;
	}

	/**
	 * Returns the first letter of the row's sort letters, or -1 when it has none.
	 */
	private int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		return letters == null || letters.length() == 0 ? -1 : letters.toUpperCase().charAt(0);
	}

	/**
	 * Returns the first row whose sort letters start with the given letter, or -1 when none does.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}
}
