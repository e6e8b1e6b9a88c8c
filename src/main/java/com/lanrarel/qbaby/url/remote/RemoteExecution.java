/*
 * Runs a RemoteTask off the UI thread. execute optionally shows a progress dialog. A new thread
 * then calls execTask and tags the result with status success, or builds a failure Message if an
 * exception is thrown, and passes the Message to the task's sendMessage. The dialog is cancelled
 * in the finally block, whatever the outcome.
 */
package com.lanrarel.qbaby.url.remote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.url.BaseException;

public class RemoteExecution {

	private Activity activity;

	private RemoteTask task;

	private ProgressDialog m_Dialog;

	private boolean isProgressDialog;

	public RemoteExecution(Activity activity, RemoteTask task) {
		super();
		this.activity = activity;
		this.task = task;
		this.isProgressDialog = true;
	}

	public RemoteExecution(Activity activity, RemoteTask task, boolean isProgressDialog) {
		super();
		this.activity = activity;
		this.task = task;
		this.isProgressDialog = isProgressDialog;
	}

	public void execute() {
		if (isProgressDialog) {
			m_Dialog = ProgressDialog.show(activity, "请等待...", "正在为您查询...", true);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					Message message = task.execTask();
					Bundle data = message.getData();
					if (data == null) {
						data = new Bundle();
						message.setData(data);
					}
					// Added after execTask returns, so BaseRemoteTask's handler finds status and
					// routes to handleMessage; any status the task set itself is overwritten.
					data.putString("status", "success");
					task.sendMessage(message);
				} catch (BaseException be) {
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("status", "failure");
					data.putString("eInfo", be.getMessage());
					// A BaseException failure carries its message as eInfo and its code as eCode;
					// the generic branch below sets no eCode, so getString for it returns null.
					data.putString("eCode", be.getMessageCode());
					message.setData(data);
					task.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("status", "failure");
					data.putString("eInfo", "网络繁忙，请稍后再试！");
					message.setData(data);
					task.sendMessage(message);
				} finally {
					if (m_Dialog != null) {
						m_Dialog.cancel();
					}
				}
			}
		}.start();
	}

}
