package com.lanrarel.qbaby.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of local media files.
 */
public class MediaSource implements Serializable {

	private String path;

	private String name;

	private List<String> subList = new ArrayList<String>();

	public MediaSource() {
		super();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getSubList() {
		return subList;
	}
}
