/*
 * Sends the chosen bid and Page to UrlConnect.setDefaultBaby, which returns a paged result, and
 * packs that result into a Message from the inherited handler. The Bundle layout matches the
 * journal search: the list is nested under "list" and the page is stored under "page".
 */
package com.lanrarel.qbaby.url.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Page;
import com.lanrarel.qbaby.entity.PagedObject;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

import java.util.ArrayList;

public class SetDefaultBabyRemoteTask extends BaseRemoteTask {
	int bid;
	Page page;
	/**
	 * Keeps the activity as a Context because UrlConnect.setDefaultBaby needs one along with bid
	 * and page.
	 */
	Context context;

	public SetDefaultBabyRemoteTask(BaseActivity activity, int bid, Page page) {
		super(activity);
		this.bid = bid;
		this.page = page;
		this.context = activity;
	}

	@Override
	public Message execTask() throws BaseException {
		Message msg = handler.obtainMessage();
		PagedObject result = UrlConnect.setDefaultBaby(context, bid,
				page);
		Bundle bundle = new Bundle();
		// The result list is nested as element 0 of this outer list, so the receiver unwraps one
		// level.
		ArrayList nlist = new ArrayList();
		nlist.add(result.getList());
		bundle.putParcelableArrayList("list", nlist);
		bundle.putSerializable("page", result.getPage());
		msg.setData(bundle);
		return msg;
	}

}
