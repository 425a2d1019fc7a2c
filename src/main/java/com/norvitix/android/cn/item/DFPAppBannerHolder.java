/*
 * A mutable pair that ties a string key to a PublisherAdView banner, so a caller can store a
 * banner and later find it again by its key.
 */
package com.norvitix.android.cn.item;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class DFPAppBannerHolder {
	private String key;
	private PublisherAdView adBanner;
	public DFPAppBannerHolder(String key, PublisherAdView dfpBanner) {
		this.key = key;
		this.adBanner = dfpBanner;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public PublisherAdView getAdBanner() {
		return adBanner;
	}
	public void setAdBanner(PublisherAdView adBanner) {
		this.adBanner = adBanner;
	}
}
