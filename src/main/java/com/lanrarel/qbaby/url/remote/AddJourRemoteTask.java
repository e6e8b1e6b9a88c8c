/*
 * Uploads a Jour through addJour and returns the id it yields under the key jourId.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class AddJourRemoteTask extends BaseRemoteTask {

	private Jour jour;

	public AddJourRemoteTask(BaseActivity activity, Jour jour) {
		super(activity);
		this.jour = jour;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();
		// Marks the reply with what = 2; other tasks in this package leave 0, except
		// GetJourRemoteTask, which uses 100, so the activity can branch on it.
		message.what = 2;

		Long id = UrlConnect.addJour(jour);

		Bundle dataBundle = new Bundle();
		dataBundle.putLong("jourId", id);
		message.setData(dataBundle);

		return message;
	}

}
