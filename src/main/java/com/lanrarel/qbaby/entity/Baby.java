/*
 * Describes a baby as sent by the server, and also as built locally with only an id for requests.
 * birthday feeds DateUtil.getAgeStr, and nickname titles the week photo screen.
 */
package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A baby; isFemale 0 = boy; birthday "yyyy-MM-dd"; recordNum = number of journal entries.
 */
public class Baby implements Serializable {

	private int id;

	private String nickname;

	private int isFemale;

	private String birthday;

	/**
	 * portraitUrl and recordNum have getters only, so a Baby built locally leaves them null and 0.
	 */
	private String portraitUrl;

	private int recordNum;

	public Baby() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getIsFemale() {
		return isFemale;
	}

	public void setIsFemale(int isFemale) {
		this.isFemale = isFemale;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public int getRecordNum() {
		return recordNum;
	}
}
