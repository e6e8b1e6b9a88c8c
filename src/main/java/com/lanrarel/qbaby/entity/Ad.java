/*
 * Holds one ad row as stored in the ads table and read back by DatabaseHelper.getAds, which uses
 * type to filter ads by where they are shown; every field has a setter because getAds fills them
 * from a cursor.
 */
package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * An ad kept locally: type 0 splash image, 1 picture ad, 2 text hint; url is the page it opens.
 */
public class Ad implements Serializable {

	private String name;

	private String url;

	private String picUrl;

	private int type;

	public Ad() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
