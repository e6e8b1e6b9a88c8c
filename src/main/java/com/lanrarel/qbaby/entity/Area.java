/*
 * Carries a weather area from the start and login data: an id and name set by the three-argument
 * constructor, plus day and night texts for weather, temperature, wind direction and wind power.
 * Those texts have no setters, so an instance built with the constructor keeps them null.
 */
package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A weather area (id = weather area code); d* = day, n* = night weather texts.
 */
public class Area implements Serializable {

	private int id;

	private String name;

	/**
	 * fName has no getter; only the constructor sets it.
	 */
	private String fName;

	private String dWeather;

	private String nWeather;

	private String dTemp;

	private String nTemp;

	private String dWindDir;

	private String nWindDir;

	private String dWindP;

	private String nWindP;

	public Area() {
		super();
	}

	public Area(int id, String name, String fName) {
		super();
		this.id = id;
		this.name = name;
		this.fName = fName;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getdWeather() {
		return dWeather;
	}

	public String getnWeather() {
		return nWeather;
	}

	public String getdTemp() {
		return dTemp;
	}

	public String getnTemp() {
		return nTemp;
	}

	public String getdWindDir() {
		return dWindDir;
	}

	public String getnWindDir() {
		return nWindDir;
	}

	public String getdWindP() {
		return dWindP;
	}

	public String getnWindP() {
		return nWindP;
	}
}
