/*
 * Runs the add-baby call for one Relationship on a worker thread and hands back a Message with an
 * empty data Bundle. RemoteExecution then tags it as success and posts it to the activity, or
 * sends a failure reply if addBaby throws.
 */
package com.lanrarel.qbaby.url.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class AddBabyRemoteTask extends BaseRemoteTask {

	private Relationship relation;

	private Context context;

	public AddBabyRemoteTask(BaseActivity activity, Relationship relation) {
		super(activity);
		this.relation = relation;
		this.context = activity;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		UrlConnect.addBaby(context, relation);

		Bundle dataBundle = new Bundle();
		message.setData(dataBundle);

		return message;
	}

}
