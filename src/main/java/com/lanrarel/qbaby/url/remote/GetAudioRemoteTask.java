package com.lanrarel.qbaby.url.remote;

import android.os.Bundle;
import android.os.Message;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlWriter;

import java.io.File;
import java.io.IOException;

/**
 * 下载日志的录音到本地临时文件，路径放在currentTempFilePath下（what为0）；视频见GetVideoRemoteTask。
 */
public class GetAudioRemoteTask extends BaseRemoteTask {

	private static final String AUDIO_URL = "http://www.app-server.example:81/audios/";

	private BaseActivity activity;

	private String mediaUrl;

	private String baseUrl;

	private String pathKey;

	public GetAudioRemoteTask(BaseActivity activity, String mediaUrl) {
		this(activity, mediaUrl, AUDIO_URL, "currentTempFilePath");
	}

	// 视频任务（GetVideoRemoteTask）用另一个地址和键
	GetAudioRemoteTask(BaseActivity activity, String mediaUrl, String baseUrl, String pathKey) {
		super(activity);
		this.activity = activity;
		this.mediaUrl = mediaUrl;
		this.baseUrl = baseUrl;
		this.pathKey = pathKey;
	}

	@Override
	public Message execTask() throws BaseException {
		Message message = handler.obtainMessage();

		File file = createTempFile(activity, pathKey, mediaUrl);
		UrlWriter.download(baseUrl + mediaUrl, file);

		Bundle dataBundle = new Bundle();
		dataBundle.putString(pathKey, file.getAbsolutePath());
		message.setData(dataBundle);

		return message;
	}

	/**
	 * 在应用缓存目录建临时文件，保留媒体文件的扩展名。
	 */
	private static File createTempFile(BaseActivity activity, String prefix, String mediaUrl) throws BaseException {
		if (mediaUrl == null || mediaUrl.equals("")) {
			throw new BaseException(BaseException.NET_ERROR, BaseException.NET_ERROR);
		}
		String name = mediaUrl.substring(mediaUrl.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String suffix = dot >= 0 ? name.substring(dot) : null;
		try {
			return File.createTempFile(prefix, suffix, activity.getCacheDir());
		} catch (IOException e) {
			throw new BaseException(BaseException.NET_ERROR, BaseException.NET_ERROR);
		}
	}
}
