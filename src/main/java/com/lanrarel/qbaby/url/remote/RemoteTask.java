package com.lanrarel.qbaby.url.remote;

import android.os.Message;

import com.lanrarel.qbaby.url.BaseException;

/**
 * A job run by RemoteExecution on a worker thread; its result goes back through sendMessage.
 */
public interface RemoteTask {

	Message execTask() throws BaseException;

	void sendMessage(Message msg);
}
