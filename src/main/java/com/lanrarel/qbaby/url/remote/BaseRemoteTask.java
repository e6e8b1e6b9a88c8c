/*
 * Routes each finished Message back to the activity: a subclass's execTask builds the Message on a
 * worker thread, sendMessage posts it to handler, and the status key picks the success or failure
 * callback.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.url.BaseException;

public class BaseRemoteTask implements RemoteTask {

	private BaseActivity activity;

	/**
	 * Created when the task is constructed, so it binds to that thread's Looper; construct tasks
	 * on the UI thread so that replies and activity callbacks run there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.getString("status").equalsIgnoreCase("success")) {
				activity.handleMessage(msg);
			} else {
				activity.handleMessageOfFailure(msg);
			}
		}
	};

	public BaseRemoteTask(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public Message execTask() throws BaseException {
		return handler.obtainMessage();
	}

	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(activity, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 400);
		toast.show();
	}

	@Override
	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}
}
