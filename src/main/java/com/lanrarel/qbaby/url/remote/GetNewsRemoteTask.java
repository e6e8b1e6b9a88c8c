/*
 * Fetches the News list through getNews and returns it under list as a one-element ArrayList
 * holding the whole List. This matches the shape used by the baby and friend list tasks, so a
 * reader takes index 0.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.News;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

import java.util.ArrayList;
import java.util.List;

public class GetNewsRemoteTask extends BaseRemoteTask {

	public GetNewsRemoteTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		List<News> list = UrlConnect.getNews();

		Bundle dataBundle = new Bundle();
		ArrayList nlist = new ArrayList();
		nlist.add(list);
		dataBundle.putParcelableArrayList("list", nlist);
		message.setData(dataBundle);

		return message;
	}

}
