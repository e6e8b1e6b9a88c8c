/*
 * Previews one local photo scaled down for display. On 保存 it saves the photo in two steps: a
 * worker thread creates the photo entry through UrlConnect.addJour, and the returned id goes back
 * to the main-thread handler, which starts the file upload with UploadUtil. The upload result
 * arrives through onUploadDone, is posted to the same handler, and ends the screen by opening
 * MainActivity. The field jour carries the entry from saveJour to toUploadFile, so the upload must
 * follow a successful save.
 */
package com.lanrarel.qbaby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.JsonUtil;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.DateUtil;
import com.lanrarel.qbaby.util.ImageBean;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.util.UploadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Week photo: shows the photo picked or taken from the camera menu ("photoPath") with the current
 * baby's age. 保存 adds it as a photo entry (AddJour type 2) and uploads the file the way
 * JourAddActivity does.
 */
public class WeekTakePhotoActivity extends NoMenuActivity implements UploadUtil.OnUploadProcessListener {
	/**
	 * Message codes for handler: TO_UPLOAD_FILE after the entry is created, UPLOAD_FILE_DONE after
	 * the upload, and ADD_JOUR_F when creating the entry failed.
	 */
	private static final int TO_UPLOAD_FILE = 2;
	private static final int UPLOAD_FILE_DONE = 3;
	private static final int ADD_JOUR_F = 6;

	private String path;
	private Jour jour;
	private ProgressDialog progressDialog;

	/**
	 * Bound to the main looper so that callbacks from the worker thread and the uploader can touch
	 * the dialog and views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				progressDialog.setMessage("正在上传...");
				toUploadFile(msg.getData().getLong("jourId"));
				break;
			case UPLOAD_FILE_DONE:
				progressDialog.dismiss();
				// Any code other than UPLOAD_SUCCESS_CODE counts as a failed upload, but the entry
				// already exists, so the screen still moves on to MainActivity.
				DisplayToast(msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE ? "保存成功！" : "照片上传失败！T_T ");
				startActivity(new Intent(WeekTakePhotoActivity.this, MainActivity.class));
				finish();
				break;
			case ADD_JOUR_F:
				progressDialog.dismiss();
				// The dialog closes and the screen stays open, so the user can press 保存 again.
				DisplayToast("保存失败！T_T ");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_pic);
		progressDialog = new ProgressDialog(this);

		path = getIntent().getStringExtra("photoPath");
		if (ParameterConfig.relation == null || ParameterConfig.relation.getBaby() == null) {
			DisplayToast("请先添加宝贝~");
			finish();
			return;
		}
		Baby baby = ParameterConfig.relation.getBaby();
		((TextView) findViewById(R.week.title)).setText(baby.getNickname());
		String age = DateUtil.getAgeStr(baby.getBirthday());
		((TextView) findViewById(R.week.time)).setText(DateUtil.getCurDate() + (age.equals("") ? "" : "  " + age));

		// Decode bounds first, then a sample size that keeps the preview near 1024 px.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Halves the size by powers of two until both sides fit within 1024: a 4000 x 3000 image
		// gives sample 4 and decodes at 1000 x 750. If decoding the bounds fails, outWidth and
		// outHeight are -1 and sample stays 1.
		while (opts.outWidth / sample > 1024 || opts.outHeight / sample > 1024) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		// A null bitmap, from a file that is missing or cannot be read, leaves the image view
		// empty.
		if (bm != null) {
			((ImageView) findViewById(R.week.pic)).setImageBitmap(bm);
		}
	}

	/** Builds the entry like JourAddActivity.saveJour and sends AddJour on a worker thread. */
	private void saveJour() {
		jour = new Jour();
		jour.setType(2);
		jour.setTextDesp("");
		String today = DateUtil.getCurDate();
		jour.setJourWhen(today);
		jour.setCreateTime(today);
		Baby b = new Baby();
		// Fresh Baby and User objects carry only the ids, not the other fields of the current baby
		// or user.
		b.setId(ParameterConfig.relation.getBaby().getId());
		jour.setBaby(b);
		User u = new User();
		u.setId(ParameterConfig.user.getId());
		jour.setUser(u);

		progressDialog.setMessage("正在保存...");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					long id = UrlConnect.addJour(jour);
					msg.what = TO_UPLOAD_FILE;
					Bundle data = new Bundle();
					data.putLong("jourId", id);
					msg.setData(data);
				} catch (BaseException e) {
					msg.what = ADD_JOUR_F;
				}
				// Exactly one message is sent whichever way addJour ends, and the handler reacts
				// to each.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/** Same field name, params and URL as JourAddActivity.toUploadFile. */
	private void toUploadFile(long id) {
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("jourId", id + "");
		params.put("when", jour.getJourWhen());
		params.put("BId", jour.getBaby().getId() + "");
		params.put("UserId", JsonUtil.getUserId() + "");
		params.put("UserPsd", JsonUtil.getUserPsd() + "");
		ArrayList<ImageBean> medias = new ArrayList<ImageBean>();
		ImageBean bean = new ImageBean();
		bean.setPath(path);
		medias.add(bean);
		uploadUtil.uploadFile(medias, "pic", "https://www.journal-host.example/service/Upload", params);
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		// Runs on the uploader's thread; only the response code is forwarded, and message is
		// dropped.
		msg.arg1 = responseCode;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.title_main.title)).setText("每周一照");
		Button lfBtn = addLeftButton("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button rgBtn = addRightButton("保存");
		rgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveJour();
			}
		});
	}
}
