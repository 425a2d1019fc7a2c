/*
 * Feeds a ListView with bookmarked restaurants, one BookmarkListCell per item, numbered from 1,
 * plus a loading row at the end while more items load. getCount stores its total in listRowCount,
 * and getView relies on that value to find the loading row, so getCount must run first for the
 * same data. When showHotmob is on, getCount reserves up to three extra rows and getItem shifts
 * positions back past them. The list passed in is kept, not copied, and removeItem edits it in
 * place.
 */
package com.norvitix.android.cn.activity.bookmark;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.norvitix.android.cn.item.LoadingCell;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;

import java.util.List;

public class BookmarkListAdapter extends BaseAdapter {

  private boolean showHotmob = false;

  public List<RestaurantListItem> current = null;
  private int hmWidth = 0;
  private Context mContext;
  public boolean isLoadingMore = false;

  // to keep track of how many rows in the list
  private int listRowCount = -1;

  public BookmarkListAdapter(Context c, List<RestaurantListItem> list) {
    this.mContext = c;
    updateList(list);
  }

  public void updateList(List<RestaurantListItem> list) {
    this.current = list;
    notifyDataSetChanged();
  }

  /**
   * Notifies only when the flag actually flips, so repeated calls with the same value cause no
   * redraw.
   */
  public void setShowLoading(boolean shouldShowLoading) {
    boolean hasChanged = false;

    if (this.isLoadingMore != shouldShowLoading) {
      hasChanged = true;
    }

    this.isLoadingMore = shouldShowLoading;

    if (hasChanged) {
      this.notifyDataSetChanged();
    }
  }

  /**
   * Example with showHotmob on and 20 items: one extra row for at least 1 item, one for more than
   * 8 and one for more than 15 give 23, and the loading row makes 24. A null list returns 0 and
   * leaves listRowCount at 0.
   */
  @Override
  public int getCount() {
    listRowCount = 0;
    if (current != null) {
      int count = current.size();
      if (showHotmob) {
        if (current.size() >= 1) {
          count++;
        }
        if (current.size() > 8) {
          count++;
        }
        if (current.size() > 15) {
          count++;
        }
      }

      if (isLoadingMore) {
        // if we reach the bottom, we will show ONE row of loading cell.
        if (current.size() != 0) {
          count++;
        }
      }

      listRowCount = count;
      return count;
    } else {
      return 0;
    }
  }
  
  public void removeItem(RestaurantListItem item){
    if (current != null) {
      current.remove(item);
      notifyDataSetChanged();
     }
    
  }

  /**
   * Maps a row to a list index by subtracting one for each reserved row passed. Example with
   * showHotmob on: position 10 passes 9 and 3, so it maps to index 8. A position past the list
   * end, such as the loading row, yields null.
   */
  @Override
  public Object getItem(int position) {
    int newPosition = position;
    if (showHotmob) {
      if (position > 15) {
        newPosition--;
      }
      if (position > 9) {
        newPosition--;
      }
      if (position > 3) {
        newPosition--;
      }
    }
    if (current != null && current.size() > newPosition) {
      return current.get(newPosition);
    } else {
      return null;
    }
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  // loading cell
  private View getLoadingView(View convertView) {
    LoadingCell loadingView = null;

    if (convertView instanceof LoadingCell) {
      loadingView = (LoadingCell) convertView;
    }

    if (loadingView == null) {
      loadingView = new LoadingCell(this.mContext);
    }

    return loadingView;
  }

  /**
   * The loading row is the last row counted by the latest getCount while isLoadingMore is set.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (isLoadingMore && (position == listRowCount - 1)) {
      Log.d("BookmarkListAdapter", String.format("get Item ID: %d - Loading Cell", position));
      return getLoadingView(convertView);
    } else {
      BookmarkListCell view;
      // A recycled view of another type, such as a LoadingCell, is not reused; a new cell is built
      // instead.
      if (convertView != null && convertView instanceof BookmarkListCell) {
        view = (BookmarkListCell) convertView;
      } else {
        view = new BookmarkListCell(mContext);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        view.setPadding(0, 0, 0, 0);
      }

     
      // the original item, with the hotmob rows skipped
      RestaurantListItem mItem = (RestaurantListItem) getItem(position);
      // The number shown is the item's first index in the list plus one, so items that are equal
      // share a number.
      view.updateFromRestaurantListItem(mItem ,current.indexOf(mItem) + 1);
      return view;
    }
  }

}
