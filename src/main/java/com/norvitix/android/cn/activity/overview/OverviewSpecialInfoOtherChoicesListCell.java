/*
 * Recommended-restaurant row. Its init reshapes the inherited cell layout by dropping the flag and
 * mask, squaring the image views and adding a right-aligned button to the title area.
 * setSponsorItem fills the row with a name, district, price and categories. A tap logs an
 * analytics event and opens the overview screen for that restaurant. The values given to
 * setSponsorItem are kept in fields because onClicked builds the launch extras from them rather
 * than from the views.
 */
package com.norvitix.android.cn.activity.overview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.R;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.util.StringUtil;

import java.util.HashMap;

public class OverviewSpecialInfoOtherChoicesListCell extends OverviewSpecialInfoListBaseCell {

    private TextView btn;
    private String recPoiId;
    private String recName;
    private String recDist;
    private String recLargePhotoUrl;

    public OverviewSpecialInfoOtherChoicesListCell(android.content.Context context) {
        super(context);
        init();
    }

    public OverviewSpecialInfoOtherChoicesListCell(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public OverviewSpecialInfoOtherChoicesListCell(final android.content.Context context,
                                                   android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // DIP5 is reused below as the button's side padding and as the title's right margin.
        final int DIP5 = (int) getResources().getDimension(2131296321);
        findViewById(2131493435).setBackgroundResource(R.color.transparent);
        root.setBackgroundResource(2131361845);

        // The flag image and, when present, the mask are taken out of the tree, so these rows
        // never show either one.
        root.removeView(flag);
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View view1 = root.findViewById(2131493436);
        View view2 = root.findViewById(2131493438);
        View view3 = root.findViewById(2131493439);
        // One params object, with the same dimension for width and height, is shared by three
        // views, so they stay the same square size and vertically centred.
        RelativeLayout.LayoutParams imgHolderPara = new RelativeLayout.LayoutParams((int) getResources().getDimension(
                2131296391), (int) getResources().getDimension(2131296391));
        imgHolderPara.addRule(RelativeLayout.CENTER_VERTICAL);
        view1.setLayoutParams(imgHolderPara);
        view2.setLayoutParams(imgHolderPara);
        view3.setLayoutParams(imgHolderPara);

        RelativeLayout _titleAreaLayout = (RelativeLayout) findViewById(2131493441);

        btn = new TextView(getContext());
        btn.setTextAppearance(getContext(), 2131230831);
        // The button needs an id because the title's LEFT_OF rule below refers to it through
        // btn.getId().
        btn.setId(2131493446);
        btn.setText(getResources().getText(2131165605));
        btn.setBackgroundResource(2130837635);
        btn.setPadding(DIP5, 0, DIP5, 0);
        btn.setTextColor(getResources().getColor(2131361822));
        btn.setHighlightColor(getResources().getColor(2131361822));
        btn.setGravity(Gravity.FILL);
        // Right-aligned in the title area, so the title, placed to its left, wraps before reaching
        // it.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        btn.setLayoutParams(params);
        _titleAreaLayout.addView(btn);

        if (mask != null) {
            root.removeView(mask);
        }

        icon.setNoImageStyle(Constants.NoImageType.NoImageSquareThumbnail);

        title.setTextAppearance(getContext(), 2131230746);
        // Edits the title's existing RelativeLayout params in place, adding top alignment and the
        // left-of-button rule while keeping its earlier rules.
        RelativeLayout.LayoutParams lp = (LayoutParams) title.getLayoutParams();
        lp.setMargins(0, 0, DIP5, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.LEFT_OF, btn.getId());
        title.setLayoutParams(lp);
        // The title may take up to three lines, while desc keeps its layout line limits and ends
        // with an ellipsis.
        title.setMaxLines(3);

        desc.setTextAppearance(getContext(), 2131230760);
        desc.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * recPriceRange and recCategoryList are only displayed and not kept; the id, name, district
     * and photo URL are stored for onClicked.
     */
    public void setSponsorItem(String id, String photoUrl, String recName, String recDistrict, String recPriceRange,
                               String recCategoryList) {
        this.recPoiId = id;
        this.recName = recName;
        this.recDist = recDistrict;
        this.recLargePhotoUrl = photoUrl;

        if (icon != null) {
            icon.loadImageFromUrl(photoUrl);
        }
        if (title != null) {
            // For example, the name "Cafe" with the district "Central" shows "Cafe (Central)", and
            // an empty district shows just "Cafe".
            title.setText(StringUtil.isStringEmpty(recDistrict) ? recName : String.format("%s (%s)", recName,
                    recDistrict));
        }
        if (desc != null) {
            // Both parts are formatted as given, so a null one appears as the text "null".
            desc.setText(String.format("%s | %s", recPriceRange, recCategoryList));
        }
    }

    @Override
    protected void onClicked(View v) {
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("POIID", recPoiId);
        GAManager.getInstance().trackEvent(getContext(), "SR2 related", "or.poi.otherpoi", detailDict);

        // The context must be an Activity for the cast at launch; isFromList is always false for a
        // launch from this row.
        Intent intent = new Intent(getContext(), OverviewViewActivity.class);
        Bundle b = new Bundle();
        b.putString("poiId", recPoiId);
        b.putString("title", recName);
        b.putBoolean("isFromList", false);
        b.putString("doorPhotoSquare", recLargePhotoUrl);
        // The name and district go under the lang1 keys when SettingManager.isChineseLangauge() is
        // true and under the lang2 keys otherwise.
        if (SettingManager.isChineseLangauge()) {
            b.putString("title_lang1", this.recName);
            b.putString("district_lang1", this.recDist);
        } else {
            b.putString("title_lang2", this.recName);
            b.putString("district_lang2", this.recDist);
        }
        intent.putExtras(b);
        ((Activity) getContext()).startActivity(intent);
    }
}
