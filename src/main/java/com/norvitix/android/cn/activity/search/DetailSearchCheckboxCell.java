/*
 * A checkbox row with a title and a ToggleButton, plus a mask view that takes the clicks. A click
 * asks the optional delegate whether the state may flip, passing the state it would become, and
 * flips the button only on true or when no delegate is set, while setIsChecked sets the state
 * without asking. The row can carry a SearchItem whose name becomes the title.
 */
package com.norvitix.android.cn.activity.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.search.SearchItem;

public class DetailSearchCheckboxCell extends LinearLayout {
        /**
         * Callback for a proposed change, where isChecked is the state the button would have after
         * the flip.
         */
        public interface DetailSearchCheckboxChecked {
                // Returning true lets the cell toggle the button state,
                // false keeps the current state
                boolean OnDetailSearchCheckboxChecked(DetailSearchCheckboxCell cell,
                                boolean isChecked);
        };

        private TextView title;
        private ToggleButton toggleBtn;

        private DetailSearchCheckboxChecked delegate;
        private View mask;
        private SearchItem data;

        public DetailSearchCheckboxCell(Context context) {
                super(context);
                init(null);
        }

        public DetailSearchCheckboxCell(Context context, AttributeSet attrs) {
                super(context, attrs);
                init(attrs);
        }

        private void init(AttributeSet attrs) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.w_detail_search_checkbox_cell, this);
                title = (TextView) findViewById(R.id.title);
                mask = findViewById(R.id.mask);
                toggleBtn = (ToggleButton) findViewById(R.id.checkbox);
                if (attrs != null) {
                        TypedArray typearray = getContext()
                                        .obtainStyledAttributes(attrs,
                                                        R.styleable.CustomItem);
                        String tmpStr = typearray.getString(0);
                        if (tmpStr != null && tmpStr.length() > 0 && title != null) {
                                title.setText(tmpStr);
                        }
                        typearray.recycle();
                }

                mask.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // The delegate sees the opposite of the current state before
                                // anything changes, and a false answer leaves the button as it is;
                                // this is how a caller enforces a limit.
                                boolean flag = true;
                                if (delegate != null) {
                                        flag = delegate
                                                        .OnDetailSearchCheckboxChecked(
                                                                        DetailSearchCheckboxCell.this,
                                                                        !toggleBtn.isChecked());
                                }

                                if (toggleBtn != null && flag)
                                        toggleBtn.setChecked(!toggleBtn.isChecked());
                        }
                });

        }

        public void
                        setDetailSearchCheckboxChecked(DetailSearchCheckboxChecked dele) {
                this.delegate = dele;
        }

        public SearchItem getSearchItem() {
                return data;
        }

        /**
         * item must be non-null, since its name is read at once.
         */
        public void setSearchItem(SearchItem item) {
                this.data = item;
                this.setText(data.itemName());
        }

        public void setText(String txt) {
                if (title != null)
                        title.setText(txt);
        }

        /**
         * Sets the button directly without asking the delegate, so callers must track such changes
         * themselves.
         */
        public void setIsChecked(boolean isChecked) {
                if (toggleBtn != null)
                        toggleBtn.setChecked(isChecked);
        }

}
