/*
 * Wraps a city list and its count as built by DatabaseHelper.toCities, where totalCount always
 * equals the list size.
 */
package com.lanrarel.qbaby.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A list of cities from the local city table.
 */
public class Cities implements Serializable {

	private int totalCount;

	private List<City> cities;

	public Cities() {
		super();
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}
}
