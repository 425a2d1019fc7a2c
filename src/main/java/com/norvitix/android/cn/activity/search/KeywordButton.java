/*
 * Keyword chip that shows one of two overlaid text labels and forwards user taps on an inner
 * ToggleButton to an outside listener. A tap always leaves the button checked with the on label
 * shown, and the setting flag stops the tap handler from re-entering when it re-checks the button
 * itself. setIsChecked changes the state from code without running that handler, and setSearchItem
 * binds the item whose name becomes both labels.
 */
package com.norvitix.android.cn.activity.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.search.SearchItem;

public class KeywordButton extends RelativeLayout {
    private TextView titleOn;
    private TextView titleOff;
    private ToggleButton btn;
    private SearchItem data;

    /**
     * True while the tap handler runs; the handler returns at once when it is set, so its own
     * setChecked(true) does not recurse.
     */
    public boolean setting = false;

    CompoundButton.OnCheckedChangeListener btnListener;
    OnCheckChangedListener outsideListener;

    public KeywordButton(Context context) {
        super(context);
        init(null);
    }

    public KeywordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public KeywordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.keyword_button, this);

        titleOn = (TextView) findViewById(R.id.keyword_on);
        titleOff = (TextView) findViewById(R.id.keyword_off);
        btn = (ToggleButton) findViewById(R.id.button_body);
        btnListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (setting)
                    return;

                setting = true;
                // The button cannot be unchecked by the user; it stays on
                if (!isChecked)
                    btn.setChecked(true);

                // The on label is shown whatever the tap did, matching the forced checked state.
                updateUI(true);

                // The outside listener gets the tap's original isChecked, which can be false even
                // though the button was just re-checked.
                if (outsideListener != null)
                    outsideListener.onCheckedChanged(KeywordButton.this, isChecked);

                setting = false;
            }

        };
        btn.setOnCheckedChangeListener(btnListener);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem);

            // Index 0 of the CustomItem attributes gives a title resource (0 when absent, which
            // setTitle ignores) and index 4 gives the initial checked flag.
            int resId = typedArray.getResourceId(0, 0);
            setTitle(resId);

            boolean checked = typedArray.getBoolean(4, false);
            // Checking here runs the tap handler, which shows the on label; no outside listener
            // can be set yet.
            if (checked)
                btn.setChecked(checked);

            typedArray.recycle();
        }
    }

    public SearchItem getSearchItem() {
        return data;
    }

    public void setSearchItem(SearchItem da) {
        data = da;
        // The item must not be null, as its name is read at once.
        setTitle(data.itemName());
    }

    private void updateUI(boolean isChecked) {
        if (isChecked) {
            titleOn.setVisibility(View.VISIBLE);
            titleOff.setVisibility(View.INVISIBLE);
        } else {
            titleOff.setVisibility(View.VISIBLE);
            titleOn.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitle(String titleStr) {
        titleOn.setText(titleStr);
        titleOff.setText(titleStr);
    }

    public void setTitle(int titleRes) {
        // Ids of 0 or below, such as the default from init, leave both labels unchanged.
        if (titleRes > 0) {
            titleOn.setText(titleRes);
            titleOff.setText(titleRes);
        }
    }

    public void setIsChecked(boolean checked) {
        // Returns early when nothing changes; otherwise the handler is detached around setChecked
        // so a change from code neither forces the button on nor reaches the outside listener.
        if (checked == btn.isChecked())
            return;

        btn.setOnCheckedChangeListener(null);

        btn.setChecked(checked);
        updateUI(checked);

        btn.setOnCheckedChangeListener(btnListener);
    }

    public void SetOnCheckChangedListener(OnCheckChangedListener listener) {
        outsideListener = listener;
    }

    public interface OnCheckChangedListener {
        public void onCheckedChanged(KeywordButton sender, boolean isChecked);
    }
}
