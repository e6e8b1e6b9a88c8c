package com.lanrarel.qbaby.url.remote;

import com.lanrarel.qbaby.base.BaseActivity;

/**
 * 下载日志的视频到本地临时文件，路径放在strVideoPath下（what为0）。
 */
public class GetVideoRemoteTask extends GetAudioRemoteTask {

	public GetVideoRemoteTask(BaseActivity activity, String mediaUrl) {
		super(activity, mediaUrl, "http://www.app-server.example:81/videos/", "strVideoPath");
	}
}
