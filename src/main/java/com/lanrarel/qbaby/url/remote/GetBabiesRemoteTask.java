/*
 * Loads the baby Relationship list through getBabyList and returns it under the key list.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

import java.util.ArrayList;
import java.util.List;

public class GetBabiesRemoteTask extends BaseRemoteTask {

	public GetBabiesRemoteTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		List<Relationship> list = UrlConnect.getBabyList();

		Bundle dataBundle = new Bundle();
		// raw list wraps the result list so it can be stored in the bundle
		ArrayList nlist = new ArrayList();
		// The whole result list is the single element, so a receiver takes element 0 of list to
		// get the complete List of Relationship.
		nlist.add(list);
		dataBundle.putParcelableArrayList("list", nlist);
		message.setData(dataBundle);

		return message;
	}

}
