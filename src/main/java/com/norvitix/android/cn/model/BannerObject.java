/*
 * Holds banner data for an item, a channel and a sub-channel, plus two HTML fragments, and every
 * field starts as an empty string.
 */
package com.norvitix.android.cn.model;

public class BannerObject {
    public String itemId;
    public String channelId;
    public String subChannelId;
    public String topFixedHtml;
    public String topScrollHtml;

    public BannerObject() {
        this.itemId = "";
        this.channelId = "";
        this.subChannelId = "";
        this.topFixedHtml = "";
        this.topScrollHtml = "";
    }
}
