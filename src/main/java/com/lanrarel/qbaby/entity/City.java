/*
 * Holds one row of the cities table, with every column settable because DatabaseHelper.queryCities
 * fills each field from a cursor. Provinces are rows with isCity 0 and isMuni 0, and their cities
 * point to them by name through f_name.
 */
package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A city row: id = weather area code, f_name = its province; isCity/isMuni 0 or 1.
 */
public class City implements Serializable {

	private int id;

	private String name;

	private String f_name;

	private int isCity;

	private int isMuni;

	public City() {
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

	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}

	public int getIsCity() {
		return isCity;
	}

	public void setIsCity(int isCity) {
		this.isCity = isCity;
	}

	public int getIsMuni() {
		return isMuni;
	}

	public void setIsMuni(int isMuni) {
		this.isMuni = isMuni;
	}
}
