/*
 * Result of a redemption: a reference ID, a date and time, and a district name in two language
 * variants.
 */
package com.norvitix.android.cn.api.response;

public class RedeemResponse extends ApiResponse
{

	public String redeemRefId = "";

	public String redeemDate = "";

	public String redeemTime = "";

	public String redeemDistrictLang1 = "";

	public String redeemDistrictLang2 = "";

}
