package com.lanrarel.qbaby.util;

import java.io.File;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class MediaUtil {

	/**
	 * 获取视频的缩略图，失败时返回null
	 */
	public static Bitmap createVideoThumbnail(String path) {
		try {
			return ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Images.Thumbnails.MINI_KIND);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 录音文件的存放目录，不存在时创建
	 */
	public static File getAudioPath(File filesDir) {
		File dir = new File(filesDir, "audio");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
