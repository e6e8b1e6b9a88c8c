/*
 * Bundles the comment list and the praise list of one journal entry; both have getters only and
 * stay null on a new instance.
 */
package com.lanrarel.qbaby.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The comments and praises of a journal entry.
 */
public class CommentPraise implements Serializable {

	private List<JourComment> clist;

	private List<JourPraise> plist;

	public CommentPraise() {
		super();
	}

	public List<JourComment> getClist() {
		return clist;
	}

	public List<JourPraise> getPlist() {
		return plist;
	}
}
