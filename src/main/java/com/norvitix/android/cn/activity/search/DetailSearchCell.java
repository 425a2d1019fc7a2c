/*
 * A configurable row of a detail search screen: setSearchStyle picks the title, icon and behaviour
 * from a SearchType, and the row then holds a choice as either one SearchItem or a list of them.
 * Choices arrive through setSelected, setSelectedList or setSelectedId, and getSelectedId turns
 * them back into an id, a comma-joined id list or a toggle flag. An area or district row can hold
 * a landmarkCell, switching that row's landmark UI on when it gets a choice and off when cleared,
 * while a landmark row refuses setSelected until enabled. Rows of the two toggle types show a
 * switch instead of the open arrow and report changes to an AmericanExpressSearchActivity host.
 */
package com.norvitix.android.cn.activity.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.search.SearchItem;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every constructor runs init before anything else, so the child views exist before setSearchStyle
 * or any text setter touches them.
 */
public class DetailSearchCell extends RelativeLayout {
        /**
         * Each constant carries the integer used by the SearchType XML attribute, numbered 1 to 25
         * in declaration order.
         */
        public enum SearchType {
                refine_search(1),
                coupon_type(2),
                bookmark_type(3),
                area(4),
                district(5),
                landmark(6),
                cuisine(7),
                dish(8),
                restaurant_types(9),
                feature(10),
                price(11),
                online_reservation(12),
                keywords(13),
                ae(14),

                // buffet
                buffet_category(15),
                buffet_period(16),
                buffet_tag(17),
                buffet_price_range(18),

                // hotpot
                hotpot_category(19),
                hotpot_price(20),
                hotpot_price_range(21),
                hotpot_cuisine(22),
                hotpot_condition(23),
                hotpot_buffer_keywords(24),
                coupon_keywords(25); // promotion

                private int type;

                private SearchType(int type) {
                        this.type = type;
                }

                /**
                 * Returns null for any number outside 1 to 25, such as 0 or 26, and init passes
                 * the result straight to setSearchStyle.
                 */
                public static SearchType fromInteger(int x) {
                        switch (x) {
                        case 1:
                                return refine_search;
                        case 2:
                                return coupon_type;
                        case 3:
                                return bookmark_type;
                        case 4:
                                return area;
                        case 5:
                                return district;
                        case 6:
                                return landmark;
                        case 7:
                                return cuisine;
                        case 8:
                                return dish;
                        case 9:
                                return restaurant_types;
                        case 10:
                                return feature;
                        case 11:
                                return price;
                        case 12:
                                return online_reservation;
                        case 13:
                                return keywords;
                        case 14:
                                return ae;
                        case 15:
                                return buffet_category;
                        case 16:
                                return buffet_period;
                        case 17:
                                return buffet_tag;
                        case 18:
                                return buffet_price_range;
                        case 19:
                                return hotpot_category;
                        case 20:
                                return hotpot_price;
                        case 21:
                                return hotpot_price_range;
                        case 22:
                                return hotpot_cuisine;
                        case 23:
                                return hotpot_condition;
                        case 24:
                                return hotpot_buffer_keywords;
                        case 25:
                                return coupon_keywords;
                        }
                        return null;
                }
        }

        private ToggleButton toggle;
        private View mask;
        private ImageView icon, sep, open;
        private TextView text, desc;
        private View landmarkMask;
        /**
         * The single choice, cleared by setSelectedList; getSelectedId reads it before
         * selectedList.
         */
        private SearchItem selected = null;
        public String rangeBegin = "0";
        public String rangeEnd = null;
        public SearchType type;
        /**
         * Set true only for online_reservation and hotpot_condition in setSearchStyle; it routes
         * setSelected, setSelectedList, getSelectedId and setSelectedId to the toggle instead of
         * the item fields.
         */
        private boolean isToggleCell = false;

        /**
         * Row whose landmark UI this row drives: a choice here enables it and clearing the choice
         * disables it.
         */
        public DetailSearchCell landmarkCell;
        /**
         * Read by setLandmarkEnableUI on the landmark row to choose between txt_landmark_hint and
         * txt_mtrLine_hint.
         */
        public boolean isArea = false;
        /**
         * Gate checked by setSelected on a landmark row; only setLandmarkEnableUI changes it.
         */
        private boolean landmarkEnabled = false;
        /**
         * Held by reference: setSelectedList stores the caller's list as given, and setSelectedId
         * clears and refills it in place.
         */
        private List<SearchItem> selectedList = new ArrayList<SearchItem>();
        /**
         * Free text of a keywords row, set by setDesc or setCustomText.
         */
        private String customText = null;

        public String getCustomText() {
                return customText;
        }

        /**
         * Writes desc regardless of the type, unlike setDesc, which only fills customText for
         * keywords rows.
         */
        public void setCustomText(String customText) {
                this.customText = customText;
                desc.setText(customText);
        }

        public DetailSearchCell(Context context) {
                super(context);
                init(null);
        }

        /**
         * Returns true only when checkUpdate sees a different choice; the early exits for toggle,
         * keywords and disabled landmark rows all return false. Example: with A selected, a new
         * item named A gives false and one named B gives true.
         */
        public boolean setSelected(SearchItem item) {
                if (isToggleCell && item == null) {
                        if (toggle != null)
                                toggle.setChecked(false);
                        return false;
                }
                // A keywords row stores the item but leaves desc alone; its shown text comes
                // through setDesc.
                if (type == SearchType.keywords) {
                        selected = item;
                        return false;
                }
                // Ignored until setLandmarkEnableUI(true) has run on this row.
                if (type == SearchType.landmark && !landmarkEnabled)
                        return false;
                // Computed before the assignment, because checkUpdate compares against the old
                // selected.
                boolean update = checkUpdate(item);
                selected = item;

                if (selected != null && desc != null) {
                        desc.setText(selected.itemName());

                        // Together with the district block below, both area and district choices
                        // enable the landmark row in every region; the region test only decides
                        // which block does it.
                        if (Constants.REGION.equals("th")
                                        || Constants.REGION.equals("id")
                                        || Constants.REGION.equals("ph")
                                        || Constants.REGION.equals("my")
                                        || Constants.REGION.equals("in")) {

                                // district or area enables the landmark cell

                                if (type == SearchType.district
                                                && landmarkCell != null) {
                                        if (landmarkCell != null) {
                                                landmarkCell.setLandmarkEnableUI(true);
                                        }
                                } else if (type == SearchType.area
                                                && landmarkCell != null) {

                                        if (landmarkCell != null) {
                                                landmarkCell.setLandmarkEnableUI(true);
                                        }
                                }

                        } else {
                                // area
                                if (type == SearchType.area
                                                && landmarkCell != null) {

                                        if (landmarkCell != null) {
                                                landmarkCell.setLandmarkEnableUI(true);
                                        }
                                }
                        }

                        // mtr line UI
                        if (type == SearchType.district && landmarkCell != null) {
                                if (landmarkCell != null) {
                                        landmarkCell.setLandmarkEnableUI(true);
                                }

                        }

                } else {

                        // A null item blanks the text and disables the landmark row, which also
                        // shows its hint again.
                        desc.setText("");

                        if (landmarkCell != null) {
                                landmarkCell.setLandmarkEnableUI(false);
                        }
                }
                return update;
        }

        /**
         * Compares by itemName, not id: null to null is false, null to an item and an item to null
         * are true, and two items with the same name count as unchanged even if their itemSearchId
         * differs.
         */
        public boolean checkUpdate(SearchItem item) {
                if (null == selected) {

                        if (item == null)
                                return false;
                        else
                                return true;

                }

                else if (item != null) {

                        return !selected.itemName().equals(item.itemName());

                }

                else {

                        return true;
                }

        }

        /**
         * Replaces any single choice with a list, and desc shows a short summary. A toggle row
         * keeps its list and checked state and only clears the toggle's view-selected flag.
         */
        public void setSelectedList(List<SearchItem> list) {
                if (isToggleCell) {
                        if (toggle != null)
                                toggle.setSelected(false);
                        return;
                }
                // Stores the caller's list itself; DetailSearchCheckboxView relies on this by
                // passing its live checkedItem list.
                this.selectedList = list;
                selected = null;
                if (selectedList != null && desc != null) {
                        String str = "";
                        // Shows the first name, then appends ",..." and stops at the next item, so
                        // [A, B, C] gives "A,..." and [A] gives "A".
                        for (SearchItem item : selectedList) {
                                if (!StringUtil.isStringEmpty(str)) {
                                        str += ",...";
                                        break;
                                } else {
                                        str += item.itemName();
                                }
                        }
                        desc.setText(str);

                        // mtr line UI
                        if (type == SearchType.district && landmarkCell != null) {

                                landmarkCell.setLandmarkEnableUI(true);
                        }

                } else {
                        desc.setText("");
                        if (landmarkCell != null)
                                landmarkCell.setLandmarkEnableUI(false);
                }
        }

        public SearchItem getSelected() {
                return selected;
        }

        public List<SearchItem> getSelectedList() {
                return selectedList;
        }

        /**
         * A toggle row gives "1", or the selected id, when checked and "" when not. Otherwise it
         * returns the single id, or the list ids joined by commas, so [a, b, c] gives "a,b,c" and
         * an empty list gives "". It returns null when neither form is set.
         */
        public String getSelectedId() {
                if (isToggleCell) {
                        if (selected == null)
                                return toggle.isChecked() ? "1" : "";
                        else
                                return toggle.isChecked() ? selected.itemSearchId
                                                : "";
                }
                // selected wins over selectedList, so the list is read only after setSelectedList
                // has cleared selected.
                if (selected != null) {
                        return selected.itemSearchId;
                } else if (selectedList != null) {
                        String str = "";
                        for (SearchItem item : selectedList) {
                                if (!StringUtil.isStringEmpty(str))
                                        str += ",";
                                str += item.itemSearchId;
                        }
                        return str;
                }
                return null;
        }

        /**
         * Inverse of getSelectedId. A value with a comma fills the list; anything else becomes the
         * single choice. The new items carry only itemSearchId. Neither branch clears the other
         * form; getSelectedId reads selected first, and setSelectedList clears it.
         */
        public void setSelectedId(String selectedId) {

                // Any non-empty value checks a toggle row, and the value is still parsed below as
                // an item.
                if (isToggleCell) {
                        toggle.setChecked(StringUtil
                                        .isStringEmpty(selectedId) == false);
                }

                // An empty value returns before touching any selection, so earlier choices stay.
                if (StringUtil.isStringEmpty(selectedId))
                        return;

                if (selectedId.contains(",")) {
                        // Example: "12,34" yields two items with ids "12" and "34"; String.split
                        // drops trailing empty parts, so "12," yields one.
                        String[] ss = selectedId.split(",");
                        // Clears in place. If the list came from setSelectedList, the caller's
                        // list is emptied too; after setSelectedList(null) a new list is made.
                        if (this.selectedList == null)
                                this.selectedList = new ArrayList<SearchItem>();
                        this.selectedList.clear();
                        for (String sid : ss) {
                                SearchItem item = new SearchItem();
                                item.itemSearchId = sid;
                                selectedList.add(item);
                        }
                } else {
                        SearchItem item = new SearchItem();
                        item.itemSearchId = selectedId;
                        selected = item;
                }

                // mtr line UI
                if (type == SearchType.district && landmarkCell != null) {
                        if (landmarkCell != null) {
                                landmarkCell.setLandmarkEnableUI(true);
                        }

                }
        }

        public DetailSearchCell(Context context, AttributeSet attrs) {
                super(context, attrs);
                init(attrs);
        }

        public DetailSearchCell(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
                init(attrs);
        }

        public DetailSearchCell(Context context, SearchType type) {
                super(context);
                init(null);
                setSearchStyle(type);
        }

        /**
         * Shows the item's name as the title, not in desc, and sets selected without checkUpdate
         * or the landmark link; item must be non-null.
         */
        public DetailSearchCell(Context context, SearchType type, SearchItem item) {
                super(context);
                init(null);
                setSearchStyle(type);
                this.text.setText(item.itemName());
                selected = item;
        }

        /**
         * Inflates the layout into this view, so the findViewById calls search only its children.
         * XML attributes then supply the title (CustomItem index 0), an icon (index 7) and the
         * SearchType number, which is applied through setSearchStyle only when present.
         */
        private void init(AttributeSet attrs) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.w_detail_search_cell, this);
                icon = (ImageView) this.findViewById(R.id.icon);
                open = (ImageView) this.findViewById(R.id.open);
                toggle = (ToggleButton) this.findViewById(R.id.toggle);
                sep = (ImageView) this.findViewById(R.id.sep);
                text = (TextView) this.findViewById(R.id.textView1);
                desc = (TextView) this.findViewById(R.id.desc);
                mask = this.findViewById(R.id.cellMask);

                landmarkMask = this.findViewById(R.id.landmarkMask);

                mask.setOnTouchListener(null);
                if (attrs != null) {
                        String tmpTitle;
                        TypedArray a = getContext().obtainStyledAttributes(attrs,
                                        R.styleable.CustomItem);
                        tmpTitle = a.getString(0);
                        if (tmpTitle != null && tmpTitle.length() > 0) {
                                text.setText(tmpTitle);
                        }
                        int ref = a.getResourceId(7, 0);
                        if (ref != 0) {
                                icon.setImageResource(ref);
                        }
                        a.recycle();
                        a = getContext().obtainStyledAttributes(attrs,
                                        R.styleable.SearchType);
                        // -1 marks a missing attribute; a value outside 1 to 25 makes fromInteger
                        // return null.
                        int inttype = a.getInt(0, -1);
                        if (inttype != -1) {
                                type = SearchType.fromInteger(inttype);
                                setSearchStyle(type);
                        } else
                                a.recycle();
                }
        }

        /**
         * Returns "" rather than null when desc is missing or shows nothing.
         */
        public String getDesc() {
                if (desc != null
                                && !StringUtil
                                                .isStringNullOrNoLength(desc.getText()
                                                                .toString())) {
                        return desc.getText().toString();
                } else
                        return "";
        }

        /**
         * For keywords the value may carry an id after "&searchType=": "pizza&searchType=K1" shows
         * "pizza", stores it in customText and, if an item is selected, sets its itemSearchId to
         * "K1". Any other split length, such as "pizza&searchType=", which splits to one part,
         * changes nothing. Other types only set the text.
         */
        public void setDesc(String desc_) {
                if (type == SearchType.keywords) {
                        if (StringUtil.isStringEmpty(desc_))
                                return;
                        if (desc_.contains("&searchType=")) {
                                String[] sa = desc_.split("&searchType=");
                                if (sa.length == 2) {

                                        if (desc != null)
                                                desc.setText(sa[0]);

                                        customText = sa[0];
                                        if (selected != null)
                                                selected.itemSearchId = sa[1];
                                }
                        } else {

                                if (desc != null)
                                        desc.setText(desc_);

                                customText = desc_;
                        }
                } else {

                        if (desc != null)
                                desc.setText(desc_);
                }
        }

        /**
         * The mask overlays the row: it is hidden when the row is enabled and shown to cover it
         * when disabled.
         */
        public void setEnableUI(boolean enable) {

                if (mask != null)
                        mask.setVisibility(enable ? View.GONE : View.VISIBLE);

        }

        public boolean getLandmarkEnabled() {

                return landmarkEnabled;
        }

        /**
         * Called on the landmark row by its area or district row; the flag set here is what
         * setSelected checks.
         */
        public void setLandmarkEnableUI(boolean enable) {
                TextView txtView = (TextView) this
                                .findViewById(R.id.landmarkHint);

                if (isArea) {
                        txtView.setText(R.string.txt_landmark_hint);
                } else {

                        txtView.setText(R.string.txt_mtrLine_hint);
                }
                landmarkEnabled = enable;

                icon.setEnabled(enable);

                if (landmarkMask != null)
                        landmarkMask.setVisibility(enable ? View.GONE
                                        : View.VISIBLE);

                if (open != null)
                        open.setVisibility(enable ? View.VISIBLE : View.GONE);

                // Enabling blanks only the shown text; selected and selectedList keep their
                // values, so getSelectedId can still return an earlier id.
                if (enable) {

                        desc.setText("");
                        txtView.setVisibility(View.GONE);

                } else
                        txtView.setVisibility(View.VISIBLE);

        }

        /**
         * Sets the title and icon for the type, and online_reservation and hotpot_condition also
         * become toggle rows. Nothing here sets isToggleCell back to false.
         */
        public void setSearchStyle(SearchType _type) {
                this.type = _type;
                switch (_type) {
                case refine_search:
                        text.setText(R.string.refinesearch);
                        if (icon != null)
                                icon.setVisibility(View.GONE);
                        if (open != null)
                                open.setVisibility(View.GONE);
                        break;
                case coupon_type:
                        text.setText(R.string.cuoptype);
                        icon.setImageResource(R.drawable.search_couponandpromotion);
                        break;
                case bookmark_type:
                        text.setText(R.string.bookmarks);
                        icon.setImageResource(R.drawable.search_couponandpromotion);
                        break;
                case area:
                        text.setText(R.string.displayarea);
                        icon.setImageResource(R.drawable.search_locationandregion);
                        break;
                case district:
                        text.setText(R.string.districttown);
                        icon.setImageResource(R.drawable.search_locationandregion);
                        break;
                case landmark:
                        text.setText(R.string.landmark);
                        icon.setImageResource(R.drawable.search_locationandregion);

                        break;
                case cuisine:
                        text.setText(R.string.cuisine);
                        icon.setImageResource(R.drawable.cuisine);
                        break;
                case dish:
                        text.setText(R.string.dishdrink);
                        icon.setImageResource(R.drawable.search_dishesanddrinks);
                        break;
                case restaurant_types:
                        text.setText(R.string.restauranttypes);
                        icon.setImageResource(R.drawable.search_restauranttype);
                        break;
                case feature:
                        text.setText(R.string.features);
                        icon.setImageResource(R.drawable.search_features);
                        break;
                case price:
                        text.setText(R.string.priceperlabel);
                        icon.setImageResource(R.drawable.search_price);
                        break;
                case online_reservation:
                        text.setText(R.string.onlinereservation);
                        icon.setImageResource(R.drawable.search_bookingsandpayment);
                        isToggleCell = true;
                        break;
                case keywords:
                        text.setText(R.string.key_wordhint);
                        icon.setImageResource(R.drawable.search_keyword);
                        break;
                case ae:
                        text.setText(R.string.ae_icon);
                        // The ae row resizes its icon to the refinesearch margin_big width and
                        // cell height, with normal margins on every side except the right.
                        int ketSize = (int) getResources().getDimension(
                                        R.dimen.refinesearch_margin_big);
                        int iconHeight = (int) getResources().getDimension(
                                        R.dimen.refinesearch_cellheight);
                        int margin = (int) getResources().getDimension(
                                        R.dimen.refinesearch_margin_normal);
                        // setTextAppearance is skipped in the layout editor preview, where
                        // isInEditMode is true.
                        if (!this.isInEditMode()) {
                                text.setTextAppearance(this.getContext(),
                                                R.style.BrightBlueText);
                        }
                        icon.setImageResource(R.drawable.wc_element_ae_icon);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                        ketSize, iconHeight);
                        lp.setMargins(margin, margin, 0, margin);
                        icon.setLayoutParams(lp);
                        break;

                case buffet_category:
                        text.setText(R.string.buffetcategory);
                        icon.setImageResource(R.drawable.search_couponandpromotion);
                        break;

                case buffet_period:
                        text.setText(R.string.buffetperiod);
                        icon.setImageResource(R.drawable.dining_option);
                        break;

                case buffet_tag:
                        text.setText(R.string.buffettag);
                        icon.setImageResource(R.drawable.search_tag);
                        break;

                case buffet_price_range:
                        text.setText(R.string.buffetpricerange);
                        icon.setImageResource(R.drawable.search_price);
                        break;

                case hotpot_category:
                        text.setText(R.string.soupbase);
                        icon.setImageResource(R.drawable.search_couponandpromotion);

                        break;
                case hotpot_price:
                        text.setText(R.string.soupbaseprice);
                        icon.setImageResource(R.drawable.search_price);
                        break;
                case hotpot_price_range:
                        text.setText(R.string.priceperpax);
                        icon.setImageResource(R.drawable.search_price);
                        break;

                case hotpot_cuisine:
                        text.setText(R.string.soupbasecuisine);
                        icon.setImageResource(R.drawable.search_couponandpromotion);
                        break;

                case hotpot_condition:
                        text.setText(R.string.conditions);
                        icon.setImageResource(R.drawable.search_features);
                        isToggleCell = true;
                        break;

                case hotpot_buffer_keywords:
                        text.setText(R.string.key_wordhint);
                        icon.setImageResource(R.drawable.search_keyword);
                        break;
                case coupon_keywords:
                        text.setText(R.string.key_wordhint);
                        icon.setImageResource(R.drawable.search_keyword);
                        break;
                default:
                        break;
                }
                // A toggle row hides the open arrow and shows the switch, and a tap anywhere on
                // the row flips it.
                if (isToggleCell) {
                        if (open != null)
                                open.setVisibility(View.GONE);
                        if (toggle != null) {
                                toggle.setVisibility(View.VISIBLE);

                                this.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                                toggle.setChecked(!toggle.isChecked());

                                                // The setChecked call above always changes the state
                                                // and so also fires the change listener, which means
                                                // checkSearchBtnState runs twice per row tap.
                                                if (getContext() instanceof AmericanExpressSearchActivity) {
                                                        AmericanExpressSearchActivity ae_activity = (AmericanExpressSearchActivity) getContext();
                                                        ae_activity.checkSearchBtnState();
                                                }
                                        }
                                });

                                // Fires for every checked change, including setChecked calls from
                                // setSelected and setSelectedId, not only for taps.
                                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                        @Override
                                        public void onCheckedChanged(
                                                        CompoundButton buttonView, boolean isChecked) {
                                                if (getContext() instanceof AmericanExpressSearchActivity) {
                                                        AmericanExpressSearchActivity ae_activity = (AmericanExpressSearchActivity) getContext();
                                                        ae_activity.checkSearchBtnState();
                                                }
                                        }
                                });
                        }
                }
        }

        public void setText(String str) {
                this.text.setText(str);
        }

        /**
         * selectedRef is a style resource; 0 leaves the current appearance.
         */
        public void setText(String str, int selectedRef) {
                this.text.setText(str);
                if (selectedRef != 0) {
                        text.setTextAppearance(this.getContext(), selectedRef);
                }
        }

        public String getTitle() {
                return this.text.getText().toString();
        }

}
