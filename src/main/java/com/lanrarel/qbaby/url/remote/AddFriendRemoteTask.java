/*
 * Sends one Relationship to the server through setRelationship, using the activity as Context, and
 * returns a Message with an empty Bundle. The caller learns the outcome only through the status
 * RemoteExecution adds, since no result data is carried.
 */
package com.lanrarel.qbaby.url.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class AddFriendRemoteTask extends BaseRemoteTask {

	private Relationship relation;

	private Context context;

	public AddFriendRemoteTask(BaseActivity activity, Relationship relation) {
		super(activity);
		this.relation = relation;
		this.context = activity;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		UrlConnect.setRelationship(context, relation);

		Bundle dataBundle = new Bundle();
		message.setData(dataBundle);

		return message;
	}

}
