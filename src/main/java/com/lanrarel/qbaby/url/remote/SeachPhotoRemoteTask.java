/*
 * Fetches the Photo list that UrlConnect.getPhotoList returns for the stored SearchFactor and
 * packs it into a Message from the inherited handler. Unlike the journal search, no page object is
 * added to the Bundle.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Photo;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

import java.util.ArrayList;
import java.util.List;

public class SeachPhotoRemoteTask extends BaseRemoteTask {
	SearchFactor factor;

	public SeachPhotoRemoteTask(BaseActivity activity, SearchFactor factor) {
		super(activity);
		this.factor = factor;
	}

	@Override
	public Message execTask() throws BaseException {
		Message msg = handler.obtainMessage();
		List<Photo> result = UrlConnect.getPhotoList(factor);
		Bundle bundle = new Bundle();
		// The Photo list is nested as element 0 of the outer list stored under "list".
		ArrayList nlist = new ArrayList();
		nlist.add(result);
		bundle.putParcelableArrayList("list", nlist);
		msg.setData(bundle);
		return msg;
	}

}
