/*
 * Row view contract: set the display flags first, then bind an item with its position.
 */
package com.norvitix.android.cn.activity.restaurant;

import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;

public interface iRestaurantListCell {
    void updateFromItem(RestaurantListItem item, int position);

    void setShouldShowAEContent(boolean bl);

    void setShouldShowDistance(boolean bl);
}
