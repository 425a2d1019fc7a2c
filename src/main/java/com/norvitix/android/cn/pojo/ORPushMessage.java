/*
 * Serializable push payload holding alert text, an orType, a URL and a userIdHash, all set in the
 * constructor with no setters; ORPoiPushMessage extends it with a poiId.
 */
package com.norvitix.android.cn.pojo;

import java.io.Serializable;

public class ORPushMessage implements Serializable {

    private String alert;
    private String orType;
    private String url;
    private String userIdHash;

    public ORPushMessage(String alert, String orType, String url, String userIdHash) {
        this.alert = alert;
        this.orType = orType;
        this.url = url;
        this.userIdHash = userIdHash;
    }

    public String getAlert() {
        return alert;
    }

    public String getOrType() {
        return orType;
    }

    public String getUrl() {
        return url;
    }
}
