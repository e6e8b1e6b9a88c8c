package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * Paging of a list; the defaults ask for the first page of ten.
 */
public class Page implements Serializable {

	private int pageNum = 1;

	private int pageSize = 10;

	private int totalCount;

	private int totalPageCount;

	public Page() {
		super();
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}
}
