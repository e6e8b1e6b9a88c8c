/*
 * Loads the friend Relationship list through getFriendList and sends it back under list. The
 * ArrayList stored there holds one element, the whole result list, so readers take index 0 rather
 * than iterating over it.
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

public class GetFriendsRemoteTask extends BaseRemoteTask {

	public GetFriendsRemoteTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		List<Relationship> list = UrlConnect.getFriendList();

		Bundle dataBundle = new Bundle();
		ArrayList nlist = new ArrayList();
		nlist.add(list);
		dataBundle.putParcelableArrayList("list", nlist);
		message.setData(dataBundle);

		return message;
	}

}
