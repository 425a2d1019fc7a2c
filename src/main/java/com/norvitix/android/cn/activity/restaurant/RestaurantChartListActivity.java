/*
 * Shows a chart of ranked restaurants fetched from the API, with up to two toggle tabs that switch
 * between the top request and the jump request in ChartManager. onCreate sets up the tabs, and
 * then newSearch clears currentList and starts the request for the current tab. The task reports
 * back through onPostExecuteCallback, which appends the parsed items and rebuilds the grid with
 * reloadChart, or through onResultFail. Tab taps pass through onTabButtonClicked, which is guarded
 * by updatingTab, into tabButtonClicked, which sets isTop and searches again. Each cell carries
 * its item as a view tag, so a tap opens the overview screen through showDetailPage.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.client.android.R;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.ChartManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.chart.ChartListItem;
import com.norvitix.android.cn.util.LanguageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RestaurantChartListActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {

    protected final String TAG = "RestaurantChartListActivity";

    protected ToggleButton firstBtn;
    protected ToggleButton secondBtn;

    protected LinearLayout chartGrid;

    /**
     * Rank of the focused tab, 1 or 2. It starts at 1 to match firstBtn, which initWoodBar checks.
     */
    int tabFocused = 1;
    /**
     * Selects the request: true uses getTopRestaurant, false uses getJumpRestaurant. It also picks
     * the footer text in reloadChart.
     */
    private boolean isTop = true;

    protected List<ChartListItem> currentList = new ArrayList<ChartListItem>();

    /**
     * The request in flight, or null once it has finished, failed, or been cancelled by newSearch
     * or onDestroy.
     */
    protected ORAPITask currentApi;

    protected boolean isLoadingApi = false;
    /**
     * Set while the code itself changes the tabs' checked state. setChecked fires
     * onCheckedChanged, which would otherwise re-enter onTabButtonClicked and start another
     * search.
     */
    private boolean updatingTab = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, 2130903188, null);
        this.displayTransitionGoogleFullPageAds();

        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".Chart"), new HashMap<>());
        this.initWoodBar();

        this.chartGrid = (LinearLayout) this.findViewById(2131493587);

        // initWoodBar has already run, so isTop still holds its initial true and the first request
        // loads the top chart.
        this.newSearch();

        // Reads the tab states after initWoodBar, so the event records the initial selection:
        // first tab checked, second unchecked, or absent.
        final HashMap<String, String> detailDictGa = new HashMap<String, String>();
        if (null != this.firstBtn) {
            detailDictGa.put("Mostlike", "" + this.firstBtn.isChecked());
        }
        if (null != this.secondBtn) {
            detailDictGa.put("MostUp", "" + this.secondBtn.isChecked());
        }
        GAManager.getInstance().trackEvent(this, "Special Listing Related", "or.chart.getlist", detailDictGa);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("RestaurantChartListActivity"); //统计页面
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("RestaurantChartListActivity");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放ApiTask中的Data
        if (null != this.currentApi && this.currentApi instanceof ORAPIGetTask) {
            ((ORAPIGetTask) this.currentApi).releaseTaskData();
            this.currentApi.cancel(true);
            this.currentApi = null;
            Log.i("RestaurantChartListActivity", "RestaurantChartListActivityonDestroy---releaseTaskData");
        }
    }

    @Override
    protected void languageChanged() {
    }

    /**
     * updatingTab is true for the whole setup, so the setChecked calls made after the listeners
     * are attached do not trigger a search.
     */
    protected void initWoodBar() {
        this.updatingTab = true;
        this.firstBtn = (ToggleButton) this.findViewById(2131493584);
        if (null != this.firstBtn) {
            final String tmp = this.getResources().getString(2131165554);
            this.firstBtn.setTextOff(tmp);
            this.firstBtn.setTextOn(tmp);
            this.firstBtn.setChecked(true);
        }
        this.secondBtn = (ToggleButton) this.findViewById(2131493585);
        // With language setting "1", both tabs get listeners, and the second tab is labelled and
        // left unchecked.
        if (SettingManager.getCurrentLanguage().equals("1")) {

            this.initialTabWitPosition(this.firstBtn, 1);
            this.initialTabWitPosition(this.secondBtn, 2);

            if (null != this.secondBtn) {
                final String tmp = this.getResources().getString(2131165555);
                this.secondBtn.setTextOff(tmp);
                this.secondBtn.setTextOn(tmp);
                this.secondBtn.setChecked(false);
            }

        } else {
            // With any other language, only the first tab remains. It is full width, unchecked and
            // disabled, no listener is attached, and the second tab is hidden, so only the top
            // chart can be shown.
            final int tabHeight = (int) this.getResources().getDimension(2131296356);

            this.firstBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight));
            this.firstBtn.setChecked(false);
            this.firstBtn.setEnabled(false);

            if (null != this.secondBtn) {
                this.secondBtn.setVisibility(View.GONE);
            }
        }
        this.updatingTab = false;

    }

    /**
     * position is fixed per button: 1 for firstBtn and 2 for secondBtn. Any change of checked
     * state, whether on or off, reports that position to onTabButtonClicked.
     */
    private void initialTabWitPosition(final ToggleButton view, final int position) {
        if (view != null) {
            view.setClickable(true);
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    logDebug(TAG, "onCheckedChanged:" + position);
                    RestaurantChartListActivity.this.onTabButtonClicked(position);
                }
            });
        }
    }

    /**
     * The tabs behave as exclusive: the other tab is unchecked and the tapped one is forced to
     * stay checked, even if the user tapped it off. A search runs only when the focused tab
     * changes.
     */
    protected void onTabButtonClicked(final int indexOfTab) {

        if (this.updatingTab) {
            return;
        }

        logDebug(TAG, "onTabButtonClicked:" + indexOfTab);

        this.updatingTab = true;
        try {
            logDebug(TAG, "isTabExclusive=" + true);

            // These setChecked calls fire listeners that re-enter this method, and the early
            // return on updatingTab absorbs them.
            if (null != this.firstBtn && indexOfTab != 1) {
                this.firstBtn.setChecked(false);
            }
            if (null != this.secondBtn && indexOfTab != 2) {
                this.secondBtn.setChecked(false);
            }

            switch (indexOfTab) {
                case 1:
                    if (null != this.firstBtn) {
                        this.firstBtn.setChecked(true);
                    }

                    logDebug(TAG, "firstBtnChecked");
                    break;
                case 2:
                    if (null != this.secondBtn) {
                        this.secondBtn.setChecked(true);
                    }

                    logDebug(TAG, "secondBtnChecked");
                    break;
            }

            // Tapping the already focused tab only restores its checked state, with no new
            // request.
            if (this.tabFocused == indexOfTab) {
                return;
            }

            this.tabFocused = indexOfTab;

            this.tabButtonClicked(indexOfTab);
        } finally {
            this.updatingTab = false;
        }
    }

    protected void tabButtonClicked(final int position) {
        this.isTop = position == 1;
        this.newSearch();
    }

    /**
     * Opens the overview screen for the tapped item and passes its id, names, districts, photo and
     * phone as extras, with isFromList set to false. The transition animation is applied after
     * startActivity.
     */
    protected void showDetailPage(final ChartListItem item) {

        final HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("POIID", item.poiId);

        GAManager.getInstance().trackEvent(this, "Special Listing Related", "or.chart.get-details", detailDict);

        final Intent intent = new Intent(this, OverviewViewActivity.class);
        final Bundle b = new Bundle();
        b.putString("poiId", item.poiId);
        b.putString("title", item.name());
        b.putString("doorPhotoSquare", item.photoUrlMedium);
        b.putString("title_lang1", item.nameLang1);
        b.putString("title_lang2", item.nameLang2);
        b.putString("district_lang1", item.districtLang1);
        b.putString("district_lang2", item.districtLang2);
        b.putString("phoneNumber", item.phone);
        b.putBoolean("isFromList", false);
        intent.putExtras(b);
        this.startActivity(intent);
        this.overrideAsEnterAnimation();

    }

    /**
     * The list is cleared now, but the grid is only redrawn when the new result arrives.
     * Cancelling the old task and dropping the reference keeps currentApi pointing at the newest
     * request only.
     */
    protected void newSearch() {
        this.currentList.clear();

        if (null != this.currentApi) {
            this.currentApi.cancel(true);
            this.currentApi = null;
        }

        this.isLoadingApi = true;
        if (this.isTop) {
            this.currentApi = ChartManager.getTopRestaurant(this, true, this);
        } else {
            this.currentApi = ChartManager.getJumpRestaurant(this, true, this);
        }

    }

    /**
     * Rebuilds the whole grid from currentList: a full-width row for rank 1, then rows of two
     * cells, then a last row that holds any leftover item and a footer view.
     */
    private void reloadChart() {
        if (this.chartGrid == null) {
            return;
        }

        this.chartGrid.removeAllViews();
        this.chartGrid.setBackgroundResource(2131361857);

        // With no items, the grid is left empty apart from its background, and no footer is added.
        if ((null == this.currentList) || this.currentList.size() == 0) {

            return;
        }

        // the first item gets a full-width row, the rest are laid out two per row
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(2131296496));
        final RestaurantChartCell c = new RestaurantChartCell(RestaurantChartListActivity.this);
        c.setLayoutParams(params);
        c.updateFromItem(this.currentList.get(0), 1);
        c.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                RestaurantChartListActivity.this.showDetailPage(RestaurantChartListActivity.this.currentList.get(0));
            }
        });

        this.chartGrid.addView(c);

        final int dip2 = (int) this.getResources().getDimension(2131296318);
        final ViewGroup.LayoutParams sParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(2131296436));
        final LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(2131296436));
        leftParams.weight = 1;
        leftParams.setMargins(dip2, dip2, 0, 0);

        final LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(2131296436));
        rightParams.weight = 1;
        rightParams.setMargins(dip2, dip2, dip2, 0);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                RestaurantChartListActivity.this.showDetailPage((ChartListItem) v.getTag());
            }
        };

        int last = 0;

        // Pairs items (1,2), (3,4) and so on, with ranks i+1 and i+2. For example, with 6 items
        // the rows hold items 1–2 and 3–4, and last ends at 4. With 2 items no pair fits and last
        // stays 0.
        for (int i = 1; i + 1 < this.currentList.size(); i += 2) {

            final LinearLayout ll = new LinearLayout(this);

            ll.setLayoutParams(sParams);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            final RestaurantChartCell c1 = new RestaurantChartCell(this);
            c1.setLayoutParams(leftParams);
            c1.updateFromItem(this.currentList.get(i), i + 1);
            c1.setOnClickListener(listener);
            ll.addView(c1);

            final RestaurantChartCell c2 = new RestaurantChartCell(this);
            c2.setLayoutParams(rightParams);
            c2.updateFromItem(this.currentList.get(i + 1), i + 2);
            c2.setOnClickListener(listener);
            ll.addView(c2);

            this.chartGrid.addView(ll);
            last = i + 1;

        }
        boolean add = false;
        final LinearLayout ll = new LinearLayout(this);

        ll.setLayoutParams(sParams);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        // This is true only when one item is left over after the pairs. With 6 items, 6 > 5 puts
        // item 5 (rank 6) on the left and the footer on the right. With 5 items, 5 > 5 fails.
        if (this.currentList.size() > last + 1) {
            final RestaurantChartCell c1 = new RestaurantChartCell(this);
            c1.setLayoutParams(leftParams);
            c1.updateFromItem(this.currentList.get(last + 1), last + 1 + 1);
            c1.setOnClickListener(listener);
            ll.addView(c1);

            add = true;
        }
        // The footer is inflated from a layout and takes whichever half of the last row is free.
        final LinearLayout c2 = new LinearLayout(this);
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2130903187, c2);
        TextView title = null;
        final View view1 = c2.findViewById(2131493581);
        if (view1 instanceof TextView) {
            title = (TextView) view1;
        }

        if (add) {
            c2.setLayoutParams(rightParams);
        } else {
            c2.setLayoutParams(leftParams);
        }

        if (title != null) {
            if (this.isTop) {
                title.setGravity(Gravity.LEFT);
                title.setText(2131165546);
            } else {
                title.setText(2131165547);
            }

            if (LanguageUtil.isEnglish()) {
                title.setLineSpacing(0, 0.9f);
            }
        }
        ll.addView(c2);
        // With no leftover item, the footer sits on the left, and a transparent filler takes the
        // right slot so the footer keeps half the row width instead of stretching.
        if (!add) {
            final LinearLayout c1 = new LinearLayout(this);
            c1.setBackgroundResource(R.color.transparent);
            c1.setLayoutParams(rightParams);
            ll.addView(c1);
        }

        this.chartGrid.addView(ll);
    }

    /**
     * Parsed items are appended to the list that newSearch already cleared, and the grid is
     * rebuilt from that list.
     */
    @Override
    public void onPostExecuteCallback(final String result) {
        this.isLoadingApi = false;
        this.currentApi = null;

        final List<ChartListItem> items = ChartManager.getChartRestaurantListFromJSONString(result);

        this.currentList.addAll(items);

        this.reloadChart();
    }

    /**
     * The grid keeps whatever views it already had, while currentList stays empty from newSearch.
     */
    @Override
    public void onResultFail(final Object obj) {
        this.isLoadingApi = false;
        this.currentApi = null;
    }

}
