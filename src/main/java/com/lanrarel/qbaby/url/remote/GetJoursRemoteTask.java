/*
 * Loads one page of Jour entries for the int id bid and returns both the entries and the page
 * state.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Page;
import com.lanrarel.qbaby.entity.PagedObject;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

import java.util.ArrayList;

public class GetJoursRemoteTask extends BaseRemoteTask {

	int bid;

	Page page;

	public GetJoursRemoteTask(BaseActivity activity, int bid, Page page) {
		super(activity);
		this.bid = bid;
		this.page = page;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		PagedObject object = UrlConnect.getJourList(bid, page);

		Bundle dataBundle = new Bundle();
		ArrayList nlist = new ArrayList();
		// Wraps object.getList() as the only element of list. The Page stored under page is the
		// one returned with the result, not the one passed to the constructor.
		nlist.add(object.getList());
		dataBundle.putParcelableArrayList("list", nlist);
		dataBundle.putSerializable("page", object.getPage());
		message.setData(dataBundle);

		return message;
	}

}
