package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * Search terms for journal entries and photos; dates are "yyyy-MM-dd"; tagId > 0 filters by tag.
 */
public class SearchFactor implements Serializable {

	private int babyId;

	private Page page;

	private PhotoTime time;

	private String word;

	private String fromDateStr;

	private String toDateStr;

	private int tagId;

	public SearchFactor() {
		super();
	}

	public int getBabyId() {
		return babyId;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public PhotoTime getTime() {
		return time;
	}

	public void setTime(PhotoTime time) {
		this.time = time;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setFromDateStr(String fromDateStr) {
		this.fromDateStr = fromDateStr;
	}

	public void setToDateStr(String toDateStr) {
		this.toDateStr = toDateStr;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
}
