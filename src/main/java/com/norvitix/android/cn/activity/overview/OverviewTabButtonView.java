/*
 * Tab button for the overview screen: a ToggleButton with an upper label and an optional lower
 * label. Once checked, it stays checked when tapped and restyles its labels by state and theme.
 * User taps go through btnListener, which re-checks the button, refreshes the labels and notifies
 * the single outside listener; setIsChecked changes the state without doing either. Label text and
 * the initial checked state can come from the CustomItem styleable attributes. setTheme stores
 * custom label colours that updateUI applies only to the checked state.
 */
package com.norvitix.android.cn.activity.overview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.util.StringUtil;

public class OverviewTabButtonView extends OverviewRelativeBaseView {

    private ToggleButton btn;
    private TextView upperOn;
    private TextView lowerOn;
    CompoundButton.OnCheckedChangeListener btnListener;
    OnCheckChangedListener outsideListener;
    /**
     * Re-entry guard for btnListener, true only while a listener call is running.
     */
    public boolean setting = false;

    public interface OnCheckChangedListener {
        public void onCheckedChanged(OverviewTabButtonView observableView, boolean isChecked);
    }

    public OverviewTabButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(attrs);
    }

    public OverviewTabButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public OverviewTabButtonView(Context context) {
        super(context);
        this.init(null);
    }

    @Override
    protected void init(AttributeSet attrs) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_overview_tab_btn, this);

        upperOn = (TextView) findViewById(R.id.upperOn);
        lowerOn = (TextView) findViewById(R.id.lowerOn);
        btn = (ToggleButton) findViewById(R.id.btn);

        btnListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the listener re-checks the button below, the nested callback returns here,
                // so the outside listener is notified once per tap.
                if (setting)
                    return;
                setting = true;// avoid recursion, cannot uncheck the button
                if (!isChecked)
                    btn.setChecked(true);// keep the tab checked
                updateUI(true);
                if (outsideListener != null)
                    outsideListener.onCheckedChanged(OverviewTabButtonView.this, isChecked);
                setting = false;
            }
        };

        btn.setOnCheckedChangeListener(btnListener);

        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomItem);
            // Indices 0, 2 and 4 of CustomItem are read as the upper text resource, the lower text
            // resource and the initial checked flag. A missing resource gives 0 and leaves that
            // text empty, which also hides the lower label.
            int upperId = typedArray.getResourceId(0, 0);
            int lowerId = typedArray.getResourceId(2, 0);

            String upperText = "";
            String lowerText = "";

            if (upperId != 0) {
                upperText = getContext().getString(upperId);
            }
            if (lowerId != 0) {
                lowerText = getContext().getString(lowerId);
            }
            this.setUpperTextView(upperText);
            this.setLowerTextView(lowerText);
            boolean checked = typedArray.getBoolean(4, false);
            // Only true is applied, and it goes through btnListener, which restyles the labels
            // while outsideListener is still null, so no one is notified.
            if (checked) {
                this.btn.setChecked(checked);
            }
            typedArray.recycle();
        }
    }

    /**
     * Theme state written by setTheme; the two colours are read only while isTabCustomTheme is
     * true, so their -1 defaults are never applied.
     */
    private boolean isTabCustomTheme = false;
    private int customThemeUpperTextColor = -1;
    private int customThemeLowerTextColor = -1;

    /**
     * Applying a text appearance resets the text colour, so the custom colours are set after it.
     * Unchecked tabs ignore the theme and get a grey upper label and small black lower text.
     */
    private void updateUI(boolean isChecked) {
        if (isChecked) {
            upperOn.setTextAppearance(getContext(), R.style.BlackMediumText);
            lowerOn.setTextAppearance(getContext(), 2131230837);
            if (isTabCustomTheme == true) {
                upperOn.setTextColor(this.customThemeUpperTextColor);
                lowerOn.setTextColor(this.customThemeLowerTextColor);
            }
        }
        else {
            upperOn.setTextAppearance(getContext(), R.style.BlackMediumText);
            upperOn.setTextColor(getResources().getColor(R.color.bg_color_grey));
            lowerOn.setTextAppearance(getContext(), R.style.BlackSmallText);
        }
    }

    @Override
    protected void restaurantDetailUpdated(RestaurantDetail _detail) {

    }

    public void setUpperTextView(String upperText) {
        // A null or empty value leaves the previous upper text in place.
        if (!StringUtil.isStringNullOrNoLength(upperText)) {
            upperOn.setText(upperText);
        }
    }

    /**
     * The lower label is hidden with GONE when there is no text, so the upper label stands alone.
     */
    public void setLowerTextView(String lowerText) {
        if (!StringUtil.isStringNullOrNoLength(lowerText)) {
            lowerOn.setText(lowerText);
            lowerOn.setVisibility(View.VISIBLE);
        } else {
            lowerOn.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to the lower label's text when the upper one is empty.
     */
    public String getTitleText() {
        String title = upperOn.getText().toString();
        if (StringUtil.isStringEmpty(title)) {
            title = lowerOn.getText().toString();
        }
        return title;
    }

    public void setIsChecked(boolean checked) {
        if (checked == this.btn.isChecked())
            return; // no change
        // Detaching the listener keeps this change from notifying the outside listener or being
        // forced back to checked, so only this path can uncheck the tab.
        btn.setOnCheckedChangeListener(null);
        this.btn.setChecked(checked);
        updateUI(checked);
        btn.setOnCheckedChangeListener(btnListener);
    }

    /**
     * Holds one listener: a new call replaces the old one, and null stops notifications.
     */
    public void SetOnCheckChangedListener(OnCheckChangedListener listener) {
        outsideListener = listener;
    }

    public void setPoiId(String poiId) {

    }

    public void restartTheme() {
        // Restores the default tab background and clears the custom-theme flag.
        this.btn.setBackgroundResource(R.drawable.tabbtn);
        updateUI(this.btn.isChecked());
        isTabCustomTheme = false;
    }

    public void setTheme(int themeid) {
        // Every id, including unknown ones, turns the custom theme on and restyles the labels at
        // once. Id 204 pairs the c label colour with the e background, and the default branch
        // matches 201.
        switch (themeid) {
            case 201: {
                isTabCustomTheme = true;
                customThemeUpperTextColor = getResources().getColor(R.color.details_tab_label_color_d);
                customThemeLowerTextColor = getResources().getColor(R.color.details_tab_label_color_d);
                this.btn.setBackgroundResource(R.drawable.details_tab_btn_d);
                updateUI(this.btn.isChecked());
            }
            break;
            case 202: {
                isTabCustomTheme = true;
                customThemeUpperTextColor = getResources().getColor(R.color.details_tab_label_color_c);
                customThemeLowerTextColor = getResources().getColor(R.color.details_tab_label_color_c);

                this.btn.setBackgroundResource(R.drawable.details_tab_btn_c);
                updateUI(this.btn.isChecked());
            }
            break;
            case 203: {
                isTabCustomTheme = true;
                customThemeUpperTextColor = getResources().getColor(R.color.details_tab_label_color_cny);
                customThemeLowerTextColor = getResources().getColor(R.color.details_tab_label_color_cny);
                this.btn.setBackgroundResource(R.drawable.details_tab_btn_cny);
                updateUI(this.btn.isChecked());
            }
            break;
            case 204: {
                isTabCustomTheme = true;
                customThemeUpperTextColor = getResources().getColor(R.color.details_tab_label_color_c);
                customThemeLowerTextColor = getResources().getColor(R.color.details_tab_label_color_c);
                this.btn.setBackgroundResource(R.drawable.details_tab_btn_e);
                updateUI(this.btn.isChecked());
            }
            break;
            default: {
                isTabCustomTheme = true;
                customThemeUpperTextColor = getResources().getColor(R.color.details_tab_label_color_d);
                customThemeLowerTextColor = getResources().getColor(R.color.details_tab_label_color_d);
                this.btn.setBackgroundResource(R.drawable.details_tab_btn_d);
                updateUI(this.btn.isChecked());
            }
            break;
        }
    }
}
