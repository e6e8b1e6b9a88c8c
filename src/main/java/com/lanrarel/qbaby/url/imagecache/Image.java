package com.lanrarel.qbaby.url.imagecache;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 缓存的图片：地址加位图；位图不参与序列化。
 */
public class Image implements Serializable {

	private String imageurl;

	private transient Bitmap bitmap;

	public Image(String imageurl, Bitmap bitmap) {
		super();
		this.imageurl = imageurl;
		this.bitmap = bitmap;
	}

	public String getImageurl() {
		return imageurl;
	}
}
