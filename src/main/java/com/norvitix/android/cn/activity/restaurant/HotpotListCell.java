/*
 * Hotpot restaurant list row. init inflates the row layout and binds both inherited and
 * hotpot-specific outlets. updateFromItem then fills them from a RestaurantListItem: name, price,
 * priority styling, theme, photo, four feature icons, award, coupon, table map and promotions.
 * Binding errors are printed and swallowed, so a failing item leaves the row only partly updated.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

public class HotpotListCell extends RestaurantListBaseCell {

    // ============ Outlet ===============
    protected TextView theme;
    protected ImageView liveTv;
    protected ImageView vip;
    protected ImageView outdoor;
    protected ImageView onePot;
    
    public HotpotListCell(Context context) {
        super(context);
    }
    
    public HotpotListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotpotListCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view before the outlets are looked up; an id the layout
        // lacks yields a null outlet, which is why the update methods null-check most outlets.
        inflater.inflate(2130903120, this);
        
        image = (CustomImageView) findViewById(R.id.image);
        award = (ImageView) findViewById(R.id.award);  
        title = (TextView) findViewById(R.id.title);
        costAndType = (TextView) findViewById(R.id.costAndType);
        
        theme = (TextView) findViewById(R.id.theme);
        liveTv = (ImageView) findViewById(R.id.livetv);
        vip = (ImageView) findViewById(R.id.vip);
        outdoor = (ImageView) findViewById(R.id.outdoor);
        onePot = (ImageView) findViewById(R.id.onepot);
        board = (ImageView) findViewById(R.id.board);
        ae = (ImageView) findViewById(R.id.ae_tick);
        
        citiGrid = findViewById(R.id.citiGrid);
        citiText = (TextView) findViewById(R.id.citiText);
        citiSep = (ImageView) findViewById(R.id.citiSep);

        couponGrid = findViewById(R.id.couponGrid);
        couponText = (TextView) findViewById(R.id.couponText);
        couponSep = (ImageView) findViewById(R.id.couponSep);

        tablemapGrid = findViewById(R.id.tablemapGrid);
        tablemapText = (TextView) findViewById(R.id.tablemapText);

        listDivider = (ImageView) findViewById(R.id.listDivider);
    }

    @Override
    public void updateFromItem(RestaurantListItem item, int position) {
        try {
            // A null item clears the image, award, citi, coupon and table-map parts, but leaves
            // the title, cost text and myItem as they were.
            if (null == item) {
                if (image != null) {           
                    image.loadImageFromUrl(null);
                }
                setAwardStatus(null);
                setCitiDesc(null);
                setCouponDesc(null);
                setTablemapDesc(null);
                return;
            }
            this.myItem = item;
            if (title != null) {
                title.setText(item.fullName());
            }
            if (costAndType != null) {
                costAndType.setText(item.priceNCate());
            }
            
            // Only the string "1" marks a priority row, which gets a tinted background and other
            // separator and divider images; any other value gives a white background.
            if (item.isPriorityList.equals("1")) {
                setBackgroundColor(0xFFF3E8D7);
                couponSep.setImageResource(2130837978);
                citiSep.setImageResource(2130837978);
                listDivider.setImageResource(2130837979);
            } else {
                setBackgroundColor(Color.WHITE);
                couponSep.setImageResource(2130837975);
                citiSep.setImageResource(2130837975);
                listDivider.setImageResource(2130837973);
            }
            
            // An empty theme title is passed as "", which makes setTheme hide the theme view.
            if (StringUtil.isStringEmpty(item.themeTitle)) {
                setTheme("");
            } else {
                setTheme(item.themeTitle);
            }
            
            if (image != null) {
            	image.loadImageFromUrl(item.doorPhotoSquare);
            }
            // Each feature flag is parsed with false as the fallback value, so the matching icon
            // is hidden unless the value parses as true.
            setHotpotFeature(NumberUtil.tryParseBoolean(item.liveTV, false),
                    NumberUtil.tryParseBoolean(item.vipRoom  , false),
                    NumberUtil.tryParseBoolean(item.outDoorSeats ,   false),
                    NumberUtil.tryParseBoolean(item.onePersonOnePot  , false));
            setAwardStatus(item.awardStatus);
            setCouponDesc(item.couponDesc());
            setTablemapDesc(item.tableMapDesc());
            setPromotionIdAndNoticeCount(item.promotionArray, item.noticeCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Icons use GONE rather than INVISIBLE, so hidden features take no space and the remaining
     * icons close up.
     */
    protected void setHotpotFeature(boolean isLiveTv, boolean isVip,boolean isOutdoor,boolean isOnePot) {
        if (liveTv != null) {
            liveTv.setVisibility(isLiveTv?View.VISIBLE:View.GONE);
        }
        if (vip != null) {
            vip.setVisibility(isVip?View.VISIBLE:View.GONE);
        }
        if (outdoor != null) {
            outdoor.setVisibility(isOutdoor?View.VISIBLE:View.GONE);
        }
        if (onePot != null) {
            onePot.setVisibility(isOnePot?View.VISIBLE:View.GONE);
        }
    }
    
    /**
     * The theme view is hidden for an empty theme and shown with the text otherwise; a null outlet
     * is skipped in both cases.
     */
    protected void setTheme(String theme) {
        if(StringUtil.isStringEmpty(theme)) {
            if (this.theme != null) {
                this.theme.setVisibility(View.GONE);
            }
        }else {
            if (this.theme != null) {
                this.theme.setVisibility(View.VISIBLE);
                this.theme.setText(theme);
            }
        }
    }

}
