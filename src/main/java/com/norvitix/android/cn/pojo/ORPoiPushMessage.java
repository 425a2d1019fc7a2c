/*
 * A push message that adds a poiId to the base alert, type, URL and user hash; being Serializable,
 * it can be stored in an Intent or Bundle.
 */
package com.norvitix.android.cn.pojo;

import java.io.Serializable;

public class ORPoiPushMessage extends ORPushMessage implements Serializable {

    private String poiId;

    public ORPoiPushMessage(String alert, String orType, String url, String userIdHash, String poiId) {
        super(alert, orType, url, userIdHash);
        this.poiId = poiId;
    }

    public String getPoiId() {
        return poiId;
    }
}
