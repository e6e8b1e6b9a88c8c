/*
 * Activity for composing a journal entry from text with emoticons, up to nine photos, one audio
 * recording, an optional tag, a visibility range and a date. onCreate builds the screen at once,
 * or after a remote tag request ends in either callback. The save button sets fcnId from the
 * content (1 text only, 2 photos, 3 recording, 5 both) and posts TO_ADD_JOUR. saveJour then fills
 * jour and sends it from a worker thread. For text-only entries that finishes the save; otherwise
 * the returned id comes back through handler to toUploadFile, and onUploadDone ends the flow.
 * imageBeans, myRecAudioFile, fcnId, TagId and jour carry the user's choices between these steps.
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
import android.graphics.BitmapFactory.Options;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.Tag;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.JsonUtil;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.url.remote.GetTagRemoteTask;
import com.lanrarel.qbaby.util.DateUtil;
import com.lanrarel.qbaby.util.FaceTool;
import com.lanrarel.qbaby.util.ImageBean;
import com.lanrarel.qbaby.util.MediaUtil;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.util.TagUtil;
import com.lanrarel.qbaby.util.UploadUtil;
import com.lanrarel.qbaby.view.DatePickDialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen state lives in fields shared by the many listeners built in initView, so initView must
 * run before any click or result callback touches them.
 */
public class JourAddActivity extends NoMenuActivity implements
		UploadUtil.OnUploadProcessListener {
	/**
	 * Message codes for handler; TO_ADD_JOUR and SELECT_PIC_BY_TACK share the value 1 but belong
	 * to different channels (handler messages versus activity request codes), so they never
	 * collide.
	 */
	protected static final int ADD_JOUR_F = 6;
	protected static final int TO_ADD_JOUR = 1;
	protected static final int UPLOAD_FILE_DONE = 3;
	public static final int TO_UPLOAD_FILE = 2;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int SELECT_PIC_BY_TACK = 1;
	public static final int SELECT_PIC_BY_PICK = 2;
	private GridView faceGV, firstGV, memoGV, rangeGV;
	private Button faceBtn, firstBtn, memoBtn, rangeBtn, soundBtn,
			recordBtn, playBtn, delfirstBtn, delfaceBtn, delmemoBtn, delrangeBtn,clorecordBtn;
	private TextView atimeTV, firstTV, memoTV;
	private LinearLayout firstLL, memoLL, faceLL, rangeLL, recordLL;
	private EditText textET;
	private Jour jour;
	private Button timeBtn;
	/**
	 * Id of the chosen "first" or memo tag; -1 means no tag, and saveJour then sends a null tag.
	 */
	private int TagId = -1;
	private String curTime = "";
	private LinearLayout imgListLL;
	private ArrayList<ImageBean> imageBeans;
	private ImageView insertImg;
	/**
	 * Content kind sent as the journal type. The save button recomputes it before each save;
	 * before that only the value 3 matters, because it opens the recording panel when the screen
	 * is built.
	 */
	private int fcnId = 1;
	/**
	 * Uri reserved in the media store by takePhoto; the camera writes into it and the TACK branch
	 * of onActivityResult reads its file path back.
	 */
	private Uri photoUri;
	/**
	 * Last query cursor from onActivityResult, kept so onDestroy can close it.
	 */
	private Cursor cursor = null;
	private Chronometer timer;
	/**
	 * Recording state flags: isStopRecord is true when no recorder is running, isRecordExit is
	 * true once a take has been stopped, and isPlay is true while playback runs.
	 */
	private boolean isStopRecord,isRecordExit,isPlay;
	private MediaRecorder mMediaRecorder01;
	private MediaPlayer mMediaPlayer;
	/**
	 * myRecAudioDir is assigned only when soundBtn is clicked. While it is null,
	 * File.createTempFile writes into the default temporary-file directory.
	 */
	private File myRecAudioFile,myRecAudioDir;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Like the failure callback below, this only builds the screen, so the form appears whatever
	 * the tag request returned.
	 */
	@Override
	public void handleMessage(Message message) {
		initView();
	}

	@Override
	public void handleMessageOfFailure(Message message) {
		// 话题获取失败：提示后照样建好界面，只是没有话题可选
		super.handleMessageOfFailure(message);
		initView();
	}

	/**
	 * Created on the main thread during construction, so it runs its messages there; the worker
	 * thread and upload callbacks post here instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_ADD_JOUR:
				saveJour();
				break;
			// Ends a successful save by returning to MainActivity and closing this screen.
			case UPLOAD_FILE_DONE:// 上传图片的
				DisplayToast("保存成功！");
				Intent intent = new Intent();
				intent.setClass(JourAddActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case TO_UPLOAD_FILE:
				progressDialog.setMessage("正在上传...");
				progressDialog.show();
				// Id of the journal entry just created by AddJourHandle; the upload attaches the
				// files to it.
				long id = msg.getData().getLong("jourId");
				toUploadFile(id);
				break;
			case ADD_JOUR_F:
				DisplayToast("保存失败！T_T ");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.jour_add);
		jour = new Jour();
		imageBeans = new ArrayList<ImageBean>();
		// When TagUtil says tags must be fetched, initView waits for the remote task's callback;
		// otherwise it runs right away.
		if(TagUtil.isGetTag(this)){
			executeTask(new GetTagRemoteTask(this));
		}else{
			initView();
		}
	}

	private void initView() {
		

		imgListLL = (LinearLayout) findViewById(R.jour.pic_list);
		insertImg = createPicAddBtn();// 创建第一个图片添加按钮
		insertImg.setOnClickListener(new ShowChosePicDialog());
		imgListLL.addView(insertImg);
//		创建对话框
		this.progressDialog = new ProgressDialog(this);
		
		
		
		textET = (EditText) findViewById(R.jour.text);
		firstTV = (TextView) findViewById(R.jour.fir_name);
		memoTV = (TextView) findViewById(R.jour.memo_name);
		atimeTV = (TextView) findViewById(R.jour.a_time);

		// A missing "FCN" key makes Bundle.getInt return 0, replacing the default 1; only the
		// recording panel check below depends on it before saving.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String url = null;
		if (bundle != null) {
			fcnId = bundle.getInt("FCN");
			url = bundle.getString("photoPath");
		}

		// A photo path passed in by the caller becomes the first thumbnail; updateLayout replaces
		// the single add button added above.
		if (url != null && !url.equals("")) {
			ImageBean imageBean = new ImageBean();
			imageBean.setPath(url);
			imageBeans.add(imageBean);
			updateLayout();
		}

		// 录音
		recordLL = (LinearLayout) findViewById(R.id.record);
		
		if (fcnId == 3) {
			recordLL.setVisibility(View.VISIBLE);
		}
		isStopRecord = true;
		soundBtn = (Button) findViewById(R.jour.sound);
		clorecordBtn = (Button) findViewById(R.id.record_close);
		recordBtn = (Button) findViewById(R.id.record_btn);
		playBtn = (Button) findViewById(R.id.play_btn);
		timer = (Chronometer)findViewById(R.id.chronometer);
		
		initMediaplayer();
		
		// Shows the recording panel and hides the other pickers; each picker button follows this
		// pattern, so at most one panel is open.
		soundBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recordLL.setVisibility(View.VISIBLE);
				rangeLL.setVisibility(View.GONE);
				memoLL.setVisibility(View.GONE);
				faceLL.setVisibility(View.GONE);
				firstLL.setVisibility(View.GONE);
				
//				创建音频保存文件
				myRecAudioDir = MediaUtil.getAudioPath(getFilesDir());
				
			}
		});
		
//		关闭录音
		clorecordBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The panel stays open while a recorder or the player is running, so its buttons
				// stay reachable to stop them.
				if(isStopRecord&&!isPlay){
					recordLL.setVisibility(View.GONE);
				}
			}
		});
		
		recordBtn.setText("开始录音");
		playBtn.setText("开始播放");
		playBtn.setVisibility(View.INVISIBLE);
		isStopRecord = true;
		isRecordExit = false;
		isPlay = false;
		// One button cycles through three states. The first click records. The second stops. A
		// third click, once a take exists, deletes it and resets the labels and timer without
		// starting a new take; the next click records again.
		recordBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isRecordExit){
					if(myRecAudioFile != null && myRecAudioFile.exists()){
						myRecAudioFile.delete();
					}
					playBtn.setText("开始播放");
					playBtn.setVisibility(View.INVISIBLE);
					recordBtn.setText("开始录音");
					isRecordExit = false;
					isPlay = false;
					timer.setBase(SystemClock.elapsedRealtime());
					atimeTV.setText("");
					
					return;
				}
				if(isStopRecord)
				{
				try {
					String curTime = DateUtil.getCurDateTime("yyyyMMddHHmmss");
					// Create a file for saving the audio recording
					myRecAudioFile = File.createTempFile("a_"+curTime,".amr",myRecAudioDir);

					mMediaRecorder01= new MediaRecorder();
					mMediaRecorder01.setAudioSource(MediaRecorder.AudioSource.MIC);
					mMediaRecorder01.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
					mMediaRecorder01.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
					mMediaRecorder01.setOutputFile(myRecAudioFile.getAbsolutePath());
					mMediaRecorder01.prepare();
					mMediaRecorder01.start();
					
					// The chronometer restarts from zero with each take; its text is copied into
					// atimeTV as the take's length when recording stops.
					timer.setBase(SystemClock.elapsedRealtime());
					timer.start();
					
					isStopRecord = false;
					recordBtn.setText("停止录音");
					}catch (IOException e) {
					e.printStackTrace(); 
					// 准备失败：释放录音机，删掉空的录音文件
					if (mMediaRecorder01 != null) {
						mMediaRecorder01.release();
						mMediaRecorder01 = null;
					}
					if (myRecAudioFile != null) {
						myRecAudioFile.delete();
					}
							 }
				}
				else
				{
					timer.stop();
					if (myRecAudioFile != null) {
					try {
						// MediaRecorder.stop throws RuntimeException when nothing was captured, so
						// the handler catches it. The recorder is then released in either case, so
						// mMediaRecorder01 is null again whenever isStopRecord is true.
						mMediaRecorder01.stop();
					} catch (RuntimeException e) {
						// 录音太短没有数据时stop会失败，这段录音作废
						myRecAudioFile.delete();
					}
					mMediaRecorder01.release();
					mMediaRecorder01 = null;
					isStopRecord = true;
					isRecordExit = true;
					playBtn.setVisibility(View.VISIBLE);
					recordBtn.setText("重新录音");
					atimeTV.setText(timer.getText());
					}
				
				}
			}
		});
		
		playBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// recordBtn is disabled for the length of playback so a take cannot be deleted or
				// replaced while it is being played; the completion and error listeners in
				// initMediaplayer enable it again.
				if(isPlay)
				{
					if(myRecAudioFile!=null && myRecAudioFile.exists()){
					recordBtn.setEnabled(true);
					
					playBtn.setText("开始播放");
					
					stopMusic();
					isPlay = false;
					}
				}
				else
				{
					if(myRecAudioFile!=null && myRecAudioFile.exists()){
					recordBtn.setEnabled(false);
					
					playBtn.setText("停止播放");
					isPlay = true;
					
					playMusic();
					}
				}
			}
		});
		

		// 表情
		faceLL = (LinearLayout) findViewById(R.id.face);
		faceGV = (GridView) findViewById(R.id.face_grid);
		ArrayList<HashMap<String, Object>> lstImageItem = FaceTool
				.getFaceMap();
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.grid_item, new String[] { "Image" },
				new int[] { R.item.grid_pic });
		faceGV.setAdapter(saImageItems);
		faceGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				GridView gridView = (GridView) parent;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				// Each grid item holds an emoticon drawable id under "Image" and its text under
				// "Name"; FaceTool turns them into a span that shows the picture.
				SpannableString ss = FaceTool.getFaceSpanStr(
						JourAddActivity.this,
						((Integer) item.get("Image")).intValue(),
						(String) item.get("Name"));
				if (ss != null) {
					int index = textET.getSelectionStart();
					int end = textET.getSelectionEnd();
					Editable ea = textET.getEditableText();
					// A selected range is replaced: with text selected from 3 to 7, characters 3
					// to 6 are deleted and the emoticon is inserted at 3.
					if (index != end) {
						ea.delete(index, end);
					}
					ea.insert(index, ss);
				}
				faceLL.setVisibility(View.GONE);
			}
		});
		faceBtn = (Button) findViewById(R.jour.face);
		faceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				faceLL.setVisibility(View.VISIBLE);
				firstLL.setVisibility(View.GONE);
				memoLL.setVisibility(View.GONE);
				rangeLL.setVisibility(View.GONE);
				recordLL.setVisibility(View.GONE);
			}
		});
		// 第一次
		firstLL = (LinearLayout) findViewById(R.id.first);
		firstGV = (GridView) findViewById(R.id.first_grid);
		// "First" and memo tags share TagId, so choosing one clears the other label; only one tag
		// is saved at a time.
		ArrayList<HashMap<String, Object>> first = TagUtil.getFirstList(this);
		SimpleAdapter st = new SimpleAdapter(this, first,
				R.layout.grid_item_t, new String[] { "Name" },
				new int[] { R.item.name });
		firstGV.setAdapter(st);
		firstGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				GridView gridView = (GridView) parent;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				String ss = (String) item.get("Name");
				int sid = ((Integer) item.get("Id")).intValue();

				if (ss != null) {
					firstTV.setText(ss);
				}
				memoTV.setText("");
				TagId = sid;
				firstLL.setVisibility(View.GONE);
			}
		});
		firstBtn = (Button) findViewById(R.jour.first);
		firstBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				firstLL.setVisibility(View.VISIBLE);
				memoLL.setVisibility(View.GONE);
				faceLL.setVisibility(View.GONE);
				rangeLL.setVisibility(View.GONE);
				recordLL.setVisibility(View.GONE);
			}
		});

		// 备忘录
		memoLL = (LinearLayout) findViewById(R.id.memo);
		memoGV = (GridView) findViewById(R.id.memo_grid);
		ArrayList<HashMap<String, Object>> memo = TagUtil.getMemoList(this);
		SimpleAdapter sm = new SimpleAdapter(this, memo,
				R.layout.grid_item_t, new String[] { "Name" },
				new int[] { R.item.name });
		memoGV.setAdapter(sm);
		memoGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				GridView gridView = (GridView) parent;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				String ss = (String) item.get("Name");
				int sid = ((Integer) item.get("Id")).intValue();

				if (ss != null) {
					memoTV.setText(ss);
				}
				firstTV.setText("");
				TagId = sid;
				memoLL.setVisibility(View.GONE);
			}
		});

		memoBtn = (Button) findViewById(R.jour.memo);
		memoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				memoLL.setVisibility(View.VISIBLE);
				faceLL.setVisibility(View.GONE);
				firstLL.setVisibility(View.GONE);
				rangeLL.setVisibility(View.GONE);
				recordLL.setVisibility(View.GONE);
			}
		});

		// 范围
		rangeLL = (LinearLayout) findViewById(R.id.range);
		rangeGV = (GridView) findViewById(R.id.range_grid);
		rangeBtn = (Button) findViewById(R.jour.range);
		ArrayList<HashMap<String, Object>> yfw = TagUtil.getRangeList();
		SimpleAdapter smrange = new SimpleAdapter(this, yfw,
				R.layout.grid_item_t, new String[] { "Name" },
				new int[] { R.item.name });
		rangeGV.setAdapter(smrange);
		rangeGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				GridView gridView = (GridView) parent;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				String ss = (String) item.get("Name");

				if (ss != null) {
					rangeBtn.setText(ss);
				}
				rangeLL.setVisibility(View.GONE);
				// Range names map to visibleRange codes: 0 for all relatives, -1 for self only, -2
				// for the parents, and 0 for any other name.
				if (ss.equals("所有亲")) {
					jour.setVisibleRange(0);
				} else if (ss.equals("仅自己")) {
					jour.setVisibleRange(-1);
				} else if (ss.equals("宝妈宝爸")) {
					jour.setVisibleRange(-2);
				} else {
					jour.setVisibleRange(0);
				}
			}
		});
		rangeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rangeLL.setVisibility(View.VISIBLE);
				memoLL.setVisibility(View.GONE);
				faceLL.setVisibility(View.GONE);
				firstLL.setVisibility(View.GONE);
				recordLL.setVisibility(View.GONE);
			}
		});

		// 删除
		delfirstBtn = (Button) findViewById(R.id.first_del);
		delfirstBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				firstTV.setText("");
				// TagId is reset only when the memo label is also empty; since picking a tag
				// clears the other label, the remaining label is the one TagId points to.
				if(memoTV.getText().toString().equals("")){
					TagId = -1;
				}
				firstLL.setVisibility(View.GONE);
			}
		});

		delmemoBtn = (Button) findViewById(R.id.memo_del);
		delmemoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				memoTV.setText("");
				if(firstTV.getText().toString().equals("")){
					TagId = -1;
				}
				memoLL.setVisibility(View.GONE);
			}
		});

		delrangeBtn = (Button) findViewById(R.id.range_del);
		delrangeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only hides the panel; the range chosen before stays in jour.
				rangeLL.setVisibility(View.GONE);
			}
		});

		delfaceBtn = (Button) findViewById(R.id.face_del);
		delfaceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				faceLL.setVisibility(View.GONE);
			}
		});
		


		timeBtn = (Button) findViewById(R.jour.time);

		// The date lives in timeBtn's text: the picker gets the button to write the chosen date
		// into it, and saveJour reads jourWhen back from it.
		curTime = timeBtn.getText().toString();
		if (curTime == null || curTime.equals("")) {
			curTime = DateUtil.getCurDate();
			timeBtn.setText(curTime);
			jour.setCreateTime(curTime);
		}

		timeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickDialogUtil datePicKDialog = new DatePickDialogUtil(
						JourAddActivity.this, timeBtn.getText()
								.toString());
				datePicKDialog.datePicKDialog(timeBtn);
			}
		});
		

	}

	/**
	 * Both request codes resolve to a file path through the DATA column. PICK queries the Uri the
	 * gallery returned, and TACK queries the photoUri made in takePhoto. A null cursor, or for PICK
	 * one without a DATA column or a row, leaves imgPath null and shows the bad-path toast.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A non-OK result, such as a cancelled picker or camera, skips all handling and adds
		// nothing.
		String imgPath = null;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PIC_BY_PICK) {
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				String[] proj = { MediaColumns.DATA };
				cursor = this.managedQuery(originalUri, proj,
						null, null, null);
				if (cursor != null) {
					// 来源没有文件路径这一列时同样按路径不正确处理
					int column_index = cursor
							.getColumnIndex(MediaColumns.DATA);
					if (column_index >= 0 && cursor.moveToFirst()) {
						imgPath = cursor.getString(column_index);
					}
				}

			} else if (requestCode == SELECT_PIC_BY_TACK) {
				String[] proj = { MediaColumns.DATA };
				cursor = this.managedQuery(photoUri, proj, null,
						null, null);
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(proj[0]);
					cursor.moveToFirst();
					imgPath = cursor.getString(column_index);
				}
			}
			if (imgPath != null) {
				// The extension is the text after the last dot, lower-cased: "/DCIM/a.JPG" gives
				// "jpg" and is accepted. A path without a dot yields the whole path, which is
				// rejected.
				String ftp = imgPath
						.substring(
								imgPath.lastIndexOf(".") + 1,
								imgPath.length()).toLowerCase();
				if (ftp.equals("jpg") || ftp.equals("gif") || ftp.equals("png")
						|| ftp.equals("jpeg")) {
					ImageBean imageBean = new ImageBean();
					imageBean.setPath(imgPath);
					
					imageBeans.add(imageBean);
					updateLayout();
				} else {
					DisplayToast("文件格式不正确。");
				}
			} else {
				DisplayToast("文件路径不正确。");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the thumbnail grid from imageBeans in rows of four, followed by one add button
	 * while fewer than nine images exist. Size 3 gives one row of three plus the add button; size
	 * 4 or 8 fills its rows, so the add button starts a new row; size 9 shows no add button, which
	 * caps the list at nine through this screen.
	 */
	private void updateLayout() {
		LinearLayout ll_horizontal = null;
		imgListLL.removeAllViews();
		int size = imageBeans.size();
		for (int i = 0; i < size; i++) {

			if (i % 4 == 0) {
				ll_horizontal = new LinearLayout(this);
				ll_horizontal.setOrientation(LinearLayout.HORIZONTAL);
				imgListLL.addView(ll_horizontal);
			}
			ImageView img = new ImageView(this);
			setImgLayoutParams(img);
			setImageBitmap(img, imageBeans.get(i).getPath());
			// Each thumbnail's delete dialog keeps the index it had at build time; the grid is
			// rebuilt after every removal, so the indices stay in step with imageBeans.
			img.setOnClickListener(new ShowDelDialog(i));
			ll_horizontal.addView(img);
		}
		if (size == 4 || size == 8) {
			ll_horizontal = new LinearLayout(this);
			ll_horizontal.setOrientation(LinearLayout.HORIZONTAL);
			imgListLL.addView(ll_horizontal);
			ll_horizontal.addView(createPicAddBtn());
		} else if (size < 9 && size > 0) {
			ll_horizontal.addView(createPicAddBtn());
		}
		
		if(size == 0){
			insertImg = createPicAddBtn();// 创建第一个图片添加按钮
			insertImg.setOnClickListener(new ShowChosePicDialog());
			imgListLL.addView(insertImg);
		}
	}

	private ImageView createPicAddBtn() {
		ImageView imageView = new ImageView(this);
		setImgLayoutParams(imageView);
		imageView.setImageResource(R.drawable.btn_pic_add);
		imageView.setOnClickListener(new ShowChosePicDialog());
		return imageView;
	}

	private void setImgLayoutParams(ImageView img) {
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(0, 0);
		if (ParameterConfig.resolution != null
				&& ParameterConfig.resolution[0] > 0) {
			// Side length scales with screen width from a 200 px base at 1080 px: a 720 px wide
			// screen gives 720*200/1080 = 133 px. Without a known resolution it stays 200 px.
			lp.width = ParameterConfig.resolution[0] * 200 / 1080;
		} else {
			lp.width = 200;
		}

		lp.height = lp.width;
		lp.rightMargin = 20;
		lp.bottomMargin = 20;
		img.setLayoutParams(lp);
		img.setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * The first decode reads only the bounds; the second does the real decode with downsampling.
	 * BitmapFactory rounds inSampleSize down to a power of two, so 5 acts as 4 and a 4000x3000
	 * photo decodes at about 1000x750. Any exception is printed and leaves the view without a
	 * bitmap.
	 */
	private void setImageBitmap(ImageView img, String url) {
		try {
			Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(url, options);

			int height = (options.outHeight * 200 / options.outWidth);

			options.outWidth = 200;
			options.outHeight = height;

			options.inJustDecodeBounds = false;

			options.inSampleSize = 5;
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bmp = BitmapFactory.decodeFile(url, options);
			img.setImageBitmap(bmp);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class ShowChosePicDialog implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			new AlertDialog.Builder(JourAddActivity.this)
					.setTitle(R.string.chose_title)
					.setItems(R.array.items_chose_photo,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {

									// Item order follows R.array.items_chose_photo: gallery,
									// camera, cancel.
									switch (which) {
									case 0: // 从本地选择
										dialog.dismiss();
										Intent intent = new Intent(
												Intent.ACTION_GET_CONTENT);
										intent.setType("image/*");
										startActivityForResult(intent,
												SELECT_PIC_BY_PICK);
										break;
									case 1:// 拍照
										dialog.dismiss();
										takePhoto();
										break;
									case 2: // 取消
										dialog.dismiss();
										break;
									default:
										break;
									}

								}
							}).show();
		}

	}

	/**
	 * Inserting empty ContentValues reserves a new external image entry whose Uri is passed as
	 * EXTRA_OUTPUT, so the photo is stored there and found again by the TACK branch of
	 * onActivityResult. Without mounted external storage a toast is shown and no Uri is made.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK);

		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}

	}

	class ShowDelDialog implements OnClickListener {
		private int position;

		public ShowDelDialog(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			new AlertDialog.Builder(JourAddActivity.this)
					.setTitle(R.string.alert_title)
					.setItems(R.array.items_del,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// Item order follows R.array.items_del: delete, cancel.
									switch (which) {
									case 0:// 删除
										dialog.dismiss();
										imageBeans.remove(position);
										updateLayout();
										break;
									case 1: // 取消
										dialog.dismiss();
										break;
									default:
										break;
									}
								}
							}).show();
		}

	}

	/**
	 * Runs the network save off the main thread and reports only by handler message:
	 * UPLOAD_FILE_DONE for text-only entries, TO_UPLOAD_FILE with the new id when files follow,
	 * and ADD_JOUR_F on BaseException.
	 */
	class AddJourHandle implements Runnable {
		@Override
		public void run() {
			try {

				if (fcnId == 1) {
//					是单纯文字
					Message msg = Message.obtain();
					msg.what = UPLOAD_FILE_DONE;
					// Text-only entries upload nothing, so the returned id is not needed and
					// success is reported at once.
					UrlConnect.addJour(jour);
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = TO_UPLOAD_FILE;
					Long id = UrlConnect.addJour(jour);
					Bundle dataBundle = new Bundle();
					dataBundle.putLong("jourId", id);
					msg.setData(dataBundle);
					handler.sendMessage(msg);
				}

			} catch (BaseException e) {
				// Error text and code are bundled with the message; the ADD_JOUR_F branch of the
				// handler shows a fixed toast and does not read them.
				Message msg = new Message();
				msg.what = ADD_JOUR_F;
				Bundle bundle = new Bundle();
				bundle.putString("Error", e.getMessage());
				bundle.putString("Code", e.getMessageCode());
				msg.setData(bundle);

				// 告诉主线程，可以换对话框了。
				handler.sendMessage(msg);
			}

		}

	}
	
	
	  
    private void openFile(File f) {  
        
    }

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the base title bar buttons before adding this screen's cancel and save buttons.
		this.leftTitle.removeAllViews();
		this.rightTitle.removeAllViews();

		((TextView) this.findViewById(R.title_main.title))
				.setText(R.string.add_jour);

		Button lfBtn = addLeftButton("取消");
		lfBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the screen without saving.
				finish();
			}
		});

		Button rgBtn = addRightButton("保存");
		rgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean hasImage = false;
				boolean hasRecord = false;
				// 还在录音时先停止录音，保存的是完整的录音文件
				if (!isStopRecord) {
					recordBtn.performClick();
				}
				if (imageBeans != null && imageBeans.size() > 0) {
					hasImage = true;
				}
				if (myRecAudioFile != null&& myRecAudioFile.exists()) {
					hasRecord = true;
				}
				// Content decides the type: photos plus a take give 5, photos only 2, a take only
				// 3. With neither, the entry is type 1 and needs text; empty text stops the save
				// with a toast.
				if (hasImage && hasRecord) {
					fcnId = 5;
				} else if (hasImage && !hasRecord){
					fcnId = 2;
				}else if (hasRecord && !hasImage){
					fcnId = 3;
				}else{
					fcnId = 1;
					if(textET.getText().toString().equals("")){
						DisplayToast("请先添加内容，才能发表~");
						return;
					}
				}
				handler.sendEmptyMessage(TO_ADD_JOUR);

			}
		});
	}

	/**
	 * Must run on the main thread because it reads the text field and the date button; it then
	 * starts a new AddJourHandle thread for each save.
	 */
	private void saveJour() {
		jour.setType(fcnId);
		jour.setTextDesp(textET.getText().toString());
		jour.setJourWhen(timeBtn.getText().toString());
		
		Baby b = new Baby();
		// The baby and user are copied into new objects that carry only their ids.
		b.setId(ParameterConfig.relation.getBaby().getId());
		jour.setBaby(b);
		
		User u = new User();
		u.setId(ParameterConfig.user.getId());
		jour.setUser(u);
		
		if (TagId > -1) {
			Tag t = new Tag();
			t.setId(TagId);
			jour.setTag(t);
		} else {
			jour.setTag(null);
		}

		Thread thread = new Thread(new AddJourHandle());
		thread.start();

	}

	/**
	 *	外部类实现接口OnUploadProcessListener 
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		// 上传失败时提示保存失败，留在本页
		msg.what = responseCode == UploadUtil.UPLOAD_SUCCESS_CODE ? UPLOAD_FILE_DONE : ADD_JOUR_F;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}
	
	/**
	 * Sends every photo path, and for type 3 or 5 the recording appended last, as parts under the
	 * one field key "pic". The form fields carry the entry id, date, baby id and user credentials.
	 */
	private void toUploadFile(long id) {
		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		params.put("jourId", id + "");
		params.put("when", jour.getJourWhen());
		params.put("BId", jour.getBaby().getId() + "");
		params.put("UserId", JsonUtil.getUserId()+"");
		params.put("UserPsd", JsonUtil.getUserPsd()+"");
		// 复制一份，录音不加进图片列表，失败后重新保存时列表不变
		ArrayList<ImageBean> medias = new ArrayList<ImageBean>(imageBeans);
	
		if (fcnId == 3 || fcnId ==5) {
//			是声音有文字无图 或者 图文都有
			ImageBean bean = new ImageBean();
			bean.setPath(myRecAudioFile.getPath());
			medias.add(bean);
		} 
		uploadUtil.uploadFile(medias, fileKey,
					"https://www.journal-host.example/service/Upload", params);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		// Releases what the screen still holds: the query cursor, the player, and a recorder left
		// running if the screen closes mid-take.
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		// 释放播放器和还在录音的录音机
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(mMediaRecorder01 != null){
			mMediaRecorder01.release();
			mMediaRecorder01 = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Builds the single player reused for every playback. The completion and error listeners both
	 * restore the idle play state; onError returns false, so MediaPlayer also calls the completion
	 * listener after an error.
	 */
	private void initMediaplayer(){
        if(mMediaPlayer != null){
        	mMediaPlayer.reset();
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        } 
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer arg0) {
				try  
				{  
					recordBtn.setEnabled(true);
					
					playBtn.setText("开始播放");
					isPlay = false;
		        }  
		        catch (Exception e)  
		        {  
		        	e.printStackTrace();
		        }
			}
        	
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				try  
		        {  
					recordBtn.setEnabled(true);
					
					playBtn.setText("开始播放");
					isPlay = false;
					
		        }  
		        catch (Exception e)  
		        {  
		                e.printStackTrace();
		        }
				return false;
			}
		});
        
	}
	
	private void destoryMusic(){
        if(mMediaPlayer != null){
        	mMediaPlayer.stop();
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        }
	}
	
	private void pauseMusic(){
		if(mMediaPlayer.isPlaying()){
			mMediaPlayer.pause();
		}else{
			mMediaPlayer.start();
		}
	}
	
	private void stopMusic(){
        // Stopping only a playing player avoids an illegal-state error; playMusic calls reset
        // before setting a new source, so a stopped player can be used again.
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
        	mMediaPlayer.stop();
        }
	}
	
	/**
	 * Order matters for MediaPlayer: reset, set the data source, prepare, then start. An
	 * IOException from the source or prepare is printed and nothing plays.
	 */
	private void playMusic(){
		try {
			mMediaPlayer.reset();
	        mMediaPlayer.setDataSource(myRecAudioFile.getAbsolutePath());
	        mMediaPlayer.prepare();
	        mMediaPlayer.start();
	        mMediaPlayer.setLooping(false);
		}  catch (IOException e) {
		e.printStackTrace(); 
		}
	}

}
