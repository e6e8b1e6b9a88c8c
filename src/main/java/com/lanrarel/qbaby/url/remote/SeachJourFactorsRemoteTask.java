/*
 * Sends a SearchFactor to getJourSearchFactors and returns the resulting SearchFactorList under
 * factors. The reply uses the same key and type as GetJourTagsRemoteTask's, so readers of factors
 * handle both tasks the same way.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.entity.SearchFactorList;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class SeachJourFactorsRemoteTask extends BaseRemoteTask {

	SearchFactor factor;

	public SeachJourFactorsRemoteTask(BaseActivity activity, SearchFactor factor) {
		super(activity);
		this.factor = factor;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		SearchFactorList factors = UrlConnect.getJourSearchFactors(factor);

		Bundle dataBundle = new Bundle();
		dataBundle.putSerializable("factors", factors);
		message.setData(dataBundle);

		return message;
	}

}
