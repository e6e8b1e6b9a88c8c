/*
 * Worker thread that fetches one image, writes it to local storage, decodes it back from that file
 * and hands the result to a UI Handler. run() drives download(), which streams the URL into the
 * file chosen by getLocalPathForImage and decodes it through getImageFromLocal. Both helpers
 * derive the same file name and pick the same place: /sdcard/51qbaby/photo when /sdcard is
 * writable, otherwise the app's private files. The bitmap is cached in ImageCache2 under its full
 * URL, the same key run() reads back.
 */
package com.lanrarel.qbaby.url.imagecache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lanrarel.qbaby.QBabyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadImage2 extends Thread {

	private String imageUrl;
	private ImageView imageView;
	private Handler handler;

	private URLConnection connection;

	public DownloadImage2(String imageUrl, ImageView imageView, Handler handler) {
		super();
		// The given id is relative. Prefixing the fixed server path makes imageUrl the full
		// address used both for downloading and as the cache key.
		this.imageUrl = "http://images.example:81/images/" + imageUrl;
		this.imageView = imageView;
		this.handler = handler;
	}

	public void run() {
		Bitmap bitmap = download(imageUrl);
		if (bitmap != null) {
			Image image = new Image(imageUrl, bitmap);
			ImageCache2.getInstance().cacheImage(image);
		}

		// A message is sent even when the download failed, so the handler must accept a null
		// "image" entry. It also gets null if the soft reference was already cleared.
		Message msg = handler.obtainMessage();
		msg.obj = imageView;
		Bundle b = new Bundle();
		b.putSerializable("image", ImageCache2.getInstance().getImage(imageUrl));
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/** 把图片上传到服务器保存的全路径名称转换为本地存储名称 **/
	private static String imageUrl2filename(String imageId) {
		// Trace: for the scheme followed by host:81/images/a/b.jpg, the scheme is stripped and the
		// rest splits into host:81, images, a and b.jpg. The loop skips index 0, the host, and
		// joins the rest as "images_a_b.jpg".
		int index = imageId.indexOf("http://");
		if (index >= 0) {
			imageId = imageId.substring(index + "http://".length());
		}
		String[] imageName = imageId.split("/");
		String filename = "";
		for (int i = 1; i < imageName.length; i++) {
			filename += imageName[i];
			if (i != imageName.length - 1) {
				filename += "_";
			}
		}
		return filename;
	}

	/** 从本地存储中获取图片二进制流 **/
	public static Bitmap getImageFromLocal(String imageId) {
		Bitmap bitmap = null;
		String filename = imageUrl2filename(imageId);
		boolean hasSDcard = false;

		File sdcardTestFile = new File("/sdcard");
		if (sdcardTestFile.exists() && sdcardTestFile.canWrite()) {
			hasSDcard = true;
		}
		if (hasSDcard) {
			File externalFileStroeDir = new File("/sdcard/51qbaby/photo");
			if (!externalFileStroeDir.exists()) {
				externalFileStroeDir.mkdir();
			}
			bitmap = BitmapFactory.decodeFile("/sdcard/51qbaby/photo/"
					+ filename);
		} else {
			bitmap = BitmapFactory.decodeFile(QBabyApplication.getInstance().getFileStreamPath(filename).getAbsolutePath());
		}

		return bitmap;
	}

	/** 指定本地存储图片二进制流的保存路径 **/
	public static OutputStream getLocalPathForImage(String imageId) {
		OutputStream outStream = null;
		boolean hasSDcard = false;
		String filename = imageUrl2filename(imageId);

		File sdcardTestFile = new File("/sdcard");
		if (sdcardTestFile.exists() && sdcardTestFile.canWrite()) {
			hasSDcard = true;
		}
		try {
			if (hasSDcard) {
				File FileForSave = new File("/sdcard/51qbaby/photo/" + filename);

				if (!FileForSave.exists()) {
					// mkdirs builds the whole /sdcard/51qbaby/photo chain if any part of it is
					// absent.
					FileForSave.getParentFile().mkdirs();
					FileForSave.createNewFile();
				}
				outStream = new FileOutputStream(FileForSave);
			} else {
				outStream = QBabyApplication.getInstance().openFileOutput(filename, Activity.MODE_PRIVATE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return outStream;
	}

	/** 完成图片本地存储 **/
	public Bitmap download(String imageId) {
		String filepath = imageId;
		InputStream is = null;
		OutputStream out = null;
		URL url = null;
		Bitmap bm = null;
		int numRead = 0;
		try {
			// The response content is cast to InputStream so its raw bytes can be copied to disk.
			url = new URL("" + filepath);
			is = (InputStream) url.getContent();
			out = getLocalPathForImage(imageId);
			byte[] buf = new byte[1024];
			// Copies in 1 KB chunks until read returns -1 at end of stream. The bitmap is then
			// decoded from the saved file rather than from memory.
			while ((numRead = is.read(buf)) != -1) {
				out.write(buf, 0, numRead);
			}
			bm = getImageFromLocal(imageId);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
		// bm stays null if any exception was caught or the saved file could not be decoded.
		return bm;
	}

	private void connect(String url) {
		try {
			URL uri = new URL(url);
			connection = uri.openConnection();
			connection.setDoOutput(true);
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
	}
}
