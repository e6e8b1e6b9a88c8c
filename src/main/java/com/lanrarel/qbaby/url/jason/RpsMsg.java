/*
 * Holds a reply message as an account block plus a content string; both fields are set through the
 * two-argument constructor or the setters with no checks, so either may stay null.
 */
package com.lanrarel.qbaby.url.jason;

public class RpsMsg {

	/**
	 * 账户信息
	 */
	private RpsMsgAccount Account;

	/**
	 * 消息内容
	 */
	private String Content;

	public RpsMsg() {
		super();
	}

	public RpsMsg(RpsMsgAccount account, String content) {
		super();
		Account = account;
		Content = content;
	}

	public RpsMsgAccount getAccount() {
		return Account;
	}

	public void setAccount(RpsMsgAccount account) {
		Account = account;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

}
