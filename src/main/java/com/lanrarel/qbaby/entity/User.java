package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A user; isFemale 0 = male.
 */
public class User implements Serializable {

	private int id;

	private String name;

	private String password;

	private String nickname;

	private Area area;

	private int isFemale;

	private String portraitUrl;

	private String createTime;

	private String email;

	private String mobile;

	private int defaultBabyId;

	private int level;

	private int scores;

	private int jourNum;

	public User() {
		super();
	}

	public User(int id) {
		super();
		this.id = id;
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Area getArea() {
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	public int getIsFemale() {
		return isFemale;
	}

	public void setIsFemale(int isFemale) {
		this.isFemale = isFemale;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getDefaultBabyId() {
		return defaultBabyId;
	}

	public void setDefaultBabyId(int defaultBabyId) {
		this.defaultBabyId = defaultBabyId;
	}

	public int getLevel() {
		return level;
	}

	public int getScores() {
		return scores;
	}

	public int getJourNum() {
		return jourNum;
	}
}
