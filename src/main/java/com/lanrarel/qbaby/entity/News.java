package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A news item.
 */
public class News implements Serializable {

	private String title;

	private String content;

	private String createTime;

	public News() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}
