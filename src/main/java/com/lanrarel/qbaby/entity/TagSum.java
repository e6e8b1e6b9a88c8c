package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A tag with the number of entries that carry it.
 */
public class TagSum implements Serializable {

	private int id;

	private String name;

	private int fId;

	private int sum;

	public TagSum() {
		super();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getfId() {
		return fId;
	}

	public int getSum() {
		return sum;
	}
}
