/*
 * Builds one slider page from a SlidePage. It inflates a layout chosen by slideType and
 * slideTemplate, binds up to three IndexRestaurantBannerBase children by id, and fills them from
 * the page's items by their position. Pages whose slideType is "3" are nearby pages: their banner
 * grid starts hidden until updateNearby supplies at least three items, and otherwise they show a
 * no-result grid. IndexPageBannerSlider reads isNearby and nearbyLoaded, and it resets
 * nearbyLoaded before each update.
 */
package com.norvitix.android.cn.ui.index;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.model.index.SlidePage;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.List;

public class IndexPageBanner extends RelativeLayout {

    /**
     * Slots are filled by addRestaurant and stay null when the inflated layout lacks the matching
     * id.
     */
    IndexRestaurantBannerBase banner1 = null;
    IndexRestaurantBannerBase banner2 = null;
    IndexRestaurantBannerBase banner3 = null;


    /**
     * Kept so that updateNearby can pass the page along with each nearby item.
     */
    private SlidePage page;

    /**
     * These grids exist only in the nearby layout. For other slide types they stay null.
     */
    private View bannerGrid = null;
    private View loadingGrid = null;
    private View noResultGrid = null;


    // flag
    public boolean isNearby = false;
    /**
     * Set once updateNearby has received at least three items. While it is true, a later short or
     * null list leaves the shown banners in place instead of switching to the no-result grid.
     */
    public boolean nearbyLoaded = false;

    public IndexPageBanner(Context context) {
        super(context);
    }

    public IndexPageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexPageBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor builds content. The other constructors leave the view empty.
     */
    public IndexPageBanner(Context context, SlidePage page) {
        super(context);
        initBanner(page);
    }

    private void initBanner(SlidePage page) {
        this.page = page;
        int width = DeviceUtil.getDeviceWidth(getContext());
        // Parsed before the slide type is checked. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException, even for nearby pages.
        int template = Integer.parseInt(page.slideTemplate);
        int resource = 0;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (page.slideType.equals("3")) {
            inflater.inflate(R.layout.index_page_banner_type_3, this);
            addRestaurant(R.id.banner_1, 2, 0, width);
            addRestaurant(R.id.banner_2, 2, 1, width);
            addRestaurant(R.id.banner_3, 2, 2, width);
            bannerGrid = findViewById(R.id.banner_place);
            loadingGrid = findViewById(R.id.loading_place);
            noResultGrid = findViewById(R.id.noResult_place);

            // When location service is not allowed, the no-result text is replaced with the
            // location-off message so the empty state explains itself.
            TextView restaurantNoImgTitle = (TextView) noResultGrid.findViewById(R.id.no_image_text);
            if (null != restaurantNoImgTitle && !DeviceUtil.isLocationServiceAllowed(this.getContext())) {
                restaurantNoImgTitle.setText(getResources().getString(R.string.msg_location_off_indexblock));
            }

            isNearby = true;
            // The banners stay hidden until updateNearby delivers items. The loading and no-result
            // grids keep whatever visibility the layout gives them.
            if (bannerGrid != null) {
                bannerGrid.setVisibility(GONE);
            }
            TextView desc = (TextView) findViewById(R.id.title_text);
            String name = page.localizedName();
            if (!StringUtil.isStringEmpty(name) && desc != null) {
                desc.setText(name);
            } else {
                desc.setVisibility(GONE);
            }
        } else {
            // Maps templates to layouts: 1 uses template_1, 2 uses type_3, 3 uses type_1 and 4
            // uses type_2. Any other value returns with nothing inflated, which leaves the page
            // blank and every slot null.
            switch (template) {
                case 1:
                    resource = R.layout.index_page_banner_template_1;
                    break;
                case 2:
                    resource = R.layout.index_page_banner_type_3;
                    break;
                case 3:
                    resource = R.layout.index_page_banner_type_1;
                    break;
                case 4:
                    resource = R.layout.index_page_banner_type_2;
                    break;
                default:
                    return;
            }
            inflater.inflate(resource, this);

            TextView desc = (TextView) findViewById(R.id.title_text);
            String name = page.localizedName();
            if (!StringUtil.isStringEmpty(name) && desc != null) {
                desc.setText(name);
            } else {
                desc.setVisibility(GONE);
            }

            // Web-link pages are detected by comparing type with the enum ordinal written as a
            // decimal string. An empty link gives the mark a transparent background, and a
            // non-empty one gives it the no_img_mark drawable.
            if (null != page && null != page.type && page.type.equals(Constants.IndexIconsType.WebLink.ordinal() + "")) {
                if (StringUtil.isStringNullOrNoLength(page.slideWebLink)) {
                    View markView = findViewById(R.id.mark);
                    if (null != markView) findViewById(R.id.mark).setBackgroundColor(Color.TRANSPARENT);
                } else {
                    View markView = findViewById(R.id.mark);
                    if (null != markView) findViewById(R.id.mark).setBackgroundResource(R.drawable.no_img_mark);
                }
            }
            addRestaurant(R.id.banner_1, template, 0, width);
            addRestaurant(R.id.banner_2, template, 1, width);
            addRestaurant(R.id.banner_3, template, 2, width);

            // Each item goes to slot 1, 2 or 3 by itemPosition, and other positions are dropped.
            // If two items share a position, the later updateRestaurant call is applied last.
            for (SlideItem item : page.slideItemArray) {
                int pos = Integer.parseInt(item.itemPosition);
                switch (pos) {
                    case 1:
                        if (banner1 != null) {
                            banner1.updateRestaurant(page, item);
                        }
                        break;
                    case 2:
                        if (banner2 != null) {
                            banner2.updateRestaurant(page, item);
                        }
                        break;
                    case 3:
                        if (banner3 != null) {
                            banner3.updateRestaurant(page, item);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Acts only on nearby pages. With three or more items, the first three fill the slots in
     * order, any extra items are ignored, and the banner grid replaces the loading and no-result
     * grids.
     */
    public void updateNearby(List<SlideItem> nearbys) {
        // if banner nearby
        if (isNearby) {
            if (nearbys != null && nearbys.size() >= 3) {
                // Assumes the nearby layout provided all three banner ids, since the slots are
                // used here without null checks.
                banner1.updateRestaurant(page, nearbys.get(0));
                banner2.updateRestaurant(page, nearbys.get(1));
                banner3.updateRestaurant(page, nearbys.get(2));
                if (bannerGrid != null) {
                    bannerGrid.setVisibility(View.VISIBLE);
                }
                if (loadingGrid != null) {
                    loadingGrid.setVisibility(View.GONE);
                }
                if (noResultGrid != null) {
                    noResultGrid.setVisibility(View.GONE);
                }
                nearbyLoaded = true;
            } else {
                // need check loaded or not
                if (!nearbyLoaded) {
                    if (bannerGrid != null) {
                        bannerGrid.setVisibility(View.GONE);
                    }
                    if (loadingGrid != null) {
                        loadingGrid.setVisibility(View.GONE);
                    }
                    if (noResultGrid != null) {
                        noResultGrid.setVisibility(View.VISIBLE);
                        TextView restaurantNoImgTitle = (TextView) noResultGrid.findViewById(R.id.no_image_text);
                        if (null != restaurantNoImgTitle && !DeviceUtil.isLocationServiceAllowed(this.getContext())) {
                            restaurantNoImgTitle.setText(getResources().getString(R.string.msg_location_off_indexblock));
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the view found under resourceId in the slot chosen by index 0 to 2. If the view is
     * not found, or the index is any other value, no slot changes.
     */
    private void addRestaurant(int resourceId, int template, int index, int width) {
        IndexRestaurantBannerBase item = (IndexRestaurantBannerBase) findViewById(resourceId);
        if (item != null) {
            switch (index) {
                case 0:
                    banner1 = item;
                    break;
                case 1:
                    banner2 = item;
                    break;
                case 2:
                    banner3 = item;
                    break;
                default:
                    break;
            }
        }

    }


}
