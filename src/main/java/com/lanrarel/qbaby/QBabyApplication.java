/*
 * Keeps a process-wide handle to the application object, set in onCreate, and a list of activities
 * that register themselves so exit can finish them all together. It also sets up the shared
 * ImageLoader. Every image it fetches over the network passes through ServerImageDownloader, which
 * rewrites the address with UrlWriter.toServer before the normal download.
 */
package com.lanrarel.qbaby;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanrarel.qbaby.url.UrlWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用对象：记录打开的Activity（用于退出），提供TelephonyManager，并初始化图片加载器。
 */
public class QBabyApplication extends Application {

	/**
	 * Null until onCreate runs; getInstance returns whatever was stored last.
	 */
	private static QBabyApplication instance;

	private List<Activity> activityList = new ArrayList<Activity>();

	public static QBabyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageLoader(this);
	}

	// 图片地址一律改写到应用的服务器（见UrlWriter.toServer）
	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.imageDownloader(new ServerImageDownloader(context))
				.build();
		ImageLoader loader = ImageLoader.getInstance();
		// ImageLoader是进程级单例，新的Application对象（如测试中）换用新的配置
		if (loader.isInited()) {
			loader.destroy();
		}
		loader.init(config);
	}

	static class ServerImageDownloader extends BaseImageDownloader {

		ServerImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			// Only network fetches are rewritten; other schemes that BaseImageDownloader handles
			// go through unchanged.
			return super.getStreamFromNetwork(UrlWriter.toServer(imageUri), extra);
		}
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭一个Activity并从列表中移除
	public void finishOneActivity(Activity activity) {
		activityList.remove(activity);
		activity.finish();
	}

	// 关闭所有记录的Activity
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is cleared after the loop, not during it, because removing items while a
		// for-each loop runs would throw ConcurrentModificationException.
		activityList.clear();
	}

	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}
}
