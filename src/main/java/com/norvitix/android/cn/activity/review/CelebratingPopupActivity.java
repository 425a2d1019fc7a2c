/*
 * Shows a popup listing the celebration review codes passed in by the caller and returns the
 * chosen code's id as the activity result. onCreate sets fixed title and content text, wires the
 * close button, reads the code list from the intent extras and builds one arrow cell per code.
 * Tapping a cell ends through finish(String) with RESULT_OK and the id under "reviewcelebrating".
 * The close button and the back key end through finish() with RESULT_CANCELED and no data. Page
 * start and end are reported to Umeng analytics only when the region constant is "cn".
 */
package com.norvitix.android.cn.activity.review;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.WriteReviewCode;
import com.norvitix.android.cn.popup.PopupArrowCell;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CelebratingPopupActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {

    // General
    private TextView title;
    private TextView content;

    private LinearLayout contentGrid;
    private ImageView closeButton;

    /**
     * Starts empty, so without intent extras the grid is built with no cells.
     */
    private List<WriteReviewCode> codeList = new ArrayList<WriteReviewCode>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.or_activity_celebrating_popup);

        this.title = (TextView) this.findViewById(R.id.title);
        if (this.title != null) {
            this.title.setText(R.string.HK_Android_WriteReview_Celebrating_Title);
        }

        this.content = (TextView) this.findViewById(R.id.content);
        if (this.content != null) {
            this.content.setText(R.string.HK_Android_WriteReview_Celebrating_Content);
        }

        this.contentGrid = (LinearLayout) this.findViewById(R.id.grid);

        this.closeButton = (ImageView) this.findViewById(R.id.header_close);
        this.closeButton.setVisibility(View.VISIBLE);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CelebratingPopupActivity.this.finish();
            }
        });

        // The caller passes the codes as a parcelable list under "reviewcodelist"; when there are
        // no extras at all, the empty default list stays.
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            this.codeList = bundle.getParcelableArrayList("reviewcodelist");
        }


        this.reloadCodeList();
    }

    private void reloadCodeList() {
        if (this.contentGrid == null)
            return;

        // Clears earlier cells first so a rebuild never shows the same code twice.
        this.contentGrid.removeAllViews();

        // Tracks the last cell added so its separator can be hidden after the loop; with an empty
        // list it stays null and nothing is hidden.
        PopupArrowCell lastView = null;
        for (final WriteReviewCode code : this.codeList) {
            PopupArrowCell cell = new PopupArrowCell(this);
            cell.setText(code.codeName());
            cell.setTag(code);
            lastView = cell;
            this.contentGrid.addView(cell);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Each listener captures its own code, so a tap returns that cell's id rather
                    // than the last one in the list.
                    CelebratingPopupActivity.this.finish(code.codeId);
                }
            });
        }
        if (lastView != null) {
            lastView.hideSep();
        }
    }

    /**
     * Calls super.finish directly, because going through the overriding finish() would replace the
     * OK result with RESULT_CANCELED.
     */
    public void finish(final String selectedCelebration) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("reviewcelebrating", selectedCelebration);
        this.setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void finish() {
        this.setResult(RESULT_CANCELED);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    // Unused delegate methods

    @Override
    protected void languageChanged() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here pair with the page end and pause in onPause under the same
        // page name, so the time on this screen is counted.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("CelebratingPopupActivity");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("CelebratingPopupActivity");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onPostExecuteCallback(String url) {
    }

    @Override
    public void onResultFail(Object data) {
    }
}
