/*
 * Holds the version, result and action strings of a reply's account block, the type held by the
 * Account field of RpsMsg.
 */
package com.lanrarel.qbaby.url.jason;

public class RpsMsgAccount {

	/**
	 * 版本号
	 */
	private String Version;

	/**
	 * 响应结果
	 */
	private String Result;

	/**
	 * 请求动作
	 */
	private String Action;

	public RpsMsgAccount() {
		super();
	}

	/**
	 * Sets only version and result; Action stays null until setAction is called.
	 */
	public RpsMsgAccount(String version, String result) {
		super();
		Version = version;
		Result = result;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getAction() {
		return Action;
	}

	public void setAction(String action) {
		Action = action;
	}

}
