package com.gt.snssharinglibrary.pojo;

/**
 * What a service shares: a text for a status post (Twitter, Weibo, Facebook plain text), or the
 * fields of a Facebook feed story.
 */
public class SNSShareDetail {

	public String text;
	public String name;
	public String caption;
	public String description;
	public String link;
	public String picture;

	public SNSShareDetail(String text) {
		this.text = text;
	}

	public SNSShareDetail(String name, String caption, String description, String link,
			String picture, String unused1, String unused2, String unused3) {
		// the host always passes null for the last three, and no service reads them
		this.name = name;
		this.caption = caption;
		this.description = description;
		this.link = link;
		this.picture = picture;
	}
}
