/*
 * Groups the area, ads and configs returned at start; it has only getters, so a newly constructed
 * instance holds nulls.
 */
package com.lanrarel.qbaby.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Start data: the area with its weather, ads and configs.
 */
public class Info implements Serializable {

	private Area area;

	private List<Ad> ads;

	private List<Config> configs;

	public Info() {
		super();
	}

	public Area getArea() {
		return area;
	}

	public List<Ad> getAds() {
		return ads;
	}

	public List<Config> getConfigs() {
		return configs;
	}
}
