/*
 * Sends the stored User to UrlConnect.updateUInfo and returns a bare Message from the inherited
 * handler. No data Bundle is set on it.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class UpdateUserRemoteTask extends BaseRemoteTask {
	private User user;

	public UpdateUserRemoteTask(BaseActivity activity, User user) {
		super(activity);
		this.user = user;
	}

	@Override
	public Message execTask() throws BaseException {
		Message msg = handler.obtainMessage();
		UrlConnect.updateUInfo(user);
		return msg;
	}

}
