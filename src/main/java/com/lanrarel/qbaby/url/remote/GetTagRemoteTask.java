/*
 * Calls getTags with the activity as Context, then returns a Bundle holding the constant getTag =
 * 1. The tags themselves are not carried in the reply.
 */
package com.lanrarel.qbaby.url.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class GetTagRemoteTask extends BaseRemoteTask {

	private Context context;

	public GetTagRemoteTask(BaseActivity activity) {
		super(activity);
		this.context = activity;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		UrlConnect.getTags(context);

		Bundle dataBundle = new Bundle();
		dataBundle.putInt("getTag", 1);
		message.setData(dataBundle);

		return message;
	}

}
