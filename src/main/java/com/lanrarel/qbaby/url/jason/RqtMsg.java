/*
 * Holds a request message as a client account block plus a content string, the request-side
 * counterpart of RpsMsg; both fields start null and are filled by the constructor or the setters.
 */
package com.lanrarel.qbaby.url.jason;

public class RqtMsg {

	/**
	 * 客户端信息
	 */
	private RqtMsgAccount Account = null;

	/**
	 * 消息内容
	 */
	private String Content = null;

	public RqtMsg() {
		super();
	}

	public RqtMsg(RqtMsgAccount account, String content) {
		super();
		Account = account;
		Content = content;
	}

	public RqtMsgAccount getAccount() {
		return Account;
	}

	public void setAccount(RqtMsgAccount account) {
		Account = account;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

}
