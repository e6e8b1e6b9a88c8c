package com.lanrarel.qbaby.util;

/**
 * 待上传的文件
 */
public class ImageBean {

	private String path;
	private boolean uploaded = false;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}
}
