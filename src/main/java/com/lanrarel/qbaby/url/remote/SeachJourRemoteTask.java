/*
 * Runs the search that UrlConnect.getJourList performs for the stored SearchFactor and turns the
 * result into a Message taken from the inherited handler. The Bundle holds the results under
 * "list" and the paging data under "page".
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.PagedObject;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

import java.util.ArrayList;

public class SeachJourRemoteTask extends BaseRemoteTask {
	SearchFactor factor;

	public SeachJourRemoteTask(BaseActivity activity, SearchFactor factor) {
		super(activity);
		this.factor = factor;
	}

	@Override
	public Message execTask() throws BaseException {
		Message msg = handler.obtainMessage();
		PagedObject result = UrlConnect.getJourList(factor);
		Bundle bundle = new Bundle();
		// The fetched list becomes the only element of this raw outer list, so a reader of "list"
		// must take element 0 to reach the actual results.
		ArrayList nlist = new ArrayList();
		nlist.add(result.getList());
		bundle.putParcelableArrayList("list", nlist);
		bundle.putSerializable("page", result.getPage());
		msg.setData(bundle);
		return msg;
	}

}
