/*
 * Fetches one Jour by its long id through getJour and returns it under the key jour as a
 * Serializable.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class GetJourRemoteTask extends BaseRemoteTask {

	long jid;

	public GetJourRemoteTask(BaseActivity activity, long jid) {
		super(activity);
		this.jid = jid;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();
		// The value 100 sets this reply apart from AddJourRemoteTask's 2 and from the 0 that the
		// other tasks leave.
		message.what = 100;
		
		Jour jour = UrlConnect.getJour(jid);

		Bundle dataBundle = new Bundle();
		dataBundle.putSerializable("jour", jour);
		message.setData(dataBundle);

		return message;
	}

}
