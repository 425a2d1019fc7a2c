/*
 * A scrolling list of checkbox rows that edits the multi-choice of one DetailSearchCell. setCell
 * rebuilds the rows from a data set, pre-checks those whose itemSearchId appears in the cell's
 * current list, and installs a delegate on each row. The delegate keeps checkedCell and
 * checkedItem in step, refuses a sixth checked row, and after each change hands the live
 * checkedItem list to the cell through setSelectedList.
 */
package com.norvitix.android.cn.activity.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.search.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class DetailSearchCheckboxView extends ScrollView {

        /**
         * Container that setCell empties and refills with one row per item.
         */
        LinearLayout chkboxGrid;
        /**
         * After the first tap, this same list object is held by currentCell, so later adds and
         * removes change the cell's list too.
         */
        List<SearchItem> checkedItem = new ArrayList<SearchItem>();
        List<DetailSearchCheckboxCell> checkedCell = new ArrayList<DetailSearchCheckboxCell>();
        DetailSearchCell currentCell;

        public DetailSearchCheckboxView(Context context) {
                super(context);
                init(null);
        }

        public DetailSearchCheckboxView(Context context, AttributeSet attrs) {
                super(context, attrs);
                init(attrs);
        }

        public DetailSearchCheckboxView(Context context, AttributeSet attrs,
                        int defStyle) {
                super(context, attrs, defStyle);
                init(attrs);
        }

        private void init(AttributeSet attrs) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.main_detail_search_checkbox_view, this);
                chkboxGrid = (LinearLayout) findViewById(R.id.chkboxGrid);
        }

        /**
         * Each call drops the old rows and tracking, so it must be called again to show another
         * cell or data set.
         */
        public void setCell(DetailSearchCell cell, List<SearchItem> dataSet) {
                currentCell = cell;
                // The ids are copied before the lists are reset. currentCell may hold
                // checkedItem itself after an earlier setSelectedList, and clearing first would
                // lose the pre-selection.
                List<String> selectedIds = new ArrayList<String>();
                if (currentCell != null) {
                        List<SearchItem> list = currentCell.getSelectedList();
                        if (list != null) {
                                for (SearchItem item : list) {
                                        selectedIds.add(item.itemSearchId);
                                }
                        }
                }

                checkedCell.clear();
                // A new list rather than clear(), so the previous cell keeps the items it holds by
                // reference.
                checkedItem = new ArrayList<SearchItem>();
                chkboxGrid.removeAllViews();
                if (dataSet != null) {
                        for (SearchItem item : dataSet) {
                                DetailSearchCheckboxCell chkCell = new DetailSearchCheckboxCell(
                                                this.getContext());
                                chkCell.setDetailSearchCheckboxChecked(new DetailSearchCheckboxCell.DetailSearchCheckboxChecked() {
                                        @Override
                                        public boolean OnDetailSearchCheckboxChecked(
                                                        DetailSearchCheckboxCell cell,
                                                        boolean isChecked) {
                                                if (isChecked) {
                                                        // A row that is already tracked is accepted without
                                                        // being added twice.
                                                        if (checkedCell.contains(cell)) {
                                                                return true;
                                                        }
                                                        // With five rows checked the size is 5, which is
                                                        // above 4, so a sixth is refused and its box stays
                                                        // off; at most five rows can be checked by tapping.
                                                        if (checkedCell.size() > 4) {
                                                                return false;
                                                        } else {
                                                                checkedCell.add(cell);
                                                                checkedItem.add(cell.getSearchItem());
                                                                if (currentCell != null)
                                                                        currentCell.setSelectedList(checkedItem);
                                                                return true;
                                                        }
                                                } else {
                                                        // Removes the same item object this row added, then
                                                        // pushes the shortened list to the cell.
                                                        checkedCell.remove(cell);
                                                        checkedItem.remove(cell.getSearchItem());
                                                        if (currentCell != null)
                                                                currentCell.setSelectedList(checkedItem);
                                                        return true;
                                                }
                                        }
                                });

                                chkCell.setSearchItem(item);
                                // Pre-checked rows are tracked here without the delegate and
                                // without the five-row cap, and the cell is not given checkedItem
                                // until the next tap.
                                if (selectedIds.contains(item.itemSearchId)) {
                                        chkCell.setIsChecked(true);
                                        this.checkedItem.add(item);
                                        this.checkedCell.add(chkCell);
                                }
                                chkboxGrid.addView(chkCell);
                        }
                }
        }

        RefineSearchBaseActivity parent;

        public void setDelegate(RefineSearchBaseActivity delegate) {
                parent = delegate;
        }

}
