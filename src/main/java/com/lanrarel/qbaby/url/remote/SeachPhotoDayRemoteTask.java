/*
 * Fetches the PhotoTime entries that UrlConnect.getPhotoDays returns for the stored SearchFactor
 * and packs them into a Message taken from the inherited handler. No paging data is added.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.PhotoTime;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

import java.util.ArrayList;
import java.util.List;

public class SeachPhotoDayRemoteTask extends BaseRemoteTask {
	SearchFactor factor;

	public SeachPhotoDayRemoteTask(BaseActivity activity, SearchFactor factor) {
		super(activity);
		this.factor = factor;
	}

	@Override
	public Message execTask() throws BaseException {
		Message msg = handler.obtainMessage();
		List<PhotoTime> list = UrlConnect.getPhotoDays(factor);
		Bundle bundle = new Bundle();
		// The returned list is nested as element 0 of this outer list, so the receiver of "list"
		// unwraps one level to get the PhotoTime entries.
		ArrayList nlist = new ArrayList();
		nlist.add(list);
		bundle.putParcelableArrayList("list", nlist);
		msg.setData(bundle);
		return msg;
	}
}
