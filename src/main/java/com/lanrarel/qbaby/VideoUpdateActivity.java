/*
 * Edits an existing video journal record: the tags, visible range, text with emoticons and date
 * are shown for change, the video can be replayed, and a new one can be recorded. Recording
 * restarts this activity with the current edits and the new file path, which is what sets newPath.
 * Saving runs as a chain on the handler: the confirmed save fills the record and updates it on a
 * worker thread, then uploads the new video if there is one. Upload completion comes back through
 * the listener callbacks and opens JourActivity.
 */
package com.lanrarel.qbaby;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.Tag;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.JsonUtil;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.url.remote.GetTagRemoteTask;
import com.lanrarel.qbaby.url.remote.GetVideoRemoteTask;
import com.lanrarel.qbaby.util.DateUtil;
import com.lanrarel.qbaby.util.FaceTool;
import com.lanrarel.qbaby.util.MediaUtil;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.util.TagUtil;
import com.lanrarel.qbaby.util.UploadUtil;
import com.lanrarel.qbaby.view.DatePickDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Also serves as the upload listener, so UploadUtil reports progress and completion here, and each
 * report is turned into a handler message.
 */
public class VideoUpdateActivity extends NoMenuActivity  implements View.OnTouchListener, UploadUtil.OnUploadProcessListener { 

	private EditText textET = null;
	private TextView firstTV = null;
	private TextView memoTV = null;

	private LinearLayout firstLL = null;// 一级标签
	private LinearLayout memoLL = null;// 二级标签

	private LinearLayout faceLL = null;// 表情
	private GridView faceGV = null;

	private LinearLayout rangeLL = null;// 可见范围
	private GridView rangeGV = null;

	private GridView firstGV = null;
	private GridView memoGV = null;
	private Button firstBtn = null;// 显示一级标签
	private Button memoBtn = null;// 显示二级标签
	private Button faceBtn = null;// 显示表情
	private Button rangeBtn = null;// 显示可见范围

	private Button timeBtn = null;// 时间
	private Button delfirstBtn = null;// 删除一级标签
	private Button delmemoBtn = null;// 删除二级标签
	private Button delfaceBtn = null;// 删除表情
	private Button delrangeBtn = null;// 删除可见范围

	/**
	 * Path of a video just recorded on the device, received in the launch extras; when empty, no
	 * file is uploaded on save and the record's existing video is kept.
	 */
	private String newPath = null; 
 
	private LinearLayout videoLL; 
	private VideoView videoView; 
	private ImageView imgView;
	private Button videoBtn = null; 
	private Button clsvideoBtn = null; 
 
	private ProgressDialog progressDialog; 
	private String curTime = "";
	/**
	 * Path of the video currently shown and played: either newPath or the path delivered by the
	 * remote video task. Save is refused while it is empty.
	 */
	private String strVideoPath;// 视频文件路径

	/**
	 * Message codes for the handler, which chains them in order TO_ADD_JOUR, TO_UPLOAD_FILE,
	 * UPLOAD_FILE_DONE, or ends at ADD_JOUR_F when the record update throws.
	 */
	protected static final int TO_ADD_JOUR = 1;// 保存记录
	public static final int TO_UPLOAD_FILE = 2;// 上传文件
	protected static final int UPLOAD_FILE_DONE = 3; // 上传文件已完成
	private static final int UPLOAD_INIT_PROCESS = 4; // 正在初始化上传
	private static final int UPLOAD_IN_PROCESS = 5; // 正在上传
	protected static final int ADD_JOUR_F = 6; // 保存失败
	/**
	 * Id of the single selected tag, first or second level; -1 means no tag, and saving then
	 * clears the record's tag.
	 */
	private int TagId = -1;
	private Jour jour;
	/**
	 * Passed through untouched to JourActivity and to a restarted copy of this activity.
	 */
	private int backTo = 0;// 返回界面
	  
	/**
	 * 初始化对话框设置点击事件
	 */
	View.OnClickListener myShowAlertDialog = new View.OnClickListener() {
		public void onClick(View v) {
			new AlertDialog.Builder(VideoUpdateActivity.this).setTitle(
					R.string.alert_title).setItems(R.array.items_v_dialog,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:// 启动相机录像
								dialog.dismiss();
								Intent intent = new Intent(
										"android.media.action.VIDEO_CAPTURE");
								intent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 0);
								// The request code is matched in onActivityResult.
								startActivityForResult(intent,
										ParameterConfig.REQUEST_CODE_TAKE_VIDEO);

								break;
							case 1:// 同样启动相机录像
								dialog.dismiss();
								Intent intent1 = new Intent(
										"android.media.action.VIDEO_CAPTURE");
								intent1.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 0);
								startActivityForResult(intent1,
										ParameterConfig.REQUEST_CODE_TAKE_VIDEO);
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
	};
 
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the progress dialog before the record is filled and the update thread is
			// started.
			case TO_ADD_JOUR:
				progressDialog.setMessage("正在上传...");
				progressDialog.show();
				saveJour();
				break;
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			// arg1 carries the upload response code; any value other than the success code stops
			// here with a failure toast and leaves the user on this screen.
			case UPLOAD_FILE_DONE:
				if (msg.arg1 != UploadUtil.UPLOAD_SUCCESS_CODE) {
					DisplayToast("保存失败！T_T ");
					break;
				}
				String result = "保存成功！";
				DisplayToast(result);
				// On success the updated record is handed to JourActivity with isUpdated set, and
				// this activity finishes so Back does not return to the editor.
				Intent intent = new Intent();
				intent.setClass(VideoUpdateActivity.this, JourActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("jour", jour);
				bundle.putBoolean("isUpdated", true);
				bundle.putInt("backTo", backTo);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			case ADD_JOUR_F:
				progressDialog.dismiss();
				result = "保存失败！T_T ";
				DisplayToast(result);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jour_add_v);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			jour = (Jour) bundle.getSerializable("jour");
			newPath = bundle.getString("strVideoPath");
			backTo = bundle.getInt("backTo");
		}
		// Every later step reads or writes jour, so the screen cannot work without it.
		if(jour==null)
		{
			DisplayToast("记录获取出错，请重试！");
			finish();
			return;
		}
		if (TagUtil.isGetTag(this)) {
			executeTask(new GetTagRemoteTask(this));
		} else {
			// 初始化界面
			initView();
			setView();
		}

	}

	/**
	 * Copies the record into the views built by initView and must run after it. The date keeps
	 * only its first 10 characters, so a 16-character value shows its first 10 and a shorter one
	 * is shown whole. Range -1 and -2 map to the two restricted labels; any other value shows the
	 * all-relatives label.
	 */
	private void setView() {

		if (jour.getTextDesp() != null
				&& !jour.getTextDesp().equals(""))
			faceParser(jour.getTextDesp(), textET);

		if (jour.getJourWhen() != null && jour.getJourWhen().length() > 10) {
			timeBtn.setText(jour.getJourWhen().substring(0, 10));
		} else {
			timeBtn.setText(jour.getJourWhen());
		}

		if (jour.getVisibleRange() == -1) {
			rangeBtn.setText("仅自己");
		} else if (jour.getVisibleRange() == -2) {
			rangeBtn.setText("宝妈宝爸");
		} else {
			rangeBtn.setText("所有亲");
		}
		// The tag is looked up locally by id; fId 1 fills the memo label, fId 2 the first label,
		// and a tag not found locally leaves TagId at -1.
		if (jour.getTag() != null && jour.getTag().getId() > 0) {
			Tag tag = TagUtil.getTag(this, jour.getTag().getId());
			if(tag!=null)
			{
			TagId = tag.getId();
			if (tag.getfId() == 1) {
				memoTV.setText(tag.getName());
			} else if (tag.getfId() == 2) {
				firstTV.setText(tag.getName());
			}
			}
		}

		// A freshly recorded file is previewed at once; otherwise the stored media URL is fetched
		// remotely, and handleMessage later sets strVideoPath and the thumbnail.
		if (newPath != null
				&& !newPath.equals("")) {
			strVideoPath = newPath;
			Drawable drawable = new BitmapDrawable(getResources(),
					MediaUtil.createVideoThumbnail(strVideoPath));
			imgView.setBackgroundDrawable(drawable);
			videoView.setVideoURI(Uri.parse(strVideoPath));
		} else {
			// 获取视频
			executeTask(new GetVideoRemoteTask(this, jour.getMediaUrl()));
		}
	}

	/**
	 * Finds the views, fills the emoticon, first-tag, second-tag and range grids, and wires their
	 * buttons. The four pop-up panels are exclusive: each show button hides the other three, and
	 * every grid pick hides its own panel.
	 */
	private void initView() {
		progressDialog = new ProgressDialog(this);
		textET = (EditText) this.findViewById(R.jour.text);
		firstTV = (TextView) findViewById(R.jour.fir_name);
		memoTV = (TextView) findViewById(R.jour.memo_name);
		// video
		videoLL = (LinearLayout) findViewById(R.id.video_ll);
		// The player panel starts hidden and is shown only when the thumbnail is tapped.
		videoLL.setVisibility(View.INVISIBLE);
		videoView = (VideoView) findViewById(R.id.videoView);
		imgView = (ImageView) findViewById(R.jour.video_img);

		videoBtn = (Button) findViewById(R.jour.video);
		videoBtn.setOnClickListener(myShowAlertDialog);
		imgView.setOnClickListener(new ImageView.OnClickListener() {

			public void onClick(View v) {
				firstLL.setVisibility(View.INVISIBLE);
				memoLL.setVisibility(View.INVISIBLE);
				faceLL.setVisibility(View.INVISIBLE);
				rangeLL.setVisibility(View.INVISIBLE);
				videoLL.setVisibility(View.VISIBLE);
				videoView.setMediaController(new MediaController(
						VideoUpdateActivity.this));
				videoView.requestFocus();
				videoView.start();

			}
		});

		clsvideoBtn = (Button) findViewById(R.id.video_cls);
		clsvideoBtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// The player panel closes only while playback is stopped; a tap during playback
				// does nothing.
				if (!videoView.isPlaying()) {
					videoLL.setVisibility(View.INVISIBLE);
				}
			}
		});
		// 表情
		faceLL = (LinearLayout) findViewById(R.id.face);;
		faceGV = (GridView) findViewById(R.id.face_grid);
		ArrayList<HashMap<String, Object>> lstImageItem = FaceTool
				.getFaceMap();
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, // 数据来源
				R.layout.grid_item,

				new String[] { "Image" }, // 动态数组与ImageItem对应的子项
				new int[] { R.item.grid_pic });
		faceGV.setAdapter(saImageItems);
		faceGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				SpannableString ss = FaceTool.getFaceSpanStr(
						VideoUpdateActivity.this,
						(Integer) item.get("Image"), (String) item.get("Name"));

				if (ss != null) {
					// The emoticon span replaces the current selection; with selection 3 to 7,
					// four characters are deleted and the span is inserted at 3. With no
					// selection, start equals end and it is simply inserted at the cursor.
					int index = textET.getSelectionStart();// 获取光标所在位置
					int end = textET.getSelectionEnd();
					Editable ea = textET.getEditableText();
					if (index != end)
						ea.delete(index, end);
					ea.insert(index, ss);

				}
				faceLL.setVisibility(View.INVISIBLE);
			}
		});
		faceLL.setVisibility(View.INVISIBLE);

		faceBtn = (Button) findViewById(R.jour.face);
		faceBtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				faceLL.setVisibility(View.VISIBLE);
				firstLL.setVisibility(View.INVISIBLE);
				memoLL.setVisibility(View.INVISIBLE);
				rangeLL.setVisibility(View.INVISIBLE);
			}
		});
		// 一级标签
		firstLL = (LinearLayout) findViewById(R.id.first);
		firstGV = (GridView) findViewById(R.id.first_grid);	
		ArrayList<HashMap<String, Object>> firstItems = TagUtil.getFirstList(this);
		SimpleAdapter firstAdapter = new SimpleAdapter(this, firstItems, // 数据来源
				R.layout.grid_item_t,
				new String[] { "Name" }, // 动态数组与ImageItem对应的子项
				new int[] { R.item.name });
		firstGV.setAdapter(firstAdapter);
		firstGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				// The cast of Id to Integer throws if an item lacks it, so every entry from
				// getFirstList needs an Id.
				String ss = (String) item.get("Name");
				int sid =  (Integer) item.get("Id");
				if (ss != null) {
					firstTV.setText(ss);
					
				}
				// Picking a first-level tag clears the second-level label, since only one tag id
				// is kept in TagId.
				memoTV.setText("");
				TagId = sid;
				firstLL.setVisibility(View.INVISIBLE);
			}
		});
		firstLL.setVisibility(View.INVISIBLE);
		firstBtn = (Button) findViewById(R.jour.first);
		firstBtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				firstLL.setVisibility(View.VISIBLE);
				memoLL.setVisibility(View.INVISIBLE);
				faceLL.setVisibility(View.INVISIBLE);
				rangeLL.setVisibility(View.INVISIBLE);
			}
		});

		
		
		// 二级标签
		memoLL = (LinearLayout) findViewById(R.id.memo);
		memoGV = (GridView) findViewById(R.id.memo_grid);

		ArrayList<HashMap<String, Object>> memoItems = TagUtil.getMemoList(this);
		SimpleAdapter memoAdapter = new SimpleAdapter(this, memoItems, // 数据来源
				R.layout.grid_item_t,
				new String[] { "Name" }, // 动态数组与ImageItem对应的子项
				new int[] { R.item.name });
		memoGV.setAdapter(memoAdapter);
		memoGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				String ss = (String) item.get("Name");
				int sid =  (Integer) item.get("Id");
				if (ss != null) {
					memoTV.setText(ss);
					
				}
				// Mirror of the first-level pick: the first label is cleared and TagId takes this
				// tag's id.
				firstTV.setText("");
				TagId = sid;
				memoLL.setVisibility(View.INVISIBLE);
			}
		});
		memoLL.setVisibility(View.INVISIBLE);
		memoBtn = (Button) findViewById(R.jour.memo);
		memoBtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				memoLL.setVisibility(View.VISIBLE);
				faceLL.setVisibility(View.INVISIBLE);
				firstLL.setVisibility(View.INVISIBLE);
				rangeLL.setVisibility(View.INVISIBLE);
			}
		});
		// 可见范围
		rangeLL = (LinearLayout) findViewById(R.id.range);
		rangeGV = (GridView) findViewById(R.id.range_grid);
		rangeBtn = (Button) findViewById(R.jour.range);

		ArrayList<HashMap<String, Object>> rangeItems = TagUtil.getRangeList();
		SimpleAdapter rangeAdapter = new SimpleAdapter(this, rangeItems, // 数据来源
				R.layout.grid_item_t,
				new String[] { "Name" }, // 动态数组与ImageItem对应的子项
				new int[] { R.item.name });
		rangeGV.setAdapter(rangeAdapter);
		rangeGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				String ss = (String) item.get("Name");

				if (ss != null) {
					rangeBtn.setText(ss);
				}
				// The range is written to the record at once, unlike the tag, which is only
				// applied at save time from TagId.
				jour.setVisibleRange((Integer) item.get("Id"));
				rangeLL.setVisibility(View.INVISIBLE);
			}
		});
		rangeLL.setVisibility(View.INVISIBLE);

		rangeBtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				rangeLL.setVisibility(View.VISIBLE);
				memoLL.setVisibility(View.INVISIBLE);
				faceLL.setVisibility(View.INVISIBLE);
				firstLL.setVisibility(View.INVISIBLE);
			}
		});

		// 添加删除标签
		delfirstBtn = (Button) findViewById(R.id.first_del);
		delfirstBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				firstTV.setText("");
				// TagId goes back to -1 only when the other label is also empty; otherwise the tag
				// id is left unchanged.
				if (memoTV.getText().toString().equals("")) //一二级标签都清空了才算！
					TagId = -1;
				firstLL.setVisibility(View.INVISIBLE);
			}
		});
		delmemoBtn = (Button) findViewById(R.id.memo_del);
		delmemoBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				memoTV.setText("");
				if (firstTV.getText().toString().equals(""))
					TagId = -1;
				memoLL.setVisibility(View.INVISIBLE);
			}
		});
		delrangeBtn = (Button) findViewById(R.id.range_del);
		delrangeBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				rangeLL.setVisibility(View.INVISIBLE);
			}
		});
		delfaceBtn = (Button) findViewById(R.id.face_del);
		delfaceBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				faceLL.setVisibility(View.INVISIBLE);
			}
		});

		// 时间按钮
		timeBtn = (Button) findViewById(R.jour.time);
		// The button's layout text is kept if present; an empty one is replaced with today's date
		// from DateUtil.
		curTime = timeBtn.getText().toString();
		if (curTime == null || curTime.equals("")) {
			curTime = DateUtil.getCurDate();
			timeBtn.setText(curTime);
		}
		timeBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The picker starts from the button's current text and writes the chosen date back
				// into the same button, which saveJour then reads.
				DatePickDialogUtil datePicKDialog = new DatePickDialogUtil(
						VideoUpdateActivity.this, timeBtn.getText().toString());
				datePicKDialog.datePicKDialog(timeBtn);
			}
		});

	}
 
	// over write , 必须要内容不为空
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		((TextView) findViewById(R.title_main.title)).setText(R.string.add_jour);
		Button lfBtn = super.addLeftButton("取消");
		lfBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				VideoUpdateActivity.this.finish();
			}
		});
		Button rgBtn = super.addRightButton("保存");
		rgBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// strVideoPath is only set once a video is known, either from newPath or from the
				// remote fetch, so saving before then shows a toast instead of the dialog.
				if (strVideoPath != null
						&& !strVideoPath.equals("")){  
					// 询问用户确认修改
					new AlertDialog.Builder(VideoUpdateActivity.this)
							.setMessage("记录修改后无法还原，确定要修改么? ")
							.setPositiveButton("是的",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Only a message is posted here; the save itself
											// starts in the handler's TO_ADD_JOUR case.
											VideoUpdateActivity.this.handler
													.sendEmptyMessage(TO_ADD_JOUR);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else
					VideoUpdateActivity.this.DisplayToast("请先添加内容，才能发表~");
			}
		});

	}

	/**
	 * Returning false leaves every touch event unconsumed, so the views' normal handling still
	 * runs.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
 

	/**
	 * 播放视频
	 */
	private void playVideo() {
		if (strVideoPath != null && strVideoPath != "") {
			videoView.setVideoURI(Uri.parse(strVideoPath));
			videoView.setMediaController(new MediaController(this));
			videoView.requestFocus();
			videoView.start();
		}
 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) { // 是否选择，没选择就不会继续
			switch (requestCode) {
			case ParameterConfig.REQUEST_CODE_TAKE_VIDEO:
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				// The capture result is a content URI, and its _data column gives the file path;
				// only the first row is read.
				Cursor cursor = cr.query(uri, null, null, null, null);
				if (cursor.moveToNext()) {
					// This local variable hides the field of the same name and is only passed on
					// in the restart extras.
					String strVideoPath = cursor.getString(cursor
							.getColumnIndex("_data"));
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Current edits are copied into the record first, so the restarted activity
					// shows what the user had typed, not the stored values.
					jour.setTextDesp(textET.getText().toString());
					jour.setJourWhen(timeBtn.getText().toString());
					if(TagId>-1)
					{
						Tag t=new Tag();
						t.setId(TagId);
						jour.setTag(t);
					}else{//话题已删除
						jour.setTag(null);
					}
					
					bundle.putSerializable("jour", jour);
					bundle.putString("strVideoPath", strVideoPath);
					bundle.putInt("backTo", backTo);
					intent.putExtras(bundle);
					// Restarts this same activity with the new path as strVideoPath, which
					// onCreate reads into newPath, then finishes the current one.
					intent.setClass(VideoUpdateActivity.this,
							VideoUpdateActivity.class);
					startActivity(intent);
					VideoUpdateActivity.this.finish();
				}
				cursor.close();
				break;

			}
		}
	}
 
	/**
	 * 保存记录
	 * */
	private void saveJour() {
		 
		jour.setType(4);
		jour.setTextDesp(textET.getText().toString());
		jour.setJourWhen(timeBtn.getText().toString());
		// The baby and user are sent as new objects carrying only their ids.
		Baby b = new Baby();
		b.setId(ParameterConfig.relation.getBaby().getId());
		jour.setBaby(b);

		User u = new User();
		u.setId(ParameterConfig.user.getId());
		jour.setUser(u);
		// Any TagId above -1 attaches a tag. It starts at -1, and the delete buttons set -1 again, which
		// removes the tag.
		if(TagId>-1)
		{
			Tag t=new Tag();
			t.setId(TagId);
			jour.setTag(t);
		}else{//话题已删除
			jour.setTag(null);
		}
		// Runs off the main thread; its result returns to the handler as TO_UPLOAD_FILE or
		// ADD_JOUR_F.
		Thread thread = new Thread(new AddJourHandle());
		thread.start();
	}

	@Override
	public void onUploadDone(int responseCode, String message) { 
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	} 

	@Override
	public void handleMessage(Message message) {
		Bundle dataBundle = message.getData();
		if (dataBundle!=null){
			if(dataBundle.getInt("getTag")==1)
			{
				initView();
				setView();
			} 
			String path=dataBundle.getString("strVideoPath");
			if (path!=null&&!path.equals("")){ 
				strVideoPath=path;
				Drawable drawable = new BitmapDrawable(getResources(),
						MediaUtil.createVideoThumbnail(strVideoPath));
				imgView.setBackgroundDrawable(drawable);
				videoView.setVideoURI(Uri.parse(strVideoPath));
				
			}
		} 
		initView();
	}

	@Override
	public void handleMessageOfFailure(Message message) {
		
	}

	/**
	 * 上传视频
	 */
	private void toUploadFile() 
	{
		if (newPath != null
				&& !newPath.equals("")) { 
			String fileKey = "pic";
			UploadUtil uploadUtil = UploadUtil.getInstance();
			uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

			Map<String, String> params = new HashMap<String, String>();
			params.put("jourId", jour.getId()+"");
			params.put("when", jour.getJourWhen());
			params.put("BId", jour.getBaby().getId()+"");
			params.put("UserId", JsonUtil.getUserId()+"");
			params.put("UserPsd", JsonUtil.getUserPsd()+"");
			uploadUtil.uploadFile(strVideoPath, fileKey,
					"https://www.upload-service.example/journal/Upload", params); 
		} else {
			// With no new recording only the record update was needed, so success is reported
			// straight away and the handler opens JourActivity.
			progressDialog.dismiss();
			Message msg = Message.obtain();
			msg.what = UPLOAD_FILE_DONE; 
			msg.arg1 = UploadUtil.UPLOAD_SUCCESS_CODE;
			handler.sendMessage(msg); 
		}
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

	/**
	 * 更新记录线程
	 * */
	class AddJourHandle implements Runnable {
		public void run() {
			try {
				Message msg = Message.obtain();
				msg.what = TO_UPLOAD_FILE;
				UrlConnect.updateJour(jour);
				// Reached only when updateJour returns without throwing, so the upload step never
				// starts after a failed update.
				handler.sendMessage(msg);
			} catch (BaseException e) {
				// The error text and code go into the bundle, though the ADD_JOUR_F case only
				// shows a fixed failure toast and closes the dialog.
				Message msg = new Message();
				msg.what = ADD_JOUR_F;
				Bundle bundle = new Bundle();
				bundle.putString("Error", e.getMessage()); 
				bundle.putString("Code", e.getMessageCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	} 
}
