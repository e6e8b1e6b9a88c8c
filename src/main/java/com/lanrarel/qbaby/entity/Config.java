/*
 * Holds one name/value pair, which DatabaseHelper.updateConfigs stores as two text columns in the
 * configs table.
 */
package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A name/value setting sent by the server.
 */
public class Config implements Serializable {

	private String name;

	private String value;

	public Config() {
		super();
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
