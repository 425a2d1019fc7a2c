package com.norvitix.android.cn.activity.review;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * A Spinner that starts with nothing chosen: until an entry is picked, by the user or by
 * setSelection, it shows its prompt (blank when none) instead of the first entry, and the first
 * entry is not reported to the OnItemSelectedListener.
 */
public class NoDefaultSpinner extends Spinner {

    private boolean chosen = false;

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        chosen = false;
        super.setAdapter(adapter == null ? null : new PromptAdapter(adapter));
    }

    @Override
    public void setSelection(int position) {
        boolean unchanged = position == getSelectedItemPosition();
        boolean wasChosen = chosen;
        chosen = true;
        super.setSelection(position);
        // Picking the entry that sits selected behind the prompt changes no position: the shown
        // view is bound to it again, and the choice is reported here.
        if (unchanged) {
            if (!wasChosen && getChildCount() > 0) {
                getAdapter().getView(position, getChildAt(0), this);
            }
            if (getOnItemSelectedListener() != null) {
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
            }
        }
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (chosen) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /**
     * Shows the prompt in the closed spinner while nothing is chosen; the drop-down list is the
     * wrapped adapter's own.
     */
    private class PromptAdapter implements SpinnerAdapter {
        private final SpinnerAdapter adapter;

        PromptAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = adapter.getView(position, convertView, parent);
            if (!chosen && view instanceof TextView) {
                ((TextView) view).setText(getPrompt());
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
