/*
 * Requests a code string through getInventCode and returns it under the key code, for the activity
 * to read from the Bundle once RemoteExecution marks the reply as success.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class GetInventRemoteTask extends BaseRemoteTask {

	public GetInventRemoteTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		String code = UrlConnect.getInventCode();

		Bundle dataBundle = new Bundle();
		dataBundle.putString("code", code);
		message.setData(dataBundle);

		return message;
	}

}
