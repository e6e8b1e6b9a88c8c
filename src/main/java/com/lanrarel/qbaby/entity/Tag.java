package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A journal tag; fId 1 = 美好回忆, 2 = 第一次.
 */
public class Tag implements Serializable {

	private int id;

	private String name;

	private int fId;

	public Tag() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getfId() {
		return fId;
	}

	public void setfId(int fId) {
		this.fId = fId;
	}
}
