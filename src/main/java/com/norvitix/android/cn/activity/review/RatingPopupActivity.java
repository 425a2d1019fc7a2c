/*
 * Popup for editing a review's overall score and its sub-ratings. It reads starting values from
 * intent extras, builds a score cell and a vertical group of rating cells, and returns the cells'
 * current values with RESULT_OK from finish. The done button and the back key both go through
 * finish. The sub-rating group is hidden when the starting score is 4, or when the score cell
 * reports "true" through scoreNAOnSelectCallback. The environment cell is built only when the
 * "reviewdiningmethod" extra is true.
 */
package com.norvitix.android.cn.activity.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.umeng.analytics.MobclickAgent;

public class RatingPopupActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {

    private TextView title;
    private TextView content;
    private TextView done;
    private LinearLayout contentGrid;
    private LinearLayout subRatingsGrid;
    /**
     * Starting values from the extras, defaulting to 0. A value of 0 leaves the matching cell at
     * its own default.
     */
    private int score;
    private int taste;
    private int envir;
    private int service;
    private int hygiene;
    private int valueForMoney;
    private ReviewScoreCell scoreCell;
    private ReviewRatingCell tasteCell;
    private ReviewRatingCell envirCell;
    private ReviewRatingCell serviceCell;
    private ReviewRatingCell hygieneCell;
    private ReviewRatingCell valueForMoneyCell;
    /**
     * Decides whether envirCell is created; when false, envirCell stays null.
     */
    private boolean showEnvironment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.rating_popup);

        title = (TextView) this.findViewById(R.id.rating_popup_title);
        if (title != null) {
            title.setText(R.string.grade_dish);
        }

        content = (TextView) this.findViewById(R.id.rating_popup_content);
        if (content != null) {
            content.setText(R.string.grade_instruction);
        }

        done = (TextView) this.findViewById(R.id.rating_popup_done);

        if (done != null) {
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        contentGrid = (LinearLayout) this.findViewById(R.id.rating_popup_grid);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            score = b.getInt("reviewscore", 0);
            taste = b.getInt("reviewtaste", 0);
            envir = b.getInt("reviewenvir", 0);
            service = b.getInt("reviewservice", 0);
            hygiene = b.getInt("reviewhygiene", 0);
            valueForMoney = b.getInt("reviewvalueformoney", 0);
            showEnvironment = b.getBoolean("reviewdiningmethod", false);
        }

        // The cells must be built first, because setSubRatingsGridVisibility acts on
        // subRatingsGrid.
        reloadCodeList();

        // A starting score of 4 hides the sub-ratings, just as a "true" from the score cell does.
        setSubRatingsGridVisibility(score == 4);
    }

    /**
     * Rebuilds every cell from scratch, or does nothing if the grid view is missing. Order: score
     * cell, then taste, environment if enabled, service, hygiene and value for money inside the
     * sub-rating container.
     */
    private void reloadCodeList() {
        if (contentGrid == null) {
            return;
        }
        if (subRatingsGrid != null) {
            subRatingsGrid.removeAllViews();
        }
        contentGrid.removeAllViews();
        scoreCell = new ReviewScoreCell(this);
        // Score changes come back through this callback, which toggles the sub-rating group.
        scoreCell.setScoreChangedCallback(scoreNAOnSelectCallback);
        if (score > 0) {
            scoreCell.setScore(score);
        }
        contentGrid.addView(scoreCell);

        // The sub-ratings sit in their own vertical container so they can be hidden as one block.
        subRatingsGrid = new LinearLayout(this);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subRatingsGrid.setLayoutParams(para);
        subRatingsGrid.setOrientation(LinearLayout.VERTICAL);
        contentGrid.addView(subRatingsGrid);

        tasteCell = new ReviewRatingCell(this);
        if (taste > 0) {
            tasteCell.setRating(taste);
        }
        tasteCell.setText(R.string.review_taste);
        subRatingsGrid.addView(tasteCell);

        if (showEnvironment) {
            envirCell = new ReviewRatingCell(this);
            if (envir > 0) {
                envirCell.setRating(envir);
            }
            envirCell.setText(R.string.review_environment);
            subRatingsGrid.addView(envirCell);
        }

        serviceCell = new ReviewRatingCell(this);
        if (service > 0) {
            serviceCell.setRating(service);
        }
        serviceCell.setText(R.string.review_service);
        subRatingsGrid.addView(serviceCell);

        hygieneCell = new ReviewRatingCell(this);
        if (hygiene > 0) {
            hygieneCell.setRating(hygiene);
        }
        hygieneCell.setText(R.string.review_hygiene);
        subRatingsGrid.addView(hygieneCell);

        valueForMoneyCell = new ReviewRatingCell(this);
        if (valueForMoney > 0) {
            valueForMoneyCell.setRating(valueForMoney);
        }
        valueForMoneyCell.setText(R.string.review_value_money);
        subRatingsGrid.addView(valueForMoneyCell);
    }

    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("reviewscore", scoreCell.getScore());
        returnIntent.putExtra("reviewtaste", tasteCell.getRating());
        if (envirCell != null) {
            returnIntent.putExtra("reviewenvir", envirCell.getRating());
        }
        returnIntent.putExtra("reviewservice", serviceCell.getRating());
        returnIntent.putExtra("reviewhygiene", hygieneCell.getRating());
        returnIntent.putExtra("reviewvalueformoney", valueForMoneyCell.getRating());
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setSubRatingsGridVisibility(boolean isNAOnSelect) {
        if (subRatingsGrid != null) {
            // INVISIBLE rather than GONE keeps the group's space, so the layout does not shift.
            subRatingsGrid.setVisibility(isNAOnSelect ? View.INVISIBLE : View.VISIBLE);
            Log.d("RatingPopupActivity", (isNAOnSelect ? "hide" : "show") + " sub-ratings");
        }
    }

    /**
     * The score cell reports a string: "true" hides the sub-ratings and anything else shows them.
     */
    private ORAPITaskCallback scoreNAOnSelectCallback = new ORAPITaskCallback() {
        @Override
        public void onPostExecuteCallback(String result) {
            boolean onSelect = result.equals("true");
            setSubRatingsGridVisibility(onSelect);
        }

        @Override
        public void onResultFail(Object obj) {
        }
    };

    /**
     * Required by ORAPITaskCallback; this screen starts no requests of its own.
     */
    @Override
    public void onPostExecuteCallback(String result) {
    }

    @Override
    public void onResultFail(Object obj) {
    }

    @Override
    protected void languageChanged() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page statistics run only for the "cn" region and are matched in onPause.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("RatingPopupActivity");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("RatingPopupActivity");
            MobclickAgent.onPause(this);
        }
    }
}
