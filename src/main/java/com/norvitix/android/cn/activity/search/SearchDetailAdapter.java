/*
 * Backs a list of search choices. updateList copies the incoming items and adds a synthetic
 * status-"19" "select all" row after each status-"20" header. When a landmark list is null or
 * holds only one header, it appends a status-"18" placeholder instead. getView filters rows
 * against searchStr: headers become plain TextViews, other rows become DetailSearchSelectionCell,
 * and rows that fail the filter become zero-height layouts so list positions never shift.
 * getSelectedItem maps a select-all row back to its header and hides the placeholder, while
 * updateList and updateSearch each reset searchStr and trigger a redraw.
 */
package com.norvitix.android.cn.activity.search;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.model.search.SearchItem;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchDetailAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the processed rows, including synthetic ones; the constructor fills it through
	 * updateList, so getCount returns 0 for it only before that call.
	 */
	private List<SearchItem> current = null;
	String searchStr=null;
	/**
	 * Set on each updateList call and used by getView to choose which rows bypass or hide under
	 * the filter.
	 */
	private DetailSearchCell.SearchType currentType;
	
	public SearchDetailAdapter(Context context, List<SearchItem> list, String search) {
		mContext = context;
		// A new adapter starts out as an area list until updateList is called with another type.
		updateList(list, DetailSearchCell.SearchType.area, search);
	}
	
	public void updateList(List<SearchItem> list, DetailSearchCell.SearchType type, String search){
		currentType = type;
		List<SearchItem> tmpList = new ArrayList<SearchItem>();
		boolean noLandmark = false;
		if (list != null) {
			Log.d("SearchDetailAdapter","update list:"+search+",count:"+list.size());
			for (int i=0; i<list.size(); i++) {
				SearchItem item = list.get(i);
				tmpList.add(item);
				if (item.itemStatus.equals("20")) {
					// A landmark list whose only item is a header gets the placeholder instead of
					// a select-all row; for example [header] becomes [header, placeholder], while
					// [header, item] becomes [header, select all, item].
					if(list.size() == 1 && type == DetailSearchCell.SearchType.landmark){
						noLandmark = true;
					} else{
						// The select-all row copies type, id, group, query and parameter names
						// from its header, so picking it resolves to the same search data.
						SearchItem nitem=new SearchItem();
						nitem.itemSearchType = item.itemSearchType;
						nitem.itemSearchId = item.itemSearchId;
						nitem.itemStatus="19";
						nitem.itemGroupId = item.itemGroupId;
						// The label depends on Constants.REGION; any region not matched here gets
						// Chinese in the first language and English in the second.
						if(Constants.REGION.equals("cn")) {
							nitem.itemNameLang1 = "全选";
							nitem.itemNameLang2 = "全选";
						} else if(Constants.REGION.equals("sg")) {	
							nitem.itemNameLang1 = "Select All";
							nitem.itemNameLang2 = "Select All";
						} else if(Constants.REGION.equals("th")) {
							nitem.itemNameLang1 = "เลือกทั้งหมด";
							nitem.itemNameLang2 = "เลือกทั้งหมด";
						}else if(Constants.REGION.equals("id")) {
							nitem.itemNameLang1 = "Select All";
							nitem.itemNameLang2 = "Select All";
						}else if(Constants.REGION.equals("tw")) {
							nitem.itemNameLang1 = "全選";
							nitem.itemNameLang2 = "全選";
						}else if(Constants.REGION.equals("ph")) {
							nitem.itemNameLang1 = "Select All";
							nitem.itemNameLang2 = "Select All";
						}else if(Constants.REGION.equals("my")) {
							nitem.itemNameLang1 = "Select All";
							nitem.itemNameLang2 = "Select All";
						}else if(Constants.REGION.equals("in")) {
							nitem.itemNameLang1 = "Select All";
							nitem.itemNameLang2 = "Select All";
						}else {
							nitem.itemNameLang1 = "全選";
							nitem.itemNameLang2 = "Select All";	
						}
						nitem.queryName = item.queryName;
						nitem.parameterName = item.parameterName;
						tmpList.add(nitem);
					}
				}
			}
		} else{
			// A null list gives just the placeholder for landmark searches and an empty list for
			// any other type.
			if(type == DetailSearchCell.SearchType.landmark){
				noLandmark = true;
			}
		}
		if(noLandmark){
			SearchItem nitem=new SearchItem();
			if(Constants.REGION.equals("hk")) {
				nitem.itemStatus="18";
				nitem.itemNameLang1 = "沒有地標";
				nitem.itemNameLang2 = "No Landmark found";
			} else if(Constants.REGION.equals("sg")) {
				nitem.itemStatus="18";
				nitem.itemNameLang1 = "No Landmark found";
				nitem.itemNameLang2 = "No Landmark found";
			} else if(Constants.REGION.equals("th")) {
				nitem.itemStatus="18";
				nitem.itemNameLang1 = "ไม่พบแลนด์มาร์ก";
				nitem.itemNameLang2 = "ไม่พบแลนด์มาร์ก";
			}else if(Constants.REGION.equals("id")) {
				nitem.itemStatus="18";
				nitem.itemNameLang1 = "No Landmark found";
				nitem.itemNameLang2 = "No Landmark found";
			} else if(Constants.REGION.equals("tw")) {
				nitem.itemStatus="18";
				nitem.itemNameLang1 = "沒有地標";
				nitem.itemNameLang2 = "沒有地標";
			} else if(Constants.REGION.equals("ph")) {
				nitem.itemStatus="18";
				nitem.itemNameLang1 = "No Landmark found";
				nitem.itemNameLang2 = "No Landmark found";
			} else if(Constants.REGION.equals("my")) {
				nitem.itemStatus="18";
				nitem.itemNameLang1 = "No Landmark found";
				nitem.itemNameLang2 = "No Landmark found";
			} else {
				nitem.itemStatus="18";
				nitem.itemNameLang1 = "没有地标";
				nitem.itemNameLang2 = "No Landmark found";
			}
			tmpList.add(nitem);
		}
		// The list and filter are both replaced before notifying, so the redraw sees them
		// together.
		current = tmpList;
		searchStr = search;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Changes only the filter; rows and type stay as the last updateList left them.
	 */
	public void updateSearch(String search) {
		List<SearchItem> tmpList = new ArrayList<SearchItem>();
		searchStr = search;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		if (current != null) {
			int count = current.size();
			return count;
		}
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		int pos = position;
		if (current != null && current.size() > pos) {
			return current.get(pos);
		}
		else
			return null;
	}
	
	public SearchItem getSelectedItem(int position) {
		int pos = position;
		if (current != null && current.size() > pos) {
			SearchItem tmp= current.get(pos);
			// a "select all" row stands for the group header right above it
			if(tmp!=null&&tmp.itemStatus.equals("19")){
				tmp=current.get(pos-1);
			}
			// The placeholder maps to null so callers get no selectable item from it.
			if(tmp!=null&&tmp.itemStatus.equals("18"))
				return null;
			return tmp;
		}
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		SearchItem item = (SearchItem) getItem(position);
		// Header rows are disabled, so only the selection rows respond to clicks.
		return (!item.itemStatus.equals("20"));
	}

	/**
	 * Reuses a LinearLayout or makes a full-width one of zero height, so a filtered-out row takes
	 * no space but keeps its position.
	 */
	public View getEmptyView(View convertView){
		LinearLayout t;
		if (convertView != null && convertView instanceof LinearLayout) {
			t = (LinearLayout)convertView;
		}
		else {
			t = new LinearLayout(mContext);
			t.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, 0));
		}
		return t;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailSearchSelectionCell view;
		final SearchItem item = (SearchItem) getItem(position);

		// landmark lists hide the "select all" row under their header
		if(currentType == DetailSearchCell.SearchType.landmark
				&& position == 1
				&& item.itemStatus.equals("19")){

			// Because updateList puts the select-all row straight after a header, position 1 holds
			// that row whenever the list starts with a header.
			return getEmptyView(convertView);
		}
		
		if (item.itemStatus.equals("20")) {
			// Header matching is case-sensitive and checks both language names; an empty filter
			// shows every header.
			if(StringUtil.isStringEmpty(searchStr) || item.itemNameLang1.contains(searchStr) || item.itemNameLang2.contains(searchStr)){
				TextView t;
				
				if (convertView != null && convertView instanceof TextView) {
					t = (TextView)convertView;
				}
				else {
					// Style, background and padding are set only on a newly built TextView; a
					// recycled one keeps them.
					t = new TextView(mContext, null, 2131230821);
					t.setBackgroundResource(2130837533);
					int padding = (int) mContext.getResources().getDimension(2131296326);
					t.setPadding(padding, 0, 0, 0);
				}
				
				t.setText(item.itemName());
				
				return t;
			} else
				return getEmptyView(convertView);
		}else{
			// In area lists row 0 is always drawn, whatever the filter says.
			if(currentType == DetailSearchCell.SearchType.area && position == 0){
				if (convertView != null && convertView instanceof DetailSearchSelectionCell) {
					view = (DetailSearchSelectionCell)convertView;
				}
				else {
					view = new DetailSearchSelectionCell(mContext);
				}
				
				// The placeholder row is drawn without the open indicator.
				view.showOpen(!item.itemStatus.equals("18"));
				
				// Status "15" selects the first text style; every other status uses the second.
				if (item.itemStatus.equals("15"))
					view.setText(item.itemName(), 2131230781);
				else
					view.setText(item.itemName(), 2131230763);
				
				if (item.itemStatus.equals("19")) {
					final SearchItem tmpitem = (SearchItem) getItem(position-1);

				}
				
				return view;
			}else{
				// Unlike the header check, this match ignores case; for example, a filter of
				// "park" matches a name containing "Park".
				if(StringUtil.isStringEmpty(searchStr) || item.itemNameLang1.toLowerCase().contains(searchStr.toLowerCase()) || item.itemNameLang2.toLowerCase().contains(searchStr.toLowerCase())){
					if (convertView != null && convertView instanceof DetailSearchSelectionCell) {
						view = (DetailSearchSelectionCell)convertView;
					}
					else {
						view = new DetailSearchSelectionCell(mContext);
					}
					
					view.showOpen(!item.itemStatus.equals("18"));
					
					if (item.itemStatus.equals("15"))
						view.setText(item.itemName(), 2131230781);
					else
						view.setText(item.itemName(), 2131230763);
					
					if (item.itemStatus.equals("19")) {
						final SearchItem tmpitem = (SearchItem) getItem(position-1);

					}
					
					return view;
				}else
					return getEmptyView(convertView);
			}
		}
	}

}
