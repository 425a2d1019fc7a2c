/*
 * Plain holder for one hot-news entry: header, body and logo image text, ids of a related poi,
 * coupon and chain, and the B1 header and body, all starting as empty strings.
 */
package com.norvitix.android.cn.model.hotnews;

public class HotnewsDetail {
	
    public String hotnewsHeader = "";
    
    public String hotnewsMainBody = "";
    
    public String hotnewsLogoImage = "";
    
    public String hotnewsPoiId = "";

    public String hotnewsCouponId = "";
    
    public String hotnewsChainId = "";
    
    public String hotnewsHeaderB1= "";
    
    public String hotnewsMainBodyB1 = "";

    @Override
    public String toString() {
        // Lists the six fields without the B1 suffix; the B1 fields are not included.
        return "HotnewsDetail [hotnewsHeader=" + hotnewsHeader
                + ", hotnewsMainBody=" + hotnewsMainBody + ", hotnewsLogoImage=" + hotnewsLogoImage 
                + ", hotnewsPoiId=" + hotnewsPoiId + ", hotnewsCouponId=" + hotnewsCouponId
                + ", hotnewsChainId=" + hotnewsChainId +"]";
    }
    
}
