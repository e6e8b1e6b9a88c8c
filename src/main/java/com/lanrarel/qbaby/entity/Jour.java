/*
 * Carries one journal entry in both directions. It is built locally with setters for creation, as
 * WeekTakePhotoActivity does with type 2, an empty text and today's date in both jourWhen and
 * createTime. It is also read back from the server with its photos and counts. id is a long,
 * matching the long that UrlConnect.addJour returns.
 */
package com.lanrarel.qbaby.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A journal entry. type 1 text, 2 photos, 3 audio, 4 video, 5 photos and audio; visibleRange 0 family, -1 writer only, -2 parents.
 */
public class Jour implements Serializable {

	private long id;

	private int type;

	private User user;

	private Baby baby;

	private String textDesp;

	private String createTime;

	/**
	 * jourWhen is the date the entry is about and is sent as the upload's when parameter;
	 * createTime is set separately.
	 */
	private String jourWhen;

	private Tag tag;

	private int visibleRange;

	private String mediaUrl;

	/**
	 * photo, commentNum and praiseNum have no setters, so an entry built locally has null and 0
	 * for them.
	 */
	private List<Photo> photo;

	private int commentNum;

	private int praiseNum;

	public Jour() {
		super();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Baby getBaby() {
		return baby;
	}

	public void setBaby(Baby baby) {
		this.baby = baby;
	}

	public String getTextDesp() {
		return textDesp;
	}

	public void setTextDesp(String textDesp) {
		this.textDesp = textDesp;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getJourWhen() {
		return jourWhen;
	}

	public void setJourWhen(String jourWhen) {
		this.jourWhen = jourWhen;
	}

	public Tag getTag() {
		return tag;
	}

	public void setTag(Tag tag) {
		this.tag = tag;
	}

	public int getVisibleRange() {
		return visibleRange;
	}

	public void setVisibleRange(int visibleRange) {
		this.visibleRange = visibleRange;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public List<Photo> getPhoto() {
		return photo;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}
}
