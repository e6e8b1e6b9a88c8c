/*
 * Calls getInfo with the activity as Context and returns a Message with an empty Bundle. The
 * call's result is not placed in the reply, which carries only the status RemoteExecution adds.
 */
package com.lanrarel.qbaby.url.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class GetInfoRemoteTask extends BaseRemoteTask {

	private Context context;

	public GetInfoRemoteTask(BaseActivity activity) {
		super(activity);
		this.context = activity;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		UrlConnect.getInfo(context);

		Bundle dataBundle = new Bundle();

		message.setData(dataBundle);

		return message;
	}

}
