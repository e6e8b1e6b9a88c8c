/*
 * Fetches one Relationship by the int id bid through getBaby and stores it under relation as a
 * Serializable, which the activity reads back from the message Bundle on success.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class GetBInfoRemoteTask extends BaseRemoteTask {

	private int bid;

	public GetBInfoRemoteTask(BaseActivity activity, int bid) {
		super(activity);
		this.bid = bid;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		Relationship relation = UrlConnect.getBaby(bid);

		Bundle dataBundle = new Bundle();
		dataBundle.putSerializable("relation", relation);
		message.setData(dataBundle);

		return message;
	}

}
