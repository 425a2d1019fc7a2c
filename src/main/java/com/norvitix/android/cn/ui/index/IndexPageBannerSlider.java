/*
 * Hosts the index page's horizontal slider, with one IndexPageBanner per SlidePage and a strip of
 * dots for the pages. initViews must supply the container and dot strip before initBanner stores
 * the Handler and runs the first load. reloadBanner rebuilds the pager and adapter unless
 * IndexManager's checksum is unchanged. getIndexSliderList then fetches pages on a worker thread,
 * builds the banners there, and posts to the handler to swap the shared lists, rebuild the dots
 * and replay stored nearby items. updateNearby forwards location results to nearby pages and also
 * keeps them for later rebuilds.
 */
package com.norvitix.android.cn.ui.index;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.adapter.IndexPageBannerViewPageAdapter;
import com.norvitix.android.cn.item.ORProgressBar;
import com.norvitix.android.cn.manager.IndexManager;
import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.model.index.SlidePage;
import com.norvitix.android.cn.util.LogController;

import java.util.ArrayList;
import java.util.List;

public class IndexPageBannerSlider extends RelativeLayout {

    private DirectionalViewPager viewPager;
    private IndexPageBannerViewPageAdapter indexPageBannerViewPageAdapter;
    private LinearLayout dotArea;
    private ProgressBar sliderProgressBar;

    /**
     * Index of the highlighted dot. It is reset to 0 whenever a new pager is created.
     */
    private int focusBanner = 0;
    /**
     * Kept parallel to displayObjectList so that a page position maps to its banner. Both lists
     * are replaced together inside the runnable posted to the handler.
     */
    private List<IndexPageBanner> allBanner = new ArrayList<>();
    private RelativeLayout bannerArea;

    private Handler handler;
    /**
     * Checksum of the last reload. It starts as null, so equals() fails and the first reload
     * always proceeds.
     */
    private String chkSum = null;
    /**
     * Makes initBanner take effect only on its first call.
     */
    private boolean isInit = true;
    private boolean hasNearBy;
    /**
     * The same list instance is handed to the adapter. Updates clear and refill it, then call
     * notifyDataSetChanged so the adapter sees the new pages.
     */
    private List<RelativeLayout> displayObjectList = new ArrayList<>();
    /**
     * Last nearby list received. It is replayed after every rebuild so that newly built nearby
     * pages get it too.
     */
    private List<SlideItem> updatedNearbys;

    public IndexPageBannerSlider(Context context) {
        super(context);
    }

    public IndexPageBannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexPageBannerSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void logCat(String log) {
        LogController.log("IndexPageBannerSlider >>> " + log);
    }

    /**
     * Exceptions from the first load are printed, not thrown. The load is skipped in the layout
     * editor.
     */
    public void initBanner(Handler handler) {
        if (isInit) {
            isInit = false;
            this.handler = handler;
            try {
                if (!this.isInEditMode()) {
                    reloadBanner();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initViews(RelativeLayout bannerArea, LinearLayout dotArea) {
        this.bannerArea = bannerArea;
        this.dotArea = dotArea;
    }

    public void reloadBanner() {
        this.reloadBanner(false);
    }

    public boolean getHasNearBy() {
        return this.hasNearBy;
    }

    /**
     * A reload is skipped when the new checksum is non-empty, equals the stored one, and no
     * language change is flagged. A flagged change clears the flag and reloads. Passing true
     * bypasses the check entirely.
     */
    public void reloadBanner(boolean languageChange) {
        // 是否有换语言. 如果有的话就下载.
        if (!languageChange) {
            // 檢查是否有需要更新,沒需要更新就不reload
            String newChkSum = IndexManager.getMenuItemListChkSum();
            if (!StringUtil.isStringEmpty(newChkSum) && newChkSum.equals(chkSum)) {
                if (!NorvitixApp.isLanguageChanged) {
                    return;
                }
                NorvitixApp.isLanguageChanged = false;
            }
        }
        // Because the loading page is added before the new pager, the pager is drawn above it. Six
        // offscreen pages on each side are kept alive.
        if (bannerArea != null) {
            bannerArea.removeAllViews();
            createDefaultLoadingPage();
            viewPager = new DirectionalViewPager(getContext());
            viewPager.setOrientation(DirectionalViewPager.HORIZONTAL);
            viewPager.setOffscreenPageLimit(6);
            bannerArea.addView(viewPager);
            focusBanner = 0;
        }
        allBanner.clear();
        // Recorded before the asynchronous fetch finishes, so a second reload with the same
        // checksum is skipped even while the first is still loading.
        chkSum = IndexManager.getMenuItemListChkSum();
        // Without a dot strip, the pager gets no adapter and nothing is fetched.
        if (dotArea == null) return;
        dotArea.removeAllViews();
        createViewPagerAdapter();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDotPosition(position);
                if (position >= 0 && position < allBanner.size()) {
                    IndexPageBanner banner = allBanner.get(position);
                    if (banner.isNearby
                            && !banner.nearbyLoaded
                            && getContext() != null
                            && getContext() instanceof IndexPageActivity) {

                        ((IndexPageActivity) (getContext())).loadLocation();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        getIndexSliderList(false);


    }

    /**
     * Resets the old dot to dot_black_1 and sets the new one to dot_black_2. The child-count
     * checks skip positions that have no dot, for example position 3 when only 3 dots exist.
     */
    private void updateDotPosition(int position) {
        if (dotArea != null) {
            Log.d("IndexPageBannerSlider", "onPageSelected:" + position + ":" + focusBanner + ":" + dotArea.getChildCount());

            if (dotArea.getChildCount() > focusBanner) {
                ImageView iv = (ImageView) dotArea.getChildAt(focusBanner);
                iv.setImageResource(R.drawable.dot_black_1);
                iv.invalidate();
                Log.d("IndexPageBannerSlider", "invalidate");
            }
            focusBanner = position;

            if (dotArea.getChildCount() > focusBanner) {
                ImageView iv = (ImageView) dotArea.getChildAt(focusBanner);
                iv.setImageResource(R.drawable.dot_black_2);
                iv.invalidate();
                Log.d("IndexPageBannerSlider", "invalidate");
            }
        }
    }

    /**
     * Needs reloadBanner to have created the pager and progress bar first, since those fields are
     * used without null checks.
     */
    public void hideAllSlider() {
        dotArea.setVisibility(INVISIBLE);
        viewPager.setVisibility(INVISIBLE);
        sliderProgressBar.setVisibility(VISIBLE);
    }

    /**
     * A full-size layout with a centered progress bar, shown until the data swap in
     * getIndexSliderList hides the bar.
     */
    private void createDefaultLoadingPage() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);

        sliderProgressBar = new ORProgressBar(getContext());
        sliderProgressBar.setIndeterminate(false);
        int progressBarSize = getResources().getDimensionPixelSize(R.dimen.progressbar_size);
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(progressBarSize, progressBarSize);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        sliderProgressBar.setLayoutParams(progressBarLayoutParams);

        relativeLayout.addView(sliderProgressBar);
        bannerArea.addView(relativeLayout);
    }

    private void createViewPagerAdapter() {
        indexPageBannerViewPageAdapter = new IndexPageBannerViewPageAdapter(this.getContext(), displayObjectList);
        viewPager.setAdapter(indexPageBannerViewPageAdapter);
        viewPager.setVisibility(View.VISIBLE);
        if (dotArea != null) {
            dotArea.setVisibility(View.VISIBLE);
        }
    }


    /**
     * After a 300 ms sleep, fetches pages off the UI thread and then posts the view updates to the
     * handler. A null or empty result posts nothing, so the loading page stays. With keepPosition,
     * the current page is restored afterwards.
     */
    private void getIndexSliderList(final boolean keepPosition) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final List<SlidePage> sp = IndexManager.getInstance().getIndexSlideList(getContext());

                logCat("SlidePage " + sp);

                if (sp != null && sp.size() != 0) {
                    Log.d("IndexPageBannerSlider", "SlideCount:" + sp.size());

                    final List<RelativeLayout> relativeLayoutList = new ArrayList<>();
                    final List<IndexPageBanner> bannerList = new ArrayList<>();
                    // Ends true if any built page is a nearby page.
                    hasNearBy = false;
                    for (SlidePage page : sp) {
                        Log.d("IndexPageBannerSlider", page.localizedName());
                        IndexPageBanner tmp = initPageTemplate(page);
                        if (tmp != null) {
                            if (!hasNearBy) {
                                hasNearBy = tmp.isNearby;
                            }
                            bannerList.add(tmp);
                            relativeLayoutList.add(tmp);
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dotArea.removeAllViews();
                            // One dot is added per fetched page, and the first dot is highlighted
                            // because the pager starts at page 0.
                            for (int i = 0; i < sp.size(); i++) {
                                addDotToLayout(dotArea);
                            }

                            if (dotArea.getChildCount() > 0) {
                                ImageView iv = (ImageView) dotArea.getChildAt(0);
                                iv.setImageResource(R.drawable.dot_black_2);
                            }

                            if (displayObjectList != null && indexPageBannerViewPageAdapter != null && relativeLayoutList.size() > 0) {

                                if (sliderProgressBar != null)
                                    sliderProgressBar.setVisibility(View.GONE);

                                // Captured before the data swap so that keepPosition can restore
                                // it.
                                final int viewPagerPosition = viewPager.getCurrentItem();
                                displayObjectList.clear();
                                displayObjectList.addAll(relativeLayoutList);
                                allBanner.clear();
                                allBanner.addAll(bannerList);
                                indexPageBannerViewPageAdapter.notifyDataSetChanged();

                                viewPager.setVisibility(View.VISIBLE);
                                if (keepPosition) {
                                    // Returns to the earlier page and its dot 100 ms after the
                                    // adapter is notified.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            viewPager.setCurrentItem(viewPagerPosition);
                                            updateDotPosition(viewPagerPosition);
                                        }
                                    }, 100);
                                }

                                if (dotArea != null) {
                                    dotArea.setVisibility(View.VISIBLE);
                                }
                            }

                            // Nearby items that arrived before this rebuild are applied to the
                            // newly created banners.
                            if (updatedNearbys != null) {
                                updateNearby(updatedNearbys);
                                viewPager.setVisibility(View.VISIBLE);
                                if (dotArea != null) {
                                    dotArea.setVisibility(View.VISIBLE);
                                }
                            }

                            // Casting to Activity requires the context to be an Activity, or a
                            // ClassCastException is thrown. Only IndexPageActivity is asked to
                            // load the location.
                            Activity a = (Activity) getContext();
                            if (a instanceof IndexPageActivity) {
                                ((IndexPageActivity) a).loadLocation();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private IndexPageBanner initPageTemplate(SlidePage page) {
        IndexPageBanner banner = new IndexPageBanner(getContext(), page);
        return banner;
    }

    private void addDotToLayout(LinearLayout target) {
        ImageView tmpView = (ImageView) LayoutInflater.from(this.getContext()).inflate(R.layout.index_slider_icon, null);
        tmpView.setPadding((int) getContext().getResources().getDimension(R.dimen.banner_dots_margin), 0, (int) getContext().getResources().getDimension(R.dimen.banner_dots_margin), 0);
        target.addView(tmpView);


    }

    /**
     * Stores the list and resets nearbyLoaded on each nearby banner, so a short list shows the
     * no-result grid even after an earlier success. Exceptions are printed, not thrown.
     */
    public void updateNearby(List<SlideItem> nearbys) {
        this.updatedNearbys = nearbys;
        if (allBanner != null) {
            try {
                for (IndexPageBanner banner : allBanner) {
                    if (banner.isNearby) {
                        banner.nearbyLoaded = false;
                        banner.updateNearby(nearbys);
                        invalidate();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Refetches into the existing pager and adapter, keeping the current page. It skips the
     * checksum check and the loading page.
     */
    public void reloadBannerWithOutLoading() {
        getIndexSliderList(true);
    }

}
