/*
 * Posts a suggestion text through addSuggestion and returns a Message whose Bundle is empty, so
 * the activity sees only the status key RemoteExecution adds afterwards. A BaseException from the
 * call becomes a failure reply instead.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class AddSuggestionRemoteTask extends BaseRemoteTask {

	private String content;

	public AddSuggestionRemoteTask(BaseActivity activity, String content) {
		super(activity);
		this.content = content;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		UrlConnect.addSuggestion(content);

		Bundle dataBundle = new Bundle();
		message.setData(dataBundle);

		return message;
	}

}
