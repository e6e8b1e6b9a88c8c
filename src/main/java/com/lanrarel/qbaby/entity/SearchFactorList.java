package com.lanrarel.qbaby.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Months with entries and the tags in use with their counts.
 */
public class SearchFactorList implements Serializable {

	private List<PhotoTime> timeList;

	private List<TagSum> tagList;

	public SearchFactorList() {
		super();
	}

	public List<PhotoTime> getTimeList() {
		return timeList;
	}

	public List<TagSum> getTagList() {
		return tagList;
	}
}
