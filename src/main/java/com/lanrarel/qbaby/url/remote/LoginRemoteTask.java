/*
 * Logs in with the given User through loginWithInfo, then reports the static
 * ParameterConfig.isLogin flag under the key isLogin.
 */
package com.lanrarel.qbaby.url.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ParameterConfig;

public class LoginRemoteTask extends BaseRemoteTask {

	private User user;

	private Context context;

	public LoginRemoteTask(BaseActivity activity, User user) {
		super(activity);
		this.user = user;
		this.context = activity;
	}

	@Override
	public Message execTask() throws BaseException {

		Message message = handler.obtainMessage();

		UrlConnect.loginWithInfo(context, user);

		Bundle dataBundle = new Bundle();
		// The flag is read after loginWithInfo returns, so the reply holds its value as it stands
		// after the login call rather than before it.
		dataBundle.putBoolean("isLogin", ParameterConfig.isLogin);
		message.setData(dataBundle);

		return message;
	}

}
