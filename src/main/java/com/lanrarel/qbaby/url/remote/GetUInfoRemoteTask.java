/*
 * Calls getUser and returns a Message with an empty Bundle. Whatever getUser produces is not put
 * in the reply, so the activity learns only whether the call succeeded.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class GetUInfoRemoteTask extends BaseRemoteTask {

	public GetUInfoRemoteTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		UrlConnect.getUser();

		Bundle dataBundle = new Bundle();
		message.setData(dataBundle);

		return message;
	}

}
