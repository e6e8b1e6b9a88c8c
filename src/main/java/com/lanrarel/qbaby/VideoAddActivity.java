/*
 * Lets the user compose a video journal entry: it shows a thumbnail of the video path passed in
 * the launch extras and offers an emoji picker, two tag grids, a visibility range and a date. If
 * TagUtil says tags must be fetched, onCreate runs GetTagRemoteTask first and wiring waits for the
 * handleMessage callback; otherwise initView runs at once. Saving takes two stages. A worker
 * thread posts the Jour through UrlConnect.addJour, and the handler takes the returned id and
 * uploads the file with UploadUtil. The upload callbacks post UPLOAD_FILE_DONE, and on success
 * MainActivity opens and this screen finishes.
 */
package com.lanrarel.qbaby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.provider.MediaStore.Video.Media;
import android.text.Editable;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.lanrarel.qbaby.util.DateUtil;
import com.lanrarel.qbaby.util.FaceTool;
import com.lanrarel.qbaby.util.MediaUtil;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.util.TagUtil;
import com.lanrarel.qbaby.util.UploadUtil;
import com.lanrarel.qbaby.util.UploadUtil.OnUploadProcessListener;
import com.lanrarel.qbaby.view.DatePickDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * As the OnUploadProcessListener given to UploadUtil, this class receives the init, progress and
 * done callbacks and turns each into a message for handler.
 */
public class VideoAddActivity extends NoMenuActivity implements OnTouchListener,
		OnUploadProcessListener {
	/**
	 * Handler message codes: TO_ADD_JOUR leads to TO_UPLOAD_FILE and then UPLOAD_FILE_DONE, with
	 * ADD_JOUR_F as the failure branch; the two upload-progress codes are sent but reach the
	 * default branch.
	 */
	protected static final int TO_ADD_JOUR = 1;
	public static final int TO_UPLOAD_FILE = 2;
	protected static final int UPLOAD_FILE_DONE = 3;
	protected static final int ADD_JOUR_F = 6;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	/**
	 * Set only from the "strVideoPath" launch extra; it is the file uploaded, and while it is null
	 * or empty Save only shows a toast.
	 */
	private String strVideoPath;
	private EditText textET;
	private Button firstBtn, memoBtn, faceBtn, rangeBtn, timeBtn, videoBtn;
	private Button delfirstBtn, delmemoBtn, delfaceBtn, delrangeBtn;
	private GridView faceGV, firstGV, memoGV, rangeGV;
	private LinearLayout firstLL, memoLL, faceLL, rangeLL, videoLL;
	private TextView firstTV, memoTV;
	private VideoView videoView;
	private ImageView imgView;
	private Button clsvideoBtn;
	/**
	 * Built by saveJour, then read by the worker thread and later by toUploadFile for the date and
	 * baby id.
	 */
	private Jour jour;
	private ProgressDialog progressDialog;
	private String curTime = "";
	/**
	 * -1 means no tag; otherwise holds the Id of whichever first or memo tag was picked last.
	 */
	private int TagId = -1;// 记录标签信息
	/**
	 * Stays 0 until a range item is picked, and is sent as the entry's visible range.
	 */
	private int range;// 可见范围
	/**
	 * Item 0 of the dialog starts the camera's video capture with EXTRA_VIDEO_QUALITY 0 and
	 * handles the result in onActivityResult; item 1 only closes the dialog.
	 */
	View.OnClickListener myShowAlertDialog = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(VideoAddActivity.this)
					.setTitle(R.string.alert_title)
					.setItems(R.array.items_v_dialog,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							switch (which) {
							case 0:
								dialog.dismiss();
								// 从照相机中录像
								Intent intent = new Intent(
										MediaStore.ACTION_VIDEO_CAPTURE);
								intent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 0);
								startActivityForResult(intent,
										ParameterConfig.REQUEST_CODE_TAKE_VIDEO);// 录像

								break;

							case 1:
								dialog.dismiss();
								break;

							default:
								break;
							}
						}
					}).show();
		}
	};
	/**
	 * Created during field initialisation, so it runs on the UI thread; the worker thread and the
	 * upload callbacks reach the screen only through messages to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_ADD_JOUR:
				// The dialog stays up through both network stages; onUploadDone or ADD_JOUR_F
				// dismisses it.
				progressDialog.setMessage("正在上传...");
				progressDialog.show();
				saveJour();
				break;
			case TO_UPLOAD_FILE:
				// The id comes from the "jourId" key that AddJourHandle put into the message data.
				long id = msg.getData().getLong("jourId");
				toUploadFile(id);
				break;
			case UPLOAD_FILE_DONE:
				// arg1 carries the responseCode from onUploadDone; any other code keeps the user
				// on this screen with a failure toast.
				if (msg.arg1 != UploadUtil.UPLOAD_SUCCESS_CODE) {
					DisplayToast("保存失败！T_T ");
					break;
				}
				DisplayToast("保存成功！");
				// On success the main screen opens and this one finishes, so Back does not return
				// to the saved draft.
				Intent intent = new Intent();
				intent.setClass(VideoAddActivity.this, MainActivity.class);
				startActivity(intent);
				VideoAddActivity.this.finish();
				break;

			case ADD_JOUR_F:
				// The Error and Code strings in the message bundle are not read here; only the
				// dialog and a toast respond.
				progressDialog.dismiss();
				DisplayToast("保存失败！T_T ");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Callback of the task started in onCreate; the widgets are wired only once it arrives.
	 */
	@Override
	public void handleMessage(Message message) {
		initView();
	}

	@Override
	public void handleMessageOfFailure(Message message) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jour_add_v);
		// TagUtil.isGetTag decides whether tags must be fetched before the tag grids are built.
		if (TagUtil.isGetTag(this)) {
			executeTask(new GetTagRemoteTask(this));
		} else {
			initView();
		}

	}

	private void initView() {
		// The dialog is created here, so the TO_ADD_JOUR branch depends on initView having run.
		progressDialog = new ProgressDialog(this);
		// 文字描述的获取
		textET = (EditText) findViewById(R.jour.text);
		// 标签的连接
		firstTV = (TextView) findViewById(R.jour.fir_name);
		memoTV = (TextView) findViewById(R.jour.memo_name);
		videoLL = (LinearLayout) findViewById(R.id.video_ll);
		videoView = (VideoView) findViewById(R.id.videoView);
		imgView = (ImageView) findViewById(R.jour.video_img);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras, strVideoPath stays null: there is no thumbnail or video URI, and Save is
		// refused.
		if (bundle != null) {
			strVideoPath = bundle.getString("strVideoPath");
			Drawable drawable = new BitmapDrawable(getResources(),
					MediaUtil.createVideoThumbnail(strVideoPath));
			// Only a still thumbnail shows at first; the video itself is loaded but starts only
			// when the image is tapped.
			imgView.setBackgroundDrawable(drawable);
			videoView.setVideoURI(Uri.parse(strVideoPath));
		}
		videoBtn = (Button) findViewById(R.jour.video);
		videoBtn.setOnClickListener(myShowAlertDialog);

		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// These panels are assigned later in initView; the click can only come after the
				// method has returned, so they are set by then.
				firstLL.setVisibility(View.INVISIBLE);
				memoLL.setVisibility(View.INVISIBLE);
				faceLL.setVisibility(View.INVISIBLE);
				rangeLL.setVisibility(View.INVISIBLE);
				videoLL.setVisibility(View.VISIBLE);
				videoView.setMediaController(new MediaController(
						VideoAddActivity.this));
				videoView.requestFocus();
				videoView.start();
			}
		});

		clsvideoBtn = (Button) findViewById(R.id.video_cls);
		clsvideoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing is ignored while the video plays; the panel hides only when playback is
				// stopped or paused.
				if (!videoView.isPlaying()) {
					videoLL.setVisibility(View.INVISIBLE);
				}
			}

		});
		// 表情的连接
		faceLL = (LinearLayout) findViewById(R.id.face);
		faceGV = (GridView) findViewById(R.id.face_grid);
		// Each face item map carries an "Image" resource id and a "Name", both passed to FaceTool
		// to build the span.
		ArrayList<HashMap<String, Object>> lstImageItem = FaceTool.getFaceMap();
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.grid_item, new String[] { "Image" },
				new int[] { R.item.grid_pic });
		faceGV.setAdapter(saImageItems);
		faceGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				SpannableString ss = FaceTool.getFaceSpanStr(
						VideoAddActivity.this, (Integer) item.get("Image"),
						(String) item.get("Name"));
				if (ss != null) {
					// A selection is replaced. For example, a selection from 3 to 7 deletes four
					// characters and inserts the face at 3; with no selection, index equals end
					// and the face goes in at the cursor.
					int index = textET.getSelectionStart();
					int end = textET.getSelectionEnd();
					Editable ea = textET.getEditableText();

					if (index != end) {
						ea.delete(index, end);
					}
					ea.insert(index, ss);
				}
				// The panel closes even when no span could be built.
				faceLL.setVisibility(View.INVISIBLE);
			}
		});
		faceBtn = (Button) findViewById(R.jour.face);
		faceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each picker button shows its own panel and hides the other three, so at most one
				// panel is open.
				faceLL.setVisibility(View.VISIBLE);
				firstLL.setVisibility(View.INVISIBLE);
				memoLL.setVisibility(View.INVISIBLE);
				rangeLL.setVisibility(View.INVISIBLE);
			}
		});

		// 大标签的连接
		firstLL = (LinearLayout) findViewById(R.id.first);
		firstGV = (GridView) findViewById(R.id.first_grid);
		ArrayList<HashMap<String, Object>> firstItems = TagUtil
				.getFirstList(this);
		SimpleAdapter firstAdapter = new SimpleAdapter(this, firstItems,
				R.layout.grid_item_t, new String[] { "Name" },
				new int[] { R.item.name });
		firstGV.setAdapter(firstAdapter);
		firstGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				String ss = (String) item.get("Name");
				int sid = (Integer) item.get("Id");
				if (ss != null) {
					// Picking a first tag clears the memo label, so only one tag, from either
					// grid, is kept at a time.
					firstTV.setText(ss);
				}
				memoTV.setText("");
				TagId = sid;
				firstLL.setVisibility(View.INVISIBLE);
			}
		});
		firstBtn = (Button) findViewById(R.jour.first);
		firstBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				firstLL.setVisibility(View.VISIBLE);
				memoLL.setVisibility(View.INVISIBLE);
				faceLL.setVisibility(View.INVISIBLE);
				rangeLL.setVisibility(View.INVISIBLE);
			}
		});

		// 点评家标签的连接
		memoLL = (LinearLayout) findViewById(R.id.memo);
		memoGV = (GridView) findViewById(R.id.memo_grid);
		ArrayList<HashMap<String, Object>> memoItems = TagUtil
				.getMemoList(this);
		SimpleAdapter memoAdapter = new SimpleAdapter(this, memoItems,
				R.layout.grid_item_t, new String[] { "Name" },
				new int[] { R.item.name });
		memoGV.setAdapter(memoAdapter);
		memoGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// 获取选项上绑定的数据
				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				String ss = (String) item.get("Name");
				int sid = (Integer) item.get("Id");
				if (ss != null) {
					memoTV.setText(ss);
				}
				// Mirrors the first grid: the first label is cleared and TagId takes the memo
				// item's Id.
				firstTV.setText("");
				TagId = sid;
				memoLL.setVisibility(View.INVISIBLE);
			}
		});
		memoBtn = (Button) findViewById(R.jour.memo);
		memoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				memoLL.setVisibility(View.VISIBLE);
				faceLL.setVisibility(View.INVISIBLE);
				firstLL.setVisibility(View.INVISIBLE);
				rangeLL.setVisibility(View.INVISIBLE);
			}
		});

		// 范围标签的连接
		rangeLL = (LinearLayout) findViewById(R.id.range);
		rangeGV = (GridView) findViewById(R.id.range_grid);
		rangeBtn = (Button) findViewById(R.jour.range);
		ArrayList<HashMap<String, Object>> rangeItems = TagUtil.getRangeList();
		SimpleAdapter rangeAdapter = new SimpleAdapter(this, rangeItems,
				R.layout.grid_item_t, new String[] { "Name" },
				new int[] { R.item.name });
		rangeGV.setAdapter(rangeAdapter);
		rangeGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// 获取选项上绑定的数据
				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView
						.getItemAtPosition(position);
				String ss = (String) item.get("Name");
				if (ss != null) {
					rangeBtn.setText(ss);
				}
				// The "Id" of the range item, not its display name, is what saveJour sends.
				range = (Integer) item.get("Id");
				rangeLL.setVisibility(View.INVISIBLE);
			}
		});
		rangeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rangeLL.setVisibility(View.VISIBLE);
				memoLL.setVisibility(View.INVISIBLE);
				faceLL.setVisibility(View.INVISIBLE);
				firstLL.setVisibility(View.INVISIBLE);
			}
		});

		delfirstBtn = (Button) findViewById(R.id.first_del);
		delfirstBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				firstTV.setText("");
				// TagId resets only when the other label is empty too; a non-empty memo label
				// means TagId still holds the memo tag's id.
				if (memoTV.getText().toString().equals("")) {
					TagId = -1;
				}
				firstLL.setVisibility(View.INVISIBLE);
			}
		});
		delmemoBtn = (Button) findViewById(R.id.memo_del);
		delmemoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				memoTV.setText("");
				if (firstTV.getText().toString().equals("")) {
					TagId = -1;
				}
				memoLL.setVisibility(View.INVISIBLE);
			}
		});
		delrangeBtn = (Button) findViewById(R.id.range_del);
		delrangeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only hides the panel; the chosen range and the button label stay as they were.
				rangeLL.setVisibility(View.INVISIBLE);
			}
		});
		delfaceBtn = (Button) findViewById(R.id.face_del);
		delfaceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				faceLL.setVisibility(View.INVISIBLE);
			}
		});
		timeBtn = (Button) findViewById(R.jour.time);
		// Uses the date text already on the button; if it is empty, today's date from DateUtil is
		// shown instead.
		curTime = timeBtn.getText().toString();
		if (curTime == null || curTime.equals("")) {
			curTime = DateUtil.getCurDate();
			timeBtn.setText(curTime);
		}
		timeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The picker starts from the button's current text and writes the chosen date back
				// into timeBtn, which saveJour reads.
				DatePickDialogUtil datePicKDialog = new DatePickDialogUtil(
						VideoAddActivity.this, timeBtn.getText().toString());
				datePicKDialog.datePicKDialog(timeBtn);

			}
		});

	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the base class's title buttons before adding Cancel, which finishes the screen,
		// and Save.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.title_main.title)).setText(R.string.add_jour);
		Button lfBtn = this.addLeftButton("取消");
		lfBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoAddActivity.this.finish();
			}
		});
		Button rgBtn = this.addRightButton("保存");
		rgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A video path is the only content required; the text, tag and range may be empty.
				if (strVideoPath == null || strVideoPath.equals("")) {
					DisplayToast("请先添加内容，才能发表~");
				} else {
					handler.sendEmptyMessage(VideoAddActivity.TO_ADD_JOUR);
				}
			}
		});
	}

	/**
	 * Returning false leaves every touch unconsumed, so views handle their own events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	private void playVideo() {

		// Plays strVideoPath inline with a media controller.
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
		// A cancelled or failed capture is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 录像后的处理
			case ParameterConfig.REQUEST_CODE_TAKE_VIDEO:
				// The capture result is a content URI; its Media.DATA column gives the file path.
				// A new VideoAddActivity opens with that path, and this instance stays on the back
				// stack.
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				if (cursor.moveToNext()) {
					String strVideoPath = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("strVideoPath", strVideoPath);
					intent.putExtras(bundle);
					intent.setClass(this, VideoAddActivity.class);
					startActivity(intent);
				}
				cursor.close();
				break;
			default:
				break;

			}
		}

	}

	private void saveJour() {
		jour = new Jour();
		jour.setType(4);
		jour.setTextDesp(textET.getText().toString());
		// The date is read from the button's text, so the value picked in the date dialog is used,
		// not curTime.
		jour.setJourWhen(timeBtn.getText().toString());
		jour.setVisibleRange(range);
		Baby b = new Baby();
		// Only the ids are copied from the static ParameterConfig relation and user into fresh
		// Baby and User objects, so both must already be set.
		b.setId(ParameterConfig.relation.getBaby().getId());
		jour.setBaby(b);
		User u = new User();
		u.setId(ParameterConfig.user.getId());
		jour.setUser(u);
		// A tag is attached only when TagId is 0 or greater; with -1 the entry has no tag.
		if (TagId > -1) {
			Tag t = new Tag();
			t.setId(TagId);
			jour.setTag(t);
		}
		// The network call runs off the UI thread; its outcome returns through handler messages.
		Thread thread = new Thread(new AddJourHandle());
		thread.start();
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// The dialog is dismissed before the result is posted, so on failure the screen is usable
		// again.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private void toUploadFile(long id) {
		// The file is sent under the "pic" field. "jourId" ties it to the entry created in the
		// first stage, and the stored credentials from JsonUtil go along with it.
		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();

		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
		Map<String, String> params = new HashMap<String, String>();
		params.put("jourId", id + "");
		params.put("when", jour.getJourWhen());
		params.put("BId", jour.getBaby().getId() + "");
		params.put("UserId", JsonUtil.getUserId() + "");
		params.put("UserPsd",  JsonUtil.getUserPsd() + "");
		uploadUtil.uploadFile(strVideoPath, fileKey,
				"http://www.app.example/app/Upload", params);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		// The upload size in bytes is carried in arg1; the handler's default branch receives it.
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
	 * Stage one of saving: creates the entry on the server, then sends TO_UPLOAD_FILE with the new
	 * id, or sends ADD_JOUR_F with the exception's message and code on BaseException.
	 */
	class AddJourHandle implements Runnable {
		@Override
		public void run() {
			try {
				Message msg = Message.obtain();
				msg.what = VideoAddActivity.TO_UPLOAD_FILE;
				Long id = UrlConnect.addJour(jour);
				Bundle dataBundle = new Bundle();
				dataBundle.putLong("jourId", id);
				msg.setData(dataBundle);
				handler.sendMessage(msg);
			} catch (BaseException e) {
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
