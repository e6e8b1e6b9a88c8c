/*
 * Checked exception that carries a string error code plus a display message for it. The
 * one-argument constructor maps each known code, E010 through E025 and E999, to a fixed message
 * and falls back to NET_ERROR for any other code. The no-argument constructor keeps the E001
 * defaults, and the two-argument one stores both values as given.
 */
package com.lanrarel.qbaby.url;

public class BaseException extends Exception {

	private String message = "通讯数据错误";

	private String messageCode = "E001";

	public static final String NET_ERROR = "网络繁忙，请稍后再试！";

	public static final String DATA_ERROR = "通讯数据错误！";

	public BaseException() {
		super();
	}

	public BaseException(String messageCode) {
		super();
		this.messageCode = messageCode;
		// Trace: "E018" sets the message listed for that code and keeps "E018" as the code. An
		// unlisted code such as "E100" keeps its code but gets NET_ERROR. A null code throws
		// NullPointerException here.
		if(messageCode.equals("E010")) {
			this.message = "用户未登录";
		} else if(messageCode.equals("E011")) {
			this.message = "旧密码不正确";
		} else if(messageCode.equals("E012")) {
			this.message = "用户名已存在";
		} else if(messageCode.equals("E013")) {
			this.message = "邮箱已被使用";
		} else if(messageCode.equals("E014")) {
			this.message = "用户不存在";
		} else if(messageCode.equals("E015")) {
			this.message = "邀请码不正确或已经失效";
		} else if(messageCode.equals("E016")) {
			this.message = "用户已经激活";
		} else if(messageCode.equals("E017")) {
			this.message = "验证码不正确";
		} else if(messageCode.equals("E018")) {
			this.message = "用户名或密码不正确";
		}else if(messageCode.equals("E019")) {
			this.message = "昵称已被使用";
		}else if(messageCode.equals("E020")) {
			this.message = "地址不存在";
		}else if(messageCode.equals("E021")) {
			this.message = "激活码已过期";
		}else if(messageCode.equals("E022")) {
			this.message = "用户未激活";
		}else if(messageCode.equals("E023")) {
			this.message = "宝贝不存在或者没有操作权限";
		}else if(messageCode.equals("E024")) {
			this.message = "记录不存在或者没有操作权限";
		}else if(messageCode.equals("E025")) {
			this.message = "不能重复点赞";
		}else if(messageCode.equals("E999")) {
			this.message = "服务器错误";
		} else {
			this.message = NET_ERROR;
		}
	}

	public BaseException(String messageCode, String message) {
		super();

		if ("NET_ERROR".equals(messageCode)) {
		} else if ("E999".equals(messageCode)) {
		}
		this.messageCode = messageCode;
		this.message = message;
	}

	/**
	 * Overrides Throwable.getMessage, so getMessage and toString report this field rather than the
	 * null detail left by super().
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}
}
