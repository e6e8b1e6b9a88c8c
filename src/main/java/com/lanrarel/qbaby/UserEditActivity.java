/*
 * Edits the current user's nickname, gender and portrait. onCreate takes a User from the intent or
 * copies ParameterConfig.user, and the widgets write changes straight into that object. Picking or
 * shooting a photo stores its file path in path and shows a preview. The update button posts
 * TO_UPDATE_INFO to handler, which shows a progress dialog and runs UpdateInfoHandle on a thread.
 * After UrlConnect.updateUInfo succeeds, a stored path starts an UploadUtil upload whose callbacks
 * post back to the same handler, and the sequence ends in UPLOAD_FILE_DONE or TO_UPDATE_F.
 */
package com.lanrarel.qbaby;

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
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.JsonUtil;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.util.UploadUtil;

import java.util.HashMap;
import java.util.Map;

public class UserEditActivity extends NoMenuActivity implements UploadUtil.OnUploadProcessListener{

	private TextView viewCity;
	private RelativeLayout cityLL;

	private EditText viewNickname;
	private ImageView userImg;
	private RadioGroup userSex;
	private RadioButton userSex0, userSex1;
	private Button btnUpdate;
	/**
	 * Holds the latest managedQuery result and is reassigned on each picture result.
	 */
	private Cursor cursor = null;
	
	private Uri photoUri;
	private User user;

	/**
	 * Request codes for startActivityForResult, matched only in onActivityResult. They share
	 * values with the handler codes below, but the two sets are never compared with each other.
	 */
	public static final int SELECT_PIC_BY_TACK = 1;
	public static final int SELECT_PIC_BY_PICK = 2;
	
	/**
	 * what codes for handler; its switch acts on TO_UPDATE_INFO, TO_UPDATE_F, TO_UPLOAD_FILE and
	 * UPLOAD_FILE_DONE.
	 */
	public static final int TO_UPLOAD_FILE = 2;
	protected static final int TO_UPDATE_INFO = 1;
	
	protected static final int TO_UPDATE_F = 6; 
	protected static final int UPLOAD_FILE_DONE = 3;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_e);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// A User passed in the extras under the key user is edited directly. Otherwise a new
			// User is filled field by field from ParameterConfig.user, so edits go to that copy
			// rather than the shared object.
			user = (User) bundle.getSerializable("user");
		}
		if (user == null) {
			try {
				user = new User();
				user.setArea(ParameterConfig.user.getArea());
				user.setCreateTime(ParameterConfig.user.getCreateTime());
				user.setDefaultBabyId(ParameterConfig.user.getDefaultBabyId());
				user.setEmail(ParameterConfig.user.getEmail());
				user.setMobile(ParameterConfig.user.getMobile());
				user.setId(ParameterConfig.user.getId());
				user.setName(ParameterConfig.user.getName());
				user.setIsFemale(ParameterConfig.user.getIsFemale());
				user.setPortraitUrl(ParameterConfig.user.getPortraitUrl());
				user.setNickname(ParameterConfig.user.getNickname());
			} catch (Exception e) {
				e.printStackTrace();
				user = new User();
			}
		}

		findView();
		setViewContent();
	}

	private void findView() {

		// Created once here and reused for the whole update-then-upload sequence.
		progressDialog = new ProgressDialog(this);
		userImg = (ImageView) findViewById(R.user.pic01);
		userImg.setOnClickListener(new ShowChosePicDialog());
		viewNickname = (EditText) findViewById(R.user.nickname);
		viewNickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text is not copied, so clearing the field keeps the previous nickname in
				// user.
				if (!viewNickname.getText().toString().equals("")) {
					user.setNickname(viewNickname.getText().toString());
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
		userSex = (RadioGroup) findViewById(R.id.radioGroup1);

		userSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				// The button labelled 男 maps to isFemale 0 and any other checked button maps to 1;
				// setViewContent applies the same mapping in reverse.
				if (((String) rb.getText()).equals("男")) {
					user.setIsFemale(0);
				} else
					user.setIsFemale(1);
			}
		});
		userSex0 = (RadioButton) findViewById(R.id.radioGroupButton0);
		userSex1 = (RadioButton) findViewById(R.id.radioGroupButton1);
		btnUpdate = (Button) findViewById(R.user.btn);
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The area is read from ParameterConfig.area at click time, not from the value
				// loaded into user. The save itself is started by the handler.
				user.setArea(ParameterConfig.area);
				handler.sendEmptyMessage(TO_UPDATE_INFO);
			}
		});

		viewCity = (TextView) findViewById(R.user.city);

		cityLL = (RelativeLayout) findViewById(R.user.sele_city);
		cityLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserEditActivity.this, CityActivity.class);
				startActivity(intent);

			}
		});

	}

	private void setViewContent() {
		// The portrait is loaded through the base class's setImage only when the URL is non-null
		// and non-empty.
		if (!(user.getPortraitUrl() == null)
				&& !user.getPortraitUrl().equals("")) {
			setImage(user.getPortraitUrl(), userImg);
		}
		viewNickname.setText(user.getNickname());
		int sexInt = user.getIsFemale();
		if (sexInt == 0) {
			userSex0.setChecked(true);
			userSex1.setChecked(false);
		} else {
			userSex1.setChecked(true);
			userSex0.setChecked(false);
		}
		// The city label shows ParameterConfig.area, not the area stored in user.
		viewCity.setText(ParameterConfig.area.getName());
	}

	class ShowChosePicDialog implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(UserEditActivity.this).setTitle(
					R.string.chose_title).setItems(R.array.items_chose_photo,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:// 从本地相册内选择
								dialog.dismiss();
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								startActivityForResult(intent, SELECT_PIC_BY_PICK);
								break;
							case 1:// 调用拍照
								dialog.dismiss();
								takePhoto();
								break;
							case 2:// 取消
								dialog.dismiss();
								break;
							default:
								break;
							}
						}
					}).show();
		}
	}

	private void takePhoto() {  
        // Camera capture needs mounted external storage; otherwise only a toast is shown.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
            ContentValues values = new ContentValues();  
            // Inserting an empty MediaStore row gives a content Uri for the camera to write to.
            // onActivityResult later queries this same Uri for the file path.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  
            startActivityForResult(intent,SELECT_PIC_BY_TACK);  
        }else {  
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();  
        }  
    }  
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title_text = (TextView) findViewById(R.title_main.title);
		title_text.setText(R.string.user_info);

		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				}
		});
	}
	
	/**
	 * Local file path of the chosen picture. It persists between results, and whether it is set
	 * decides in UpdateInfoHandle whether an upload follows.
	 */
	String path = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all handling and go straight to super.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PIC_BY_PICK) {
				Uri originalUri = data.getData(); // 获取图片的Uri
				String[] proj = { MediaStore.Images.Media.DATA };

				cursor = managedQuery(originalUri, proj, null, null, null);
				// A missing cursor or a missing DATA column gives -1, which leaves path unchanged.
				int columIndex = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);// 返回媒体文件在数据库的索引，没有时为-1
				if (columIndex >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(columIndex);
				}
			} else if (requestCode == SELECT_PIC_BY_TACK) {
				String[] proj = { MediaStore.Images.Media.DATA };  
			    cursor = managedQuery(photoUri,proj, null, null, null);  
			    if (cursor != null) {  
			        int column_index = cursor.getColumnIndexOrThrow(proj[0]);  
			        cursor.moveToFirst();  
			        path = cursor.getString(column_index);  
			    }  
			}
			if (path != null) {
				// The extension is the text after the last dot, lower-cased, so /sdcard/a.JPG
				// gives jpg and is accepted. With no dot, lastIndexOf returns -1 and the whole
				// path is compared, which normally fails the check.
				String extension = path.substring(path.lastIndexOf(".") + 1,
						path.length()).toLowerCase();
				if (extension.equals("jpg") || extension.equals("gif")|| extension.equals("png") || extension.equals("jpeg")) {
					setImageBitmap(userImg, path);
				} else {
					// Clearing path ensures a rejected file is never uploaded.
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
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass only reads the image size and does not allocate pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, opt);
            // The height keeps the aspect ratio at width 200; for example, 1000×800 gives
            // 800*200/1000 = 160.
            int height = opt.outHeight * 200 / opt.outWidth;
            opt.outWidth = 200;
            opt.outHeight = height;
            opt.inJustDecodeBounds = false;
            // The decoder rounds the sample size of 5 down to the power of two 4, so each side is
            // decoded at a quarter. Any exception from either decode or the division is printed,
            // and the image is left unchanged.
            opt.inSampleSize = 5;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            Bitmap btm = BitmapFactory.decodeFile(url, opt);
            img.setImageBitmap(btm);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	private void saveUpdate() {
		// The network call runs on a worker thread so it does not block the UI thread. The handler
		// starts it after showing the dialog.
		Thread updateInfoThread = new Thread(new UpdateInfoHandle());
		updateInfoThread.start();
	}

	class UpdateInfoHandle implements Runnable {

		@Override
		public void run() {
			try {
				// updateUInfo throws BaseException on failure. On success, the worker posts
				// UPLOAD_FILE_DONE when no picture was chosen and TO_UPLOAD_FILE otherwise.
				UrlConnect.updateUInfo(user);
				if(path==null||path.equals("")){
					Message m = Message.obtain();
					m.what = UPLOAD_FILE_DONE;
					handler.sendMessage(m);
				}else{
					Message m = Message.obtain();
					m.what = TO_UPLOAD_FILE;
					handler.sendMessage(m);
				}
				
			} catch (BaseException e) {
				Message m = Message.obtain();
				Bundle b = new Bundle();
				// The error text and code are bundled, but the TO_UPDATE_F branch shows a fixed
				// message.
				m.what = TO_UPDATE_F;
				b.putString("Error", e.getMessage());
				b.putString("Code", e.getMessageCode());
				m.setData(b);
				handler.sendMessage(m);
			}
		}

	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs the save sequence on the UI thread: TO_UPDATE_INFO, then the worker, then
			// TO_UPLOAD_FILE if a picture was chosen, then the upload callbacks, ending in
			// UPLOAD_FILE_DONE or TO_UPDATE_F.
			switch (msg.what) {
			case TO_UPDATE_INFO:
				progressDialog.setMessage("正在上传...");
				progressDialog.show();
				saveUpdate();
				break;
			case TO_UPDATE_F:
				progressDialog.dismiss();
				DisplayToast("更新用户信息失败！T_T ");
				break;
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_FILE_DONE:
				progressDialog.dismiss();
				DisplayToast("修改成功");
				// On success UserInfoActivity is opened and this screen finishes.
				Intent intent = new Intent();
				intent.setClass(UserEditActivity.this,	UserInfoActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 上传文件到服务器
	 */
	private void toUploadFile() {
		String fileKey = "pic";
		// The shared UploadUtil instance gets this activity as its listener, so the callbacks
		// below receive the progress and the result.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		// The UserId and UserPsd values from JsonUtil are sent as form fields, with the file under
		// the key pic and usefor fixed at 1.
		params.put("UserId", JsonUtil.getUserId() + "");
		params.put("UserPsd", JsonUtil.getUserPsd() + "");
		params.put("usefor", "1");
		uploadUtil.uploadFile(path, fileKey, "http://www.app.example/app/Upload", params);
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		// Only UploadUtil.UPLOAD_SUCCESS_CODE counts as success; any other code becomes
		// TO_UPDATE_F. The code goes in arg1 and the message in obj.
		msg.what = responseCode == UploadUtil.UPLOAD_SUCCESS_CODE ? UPLOAD_FILE_DONE : TO_UPDATE_F;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}
	@Override
	public void onUploadProcess(int uploadSize) {
		// Progress is posted as UPLOAD_IN_PROCESS with uploadSize in arg1.
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}
	@Override
	public void initUpload(int fileSize) {
		// The start of the upload is posted as UPLOAD_INIT_PROCESS with fileSize in arg1.
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

}
