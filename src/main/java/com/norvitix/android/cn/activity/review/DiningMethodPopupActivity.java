/*
 * Shows a popup where the user picks one dining method from codes passed in, plus a time from a
 * fixed list of minute labels, and hands both back as the activity result. onCreate reads the code
 * list, the earlier method id and the earlier time text from the intent extras. reloadCodeList
 * then builds a title, one toggle cell per code, a second title and a time spinner. Cell taps go
 * through cellClicked, which leaves only the tapped toggle checked and stores its code id; spinner
 * changes store the chosen label in time. The done button and the back key both end through
 * finish(), which returns RESULT_OK with the current method id and time text, either of which may
 * be null.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.WriteReviewCode;
import com.norvitix.android.cn.popup.PopupToggleCell;
import com.norvitix.android.cn.util.DataUtil;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DiningMethodPopupActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {

    // General
    private TextView title;
    private TextView content;
    private TextView done;

    private LinearLayout contentGrid;
    private Spinner timeSpinner;

    /**
     * Every toggle cell built, kept so a tap can uncheck all the others.
     */
    private List<PopupToggleCell> toggleList = new ArrayList<PopupToggleCell>();
    private List<WriteReviewCode> codeList = new ArrayList<WriteReviewCode>();

    /**
     * Method id and time label, seeded from the extras and sent back by finish; each stays null
     * until something is chosen or passed in.
     */
    private String selectedMethod = null;
    private String time = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.or_activity_simple_title_popup);

        this.title = (TextView) this.findViewById(R.id.title);
        if (this.title != null) {
            this.title.setText(R.string.HK_Android_WriteReview_DiningMethodText);
        }
        this.content = (TextView) this.findViewById(R.id.content);
        if (this.content != null) {
            this.content.setText(R.string.cn_Android_WriteReview_DiningMethod);
        }
        this.done = (TextView) this.findViewById(R.id.done);
        if (this.done != null) {
            this.done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DiningMethodPopupActivity.this.finish();
                }
            });
        }
        this.contentGrid = (LinearLayout) this.findViewById(R.id.grid);

        // Adds 10dp of bottom padding below the spinner, converted to pixels and rounded.
        this.contentGrid.setPadding(0, 0, 0, Math.round(DataUtil.dip2px(this, 10)));

        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            // A missing list key leaves codeList null, which reloadCodeList treats as nothing to
            // build; missing strings leave the selections null.
            this.codeList = bundle.getParcelableArrayList("reviewcodelist");
            this.selectedMethod = bundle.getString("reviewdiningmethod");
            this.time = bundle.getString("reviewdiningmethodtime");
        }

        this.reloadCodeList();
    }

    /**
     * Compares by reference, so exactly the tapped cell ends checked, then records the code id
     * from the tag set in reloadCodeList.
     */
    private void cellClicked(PopupToggleCell cell) {
        for (PopupToggleCell tmp : this.toggleList) {
            tmp.setIsChecked(cell == tmp);
        }
        this.selectedMethod = ((WriteReviewCode) cell.getTag()).codeId;
    }

    private void reloadCodeList() {

        if (this.contentGrid == null || this.codeList == null)
            return;

        this.contentGrid.removeAllViews();

        // Dimensions come back in pixels and are truncated to int for the padding and margins
        // below.
        int DIP5 = (int) getResources().getDimension(R.dimen.DIP5);
        int DIP8 = (int) getResources().getDimension(R.dimen.DIP8);
        int DIP10 = (int) getResources().getDimension(R.dimen.DIP10);

        TextView title = ReviewHelper.getTitle(this, R.string.HK_Android_WriteReview_DiningMethodText);
        title.setPadding(DIP5, DIP5, DIP5, DIP5);

        this.contentGrid.addView(title);

        for (final WriteReviewCode code : this.codeList) {
            final PopupToggleCell cell = new PopupToggleCell(this);
            cell.setText(code.codeName());
            cell.setTag(code);

            // Pre-checks the cell whose id matches the method passed in, so reopening the popup
            // shows the earlier choice.
            if (this.selectedMethod != null && this.selectedMethod.equals(code.codeId)) {
                cell.setIsChecked(true);
            }
            this.toggleList.add(cell);
            this.contentGrid.addView(cell);
            cell.setCustomClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DiningMethodPopupActivity.this.cellClicked(cell);
                }
            });
        }

        title = ReviewHelper.getTitle(this, R.string.HK_Android_WriteReview_DiningMethod);
        title.setPadding(DIP5, DIP5, DIP5, DIP5);
        this.contentGrid.addView(title);

        this.timeSpinner = new NoDefaultSpinner(this);
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParam.setMargins(DIP10, DIP10, DIP10, 0);
        this.timeSpinner.setLayoutParams(contentParam);

        // Each label is the number, a space and the minute word, and the incoming time is matched
        // against these exact strings, so it only preselects when it was produced by this same
        // list in the same language.
        final List<String> names = new ArrayList<String>();
        int index = 0;

        int curTime = 0;

        String min = this.getResources().getString(R.string.cn_Android_General_Minute);
        int selected = 0;

        // 0 to 60 minutes in steps of 5
        for (index = 0; index <= 12; index++) {
            // This loop adds thirteen labels, 0 through 60; when it ends curTime is 65.
            String s = curTime + " " + min;
            names.add(s);
            curTime += 5;
            if (this.time != null && this.time.equals(s)) {
                selected = index;
            }
        }
        // then 70 to 90 minutes in steps of 10
        curTime += 5;
        // The extra 5 above lifts curTime from 65 to 70, so this loop adds 70, 80 and 90 at list
        // positions 13 to 15.
        for (index = 12; index < 15; index++) {
            String s = curTime + " " + min;
            names.add(s);
            curTime += 10;
            if (this.time != null && this.time.equals(s)) {
                // The loop index starts at 12 and does not match list positions, so the position
                // comes from the list size; for the 80-minute label the list then holds 15
                // entries, giving 14.
                selected = names.size() - 1;
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter(application, R.layout.or_spinner_item_row, names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.timeSpinner.setAdapter(dataAdapter);
        this.timeSpinner.setBackgroundResource(R.drawable.or_input_select);
        this.contentGrid.addView(this.timeSpinner);
        // Only a non-empty incoming time moves the spinner; if that text matches no label,
        // selected is still 0 and the 0-minute entry is shown.
        if (!StringUtil.isStringNullOrNoLength(this.time)) {
            this.timeSpinner.setSelection(selected);
        }

        this.timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
                // Stores the label text rather than a number, so finish returns the same format
                // that is matched when the popup is next opened.
                DiningMethodPopupActivity.this.time = names.get(position);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {
                // Clears time so finish returns null for it.
                DiningMethodPopupActivity.this.time = null;
            }
        });
    }

    @Override
    public void finish() {
        // Returns RESULT_OK even when the user leaves with the back key, so the caller always
        // receives the current selections.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("reviewdiningmethod", this.selectedMethod);
        returnIntent.putExtra("reviewdiningmethodtime", this.time);
        this.setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    // Unused delegates

    @Override
    public void onPostExecuteCallback(String url) {
    }

    @Override
    public void onResultFail(Object data) {
    }

    @Override
    protected void languageChanged() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume pair with the page end and pause in onPause under the same page
        // name.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("DiningMethodPopupActivity");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("DiningMethodPopupActivity");
            MobclickAgent.onPause(this);
        }
    }
}
