/*
 * Notice-board row that fills the base cell from a NoticeDetail. On tap it logs an analytics event
 * with the POI id and opens the notice detail screen with the stored notice. setNoticeBoardItem
 * has to succeed before a tap has a notice to send.
 */
package com.norvitix.android.cn.activity.overview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.model.poi_detail.NoticeDetail;

import java.util.HashMap;

public class OverviewSpecialInfoNoticeBoardListCell extends OverviewSpecialInfoListBaseCell {
    private String poiId;
    private NoticeDetail noticeDetail;

    public OverviewSpecialInfoNoticeBoardListCell(android.content.Context context) {
        super(context);
        init();
    }

    public OverviewSpecialInfoNoticeBoardListCell(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public OverviewSpecialInfoNoticeBoardListCell(final android.content.Context context, android.util.AttributeSet attrs,
                                                  int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after the base init, so desc is already bound; it limits the body preview to one line
     * ending in an ellipsis.
     */
    private void init() {
        desc.setLines(1);
        desc.setEllipsize(TextUtils.TruncateAt.END);
    }

    public boolean setNoticeBoardItem(NoticeDetail item, String poiId) {
        // poiId is stored before the checks, so a rejected item still changes the id sent on the
        // next tap while the previous notice stays in place.
        this.poiId = poiId;
        if (null == item) {
            return false;
        }
        // An empty body rejects the item; noticeBody and showNoticeFlag are read without null
        // checks, so callers must supply both.
        if (item.noticeBody.length() <= 0) {
            return false;
        }

        noticeDetail = item;

        // Only the first large image is shown; a null or empty list gives the image view an empty
        // URL.
        String _url;
        if (null == item.noticeUrlLargeArray) {
            _url = "";
        } else if (0 == item.noticeUrlLargeArray.size()) {
            _url = "";
        } else {
            _url = item.noticeUrlLargeArray.get(0);
        }
        final String _title = item.noticeTitle;
        final String _desc = item.noticeBody;
        // Only the exact string "1" shows the highlight banner; any other value hides it with
        // GONE.
        final boolean flagExists = item.showNoticeFlag.equals("1");

        icon.loadImageFromUrl(_url);
        title.setText(_title);
        desc.setSingleLine(true);
        desc.setText(_desc);
        indicator.setImageResource(R.drawable.list_arrow);
        indicator.setVisibility(View.VISIBLE);

        if (flagExists) {
            flag.setImageResource(R.drawable.poi_highlight_banner);
            flag.setVisibility(View.VISIBLE);
        } else {
            flag.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    protected void onClicked(View v) {
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("POIID", poiId);
        GAManager.getInstance().trackEvent(getContext(), "SR2 related", "or.poi.noticeboard",
                detailDict);

        // The hosting context must be an Activity for the cast at launch; the notice travels as a
        // Parcelable under "notice_board_detail".
        Intent intent = new Intent(getContext(), NoticeBoardDetailActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("notice_board_detail", noticeDetail);
        intent.putExtras(b);
        ((Activity) getContext()).startActivity(intent);
    }

}
