/*
 * Makes no network call: it returns a Bundle with request set to getversion, which RemoteExecution
 * marks as success and delivers to the activity through the handler once the worker finishes.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.url.BaseException;

public class GetVersionRemoteTask extends BaseRemoteTask {

	public GetVersionRemoteTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();
		
		Bundle dataBundle = new Bundle();
		dataBundle.putString("request", "getversion");
		message.setData(dataBundle);

		return message;
	}

}
