package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A praise of a journal entry.
 */
public class JourPraise implements Serializable {

	private User user;

	public JourPraise() {
		super();
	}

	public User getUser() {
		return user;
	}
}
