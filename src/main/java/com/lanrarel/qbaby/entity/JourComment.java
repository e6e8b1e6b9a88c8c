/*
 * Holds one comment on a journal entry, where isText decides whether content or audioUrl carries
 * the comment. The entry can only be set, through setJour, and user, audioUrl and createTime have
 * getters only.
 */
package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A comment on a journal entry: isText 1 text content, 0 voice at audioUrl.
 */
public class JourComment implements Serializable {

	private Jour jour;

	private User user;

	private int isText;

	private String content;

	private String audioUrl;

	private String createTime;

	public JourComment() {
		super();
	}

	public void setJour(Jour jour) {
		this.jour = jour;
	}

	public User getUser() {
		return user;
	}

	public int getIsText() {
		return isText;
	}

	public void setIsText(int isText) {
		this.isText = isText;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String getCreateTime() {
		return createTime;
	}
}
