/*
 * Table of remote API method names, used by position as the trailing index comments show; the two
 * int constants are positions in it.
 */
package com.norvitix.napi;

public class ORMethods {
    /**
     * Index 0 selects "or.auth.api.gettoken"; index 1 selects "or.auth.user.gettoken".
     */
    public static final int AUTH_API_GETTOKEN = 0;
    public static final int AUTH_USER_GETTOKEN = 1;
    
    /**
     * Order is the contract: 35 entries at indexes 0 to 34. Inserting or removing one shifts every
     * later index.
     */
    public static final String[] methods = {"or.auth.api.gettoken",//0
        "or.auth.user.gettoken",//1
        "or.auth.user.forgetpassword",//2
        "or.user.bookmark.poi.getlist",//3
        "or.user.bookmark.poi.add",//4
        "or.poi.getlist",//5
        "or.poi.getlistbylocation",//6
        "or.poi.getdetail",//7
        "or.poi.getreview",//8
        "or.poi.getphoto",//9
        "or.coupon.getlist",//10
        "or.coupon.getdetail",//11
        "or.chart.toprestaurants",//12
        "or.chart.jumprestaurants",//13
        "or.other.contactus",//14
        "or.ad.featured.getlist",//15
        "or.photo.dosubmit",//16
        "or.code.getall",//17
        "or.buffet.getlist",//18
        "or.hotpot.getlist",//19
        "or.hotnews.getlist",//20
        "or.user.bookmark.category.getlist",//21
        "or.user.bookmark.poi.checkexist",//22
        "or.user.bookmark.poi.delete",//23
        "or.hotnews.getdetail",//24
        "or.hotpot.getdetail",//25
        "or.buffet.getdetail",//26
        "or.buffet.getphoto",//27
        "or.ad.indexitem.getlist",//28
        "or.user.bookmark.poi.addhavebeentogo",//29
        "or.user.bookmark.poi.addiswantgo",//30
        "or.poi.getsearchtips",//31
        "or.hotpot.getphoto",//32
        "or.auth.user.getssotransittoken",//33
        "or.code.getregion",//34
    };
}
