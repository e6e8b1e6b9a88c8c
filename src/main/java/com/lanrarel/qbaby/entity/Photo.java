package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A photo of a journal entry: mUrl the image, sUrl its small image; index = position in a list.
 */
public class Photo implements Serializable {

	private String mUrl;

	private String sUrl;

	private String photoWhen;

	public int index;

	public Photo() {
		super();
	}

	public String getmUrl() {
		return mUrl;
	}

	public String getsUrl() {
		return sUrl;
	}

	public String getPhotoWhen() {
		return photoWhen;
	}
}
