/*
 * An advertisement tip: the inherited tip fields plus a private ad code.
 */
package com.norvitix.android.cn.model.search;

/**
 * Adver type
 */
public class SearchTipAds extends SearchTip {

    private String adCode = null;

    public SearchTipAds(String adCode) {
        this.adCode = adCode;
    }
}
