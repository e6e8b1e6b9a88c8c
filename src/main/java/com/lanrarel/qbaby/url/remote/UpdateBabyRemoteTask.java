/*
 * Sends the stored Baby to UrlConnect.updateBaby and returns a Message from the inherited handler
 * that carries an empty Bundle. A failure reaches the caller as a BaseException thrown from
 * execTask.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class UpdateBabyRemoteTask extends BaseRemoteTask {
	private Baby baby;

	public UpdateBabyRemoteTask(BaseActivity activity, Baby baby) {
		super(activity);
		this.baby = baby;
	}

	@Override
	public Message execTask() throws BaseException {
		Message msg = handler.obtainMessage();
		UrlConnect.updateBaby(baby);
		Bundle bundle = new Bundle();
		msg.setData(bundle);
		return msg;
	}

}
