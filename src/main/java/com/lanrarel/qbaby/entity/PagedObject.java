package com.lanrarel.qbaby.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of journal entries.
 */
public class PagedObject implements Serializable {

	private List<Jour> list;

	private Page page;

	public PagedObject() {
		super();
	}

	public List<Jour> getList() {
		return list;
	}

	public Page getPage() {
		return page;
	}
}
