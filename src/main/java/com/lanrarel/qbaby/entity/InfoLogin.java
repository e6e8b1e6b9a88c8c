/*
 * Groups what login returns, with getters only. defaultBaby is a Relationship, not a Baby. ads and
 * configs match the lists that DatabaseHelper.updateAds and updateConfigs replace, and both of
 * those treat null as empty.
 */
package com.lanrarel.qbaby.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Login data: the user, the relationship to the default baby, the area, ads and configs.
 */
public class InfoLogin implements Serializable {

	private User user;

	private Relationship defaultBaby;

	private Area area;

	private List<Ad> ads;

	private List<Config> configs;

	public InfoLogin() {
		super();
	}

	public User getUser() {
		return user;
	}

	public Relationship getDefaultBaby() {
		return defaultBaby;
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
