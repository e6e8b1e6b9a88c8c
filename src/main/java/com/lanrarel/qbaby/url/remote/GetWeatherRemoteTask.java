/*
 * Calls getWeather and returns the bare message without setting a Bundle; RemoteExecution attaches
 * a new Bundle if getData returns null before it adds status.
 */
package com.lanrarel.qbaby.url.remote;

import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;

public class GetWeatherRemoteTask extends BaseRemoteTask {

	public GetWeatherRemoteTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();
		UrlConnect.getWeather();
		return message;
	}

}
