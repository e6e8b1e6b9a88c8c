/*
 * Lets the creator of a baby record edit its nickname, birthday, sex and portrait, then save the
 * changes to the server. onCreate reads the Relationship extra and builds the form with findView
 * then setView; the input listeners write straight into the shared Baby object, and
 * onActivityResult stores the chosen image file in path. The save button starts a chain run
 * through the handler: a background thread sends the Baby, then either uploads path through
 * UploadUtil or reports success. A success message opens BabyInfoActivity and closes this screen;
 * a failure message only shows a toast.
 */
package com.lanrarel.qbaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.JsonUtil;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.UploadUtil;
import com.lanrarel.qbaby.view.DatePickDialogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑宝贝信息
 */
public class BabyEditActivity extends NoMenuActivity implements
		UploadUtil.OnUploadProcessListener {
	/**
	 * These what-codes are only for messages to handler; SELECT_PIC_BY_TACK and SELECT_PIC_BY_PICK
	 * below are activity request codes, so equal numbers in the two groups do not clash.
	 */
	protected static final int TO_UPDATE_INFO = 1;
	public static final int TO_UPLOAD_FILE = 2;
	protected static final int TO_UPDATE_F = 6;
	protected static final int UPLOAD_FILE_DONE = 3;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	private ProgressDialog progressDialog;
	private ImageView babyImg;
	private EditText babyName;
	private EditText babyBir;
	private RadioGroup babySex;
	private RadioButton babySex0;
	private RadioButton babySex1;
	private Button btnUpdate;
	private Baby baby;
	private RelativeLayout relationRL;
	private Relationship relation = null;
	private Cursor cursor = null;
	/**
	 * Absolute file path of the picked image; null means no new portrait, and UpdateInfoHandle
	 * uses it to decide whether to upload.
	 */
	String path = null;
	public static final int SELECT_PIC_BY_TACK = 1;
	public static final int SELECT_PIC_BY_PICK = 2;
	/**
	 * MediaStore row created by takePhoto; the camera writes its image there, and onActivityResult
	 * queries it for the file path.
	 */
	private Uri photoUri;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.baby_info_e);
		// 获取当前的数据
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			this.relation = (Relationship) bundle.getSerializable("Relationship");
		}
		// Only a relation whose getIsCreater() is 1 may edit; without a relation, baby stays null
		// and the activity closes.
		if (this.relation != null ) {
			if(relation.getIsCreater()!=1){
				//只有创建者才可以编辑
				finish();
			}
			this.baby = relation.getBaby();
		}
		// findView must run before setView, because setView fills the widgets that findView looks
		// up.
		if (baby != null) {
			this.findView();
			this.setView();
		} else {
			this.finish();
		}

	}

	@Override
	protected void initTopMenu() {

		super.initTopMenu();
		
		this.leftTitle.removeAllViews();
		this.rightTitle.removeAllViews();

		TextView tv = (TextView) this.findViewById(R.title_main.title);
		tv.setText(R.string.update_baby);

		
		Button lfBtn = this.addLeftButton("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BabyEditActivity.this.finish();
			}
		});
	}

	/**
	 * 显示宝贝信息
	 */
	private void setView() {
		babyName.setText(baby.getNickname());
		if (baby.getPortraitUrl() != null && !baby.getPortraitUrl().equals("")) {
			this.setImage(baby.getPortraitUrl(), babyImg);
		}
		// Keeps only the first ten characters of a longer birthday, so that the field and the date
		// picker get the short form.
		if (baby.getBirthday() != null && baby.getBirthday().length() > 10) {
			baby.setBirthday(baby.getBirthday().substring(0, 10));
		}
		babyBir.setText(baby.getBirthday());

		// 0 checks babySex0 and any other value checks babySex1; this fires the group listener,
		// which sets isFemale again from the checked button's label.
		int sexInt = baby.getIsFemale();
		if (sexInt == 0) {
			babySex0.setChecked(true);
			babySex1.setChecked(false);
		} else {
			babySex1.setChecked(true);
			babySex0.setChecked(false);
		}

	}

	/**
	 * 初始化页面控件
	 */
	private void findView() {
		this.progressDialog = new ProgressDialog(this);
		// 宝贝头像
		babyImg = (ImageView) this.findViewById(R.baby.pic01);
		babyImg.setOnClickListener(new ShowChosePicDialog());
		// 宝贝名
		babyName = (EditText) this.findViewById(R.baby.name);
		babyName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An emptied field leaves the previous nickname on baby, so the name can never be
				// saved as blank.
				if(!BabyEditActivity.this.babyName.getText().toString().equals("")){
					BabyEditActivity.this.baby.setNickname(BabyEditActivity.this.babyName.getText().toString());
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// 宝贝生日
		babyBir = (EditText) this.findViewById(R.baby.birthday);
		babyBir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickDialogUtil datePicKDialog = new DatePickDialogUtil(
						BabyEditActivity.this, babyBir.getText().toString());
				datePicKDialog.datePicKDialog(babyBir);
			}
		});
		// 宝贝性别
		babySex = (RadioGroup) this.findViewById(R.id.radioGroup1);
		babySex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				// The label "男" maps to isFemale 0 and any other label maps to 1.
				if (((String) rb.getText()).equals("男")) {
					BabyEditActivity.this.baby.setIsFemale(0);
				} else {
					BabyEditActivity.this.baby.setIsFemale(1);
				}

			}
		});
		babySex0 = (RadioButton) this.findViewById(R.id.radioGroupButton0);
		babySex1 = (RadioButton) this.findViewById(R.id.radioGroupButton1);
		// 修改按钮
		btnUpdate = (Button) this.findViewById(R.baby.btn);
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String birStr = BabyEditActivity.this.babyBir.getText()
						.toString();
				// An empty field keeps the birthday already on baby.
				if (!birStr.equals("")) {
					BabyEditActivity.this.baby.setBirthday(birStr);
				}
				// 以下为上传图片和上传信息

				BabyEditActivity.this.handler.sendEmptyMessage(TO_UPDATE_INFO);
			}
		});

		// The relationship row is hidden, so this screen edits only the baby's own fields.
		relationRL = (RelativeLayout) this.findViewById(R.baby.relationRL);
		relationRL.setVisibility(View.GONE);

	}

	/**
	 * 选择图片的点击事件
	 * 
	 */
	class ShowChosePicDialog implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			new AlertDialog.Builder(BabyEditActivity.this)
					.setTitle(R.string.chose_title)
					.setItems(R.array.items_chose_photo,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item positions follow R.array.items_chose_photo: 0 opens the
									// gallery, 1 opens the camera, and 2 only closes the dialog.
									switch (which) {
									case 0:
										// 从手机相册选择已经存在的图片
										dialog.dismiss();
										Intent innerIntent = new Intent(
												Intent.ACTION_GET_CONTENT);
										innerIntent.setType("image/*");
										startActivityForResult(innerIntent,
												SELECT_PIC_BY_PICK);
										break;
									case 1:
										// 用摄像机拍照
										dialog.dismiss();
										takePhoto();
										break;
									case 2:
										dialog.dismiss();
										break;
									}
								}
							}).show();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick changes nothing, and path keeps any earlier choice.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PIC_BY_PICK) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					// The gallery may return a Uri without a file-path column; then getColumnIndex
					// gives -1, path is left as it was, and the toast below may report a bad path.
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);// 没有文件路径这一列时为-1
					if (column_index >= 0 && cursor.moveToFirst()) {
						path = cursor.getString(column_index);
					}
				}
			} else if (requestCode == SELECT_PIC_BY_TACK) {

				String[] proj = { MediaStore.Images.Media.DATA };
				cursor = managedQuery(photoUri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(proj[0]);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
				}
			}

			// The extension is the lowercased text after the last dot, so "photo.JPG" gives "jpg";
			// with no dot, lastIndexOf gives -1 and the whole path is tested. A rejected file
			// clears path so that no upload follows.
			if (path != null) {
				String end = path.substring(path.lastIndexOf(".") + 1,
						path.length()).toLowerCase();
				if (end.equals("jpg") || end.equals("gif") || end.equals("png")
						|| end.equals("jpeg")) {
					// 设置图片
					setImageBitmap(babyImg, path);
				} else {
					path = null;
					DisplayToast("文件格式不正确。");
				}
			} else {

				DisplayToast("文件路径不正确。");
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setImageBitmap(ImageView img, String url) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Decode image size
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url, options);

			// The first pass reads only the size; an 800 by 600 image gives height 600*200/800 =
			// 150. Any exception here, such as one from a zero width, is caught below and leaves
			// the image view unchanged.
			int height = options.outHeight * 200 / options.outWidth;
			options.outWidth = 200;
			options.outHeight = height;

			// Decode with inSampleSize
			options.inJustDecodeBounds = false;
			// The second pass decodes a downsampled bitmap to keep memory use low for the preview.
			options.inSampleSize = 5;
			options.inPurgeable = true;
			options.inInputShareable = true;

			Bitmap bmp = BitmapFactory.decodeFile(url, options);
			img.setImageBitmap(bmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs off the UI thread because updateBaby does network work; it reports back only through
	 * handler messages.
	 */
	class UpdateInfoHandle implements Runnable {
		@Override
		public void run() {
			try {
				
				UrlConnect.updateBaby(baby);
				// After the fields are saved, the upload runs only when an image was picked;
				// otherwise the save is already complete.
				if (
						path!=null && !path.equals("")
						) {
					
					Message msg = Message.obtain();
					msg.what = TO_UPLOAD_FILE;
					BabyEditActivity.this.handler.sendMessage(msg);
				}else{
					Message msg = Message.obtain();
					msg.what = UPLOAD_FILE_DONE;
					BabyEditActivity.this.handler.sendMessage(msg);
				}
			} catch (BaseException e) {
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				msg.what = TO_UPDATE_F;
				bundle.putString("Error", e.getMessage() );
				bundle.putString("Code", e.getMessageCode() );
				msg.setData(bundle);
				BabyEditActivity.this.handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 请求更新信息
	 */
	private void saveUpdate() {

		Thread thread = new Thread(new UpdateInfoHandle());
		thread.start();

	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		// Any response code other than UPLOAD_SUCCESS_CODE ends the flow as a failure; the code
		// and the message ride along in arg1 and obj.
		msg.what = responseCode == UploadUtil.UPLOAD_SUCCESS_CODE ? UPLOAD_FILE_DONE : TO_UPDATE_F;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);

	}

	/**
	 * Sends the picked file under the form key "pic", together with the user's credentials and the
	 * baby id, and reports the result through onUploadDone.
	 */
	private void toUploadFile() {

		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);

		Map<String, String> params = new HashMap<String, String>();

		params.put("UserId", JsonUtil.getUserId() + "");
		params.put("UserPsd", JsonUtil.getUserPsd() + "");
		params.put("BId", baby.getId() + "");
		params.put("usefor", "2");

		uploadUtil.uploadFile(path, fileKey, "http://www.photo-service.example/app/Upload",
				params);
	}

	/**
	 * Created with the activity on the UI thread, so every branch may touch the views and dialogs.
	 * UPLOAD_INIT_PROCESS has no case and falls to default.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 开启进度框并更新信息
			case TO_UPDATE_INFO:
				progressDialog.setMessage("正在上传...");
				progressDialog.show();

				saveUpdate();
				break;
			case UPLOAD_IN_PROCESS:
				break;
			case UPLOAD_FILE_DONE:

				progressDialog.dismiss();
				DisplayToast("修改宝贝信息成功！");
				
				// Passes the same relation, whose Baby holds the edited fields, to the info
				// screen, and closes this editor.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Relationship", BabyEditActivity.this.relation);
				intent.putExtras(bundle); 
				intent.setClass(BabyEditActivity.this ,BabyInfoActivity.class);
				BabyEditActivity.this.startActivity(intent);
				BabyEditActivity.this.finish();
				break;
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case TO_UPDATE_F:

				progressDialog.dismiss();
				DisplayToast("修改宝贝信息失败！T_T ");

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Upload callback; the posted message has no matching case in handler, so the file size is not
	 * shown.
	 */
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);

	}

	/**
	 * Progress is posted, but the UPLOAD_IN_PROCESS branch does nothing with it.
	 */
	public void onUploadProcess(int uploadSize) {

		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	private void takePhoto() {
		String state = Environment.getExternalStorageState();
		// The capture target is a new external MediaStore row, so the camera is used only when
		// external storage is mounted.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			ContentValues values = new ContentValues();
			photoUri = BabyEditActivity.this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// Because EXTRA_OUTPUT is set, the camera returns no image data; onActivityResult
			// reads the file path from photoUri instead.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			BabyEditActivity.this.startActivityForResult(intent,
					SELECT_PIC_BY_TACK);
		} else {
			Toast.makeText(BabyEditActivity.this, "内存卡不存在",
					Toast.LENGTH_LONG).show();
		}
	}

}
