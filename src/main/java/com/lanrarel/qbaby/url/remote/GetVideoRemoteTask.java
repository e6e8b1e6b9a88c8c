package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlWriter;

import java.io.File;

/**
 * 下载日志的视频到本地临时文件，路径放在strVideoPath下（what为0）。
 */
public class GetVideoRemoteTask extends BaseRemoteTask {

	private static final String VIDEO_URL = "http://www.app-server.example:81/videos/";

	private BaseActivity activity;

	private String mediaUrl;

	public GetVideoRemoteTask(BaseActivity activity, String mediaUrl) {
		super(activity);
		this.activity = activity;
		this.mediaUrl = mediaUrl;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		File file = GetAudioRemoteTask.createTempFile(activity, "video", mediaUrl);
		UrlWriter.download(VIDEO_URL + mediaUrl, file);

		Bundle dataBundle = new Bundle();
		dataBundle.putString("strVideoPath", file.getAbsolutePath());
		message.setData(dataBundle);

		return message;
	}
}
