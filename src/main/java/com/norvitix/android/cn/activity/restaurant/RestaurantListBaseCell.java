/*
 * Renders one restaurant row in a result list. init inflates restaurant_list_entry into this
 * layout and caches its child views. updateFromItem then copies a RestaurantListItem's name,
 * distance, price and category, smiley scores, photo, award badge and promotion strips into those
 * views. The two public flags set through the iRestaurantListCell setters change what the next
 * updateFromItem call shows, so they must be set before binding. Sponsored items switch the row to
 * another background, divider and separator set and hide the detail and extra grids; plain items
 * restore the defaults, so the same cell can be bound again to a different item. The promotion,
 * coupon and table map helpers share separator views and read the bound item, so their call order
 * inside updateFromItem matters.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.PromotionObject;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantSponsorChainListItem;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.List;

public class RestaurantListBaseCell extends RelativeLayout implements iRestaurantListCell {
    /**
     * Read in setPromotionIdAndNoticeCount. When false, promotion "3" entries are ignored, and
     * since only they set amSet, that loop then never stops early.
     */
    public boolean shouldShowAEContent = false;
    /**
     * When false, updateFromItem hides the distance text; when true it shows the item's
     * displacement string as given.
     */
    public boolean shouldShowDist = false;
    /**
     * Last non-null item bound. setCitiDesc and setAMDesc read its coupon and table map text to
     * decide whether their separators show, so it must be assigned before those helpers run.
     */
    protected RestaurantListItem myItem;

    protected View root;
    protected CustomImageView image;
    protected ImageView award;
    protected TextView title;
    protected TextView sponsor;
    protected TextView costAndType;
    protected TextView smileCount;
    protected TextView cryCount;

    protected TextView dist;
    protected ImageView board;
    protected ImageView ae;
    protected LinearLayout detailGridOtherRow;
    protected LinearLayout otherGrid;
    protected View citiGrid;
    protected TextView citiText;
    protected ImageView citiSep;
    protected View amGrid;
    protected TextView amText;
    protected ImageView amSep;
    protected View tablemapGrid;
    protected TextView tablemapText;
    protected View couponGrid;
    protected TextView couponText;
    protected ImageView couponSep;
    protected ImageView listDivider;

    public RestaurantListBaseCell(final Context context) {
        super(context);
        init();
    }

    public RestaurantListBaseCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RestaurantListBaseCell(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setShouldShowAEContent(final boolean shouldShow) {
        shouldShowAEContent = shouldShow;
    }

    @Override
    public void setShouldShowDistance(final boolean shouldShow) {
        shouldShowDist = shouldShow;
    }

    /**
     * Run by every constructor. Views are looked up once here, and findViewById yields null for
     * any id the inflated layout lacks, which is why most setters below check for null before use.
     */
    protected void init() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.restaurant_list_entry, this);

        root = findViewById(R.id.RLEntryRoot);
        image = (CustomImageView) findViewById(R.id.RLEntryImage);
        award = (ImageView) findViewById(R.id.RLEntryAwardImage);
        title = (TextView) findViewById(R.id.RLEntryPoiName);
        dist = (TextView) findViewById(R.id.RLEntryDistance);
        sponsor = (TextView) findViewById(R.id.RLEntrySponsor);
        costAndType = (TextView) findViewById(R.id.RLEntryPriceAndCate);
        smileCount = (TextView) findViewById(R.id.RLEntrySmileCount);
        cryCount = (TextView) findViewById(R.id.RLEntryCryCount);
        board = (ImageView) findViewById(R.id.RLEntryBoard);
        ae = (ImageView) findViewById(R.id.RLEntryAE);
        detailGridOtherRow = (LinearLayout) findViewById(R.id.RLEntryDetailItemOtherRow);
        otherGrid = (LinearLayout) findViewById(R.id.RLEntryOtherGrid);
        citiGrid = findViewById(R.id.RLEntryCiTiGrid);
        citiText = (TextView) findViewById(R.id.RLEntryCiTiText);
        citiSep = (ImageView) findViewById(R.id.RLEntryCiTiSeperator);
        amGrid = findViewById(R.id.RLEntryAMGrid);
        amText = (TextView) findViewById(R.id.RLEntryAMText);
        amSep = (ImageView) findViewById(R.id.RLEntryAMSeperator);
        couponGrid = findViewById(R.id.RLEntryCouponGrid);
        couponText = (TextView) findViewById(R.id.RLEntryCouponText);
        couponSep = (ImageView) findViewById(R.id.RLEntryCouponSeperator);
        tablemapGrid = findViewById(R.id.RLEntryTableMapGrid);
        tablemapText = (TextView) findViewById(R.id.RLEntryTableMapText);
        listDivider = (ImageView) findViewById(R.id.RLEntryDivider);
    }

    /**
     * Binds item into the row and uses index as the displayed number: index 3 and name "Cafe" give
     * "3. Cafe" for a non-sponsor item. A null item clears the photo, award, citi, coupon and
     * table map parts and returns before myItem is touched; at index 0 it also hides the whole
     * row. Any exception thrown part way is printed and the remaining steps are skipped, leaving
     * the row partly updated.
     */
    @Override
    public void updateFromItem(final RestaurantListItem item, final int index) {
        try {
            if (0 == index && null == item) {
                root.setVisibility(View.GONE);
            }
            if (null == item) {
                if (null != image) {
                    image.loadImageFromUrl(null);
                }
                setAwardStatus(null);
                setCitiDesc(null);
                setCouponDesc(null);
                setTablemapDesc(null);
                return;
            }

            // Stored before the helper calls below because setCitiDesc and setAMDesc read myItem.
            myItem = item;

            if (null != title) {
                title.setText(index + ". " + item.fullName());
            }

            if (null != dist) {
                dist.setVisibility(View.GONE);
                if (shouldShowDist) {
                    dist.setText(item.displacement);
                    dist.setVisibility(View.VISIBLE);
                }
            }

            if (null != costAndType) {
                costAndType.setText(item.priceNCate());
            }

            if (null != smileCount) {
                smileCount.setText(item.scoreSmile);
            }

            if (null != cryCount) {
                cryCount.setText(item.scoreCry);
            }

            if (null != image) {
                image.loadImageFromUrl(item.doorPhotoSquare);
            }

            // Coupon and table map strips are set before the promotions, and setTablemapDesc also
            // decides whether couponSep shows.
            setAwardStatus(item.awardStatus);
            setCouponDesc(item.couponDesc());
            setTablemapDesc(item.tableMapDesc());

            setPromotionIdAndNoticeCount(item.promotionArray, item.noticeCount);

            // Sponsored rows drop the index prefix from the title. isPriorityList "1" selects the
            // green module background and the line_m separators; any other value keeps the theme
            // background and plain lines. The list divider always becomes divider_m here and
            // divider in the else branch.
            if (item.isSponsor) {
                title.setText(item.fullName());
                root.setBackgroundResource(item.isPriorityList.equals("1") ? R.drawable.theme_green_module_bg_color : R.drawable.theme_bg_color);
                couponSep.setImageResource(item.isPriorityList.equals("1") ? R.drawable.line_m : R.drawable.line);
                citiSep.setImageResource(item.isPriorityList.equals("1") ? R.drawable.line_m : R.drawable.line);
                listDivider.setImageResource(R.drawable.divider_m);
                detailGridOtherRow.setVisibility(View.GONE);
                otherGrid.setVisibility(View.GONE);
                sponsor.setVisibility(View.VISIBLE);
                root.setVisibility(View.VISIBLE);
                // Chain sponsors append the chain text in parentheses: name "Cafe" and chain text
                // "5 branches" give "Cafe(5 branches)". The cast requires every item flagged
                // isSponsorChain to be a RestaurantSponsorChainListItem; otherwise the exception
                // is caught by the handler and the row stays partly set.
                if (item.isSponsorChain) {
                    String tempChainArea = item.fullName() + "(" + ((RestaurantSponsorChainListItem) myItem).tempChainText() + ")";
                    title.setText(tempChainArea);
                }
            } else {
                root.setBackgroundResource(R.drawable.theme_bg_color);
                couponSep.setImageResource(R.drawable.line);
                citiSep.setImageResource(R.drawable.line);
                listDivider.setImageResource(R.drawable.divider);
                detailGridOtherRow.setVisibility(View.VISIBLE);
                otherGrid.setVisibility(View.VISIBLE);
                sponsor.setVisibility(View.GONE);
                root.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty status hides the badge. Otherwise the text is parsed, with 0 used when it isn't a
     * number, and only the finalist and winner constants show an icon; any other value hides it.
     */
    protected void setAwardStatus(final String status) {
        if (StringUtil.isStringEmpty(status)) {
            if (null != award) {
                award.setVisibility(View.GONE);
            }
        } else {
            if (null != award) {
                int statusInt = NumberUtil.tryParseInt(status, 0);
                if (statusInt == Constants.AWARD_STATUS_FINALIST) {
                    award.setVisibility(View.VISIBLE);
                    award.setImageResource(R.drawable.list_icon_awd_fst);
                } else if (statusInt == Constants.AWARD_STATUS_WINNER) {
                    award.setVisibility(View.VISIBLE);
                    award.setImageResource(R.drawable.list_icon_awd_wnr);
                } else {
                    award.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Colours the name by status. "1", "3" and "4" use the closed text colour, and only "1" also
     * hides the smiley layout. Any other value, including null, uses the open colour and shows the
     * smileys. The smiley layout is looked up on each call and may be absent.
     */
    public void setPoiNameTextStyle(final String statusId) {
        if (title != null) {
            final LinearLayout smileys = (LinearLayout) findViewById(R.id.poi_smiley_layout);
            if ("1".equals(statusId) || "3".equals(statusId) || "4".equals(statusId)) {
                title.setTextColor(getResources().getColor(R.color.restaurant_closed_text_color));
                if (smileys != null) {
                    if ("1".equals(statusId)) {
                        smileys.setVisibility(View.GONE);
                    } else {
                        smileys.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (smileys != null) {
                    smileys.setVisibility(VISIBLE);
                }
                title.setTextColor(getResources().getColor(R.color.restaurant_open_text_color));
            }
        }
    }

    /**
     * Shows the notice board icon only when noticeCount parses to a number above 0; unparseable
     * text counts as 0. The AE icon and AM grid are reset to hidden before the scan. Promotion "3"
     * shows the AE icon only when shouldShowAEContent is true. "5" fills the citi strip unless the
     * stored CurrentLanguage preference is "2". "2" shows and fills the AM strip. Later matches of
     * the same id overwrite earlier ones until the loop breaks.
     */
    protected void setPromotionIdAndNoticeCount(final List<PromotionObject> promoArray,
                                                final String noticeCount) {
        // These flags end the loop once promotions "3", "5" and "2" have all been handled. Promotion
        // "2" never ends it.
        boolean citiSet = false;
        boolean amSet = false;
        boolean amGridSet = false;
        if (board != null) {
            board.setVisibility(GONE);
        }
        final int noticeCountInt = NumberUtil.tryParseInt(noticeCount, 0);
        if (noticeCountInt > 0 && board != null) {
            board.setVisibility(VISIBLE);
        }
        if (ae != null) {
            ae.setVisibility(GONE);
        }
        if (amGrid != null) {
            amGrid.setVisibility(GONE);
        }
        if (promoArray != null) {
            for (final PromotionObject obj : promoArray) {
                if (obj.promotionId.equals("3") && shouldShowAEContent) {
                    if (ae != null) {
                        ae.setVisibility(VISIBLE);
                    }
                    amSet = true;
                    // Example: ids ["2", "5", "3"] with AE allowed and language not "2" set
                    // amGridSet, then citiSet, then amSet, and break on the third entry.
                    if (citiSet && amGridSet) {
                        break;
                    }
                    continue;
                } else if (obj.promotionId.equals("5") && !(SettingManager.getStringFromPreference("CurrentLanguage").equals("2"))) {
                    setCitiDesc(obj);
                    citiSet = true;
                    if (amSet && amGridSet) {
                        break;
                    }
                    continue;
                } else if (obj.promotionId.equals("2")) {
                    if (amGrid != null) {
                        amGrid.setVisibility(VISIBLE);
                    }
                    setAMDesc(obj);
                    amGridSet = true;
                }
            }
        }
        // No qualifying "5" entry was found, so the citi strip is hidden rather than keeping text
        // from an earlier bind.
        if (!citiSet) {
            setCitiDesc(null);
        }
    }

    /**
     * Shows the citi strip with the promotion's description when that text is non-empty and hides
     * the strip otherwise. Its separator is hidden when the bound item has neither coupon nor
     * table map text, and stays visible if either is present.
     */
    protected void setCitiDesc(final PromotionObject citiPromotionObj) {
        if (citiPromotionObj == null || citiGrid == null) {
            citiGrid.setVisibility(GONE);
            return;
        }
        if (citiText != null && !StringUtil.isStringNullOrNoLength(citiPromotionObj.promotionDesc())) {
            citiText.setText(citiPromotionObj.promotionDesc());
            citiSep.setVisibility(View.VISIBLE);
            if (couponGrid != null && StringUtil.isStringEmpty(myItem.couponDesc()) && tablemapGrid != null && StringUtil.isStringEmpty(myItem.tableMapDesc())) {
                if (citiSep != null) {
                    citiSep.setVisibility(GONE);
                }
            }
            citiGrid.setVisibility(VISIBLE);
        } else {
            citiGrid.setVisibility(GONE);
        }
    }

    /**
     * Same pattern as setCitiDesc for the AM strip. It is shown with text only when the
     * description is non-empty, and amSep is hidden when the bound item has neither coupon nor
     * table map text.
     */
    protected void setAMDesc(final PromotionObject amPromotionObj) {
        if (amPromotionObj == null || amGrid == null) {
            amGrid.setVisibility(GONE);
            return;
        }
        if (amText != null && !StringUtil.isStringNullOrNoLength(amPromotionObj.promotionDesc())) {
            amText.setText(amPromotionObj.promotionDesc());
            amSep.setVisibility(View.VISIBLE);
            if (amGrid != null && StringUtil.isStringEmpty(myItem.couponDesc()) && tablemapGrid != null && StringUtil.isStringEmpty(myItem.tableMapDesc())) {
                if (amSep != null) {
                    amSep.setVisibility(GONE);
                }
            }
            amGrid.setVisibility(VISIBLE);
        } else {
            amGrid.setVisibility(GONE);
        }
    }

    /**
     * An empty description hides the coupon grid; otherwise the grid is shown and its text set.
     * The coupon separator is handled by setTablemapDesc instead.
     */
    protected void setCouponDesc(final String couponDesc) {
        if (StringUtil.isStringEmpty(couponDesc)) {
            if (null != couponGrid) {
                couponGrid.setVisibility(View.GONE);
            }
        } else {
            if (null != couponGrid) {
                couponGrid.setVisibility(View.VISIBLE);
            }
            if (null != couponText) {
                couponText.setText(couponDesc);
            }
        }
    }

    /**
     * Shows the table map grid with text when the description is non-empty and hides it otherwise.
     * couponSep takes the same visibility, so it appears only when a table map entry is present.
     */
    protected void setTablemapDesc(final String tablemapDesc) {
        if (StringUtil.isStringEmpty(tablemapDesc)) {
            if (null != tablemapGrid) {
                tablemapGrid.setVisibility(View.GONE);
            }
            if (null != couponSep) {
                couponSep.setVisibility(View.GONE);
            }
        } else {
            if (null != tablemapGrid) {
                tablemapGrid.setVisibility(View.VISIBLE);
            }
            if (null != tablemapText) {
                tablemapText.setText(tablemapDesc);
            }
            if (null != couponSep) {
                couponSep.setVisibility(View.VISIBLE);
            }
        }
    }
}
