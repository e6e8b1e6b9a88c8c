/*
 * Sends the given code, with the activity as Context, through sendInventCode and returns the Baby
 * it yields under baby as a Serializable. A BaseException thrown by the call becomes a failure
 * reply carrying its message and code.
 */
package com.lanrarel.qbaby.url.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class IsInventLegalRemoteTask extends BaseRemoteTask {

	private String code;

	private Context context;

	public IsInventLegalRemoteTask(BaseActivity activity, String code) {
		super(activity);
		this.code = code;
		this.context = activity;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		Baby baby = UrlConnect.sendInventCode(context, code);

		Bundle dataBundle = new Bundle();
		dataBundle.putSerializable("baby", baby);
		message.setData(dataBundle);

		return message;
	}

}
