/*
 * Shows a popup where the user picks one dining offer from the codes passed in by the caller and
 * returns it as the activity result. onCreate reads the code list, the earlier offer id and an
 * extra text under "reviewdiningofferother" from the intent. reloadCodeList then adds one toggle
 * cell per code, pre-checking the one whose id matches the earlier offer. cellClicked leaves only
 * the tapped cell checked and records its id. Both the done button and the back key go through
 * finish(), which returns RESULT_OK with the offer id and the extra text.
 */
package com.norvitix.android.cn.activity.review;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.WriteReviewCode;
import com.norvitix.android.cn.popup.PopupToggleCell;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DiningOfferPopupActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {

    // General
    private TextView title;
    private TextView content;
    private TextView done;

    private LinearLayout contentGrid;

    /**
     * Holds every cell built, so cellClicked can uncheck all but the tapped one.
     */
    private List<PopupToggleCell> toggleList = new ArrayList<PopupToggleCell>();
    private List<WriteReviewCode> codeList = new ArrayList<WriteReviewCode>();

    private String selectedOffer = null;
    /**
     * Read from the extras and returned by finish as received; nothing in this class changes it.
     */
    private String otherStr = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.or_activity_simple_title_popup);

        this.title = (TextView) this.findViewById(R.id.title);
        if (this.title != null) {
            this.title.setText(R.string.HK_Android_WriteReview_DiningOfferText);
        }
        this.content = (TextView) this.findViewById(R.id.content);
        if (this.content != null) {
            this.content.setText(R.string.cn_Android_WriteReview_DiningOffer);
        }
        this.done = (TextView) this.findViewById(R.id.done);
        if (this.done != null) {
            this.done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DiningOfferPopupActivity.this.finish();
                }
            });
        }
        this.contentGrid = (LinearLayout) this.findViewById(R.id.grid);

        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            // With no extras at all, the empty default list stays and no cells are built.
            this.codeList = bundle.getParcelableArrayList("reviewcodelist");
            this.selectedOffer = bundle.getString("reviewdiningoffer");
            this.otherStr = bundle.getString("reviewdiningofferother");
        }

        this.reloadCodeList();
    }

    /**
     * Reference comparison leaves exactly the tapped cell checked; the code id comes from the tag
     * set when the cell was built.
     */
    private void cellClicked(PopupToggleCell cell) {
        for (PopupToggleCell tmp : this.toggleList) {
            tmp.setIsChecked(cell == tmp);
        }
        this.selectedOffer = ((WriteReviewCode) cell.getTag()).codeId;
    }

    private void reloadCodeList() {

        if (this.contentGrid == null)
            return;

        // Clears the grid before adding cells so a rebuild does not show duplicates.
        this.contentGrid.removeAllViews();

        for (final WriteReviewCode code : this.codeList) {
            final PopupToggleCell cell = new PopupToggleCell(this);
            cell.setText(code.codeName());
            cell.setTag(code);

            // Only an exact id match is pre-checked; a null or unknown offer leaves every cell
            // unchecked.
            if (this.selectedOffer != null && this.selectedOffer.equals(code.codeId)) {
                cell.setIsChecked(true);
            }
            this.toggleList.add(cell);
            this.contentGrid.addView(cell);
            cell.setCustomClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DiningOfferPopupActivity.this.cellClicked(cell);
                }
            });
        }
    }

    @Override
    public void finish() {

        // Returns RESULT_OK even from the back key, so the caller gets the current offer, which is
        // null if none was passed in or tapped.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("reviewdiningoffer", this.selectedOffer);
        returnIntent.putExtra("reviewdiningofferother", this.otherStr);
        this.setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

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
        // name, and both happen only for the "cn" region.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("DiningOfferPopupActivity");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("DiningOfferPopupActivity");
            MobclickAgent.onPause(this);
        }
    }
}
