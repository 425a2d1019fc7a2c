/*
 * Adapts a restaurant list for a ListView. Rows can be restaurant cells, ad banner rows, a
 * collapsible closed-restaurants row or a trailing loading row. addAdBannerToRestaurantItemList
 * rewrites a given list in place to splice RestaurantListAdItem entries into it, and getView picks
 * the row kind for each item. Ad banners are built once per ordering key and cached in
 * dfpBannerMap. Until SubAdListener reports a load through setOnScreen, a banner shows as a
 * zero-size placeholder, and that call redraws the list. pureRestaurantItemList is rebuilt while
 * ads are inserted and supplies each restaurant's displayed rank.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.item.LoadingCell;
import com.norvitix.android.cn.manager.GoogleAdsManager;
import com.norvitix.android.cn.manager.GoogleAdsManager.RestaurantListAdZoneType;
import com.norvitix.android.cn.model.poi_detail.RestaurantListAdItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.pojo.SearchConditionObject;
import com.norvitix.android.cn.util.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestaurantListBaseAdapter extends BaseAdapter {
    /**
     * Row offsets for banners. They are static, so init overwrites them for every instance
     * according to region. A negative value disables that slot, because each check in
     * addAdBannerToRestaurantItemList also requires the value to be at least zero.
     */
    public static int AD_BANNER_HEADER = 0;
    public static int AD_BANNER_TOP = 4;
    public static int AD_BANNER_MID = 9;
    public static int AD_BANNER_BOT = 14;
    protected Context mContext = null;
    protected int hotmobWidth = 0;
    protected List<RestaurantListItem> restaurantList = null;

    public boolean shouldShowAEContent = false;
    public boolean shouldShowDistance = false;

    /**
     * When true and the list is non-empty, getCount reports one extra row, which getView renders
     * as a LoadingCell.
     */
    private boolean showLoading = true;

    public boolean showAdBanner = false;
    public boolean showAE = false;
    public boolean showHeaderAdBanner = false;


    /**
     * Both maps are keyed by banner ordering (AD_BANNER_* values), not by list position. The
     * Boolean records whether that banner has finished loading.
     */
    private Map<Integer, PublisherAdView> dfpBannerMap = new HashMap<>();
    private Map<Integer, Boolean> dfpBannerLoadedMap = new HashMap<>();

    private SearchConditionObject conditionObject = null;

    private RelativeLayout closedCellView = null;

    /**
     * Non-sponsored restaurants in display order. An item's index here plus one is the rank shown
     * in its cell.
     */
    private List<RestaurantListItem> pureRestaurantItemList = new ArrayList<>();

    private RestaurantListAdZoneType restaurantListAdZoneType = RestaurantListAdZoneType.ORGANIC;

    public RestaurantListBaseAdapter(Context _context, List<RestaurantListItem> _poiList) {
        init(_context, _poiList);
    }

    public RestaurantListBaseAdapter(Context _context, List<RestaurantListItem> _poiList, RestaurantListAdZoneType restaurantListAdZoneType) {
        this.restaurantListAdZoneType = restaurantListAdZoneType;
        init(_context, _poiList);
    }

    private void init(Context _context, List<RestaurantListItem> _poiList) {
        // Every branch sets the top slot to 4. Only sg and the final fallback keep the middle and
        // bottom slots at 9 and 14; the other listed regions disable them with negative values.
        if(Constants.REGION.equals("sg")){
            AD_BANNER_TOP=4;
            AD_BANNER_MID=9;
            AD_BANNER_BOT=14;
        }
        else if(Constants.REGION.equals("th")){
            AD_BANNER_TOP=4;
            AD_BANNER_MID=-2;
            AD_BANNER_BOT=-1;
        }
        else if(Constants.REGION.equals("id")){
            AD_BANNER_TOP=4;
            AD_BANNER_MID=-2;
            AD_BANNER_BOT=-1;
        }
        else if(Constants.REGION.equals("tw")){
            AD_BANNER_TOP=4;
            AD_BANNER_MID=-2;
            AD_BANNER_BOT=-1;
        }
        else if(Constants.REGION.equals("ph")) {
            AD_BANNER_TOP=4;
            AD_BANNER_MID=-2;
            AD_BANNER_BOT=-1;
        } else if(Constants.REGION.equals("my")) {
            AD_BANNER_TOP=4;
            AD_BANNER_MID=-2;
            AD_BANNER_BOT=-1;
        } else if(Constants.REGION.equals("in")) {
            AD_BANNER_TOP=4;
            AD_BANNER_MID=-2;
            AD_BANNER_BOT=-1;
        }
        else{
            AD_BANNER_TOP=4;
            AD_BANNER_MID=9;
            AD_BANNER_BOT=14;
        }
        mContext = _context;
        updateList(_poiList);
    }

    public void updateList(List<RestaurantListItem> list) {
        // Keeps the caller's list reference, so later in-place changes made by
        // addAdBannerToRestaurantItemList show after the next notify.
        restaurantList = list;
        if (list != null)
            Log.d("RestaurantListBaseAdapter", "updateList" + list.size());
        notifyDataSetChanged();
    }

    public void setShowLoading(boolean show) {
        // Only notifies when the flag actually changes, which avoids needless relayouts.
        boolean reload = showLoading != show;
        showLoading = show;
        if (reload)
            notifyDataSetChanged();
    }

    public boolean getShowLoading() {
        return showLoading;
    }

    public int getCount() {
        if (restaurantList != null) {
            int count = restaurantList.size();
            // Example: 20 items with loading on gives 21. An empty list stays at 0, so no lone
            // spinner row appears.
            if (showLoading && count > 0)
                count++;
            return count;
        }
        return 0;
    }

    public Object getItem(int position) {
        // Returns null for the extra loading position, which getView relies on.
        if ((restaurantList != null) && (position < restaurantList.size())) {
            return restaurantList.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public Object getClickItem(int position) {
        // Rejects negative positions, which getItem would pass straight to the list's get.
        if (position < 0) return null;
        if ((restaurantList != null) && (restaurantList.size() > position))
            return restaurantList.get(position);
        return null;
    }

    private boolean isAdBannerCell(RestaurantListItem item) {
        if (item instanceof RestaurantListAdItem)
            return true;
        else
            return false;
    }

    private View getLoadingView(View convertView) {
        Log.d("RestaurantListBaseAdapter", "getLoadingView");
        LoadingCell loadingCell = null;
        // Reuses the recycled view only if it is already a LoadingCell.
        if (convertView instanceof LoadingCell)
            loadingCell = (LoadingCell) convertView;
        if (loadingCell == null)
            loadingCell = new LoadingCell(mContext);
        return loadingCell;
    }

    // Override in subclass
    protected iRestaurantListCell newCellForList() {
        RestaurantListBaseCell cell = new RestaurantListBaseCell(mContext);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cell.setPadding(0, 0, 0, 0);
        return cell;
    }

    private String getHeaderAdCode() {
        // Assumes the adapter's context is a RestaurantListBaseActivity; any other context throws
        // ClassCastException here.
        RestaurantListBaseActivity activity = (RestaurantListBaseActivity) mContext;
        if (activity instanceof ReservationListActivity) {
            return "/30217667/orhk_an_tm_SR1_banner_1";
        } else {
            return Constants.ADCODE_BANNER;
        }
    }

    private String getAdCode(int adBannerIndex) {
        RestaurantListBaseActivity activity = (RestaurantListBaseActivity) mContext;
        // Outside hk every slot uses Constants.ADCODE_BANNER. adBannerIndex 0, 1 and 2 select the
        // top, middle and bottom slots. Indexes other than 1 and 2 fall back to the first id, and
        // two activity types use a single localized id for every slot.
        if (Constants.REGION.equals("hk")) {
            if (activity instanceof HotpotListActivity || activity instanceof BuffetListActivity) {
                String spaceId = "norvitix_android_banner_own";
                if (1 == adBannerIndex) {
                    spaceId = "norvitix_android_banner_own_2";
                } else if (2 == adBannerIndex) {
                    spaceId = "norvitix_android_banner_own_3";
                }
                return spaceId;
            } else if (activity instanceof AmericanExpressActivity) {
                String spaceId = LanguageUtil.localizedContent("amex_list_android", "amex_list_android_eng");
                return spaceId;
            } else if (activity instanceof AmericanExpressNearbyListActivity) {
                String spaceId = LanguageUtil.localizedContent("amex_list_location", "amex_list_location_eng");
                return spaceId;
            } else {
                String spaceId = LanguageUtil.localizedContent("Norvitix_andriod240", "norvitix_android_banner_eng");
                if (1 == adBannerIndex) {
                    spaceId = LanguageUtil.localizedContent("norvitix_android_banner_chi_2", "norvitix_android_banner_eng_2");
                } else if (2 == adBannerIndex) {
                    spaceId = LanguageUtil.localizedContent("norvitix_android_banner_chi_3", "norvitix_android_banner_eng_3");
                }
                return spaceId;
            }
        }
        return Constants.ADCODE_BANNER;
    }

    public void setCondtion(SearchConditionObject conditionObject) {
        this.conditionObject = conditionObject;
    }

    public void clearBannerMap() {
        // Clears both maps together, so a banner is never left without its loaded flag. The next
        // request rebuilds and reloads each banner.
        dfpBannerMap.clear();
        dfpBannerLoadedMap.clear();
    }

    private View getEmptyView(View convertView) {
        View empty = null;
        // The Integer tag 12345 marks a recycled placeholder. equals compares boxed values, so any
        // view carrying that tag is reused.
        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag().equals(12345)))
            empty = convertView;
        if (empty == null) {
            empty = new View(mContext);
            empty.setTag(Integer.valueOf(12345));
        }
        Log.d("RestaurantListBaseAdapter", "getEmptyView: " + empty.getClass().getName());
        // Zero width and height make an unloaded ad slot take no space in the list.
        empty.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        return empty;
    }

    public void setOnScreen(int position, boolean isOnScreen) {
        // position is a banner ordering key here. The notify makes getView rebuild the row with
        // the loaded banner.
        dfpBannerLoadedMap.put(position, isOnScreen);
        notifyDataSetChanged();
    }

    private PublisherAdView getDoubleclickBanner(Integer position) {
        PublisherAdView banner = dfpBannerMap.get(position);
        if (null == banner) {
            // First request for this key: build the banner and attach a listener that flips its
            // loaded flag. Then start loading it with the current search condition.
            banner = GoogleAdsManager.getSR1DFPBanner((Activity) mContext, position, showAE, restaurantListAdZoneType);
            SubAdListener sub = new SubAdListener(position, banner);
            banner.setAdListener(sub);
            dfpBannerMap.put(position, banner);
            dfpBannerLoadedMap.put(position, false);
            banner.loadAd(GoogleAdsManager.createAdsRequest(conditionObject));
        } else {
            // A view can have only one parent, so a cached banner is detached from its previous
            // RelativeLayout container before it is wrapped again.
            ViewParent viewParent = banner.getParent();
            if (viewParent instanceof RelativeLayout) {
                ((RelativeLayout) viewParent).removeAllViews();
            }
        }
        return banner;
    }

    private View getDoubleclickBannerView(View convertView, int position) {
        PublisherAdView banner = getDoubleclickBanner(position);
        // Unboxing does not hit null here, because getDoubleclickBanner records a flag whenever it
        // creates a banner, and both maps are cleared together.
        if (false == dfpBannerLoadedMap.get(position)) {
            return getEmptyView(convertView);
        } else {
            if (false == Constants.REGION.equals("cn")) {
                return GoogleAdsManager.buildAdsContainterView(mContext, banner);
            } else {
                // In cn the row is an empty centered LinearLayout tagged "Doubleclick"; the banner
                // itself is not added to it.
                LinearLayout linear = new LinearLayout(mContext);
                linear.setTag("Doubleclick");
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linear.setLayoutParams(params);
                linear.setGravity(Gravity.CENTER);
                return linear;
            }
        }
    }

    private View getClosedCellView(boolean showClosed) {
        // One closed-cell view is inflated and shared by every closed row, and its icon and text
        // are reset on each call.
        if (closedCellView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            closedCellView = (RelativeLayout) inflater.inflate(R.layout.item_closedcell, null);
        }

        ImageView mImageView = (ImageView) closedCellView.findViewById(R.id.imageView);
        TextView mTextView = (TextView) closedCellView.findViewById(R.id.textView);
        // showClosed true shows the collapse icon and label; false shows the expand prompt.
        if (showClosed) {
            mImageView.setImageResource(R.drawable.img_btn_close_hotel_list);
            mTextView.setText(R.string.res_collapse);
        } else {
            mImageView.setImageResource(R.drawable.img_btn_open_hotel_list);
            mTextView.setText(R.string.res_click_to_list_location_close);
        }
        return closedCellView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Order matters here. The loading row has a null item, so it must be caught before the
        // restaurant branch, which reads item.statusId.
        RestaurantListItem item = (RestaurantListItem) getItem(position);
        if (item instanceof ClosedRestaurantCell) {
            return getClosedCellView(((ClosedRestaurantCell) item).isChecked());
        } else if ((position == getCount() - 1) && showLoading) {
            Log.d("RestaurantListBaseAdapter", String.format("get Item ID: %d - Loading Cell", position));
            return getLoadingView(convertView);
        } else if (isAdBannerCell(item)) {
            Log.d("RestaurantListBaseAdapter", String.format("get Item ID: %d - Hotmob Cell", position));
            // Banners are looked up by their ordering value, so a banner keeps its cached view and
            // loaded state when its row moves.
            return getDoubleclickBannerView(convertView, ((RestaurantListAdItem) item).getBannerOrdering());
        } else {
            iRestaurantListCell view;
            if ((null != convertView) && (convertView instanceof iRestaurantListCell)) {
                view = (iRestaurantListCell) convertView;
            } else {
                view = newCellForList();
            }
            view.setShouldShowDistance(shouldShowDistance);
            view.setShouldShowAEContent(shouldShowAEContent);
            // The rank is the item's index in pureRestaurantItemList plus one. Entries missing
            // from that list, such as sponsored ones, get 0 because indexOf returns -1.
            view.updateFromItem(item, pureRestaurantItemList.indexOf(item) + 1);
            ((RestaurantListBaseCell) view).setPoiNameTextStyle(item.statusId);

            return (View) view;
        }
    }

    public void addAdBannerToRestaurantItemList(List<RestaurantListItem> currentList) {
        if (currentList == null) {
            return;
        }

        // With showAE set, the list only gets a single top banner, which addAMAXBannerToList
        // handles.
        if(showAE) {
            addAMAXBannerToList(currentList);
            return;
        }

        // Rebuilds the list from scratch: existing ad items in currentList are dropped and fresh
        // ones inserted. Running this again on the same list therefore does not duplicate ads.
        pureRestaurantItemList = new ArrayList<>();
        List<RestaurantListItem> newItemList = new ArrayList<>();
        int restaurantEntriesCount = 0;
        for (int i = 0; i < currentList.size(); i++) {
            RestaurantListItem item = currentList.get(i);

            if (showHeaderAdBanner && !(item instanceof RestaurantListAdItem)) {
                // The header ad is inserted once, in front of the first non-ad item, while
                // newItemList is still empty.
                if (newItemList.isEmpty()) {
                    RestaurantListAdItem restaurantListAdItem = new RestaurantListAdItem(getHeaderAdCode(), RestaurantListBaseAdapter.AD_BANNER_HEADER);
                    newItemList.add(restaurantListAdItem);
                }
            }

            if (item instanceof RestaurantListItem && !(item instanceof RestaurantListAdItem)) {
                boolean isSponsor = item.isSponsor;

                // Closed cells count toward banner offsets but get no rank. Sponsored items
                // neither count nor get a rank.
                if (item instanceof ClosedRestaurantCell) {
                    restaurantEntriesCount++;
                } else if (!isSponsor) {
                    pureRestaurantItemList.add(item);
                    restaurantEntriesCount++;
                }
                newItemList.add(item);
            }

            // Example with offsets 4, 9 and 14: banners follow the 3rd, 8th and 13th counted
            // entries. Sponsored items never trigger a banner. An ad item arriving at a matching
            // count is skipped, so each count fires at most once.
            if (showAdBanner && !item.isSponsor) {
                if (restaurantEntriesCount == AD_BANNER_TOP - 1 && AD_BANNER_TOP >= 0) {
                    if (item instanceof RestaurantListAdItem) {
                        continue;
                    } else {
                        RestaurantListAdItem restaurantListAdItem = new RestaurantListAdItem(getAdCode(0), AD_BANNER_TOP);
                        newItemList.add(restaurantListAdItem);
                    }
                } else if (restaurantEntriesCount == AD_BANNER_MID - 1 && AD_BANNER_MID >= 0) {
                    if (item instanceof RestaurantListAdItem) {
                        continue;
                    } else {
                        RestaurantListAdItem restaurantListAdItem = new RestaurantListAdItem(getAdCode(1), AD_BANNER_MID);
                        newItemList.add(restaurantListAdItem);
                    }
                } else if (restaurantEntriesCount == AD_BANNER_BOT - 1 && AD_BANNER_BOT >= 0) {
                    if (item instanceof RestaurantListAdItem) {
                        continue;
                    } else {
                        RestaurantListAdItem restaurantListAdItem = new RestaurantListAdItem(getAdCode(2), AD_BANNER_BOT);
                        newItemList.add(restaurantListAdItem);
                    }
                }
            }
        }

        // < 3 entries, just show one ad and that's it
        if (showAdBanner && (currentList != null && currentList.size() > 0 && currentList.size() < 3)) {
            RestaurantListAdItem restaurantListAdItem = new RestaurantListAdItem(getAdCode(0), AD_BANNER_TOP);
            newItemList.add(restaurantListAdItem);
        }

        // Writes the result back into the caller's list, which may be the same list the adapter
        // holds.
        currentList.clear();
        currentList.addAll(newItemList);

    }

    private void addAMAXBannerToList(List<RestaurantListItem> currentList) {
        // An empty list is left as it is, and the previous pureRestaurantItemList is kept.
        if(currentList.size() > 0) {
            pureRestaurantItemList = new ArrayList<>();
            for (RestaurantListItem restaurantListItem : currentList) {
                if (!(restaurantListItem instanceof RestaurantListAdItem)) {
                    boolean isSponsor = restaurantListItem.isSponsor;
                    if (!isSponsor)
                        pureRestaurantItemList.add(restaurantListItem);

                }
            }
            // Prepends the banner only if the list does not already start with an ad, so repeated
            // calls add at most one.
            if(!(currentList.get(0) instanceof RestaurantListAdItem)) {
                RestaurantListAdItem restaurantListAdItem = new RestaurantListAdItem(getAdCode(0), AD_BANNER_TOP);
                currentList.add(0, restaurantListAdItem);
            }
        }
    }

    public void mergeClosePoiToPureList(List<RestaurantListItem> list) {
        if(list != null && pureRestaurantItemList != null) {
            // The merged closed items go after the pure items, so they get ranks following the
            // open ones.
            pureRestaurantItemList.addAll(list);
        }
    }

    /**
     * Holds the ordering key and the banner so the load callback can mark the right slot.
     */
    private class SubAdListener extends AdListener {
        private int position;
        private PublisherAdView banner;

        public SubAdListener(int position, PublisherAdView banner) {
            this.position = position;
            this.banner = banner;
        }

        @Override
        public void onAdLoaded() {
            Log.d("Doubleclick", "onAdLoaded");
            super.onAdLoaded();
            // Records the banner as loaded and redraws the list, which replaces its zero-size
            // placeholder.
            setOnScreen(this.position, true);
            if (banner instanceof ViewGroup) {
                GoogleAdsManager.disbaleAllChildAdsWebViewScrollable(banner);
            }
        }
    }
}
