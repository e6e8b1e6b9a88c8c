package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A time slot: type 0 month, 1 day, 2 year.
 */
public class PhotoTime implements Serializable {

	private int type;

	private int year;

	private int month;

	private int day;

	public PhotoTime() {
		super();
	}

	public int getType() {
		return type;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
