/*
 * Sends a SearchFactor to getJourTags and returns the resulting SearchFactorList under factors as
 * a Serializable. It builds the same reply shape as SeachJourFactorsRemoteTask and differs only in
 * the UrlConnect method it calls.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.entity.SearchFactorList;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class GetJourTagsRemoteTask extends BaseRemoteTask {

	SearchFactor factor;

	public GetJourTagsRemoteTask(BaseActivity activity, SearchFactor factor) {
		super(activity);
		this.factor = factor;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		SearchFactorList factors = UrlConnect.getJourTags(factor);

		Bundle dataBundle = new Bundle();
		dataBundle.putSerializable("factors", factors);
		message.setData(dataBundle);

		return message;
	}

}
