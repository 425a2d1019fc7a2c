/*
 * Promotion banner row that swaps the base cell's custom icon for a plain ImageView and shows one
 * of a fixed set of banners, chosen by the numeric promotion id. setPromotionItem decides whether
 * the row can be shown at all and returns false so the caller can drop it. onClicked later reads
 * the same stored PromotionObject to pick a page title and URL. A tap opens the URL either through
 * an external browser chooser or in the in-app web view, depending on a marker in the URL.
 */
package com.norvitix.android.cn.activity.overview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.setting.ORWebViewActivity;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.PromotionObject;
import com.norvitix.android.cn.util.StringUtil;

public class OverviewSpecialInfoPromotionListCell extends OverviewSpecialInfoListBaseCell {

    ImageView img;
    ImageView imgBg;
    private PromotionObject promotionDetail;

    public OverviewSpecialInfoPromotionListCell(android.content.Context context) {
        super(context);
        init();
    }

    public OverviewSpecialInfoPromotionListCell(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public OverviewSpecialInfoPromotionListCell(final android.content.Context context, android.util.AttributeSet attrs,
                                                int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The replacement takes over R.id.img, so the lookup below, and any other lookup by that
        // id, find this ImageView instead of the removed icon.
        imgHolder.removeView(icon);

        img = new ImageView(getContext());
        img.setId(R.id.img);
        RelativeLayout.LayoutParams imgPara = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        img.setLayoutParams(imgPara);

        imgHolder.addView(img);

        View view1 = root.findViewById(2131493436);
        View view2 = root.findViewById(R.id.img);
        View view3 = root.findViewById(R.id.bgmask);
        // One vertically centred, dip_72-square params object is shared by the holder view, the
        // new image and the background mask.
        RelativeLayout.LayoutParams imgHolderPara = new RelativeLayout.LayoutParams((int) getResources().getDimension(
                R.dimen.dip_72), (int) getResources().getDimension(R.dimen.dip_72));
        imgHolderPara.addRule(RelativeLayout.CENTER_VERTICAL);
        view1.setLayoutParams(imgHolderPara);
        view2.setLayoutParams(imgHolderPara);
        view3.setLayoutParams(imgHolderPara);
        imgBg = (ImageView) findViewById(R.id.bgmask);

        // Promotion text is never cut short, unlike the single-line notice rows.
        desc.setMaxLines(Integer.MAX_VALUE);
        View flagView = root.findViewById(R.id.flag);
        if (flagView != null) {
            flagView.setVisibility(View.GONE);
        }

    }

    public boolean setPromotionItem(PromotionObject item) {
        // Stored before validation, so a rejected item still becomes the one onClicked reads.
        promotionDetail = item;
        int _urlId = -1;
        // promotionId must be an integer string, because Integer.parseInt throws
        // NumberFormatException otherwise.
        int promotionID = Integer.parseInt(item.promotionId);
        String _title = "";
        String _desc = "";

        // Only ids 2, 3 and 5 can produce a row. Id 3 also needs shouldShowAEContent() to be true,
        // and id 5 is refused when the "CurrentLanguage" preference equals "2".
        if (promotionID == 2) {
            _urlId = R.drawable.api_banner_general;
            img.setBackgroundColor(getResources().getColor(R.color.white));
            _title = this.getResources().getString(R.string.connoisseur_delicacies_banner_title);
            _desc = item.promotionDesc();

        } else if (promotionID == 3) {

            if (SettingManager.shouldShowAEContent()) {
                _urlId = R.drawable.api_banner_ae;
                img.setBackgroundColor(getResources().getColor(R.color.white));
                _title = this.getResources().getString(R.string.connoisseur_deliciousness_banner_title);
                _desc = item.promotionDesc();
            } else {
                return false;
            }

        } else if (promotionID == 5) {
            if (SettingManager.getStringFromPreference("CurrentLanguage").equals("2")) {

                return false;
            } else {
                _urlId = R.drawable.api_banner_citi;
                // Only this banner turns the background mask on; the other branches leave its
                // visibility unchanged.
                imgBg.setVisibility(View.VISIBLE);

                _title = this.getResources().getString(R.string.citi_banner_text);
                _desc = item.promotionDesc();
            }
        } else {
            return false;
        }

        img.setImageResource(_urlId);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        title.setText(_title);
        desc.setText(_desc);

        // Moves the mask above its siblings in the image holder, so when it is visible it draws
        // over the banner.
        imgBg.bringToFront();

        return true;
    }

    @Override
    protected void onClicked(View v) {

        String url;
        String title = "";

        // The page title follows the same id mapping; any other id leaves it empty for the web
        // view.
        int promotionID = Integer.parseInt(promotionDetail.promotionId);
        if (promotionID == 2) {
            title = getResources().getString(R.string.connoisseur_delicacies_banner_title);
        } else if (promotionID == 3) {
            title = getResources().getString(R.string.deliciousness_banner_title);
        } else if (promotionID == 5) {
            title = getResources().getString(R.string.citi_banner_text);
        }

        url = promotionDetail.promotionUrl();
        // A null or empty URL makes the tap do nothing.
        if (StringUtil.isStringNullOrNoLength(url)) {
            return;
        }

        if (url.contains("#opensafari=1")) {

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ((Activity) getContext()).startActivity(Intent.createChooser(intent, "Chose browser"));
        } else {

            Intent intent = new Intent(getContext(), ORWebViewActivity.class);
            Bundle b = new Bundle();
            b.putString("title", title);
            b.putString("url", url);
            intent.putExtras(b);

            ((Activity) getContext()).startActivity(intent);
        }
    }
}
