package com.lanrarel.qbaby.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.lanrarel.qbaby.url.UrlWriter;

/**
 * 文件上传：在独立线程中以multipart/form-data方式POST到服务器，
 * 结束时（无论成功失败）调用一次onUploadDone
 */
public class UploadUtil {

	public static final int UPLOAD_SUCCESS_CODE = 1;
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static UploadUtil uploadUtil;

	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(
			OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传单个文件
	 */
	public void uploadFile(String filePath, String fileKey, String url,
			Map<String, String> params) {
		List<String> paths = new ArrayList<String>();
		paths.add(filePath);
		startUpload(paths, fileKey, url, params);
	}

	/**
	 * 上传多个文件，都放在同一个字段fileKey下
	 */
	public void uploadFile(ArrayList<ImageBean> files, String fileKey,
			String url, Map<String, String> params) {
		List<String> paths = new ArrayList<String>();
		for (ImageBean bean : files) {
			paths.add(bean.getPath());
		}
		startUpload(paths, fileKey, url, params);
	}

	private void startUpload(final List<String> paths, final String fileKey,
			final String url, final Map<String, String> params) {
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			public void run() {
				int code;
				String message;
				try {
					Result result = doUpload(paths, fileKey, url, params,
							listener);
					code = result.code;
					message = result.message;
				} catch (Throwable e) {
					e.printStackTrace();
					code = UPLOAD_SERVER_ERROR_CODE;
					message = "上传失败：" + e.getMessage();
				}
				listener.onUploadDone(code, message);
			}
		}).start();
	}

	private Result doUpload(List<String> paths, String fileKey, String url,
			Map<String, String> params, OnUploadProcessListener listener)
			throws Exception {
		List<File> files = new ArrayList<File>();
		for (String path : paths) {
			File file = path == null ? null : new File(path);
			if (file == null || !file.isFile()) {
				return new Result(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在：" + path);
			}
			files.add(file);
		}

		String boundary = UUID.randomUUID().toString().replace("-", "");

		// 先生成各段的头部，以便计算总长度
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX).append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"")
						.append(entry.getKey()).append("\"").append(LINE_END);
				sb.append("Content-Type: text/plain; charset=").append(CHARSET)
						.append(LINE_END);
				sb.append(LINE_END);
				sb.append(entry.getValue() == null ? "" : entry.getValue());
				sb.append(LINE_END);
				fields.write(sb.toString().getBytes(CHARSET));
			}
		}
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		long fileSize = 0;
		for (File file : files) {
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"")
					.append(fileKey).append("\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream")
					.append(LINE_END);
			sb.append(LINE_END);
			fileHeads.add(sb.toString().getBytes(CHARSET));
			fileSize += file.length();
		}
		byte[] fileEnd = LINE_END.getBytes(CHARSET);
		byte[] end = (PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET);

		long total = fields.size() + end.length;
		for (int i = 0; i < files.size(); i++) {
			total += fileHeads.get(i).length + files.get(i).length()
					+ fileEnd.length;
		}

		listener.initUpload((int) fileSize);

		HttpURLConnection conn = (HttpURLConnection) new URL(
				UrlWriter.toServer(url)).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(total);

			OutputStream out = conn.getOutputStream();
			out.write(fields.toByteArray());
			int sent = 0;
			byte[] buffer = new byte[8192];
			for (int i = 0; i < files.size(); i++) {
				out.write(fileHeads.get(i));
				InputStream in = new FileInputStream(files.get(i));
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						sent += len;
						listener.onUploadProcess(sent);
					}
				} finally {
					in.close();
				}
				out.write(fileEnd);
			}
			out.write(end);
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn
					.getInputStream();
			String body = readAll(in);
			if (status == HttpURLConnection.HTTP_OK) {
				return new Result(UPLOAD_SUCCESS_CODE, body);
			}
			return new Result(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + status
					+ " " + body);
		} finally {
			conn.disconnect();
		}
	}

	private static class Result {
		int code;
		String message;

		Result(int code, String message) {
			this.code = code;
			this.message = message;
		}
	}

	private static String readAll(InputStream in) throws Exception {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * 上传状态的监听
	 */
	public static interface OnUploadProcessListener {
		/**
		 * 上传结束，responseCode为UPLOAD_SUCCESS_CODE表示成功
		 */
		void onUploadDone(int responseCode, String message);

		/**
		 * 已上传的字节数
		 */
		void onUploadProcess(int uploadSize);

		/**
		 * 上传前调用，参数为文件总大小
		 */
		void initUpload(int fileSize);
	}
}
