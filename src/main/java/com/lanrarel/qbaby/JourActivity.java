/*
 * Shows one journal entry (a Jour) and lets the viewer praise it, comment on it by text or
 * recorded voice, and, if they own it, edit or delete it. onCreate reads the entry from the
 * launching intent and starts a remote fetch. handleMessage then picks a layout by entry type and
 * photo count, binds the views, and starts an audio or video fetch; the result of that fetch leads
 * to the comment-and-praise refresh. Background threads post their results as Message codes to the
 * shared handler, which changes views on the main thread. Voice comments are recorded by touch,
 * metered by polling, and uploaded as files.
 */
package com.lanrarel.qbaby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.CommentPraise;
import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.JourComment;
import com.lanrarel.qbaby.entity.JourPraise;
import com.lanrarel.qbaby.entity.Photo;
import com.lanrarel.qbaby.entity.Tag;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.JsonUtil;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.url.UrlWriter;
import com.lanrarel.qbaby.url.remote.GetAudioRemoteTask;
import com.lanrarel.qbaby.url.remote.GetJourRemoteTask;
import com.lanrarel.qbaby.url.remote.GetVideoRemoteTask;
import com.lanrarel.qbaby.util.FaceTool;
import com.lanrarel.qbaby.util.MediaUtil;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.util.TagUtil;
import com.lanrarel.qbaby.util.UploadUtil;
import com.lanrarel.qbaby.util.rcd.SoundMeter;
import com.lanrarel.qbaby.view.Player;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JourActivity extends NoMenuActivity implements
		UploadUtil.OnUploadProcessListener {

	/**
	 * Message "what" codes used by the worker Runnables, the upload callbacks and handler. Each
	 * value must stay distinct, because handler's switch picks its branch by the code alone.
	 */
	protected static final int ADD_Comment_F = 6;
	protected static final int ADD_PRAISE_F = 12;
	private static final int GET_AUDIO = 9;
	private static final int GET_AUDIO_F = 10;
	private static final int REFRESH_F = 8;
	protected static final int TO_ADD_Comment = 1;
	protected static final int TO_ADD_PRAISE = 11;
	public static final int TO_UPLOAD_FILE = 2;
	protected static final int UPLOAD_FILE_DONE = 3; // 上传文件响应
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	private static final int REFRESH_PROCESS = 7;
	/**
	 * Milliseconds between loudness samples taken by mPollTask while a voice comment is recording.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * Voice-mode controls: the mode toggle icon and the volume meter that updateDisplay redraws
	 * from each amplitude sample.
	 */
	private ImageView chatting_mode_btn, volume;
	private TextView mBtnRcd;
	private RelativeLayout mBottom;
	/**
	 * rgBtn is created only for the entry's owner. lfBtn is assigned in initTopMenu.
	 */
	private Button delfaceBtn, lfBtn, rgBtn, faceBtn, playerBtn, mBtnSend;
	protected static final int DEL_JOUR = 13;
	protected static final int DEL_JOUR_F = 14;
	/**
	 * True while the bottom bar is in voice mode, with the record button shown and the text bar
	 * hidden. onTouchEvent does nothing unless it is set.
	 */
	private boolean btn_vocie;
	/**
	 * Recording state for onTouchEvent. 1 means idle, so a press may start a recording. 2 means
	 * recording, so a release finishes or cancels it.
	 */
	private int flag = 1;
	/**
	 * Runs the delayed hint swaps and the loudness polling on the main thread. It is separate from
	 * handler, which only receives worker results.
	 */
	private Handler mHandler = new Handler();
	/**
	 * File name of the current recording, built from its start time. It is reused on release to
	 * upload or delete that same file.
	 */
	private String voiceName;
	/**
	 * Wall-clock milliseconds at press and at release. Their difference decides whether the clip
	 * is long enough to upload.
	 */
	private long startVoiceT, endVoiceT;
	/**
	 * Records to a file and reports amplitude. It is created in findView and used by start, stop
	 * and mPollTask.
	 */
	private SoundMeter mSensor;
	private View rcChat_popup;
	/**
	 * del_re is the cancel area: releasing over it throws the recording away. faceLL holds the
	 * emoji grid, and praiseLL holds the line of praiser names.
	 */
	private LinearLayout voice_rcd_hint_rcding, del_re, faceLL, praiseLL;
	private LinearLayout voice_rcd_hint_loading, voice_rcd_hint_tooshort;
	private ImageView img1, sc_img1, pic01, pic02, pic03, pic04, pic05, pic06,
			pic07, pic08, pic09;
	private EditText mEditTextContent;
	private ImageView praiseBtn;
	/**
	 * Text views bound in findView. praiseName is filled by addPraiseView; playtime is handed to
	 * Player for the entry audio.
	 */
	private TextView jour_when, playtime, content, creator,praiseName, tagView;
	private LinearLayout commentLL, tagLL;
	private GridView faceGV;
	/**
	 * The pending text comment, built by the send button and read by AddCommentHandle on its
	 * worker thread.
	 */
	private JourComment comment;
	/**
	 * Created anew for each voice upload and dismissed in onUploadDone.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Latest comments and praises from the server, stored on REFRESH_PROCESS and read by
	 * addCommentView and addPraiseView.
	 */
	private CommentPraise cp;
	private SeekBar skbProgress;
	/**
	 * Starts as the entry passed in the intent, then is replaced by the server copy in
	 * handleMessage. Every later step reads its id, type and owner.
	 */
	private Jour jour = null;
	/**
	 * Number of photos in picList. Both findView and setPicListView branch on it, so it must be
	 * set before setPicListView runs. It stays 0 for entries without photos.
	 */
	private int psize = 0;
	/**
	 * Local path of the downloaded entry audio. It is filled from the media result and loaded
	 * again by setPlayer when playback has ended.
	 */
	private String currentTempFilePath = "";
	private String strVideoPath;
	/**
	 * Whether the entry audio is playing, so the play button can switch between pause and play.
	 */
	private boolean isPlay = false;
	private LinearLayout playerLL, playerBar;
	/**
	 * Plays voice comments only. The entry's own audio goes through player.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Folder where voice comments are recorded before upload. onTouchEvent switches it to a bare
	 * root path when the external storage folder does not exist.
	 */
	private String filePath = Environment.getExternalStorageDirectory() + "/51qbaby/audio";
	/**
	 * Set while the too-short hint is shown, so the delayed loading-to-recording swap scheduled on
	 * press does not cover it.
	 */
	private boolean isShosrt = false;
	/**
	 * Where leaving goes after an update or delete: 1 opens JourListActivity, and any other value
	 * opens MainActivity.
	 */
	private int backTo = 0;
	/**
	 * When true, leaving this screen starts the list or main screen again instead of only
	 * finishing.
	 */
	private boolean isUpdated = false;
	/**
	 * Wraps the entry audio with the seek bar, play button and time label. It is null unless
	 * setPlayer ran, which only happens for audio entries.
	 */
	private Player player;

	/**
	 * Handles a successful remote result. A result with code 100 carries the fetched entry: the
	 * layout is built from it and its media fetch starts. Any other result carries downloaded
	 * media paths. Types 3 and 5 bind the audio player and type 4 the video thumbnail, with a
	 * toast when the path is empty. In every case the comment refresh follows, so comments load
	 * only after the media step. A null Bundle is ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			if (msg.what == 100) {
				jour = (Jour) data.getSerializable("jour");
				// A null entry in the result leaves the screen without a layout.
				if (jour != null) {
					findView();
					setMediaView();
				}
			} else {
				currentTempFilePath = data.getString("currentTempFilePath");
				strVideoPath = data.getString("strVideoPath");
				if (jour.getType() == 3 || jour.getType() == 5) {
					if (currentTempFilePath != null
							&& !currentTempFilePath.equals("")) {
						setPlayer();
					} else {
						DisplayToast("获取宝贝录音失败~");
					}
				} else if (jour.getType() == 4) {
					if (strVideoPath != null && !strVideoPath.equals("")) {
						setVideoPlayer();
					} else {
						DisplayToast("获取宝贝视频失败~");
					}
				}
				// Runs even when the media path was empty, so comments and praises still appear
				// after a failed download.
				Thread getComThread = new Thread(new refreshHandle());
				getComThread.start();
			}
		}
	}

	/**
	 * Shows the failure reason carried under "eInfo" in a toast and leaves the screen as it was.
	 */
	@Override
	public void handleMessageOfFailure(Message msg) {
		Bundle data = msg.getData();
		DisplayToast("获取宝贝文件出错~ 原因：" + data.getString("eInfo"));
	}

	/**
	 * Hides the soft keyboard, reads the entry, backTo and isUpdated from the intent extras, and
	 * wires the back button. An entry with a non-negative id is fetched again from the server, and
	 * only its owner gets the "more" button. A missing entry or a negative id shows an error and
	 * closes the screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent it = getIntent();
		Bundle bun = it.getExtras();
		if (bun != null) {
			jour = (Jour) bun.getSerializable("jour");
			backTo = bun.getInt("backTo");
			isUpdated = bun.getBoolean("isUpdated");
		}
		// Same rule as in initTopMenu: after an update, reopen the list or main screen chosen by
		// backTo, then finish in either case.
		lfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUpdated) {
					if (backTo == 1) {
						Intent intent = new Intent(JourActivity.this,
								JourListActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(JourActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
				}
				finish();
			}
		});

		if (jour != null && jour.getId() >= 0) {
			// Compares the entry owner's id with the logged-in user's id, so the edit and delete
			// menu appears only on the user's own entries.
			if (jour.getUser().getId() == ParameterConfig.user.getId()) {
				rgBtn = addRightButton("更多");
				rgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(JourActivity.this)
								.setTitle(R.string.chose_title)
								.setItems(R.array.items_j_more,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Item 0 edits the entry: VideoUpdateActivity for
												// type 4, JourUpdateActivity otherwise, passing the
												// entry and backTo. This screen finishes after the
												// editor is launched. Item 1 asks for confirmation
												// and then deletes.
												switch (which) {
												case 0:
													dialog.dismiss();
													Intent it = new Intent();
													if (jour.getType() == 4) {
														it.setClass(
																JourActivity.this,
																VideoUpdateActivity.class);
													} else {
														it.setClass(
																JourActivity.this,
																JourUpdateActivity.class);
													}
													Bundle bun = new Bundle();
													bun.putSerializable("jour",
															jour);
													bun.putInt("backTo", backTo);
													it.putExtras(bun);
													startActivity(it);
													finish();
													break;
												case 1:
													dialog.dismiss();
													delJour();
													break;
												default:
													break;
												}
											}
										}).show();
					}
				});
			}
			// Here the intent's entry is used only for its id and owner. The views are built from
			// the server copy that handleMessage receives.
			executeTask(new GetJourRemoteTask(this, jour.getId()));
		} else {
			ifJourNull();
		}
	}

	/**
	 * Starts the second fetch for the entry: audio for types 3 and 5 and video for type 4, each
	 * handing a local path back to handleMessage. Other types have no media, so the comment
	 * refresh starts at once.
	 */
	private void setMediaView() {
		if (jour.getType() == 3 || jour.getType() == 5) { // 声音
			executeTask(new GetAudioRemoteTask(this, jour.getMediaUrl())); // 获取音频文件
		} else if (jour.getType() == 4) { // 视频
			// videoImg is looked up before the video arrives, because setVideoPlayer only sets its
			// background and its click handler.
			videoImg = (ImageView) this.findViewById(R.jour.video);
			executeTask(new GetVideoRemoteTask(this, jour.getMediaUrl()));
		} else {
			Thread getComThread = new Thread(new refreshHandle());
			getComThread.start();
		}
	}

	/**
	 * Fetches the entry's comments and praises on a worker thread and posts them as
	 * REFRESH_PROCESS. A BaseException is posted as REFRESH_F with its message and code, and
	 * handler ignores that code. The network call stays off the main thread, and views change only
	 * in handler.
	 */
	class refreshHandle implements Runnable { // 刷新日志评论列表
		public void run() {
			try {
				Message msg = Message.obtain();
				msg.what = REFRESH_PROCESS;
				CommentPraise cp = UrlConnect.getCommentPraises(jour.getId());
				Bundle data = new Bundle();
				data.putSerializable("cp", cp);
				msg.setData(data);
				handler.sendMessage(msg);
			} catch (BaseException e) {
				Message msg = new Message();
				msg.what = REFRESH_F;
				Bundle data = new Bundle();
				data.putString("Error", e.getMessage());
				data.putString("Code", e.getMessageCode());
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Used when no usable entry arrived: the screen closes right after the toast.
	 */
	private void ifJourNull() {
		DisplayToast("记录获取出错，请重试！");
		finish();
	}

	/**
	 * The video thumbnail view, bound in setMediaView and filled in setVideoPlayer. It is used
	 * only for type 4 entries.
	 */
	private ImageView videoImg;

	/**
	 * Makes a thumbnail from the downloaded video file and sets it as videoImg's background.
	 * Tapping the thumbnail opens VideoPlayerActivity with the same local path under
	 * "strVideoPath".
	 */
	private void setVideoPlayer() {
		Resources res = getResources();
		Bitmap bm = MediaUtil.createVideoThumbnail(strVideoPath);
		Drawable drawable = new BitmapDrawable(res, bm);
		videoImg.setBackgroundDrawable(drawable);
		videoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(JourActivity.this, VideoPlayerActivity.class);
				Bundle bun = new Bundle();
				bun.putString("strVideoPath", strVideoPath);
				it.putExtras(bun);
				startActivity(it);
			}
		});
	}

	/**
	 * Reveals the player row and the seek bar, creates a Player bound to them, and loads the
	 * downloaded entry audio. The button toggles isPlay. When playback has finished, the file is
	 * loaded again before play, so a later tap starts from the beginning.
	 */
	private void setPlayer() {
		playerLL = (LinearLayout) findViewById(R.id.player);
		playerLL.setVisibility(View.VISIBLE);
		playerBar = (LinearLayout) findViewById(R.id.player_seekbar);
		playerBar.setVisibility(View.VISIBLE);
		playerBtn = (Button) findViewById(R.id.play_music);
		playtime = (TextView) findViewById(R.id.play_time);
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		// SeekBarChangeEvent reads player, which is assigned on the next line, before any drag can
		// happen.
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		player = new Player(skbProgress, playerBtn, playtime);
		player.playLocal(currentTempFilePath);
		playerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlay) {
					player.pause();
					isPlay = false;
				} else {
					if(player.isFinished){
						player.playLocal(currentTempFilePath);
					}
					player.play();
					isPlay = true;
				}
			}
		});
		// Starts in the paused state, so the first tap plays.
		isPlay = false;
	}

	/**
	 * Picks the layout by entry type and photo count. Type 4 uses the video layout. Types 2 and 5
	 * use jour_1 to jour_7 for one to seven photos, jour for more than seven, and jour_t for none.
	 * Other types use jour_t. It then binds the text, creator, time, tag, emoji grid, comment bar
	 * and voice recording views. setContentView must come first, because every findViewById below
	 * searches that layout.
	 */
	private void findView() { // 初始化视图
		if (jour.getType() == 4) { // 视频日志
			setContentView(R.layout.jour_v); // 指定装载的视图layout文件
		} else if (jour.getType() == 2  || jour.getType() == 5) {    //图片日志
			// A null photo list leaves psize at its earlier value, which is 0 on a first load.
			picList = jour.getPhoto();
			if (picList != null)
				psize = picList.size(); // 照片list
			if (psize == 1) {
				setContentView(R.layout.jour_1); // 指定装载的视图layout文件
			} else if (psize == 2) {
				setContentView(R.layout.jour_2); // 指定装载的视图layout文件
			} else if (psize == 3) {
				setContentView(R.layout.jour_3);
			} else if (psize == 4) {
				this.setContentView(R.layout.jour_4); // 指定装载的视图layout文件
			} else if (psize == 5) {
				this.setContentView(R.layout.jour_5); // 指定装载的视图layout文件
			} else if (psize == 6) {
				this.setContentView(R.layout.jour_6); // 指定装载的视图layout文件
			} else if (psize == 7) {
				this.setContentView(R.layout.jour_7); // 指定装载的视图layout文件
			} else if (psize > 7) {
				this.setContentView(R.layout.jour); // 指定装载的视图layout文件
			} else {
				setContentView(R.layout.jour_t); // 指定装载的视图layout文件
			}
			setPicListView();// 装载日志图片内容
		} else {
			setContentView(R.layout.jour_t); // 指定装载的视图layout文件
		}
		// 视图具体内容初始化
		content = (TextView) findViewById(R.item.text1);
		commentLL = (LinearLayout) findViewById(R.jour.comment_ll);
		// An empty or missing description hides the text view. Otherwise faceParser fills it.
		if (jour.getTextDesp() != null && !jour.getTextDesp().equals("")) {
			faceParser(jour.getTextDesp(), content);
		} else {
			content.setVisibility(View.GONE);
		}
		creator = (TextView) findViewById(R.jour.creator);
		if (jour.getUser() != null) {
			// The logged-in user's own entries show "我" (me) instead of a nickname.
			if (jour.getUser().getId() == ParameterConfig.user.getId()) {
				creator.setText("我");
			} else {
				creator.setText(jour.getUser().getNickname());
			}
		}
		jour_when = (TextView) findViewById(R.jour.jour_when);
		jour_when.setText(jour.getCreateTime());
		
		tagLL = (LinearLayout) findViewById(R.jour.tag_ll);
		tagView = (TextView) findViewById(R.jour.tag_name);
		// The tag is looked up locally by id through TagUtil. An id of 0 or less, or one TagUtil
		// cannot find, leaves the tag row as the layout set it. A parent id (fId) of 1 switches to
		// the memo background.
		if (jour.getTag() != null && jour.getTag().getId() > 0) {
			Tag t = TagUtil.getTag(this, jour.getTag().getId());
			if (t != null) {
				tagLL.setVisibility(View.VISIBLE);
				if (t.getfId() == 1)
					tagLL.setBackgroundResource(R.drawable.tag_memo_bg);
				tagView.setText(t.getName());
			}
		}
		

		faceLL = (LinearLayout) findViewById(R.id.face);
		faceGV = (GridView) findViewById(R.id.face_grid);
		// Each grid item map holds an emoji image resource under "Image" and its name under
		// "Name". Only "Image" is drawn in the grid; both are read when an item is tapped.
		ArrayList<HashMap<String, Object>> lstImageItem = FaceTool.getFaceMap();
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.grid_item, new String[] { "Image" },
				new int[] { R.item.grid_pic });
		faceGV.setAdapter(saImageItems);
		faceGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				GridView gv = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gv
						.getItemAtPosition(position);
				SpannableString ss = FaceTool.getFaceSpanStr(JourActivity.this,
						(Integer) item.get("Image"), (String) item.get("Name"));
				// Inserts the emoji span at the cursor, first deleting any selected text. The grid
				// closes after every tap, even when no span was made.
				if (ss != null) {
					int index = mEditTextContent.getSelectionStart();
					int end = mEditTextContent.getSelectionEnd();
					Editable ea = mEditTextContent.getEditableText();
					if (index != end) {
						ea.delete(index, end);
					}
					ea.insert(index, ss);
				}
				faceLL.setVisibility(View.GONE);
			}
		});
		faceBtn = (Button) findViewById(R.jour.face);
		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceLL.setVisibility(View.VISIBLE);
			}
		});
		delfaceBtn = (Button) findViewById(R.id.face_del);
		delfaceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceLL.setVisibility(View.GONE);
			}
		});
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		// Empty text is refused with a toast. Otherwise a text comment (isText 1) is built around
		// a Jour that carries only this entry's id, and AddCommentHandle sends it on a new thread.
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contString = mEditTextContent.getText().toString();
				if (contString == null || contString.equals("")) {
					DisplayToast("不能发送空评论！");
				} else {
					comment = new JourComment();
					comment.setIsText(1);
					comment.setContent(contString);
					Jour j = new Jour();
					j.setId(jour.getId());
					comment.setJour(j);
					Thread getComThread = new Thread(new AddCommentHandle());
					getComThread.start();
				}
			}
		});
		praiseBtn = (ImageView) findViewById(R.jour.btn_praise);
		praiseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap sends a praise on a new thread. On success, handler reloads the comment
				// and praise lists.
				Thread getComThread = new Thread(new AddPraiseHandle());
				getComThread.start();
			}
		});
		praiseLL = (LinearLayout) findViewById(R.jour.praise_ll);
		praiseName = (TextView) findViewById(R.jour.praise_name);
		// Hidden until addPraiseView finds at least one name.
		praiseLL.setVisibility(View.GONE);

		mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);
		chatting_mode_btn = (ImageView) this.findViewById(R.id.ivPopUp);
		volume = (ImageView) this.findViewById(R.id.volume);
		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		img1 = (ImageView) this.findViewById(R.id.img1);
		sc_img1 = (ImageView) this.findViewById(R.id.sc_img1);
		del_re = (LinearLayout) this.findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) this
				.findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) this
				.findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) this
				.findViewById(R.id.voice_rcd_hint_tooshort);
		mSensor = new SoundMeter();
		mEditTextContent = (EditText) this.findViewById(R.id.et_sendmessage);
		// Switches between text and voice modes. btn_vocie carries the mode into onTouchEvent, and
		// the icon shows the mode the next tap switches to.
		chatting_mode_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btn_vocie) {
					mBtnRcd.setVisibility(View.GONE);
					mBottom.setVisibility(View.VISIBLE);
					btn_vocie = false;
					chatting_mode_btn
							.setImageResource(R.drawable.btn_sound_b);
				} else {
					mBtnRcd.setVisibility(View.VISIBLE);
					mBottom.setVisibility(View.GONE);
					chatting_mode_btn.setImageResource(R.drawable.btn_text);
					btn_vocie = true;
				}
			}
		});
		// Returning false lets the view's own touch handling go on. Recording itself is driven
		// from the activity's onTouchEvent.
		mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * Drives voice comment recording while in voice mode, using flag as a two-state machine. An
	 * idle press below and to the right of the record button's top-left corner starts recording,
	 * provided the folder is writable. A release over del_re cancels the recording and deletes the
	 * file. A release elsewhere stops it, rejects clips under one second and uploads the rest.
	 * Moving above the button shows the cancel area. Every touch is still passed to the superclass
	 * at the end.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("qbaby", "f touch");
		// When the external storage folder is missing, the path falls back to a root-level folder.
		// The checks on press decide whether it can be used.
		if (!Environment.getExternalStorageDirectory().exists()) {
			filePath = "/51qbaby/audio";
		}
		if (btn_vocie) {
			Log.d("qbaby", "1");
			// Window coordinates of the record button and the cancel area. The event's getX and
			// getY are compared with them directly.
			int[] location = new int[2];
			mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			// Only a press while idle may start a recording. A press while flag is 2 is ignored.
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					filePath = "/51qbaby/audio";
				}
				Log.d("qbaby", "filePath=" + filePath);
				File path1 = new File(filePath);
				boolean sdcard = false;
				// Creates the folder on first use. If it still does not exist or cannot be
				// written, recording is refused with a toast and false is returned.
				if (!path1.exists()) {
					path1.mkdirs();
				}
				if (path1.exists() && path1.canWrite())
					sdcard = true;
				if (!sdcard) {
					DisplayToast("您的手机无法支持语音评论");
					return false;
				}
				Log.d("qbaby", "2");
				// Only the lower and right bounds are checked, so any press below and to the right
				// of the button's top-left corner counts as a press on the button.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
					Log.d("qbaby", "3");
					mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 300 ms the loading hint gives way to the recording hint, unless the
					// too-short hint took over in the meantime.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding
										.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					startVoiceT = Calendar.getInstance().getTimeInMillis();
					// The name is "r", then the start time in milliseconds, then ".amr". A press
					// at 123456 ms gives r123456.amr.
					voiceName = "r" + startVoiceT + ".amr";
					// start also begins the loudness polling, and flag 2 makes the next release
					// finish this recording.
					start(filePath + "/" + voiceName);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) { // 松开手势时执行录制完成
				Log.d("qbaby", "4");
				mBtnRcd.setBackgroundResource(R.drawable.button);
				// Releasing over del_re stops the recording, returns to idle and deletes the
				// recorded file, so nothing is uploaded.
				if (event.getY() >= del_Y
						&& event.getY() <= del_Y + del_re.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + del_re.getWidth()) {
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					stop();
					flag = 1;
					File file = new File(filePath + "/" + voiceName);
					if (file.exists()) {
						file.delete();
					}
				} else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = Calendar.getInstance().getTimeInMillis();
					flag = 1;
					// Whole seconds, rounded down. A start at 1000 ms and an end at 1800 ms give
					// 800 / 1000 = 0, so the clip is rejected. A 2500 ms clip gives 2 and is
					// uploaded.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					// A clip under one second shows the too-short hint for 500 ms, then hides the
					// popup and clears isShosrt. It returns before any upload.
					if (time < 1) {
						isShosrt = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort
										.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						return false;
					}
					Log.d("qbaby", "time=" + time);
					Log.d("qbaby", "voiceName=" + voiceName);
					// Uploads the recorded file as a voice comment on this entry. The result comes
					// back through onUploadDone.
					toUploadFile(jour.getId());
					rcChat_popup.setVisibility(View.GONE);
				}
			}
			// Runs for every event in voice mode. Moving above the button swaps the microphone
			// image for the cancel area; moving back restores the image and clears the cancel
			// background.
			if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				// When the finger is over the cancel area, it gets the focused background and the
				// cancel animations play on its icon.
				if (event.getY() >= del_Y
						&& event.getY() <= del_Y + del_re.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + del_re.getWidth()) {
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			} else {

				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Starts recording into the given file and schedules the first loudness sample POLL_INTERVAL
	 * ms later.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes the pending sleep and poll callbacks before stopping the meter, so no sample is
	 * taken after the recorder stops. The meter image is then reset to the lowest level.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * A Runnable that calls stop. stop removes it from mHandler together with mPollTask.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Samples the amplitude, redraws the meter and posts itself again every POLL_INTERVAL ms until
	 * stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * Truncates the amplitude to an int and maps it onto seven meter images in steps of two: 0–1
	 * is amp1, 2–3 is amp2, and so on up to 10–11 for amp6. 12 or more goes to amp7. For 5.7 the
	 * cast gives 5, so amp3 is shown. Values that cast to -1 or less also reach the default.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * The entry's photos, set in findView. The tap handlers in setPicListView read it only when a
	 * photo is tapped.
	 */
	private List<Photo> picList;

	/**
	 * Binds the first min(psize, 9) photo views. Each loads its photo URL through setImage. On tap
	 * it opens PhotoActivity with that photo's URL under "imageId", its zero-based index under
	 * "PAGENUM", and, under "list", a new list whose only element is picList. The branches differ
	 * only in how many of pic01 to pic09 they bind, so the chosen layout must hold at least that
	 * many views.
	 */
	private void setPicListView() {
		if (psize == 1) {
			pic01 = (ImageView) this.findViewById(R.jour.pic01);
			pic01.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					// Photo index 0 and its URL go with the shared list. Later views pass index 1,
					// 2 and so on in the same way.
					bun.putString("imageId", picList.get(0).getmUrl());
					bun.putInt("PAGENUM", 0);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			this.setImage(picList.get(0).getmUrl(), pic01);
		} else if (psize == 2) {
			pic01 = (ImageView) this.findViewById(R.jour.pic01);
			pic01.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(0).getmUrl());
					bun.putInt("PAGENUM", 0);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic02 = (ImageView) this.findViewById(R.jour.pic02);
			pic02.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(1).getmUrl());
					bun.putInt("PAGENUM", 1);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			this.setImage(picList.get(0).getmUrl(), pic01);
			this.setImage(picList.get(1).getmUrl(), pic02);
		} else if (psize == 3) {
			pic01 = (ImageView) this.findViewById(R.jour.pic01);
			pic01.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(0).getmUrl());
					bun.putInt("PAGENUM", 0);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic02 = (ImageView) this.findViewById(R.jour.pic02);
			pic02.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(1).getmUrl());
					bun.putInt("PAGENUM", 1);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic03 = (ImageView) this.findViewById(R.jour.pic03);
			pic03.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(2).getmUrl());
					bun.putInt("PAGENUM", 2);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			this.setImage(picList.get(0).getmUrl(), pic01);
			this.setImage(picList.get(1).getmUrl(), pic02);
			this.setImage(picList.get(2).getmUrl(), pic03);
		} else if (psize == 4) {
			pic01 = (ImageView) this.findViewById(R.jour.pic01);
			pic01.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(0).getmUrl());
					bun.putInt("PAGENUM", 0);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic02 = (ImageView) this.findViewById(R.jour.pic02);
			pic02.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(1).getmUrl());
					bun.putInt("PAGENUM", 1);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic03 = (ImageView) this.findViewById(R.jour.pic03);
			pic03.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(2).getmUrl());
					bun.putInt("PAGENUM", 2);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic04 = (ImageView) this.findViewById(R.jour.pic04);
			pic04.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(3).getmUrl());
					bun.putInt("PAGENUM", 3);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			this.setImage(picList.get(0).getmUrl(), pic01);
			this.setImage(picList.get(1).getmUrl(), pic02);
			this.setImage(picList.get(2).getmUrl(), pic03);
			this.setImage(picList.get(3).getmUrl(), pic04);
		} else if (psize == 5) {
			pic01 = (ImageView) this.findViewById(R.jour.pic01);
			pic01.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(0).getmUrl());
					bun.putInt("PAGENUM", 0);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic02 = (ImageView) this.findViewById(R.jour.pic02);
			pic02.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(1).getmUrl());
					bun.putInt("PAGENUM", 1);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic03 = (ImageView) this.findViewById(R.jour.pic03);
			pic03.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(2).getmUrl());
					bun.putInt("PAGENUM", 2);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic04 = (ImageView) this.findViewById(R.jour.pic04);
			pic04.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(3).getmUrl());
					bun.putInt("PAGENUM", 3);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic05 = (ImageView) this.findViewById(R.jour.pic05);
			pic05.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(4).getmUrl());
					bun.putInt("PAGENUM", 4);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			this.setImage(picList.get(0).getmUrl(), pic01);
			this.setImage(picList.get(1).getmUrl(), pic02);
			this.setImage(picList.get(2).getmUrl(), pic03);
			this.setImage(picList.get(3).getmUrl(), pic04);
			this.setImage(picList.get(4).getmUrl(), pic05);
		} else if (psize == 6) {
			pic01 = (ImageView) this.findViewById(R.jour.pic01);
			pic01.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(0).getmUrl());
					bun.putInt("PAGENUM", 0);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic02 = (ImageView) this.findViewById(R.jour.pic02);
			pic02.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(1).getmUrl());
					bun.putInt("PAGENUM", 1);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic03 = (ImageView) this.findViewById(R.jour.pic03);
			pic03.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(2).getmUrl());
					bun.putInt("PAGENUM", 2);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic04 = (ImageView) this.findViewById(R.jour.pic04);
			pic04.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(3).getmUrl());
					bun.putInt("PAGENUM", 3);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic05 = (ImageView) this.findViewById(R.jour.pic05);
			pic05.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(4).getmUrl());
					bun.putInt("PAGENUM", 4);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic06 = (ImageView) this.findViewById(R.jour.pic06);
			pic06.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(5).getmUrl());
					bun.putInt("PAGENUM", 5);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			this.setImage(picList.get(0).getmUrl(), pic01);
			this.setImage(picList.get(1).getmUrl(), pic02);
			this.setImage(picList.get(2).getmUrl(), pic03);
			this.setImage(picList.get(3).getmUrl(), pic04);
			this.setImage(picList.get(4).getmUrl(), pic05);
			this.setImage(picList.get(5).getmUrl(), pic06);
		} else if (psize == 7) {
			pic01 = (ImageView) this.findViewById(R.jour.pic01);
			pic01.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(0).getmUrl());
					bun.putInt("PAGENUM", 0);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic02 = (ImageView) this.findViewById(R.jour.pic02);
			pic02.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(1).getmUrl());
					bun.putInt("PAGENUM", 1);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic03 = (ImageView) this.findViewById(R.jour.pic03);
			pic03.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(2).getmUrl());
					bun.putInt("PAGENUM", 2);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic04 = (ImageView) this.findViewById(R.jour.pic04);
			pic04.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(3).getmUrl());
					bun.putInt("PAGENUM", 3);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic05 = (ImageView) this.findViewById(R.jour.pic05);
			pic05.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(4).getmUrl());
					bun.putInt("PAGENUM", 4);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic06 = (ImageView) this.findViewById(R.jour.pic06);
			pic06.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(5).getmUrl());
					bun.putInt("PAGENUM", 5);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic07 = (ImageView) this.findViewById(R.jour.pic07);
			pic07.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(6).getmUrl());
					bun.putInt("PAGENUM", 6);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			this.setImage(picList.get(0).getmUrl(), pic01);
			this.setImage(picList.get(1).getmUrl(), pic02);
			this.setImage(picList.get(2).getmUrl(), pic03);
			this.setImage(picList.get(3).getmUrl(), pic04);
			this.setImage(picList.get(4).getmUrl(), pic05);
			this.setImage(picList.get(5).getmUrl(), pic06);
			this.setImage(picList.get(6).getmUrl(), pic07);
		} else if (psize == 8) {
			pic01 = (ImageView) this.findViewById(R.jour.pic01);
			pic01.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(0).getmUrl());
					bun.putInt("PAGENUM", 0);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic02 = (ImageView) this.findViewById(R.jour.pic02);
			pic02.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(1).getmUrl());
					bun.putInt("PAGENUM", 1);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic03 = (ImageView) this.findViewById(R.jour.pic03);
			pic03.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(2).getmUrl());
					bun.putInt("PAGENUM", 2);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic04 = (ImageView) this.findViewById(R.jour.pic04);
			pic04.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(3).getmUrl());
					bun.putInt("PAGENUM", 3);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic05 = (ImageView) this.findViewById(R.jour.pic05);
			pic05.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(4).getmUrl());
					bun.putInt("PAGENUM", 4);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic06 = (ImageView) this.findViewById(R.jour.pic06);
			pic06.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(5).getmUrl());
					bun.putInt("PAGENUM", 5);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic07 = (ImageView) this.findViewById(R.jour.pic07);
			pic07.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(6).getmUrl());
					bun.putInt("PAGENUM", 6);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic08 = (ImageView) this.findViewById(R.jour.pic08);
			pic08.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(7).getmUrl());
					bun.putInt("PAGENUM", 7);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			this.setImage(picList.get(0).getmUrl(), pic01);
			this.setImage(picList.get(1).getmUrl(), pic02);
			this.setImage(picList.get(2).getmUrl(), pic03);
			this.setImage(picList.get(3).getmUrl(), pic04);
			this.setImage(picList.get(4).getmUrl(), pic05);
			this.setImage(picList.get(5).getmUrl(), pic06);
			this.setImage(picList.get(6).getmUrl(), pic07);
			this.setImage(picList.get(7).getmUrl(), pic08);
		} else if (psize > 8) {
			pic01 = (ImageView) this.findViewById(R.jour.pic01);
			pic01.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(0).getmUrl());
					bun.putInt("PAGENUM", 0);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic02 = (ImageView) this.findViewById(R.jour.pic02);
			pic02.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(1).getmUrl());
					bun.putInt("PAGENUM", 1);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic03 = (ImageView) this.findViewById(R.jour.pic03);
			pic03.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(2).getmUrl());
					bun.putInt("PAGENUM", 2);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic04 = (ImageView) this.findViewById(R.jour.pic04);
			pic04.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(3).getmUrl());
					bun.putInt("PAGENUM", 3);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic05 = (ImageView) this.findViewById(R.jour.pic05);
			pic05.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(4).getmUrl());
					bun.putInt("PAGENUM", 4);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic06 = (ImageView) this.findViewById(R.jour.pic06);
			pic06.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(5).getmUrl());
					bun.putInt("PAGENUM", 5);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic07 = (ImageView) this.findViewById(R.jour.pic07);
			pic07.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(6).getmUrl());
					bun.putInt("PAGENUM", 6);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic08 = (ImageView) this.findViewById(R.jour.pic08);
			pic08.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(7).getmUrl());
					bun.putInt("PAGENUM", 7);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			pic09 = (ImageView) this.findViewById(R.jour.pic09);
			pic09.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bun = new Bundle();
					bun.putString("imageId", picList.get(8).getmUrl());
					bun.putInt("PAGENUM", 8);
					ArrayList nlist = new ArrayList();
					nlist.add(picList);
					bun.putParcelableArrayList("list", nlist);
					it.putExtras(bun);
					it.setClass(JourActivity.this, PhotoActivity.class);
					startActivity(it);
				}
			});
			this.setImage(picList.get(0).getmUrl(), pic01);
			this.setImage(picList.get(1).getmUrl(), pic02);
			this.setImage(picList.get(2).getmUrl(), pic03);
			this.setImage(picList.get(3).getmUrl(), pic04);
			this.setImage(picList.get(4).getmUrl(), pic05);
			this.setImage(picList.get(5).getmUrl(), pic06);
			this.setImage(picList.get(6).getmUrl(), pic07);
			this.setImage(picList.get(7).getmUrl(), pic08);
			this.setImage(picList.get(8).getmUrl(), pic09);
		}
	}

	/**
	 * Upload callback. It dismisses the progress dialog and posts UPLOAD_FILE_DONE on success or
	 * ADD_Comment_F otherwise, with the response code in arg1 and the message in obj. Posting to
	 * handler moves the toast and the reload onto the main thread.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		// 上传失败按评论失败提示
		msg.what = responseCode == UploadUtil.UPLOAD_SUCCESS_CODE ? UPLOAD_FILE_DONE : ADD_Comment_F;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Shows a progress dialog and uploads the recorded file under the file key "pic". The form
	 * parameters are the entry id, usefor 3, and the user's id and password from JsonUtil. This
	 * activity is set as the listener first, so the progress and done callbacks reach it.
	 * UploadUtil is a shared instance, so the listener is set again on every upload.
	 */
	private void toUploadFile(long id) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传...");
		progressDialog.show();
		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		params.put("jourId", "" + id);
		params.put("usefor", "3");
		params.put("UserId", "" + JsonUtil.getUserId());
		params.put("UserPsd", "" + JsonUtil.getUserPsd());
		uploadUtil
				.uploadFile(filePath + "/" + voiceName, fileKey, "http://www.app-server.example/qbaby/Upload", params);
	}

	/**
	 * Forwards upload progress as UPLOAD_IN_PROCESS with the uploaded size. handler takes no
	 * action on it.
	 */
	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	/**
	 * Forwards the starting file size as UPLOAD_INIT_PROCESS. handler ignores this code too.
	 */
	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	/**
	 * Main-thread dispatcher for every worker result; the message code decides which view change
	 * happens. A Handler created as a field is bound to the thread that builds the activity, so
	 * its branches may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_INIT_PROCESS:
				break;
			case UPLOAD_IN_PROCESS:
				break;
			// Reached after a text comment (AddCommentHandle) and after a successful voice upload.
			// It clears the input, keeps the keyboard hidden and reloads both lists.
			case UPLOAD_FILE_DONE: // 上传消息响应
				DisplayToast("评论成功！");
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				mEditTextContent.setText("");
				Thread getComThread = new Thread(new refreshHandle());
				getComThread.start();
				break;
			// Stores the fetched lists in cp, then rebuilds the comments before the praises.
			case REFRESH_PROCESS:
				Bundle data = msg.getData();
				cp = (CommentPraise) data.getSerializable("cp");
				addCommentView();
				addPraiseView();
				break;
			// Shows the server's error text from a failed praise.
			case ADD_PRAISE_F:
				DisplayToast(msg.getData().getString("Error"));
				break;
			case ADD_Comment_F:
				DisplayToast("评论失败！ ");
				break;
			// A downloaded voice comment path from GetAudioHandle is played at once.
			case GET_AUDIO:
				Bundle bund = msg.getData();
				String path = bund.getString("path");
				playMusic(path);
				break;
			case GET_AUDIO_F:
				DisplayToast("获取音频文件失败！");
				break;
			// After a deletion, opens the list or main screen chosen by backTo and finishes,
			// because this entry no longer exists.
			case DEL_JOUR:
				DisplayToast("记录已被删除！");
				if (backTo == 1) {
					Intent it = new Intent(JourActivity.this,
							JourListActivity.class);
					startActivity(it);
				} else {
					Intent it = new Intent(JourActivity.this, MainActivity.class);
					startActivity(it);
				}
				finish();
				break;
			// Refresh failures are silent, and the lists already shown stay in place.
			case REFRESH_F:
				break;
			case DEL_JOUR_F:
				DisplayToast("删除记录失败！");
				break;
			// A successful praise only triggers a reload. The new name appears through
			// addPraiseView.
			case TO_ADD_PRAISE:
				Thread getPraiseThread = new Thread(new refreshHandle());
				getPraiseThread.start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Joins the praisers' names with ", ", writing "我" for the logged-in user and the nickname for
	 * everyone else. Praisers without a nickname are skipped. The last two characters are cut off,
	 * so "我, A, B, " becomes "我, A, B". With no names the row is hidden.
	 */
	private void addPraiseView() {
		String nameList = "";
		if (cp != null && cp.getPlist() != null) {
			// This local psize shadows the photo count field and leaves it unchanged.
			int psize = cp.getPlist().size();
			if (psize > 0) {
				for (int i = 0; i < psize; i++) {
					JourPraise jp = cp.getPlist().get(i);
					if (jp.getUser().getId() == ParameterConfig.user.getId()) {
						nameList += "我, ";
					} else if (jp.getUser().getNickname() != null
							&& !jp.getUser().getNickname().equals("")) {
						nameList += jp.getUser().getNickname() + ", ";
					}
				}
				if (nameList.length() > 2) {
					nameList = nameList.substring(0, nameList.length() - 2);
				}
			}
		}
		if (nameList.length() > 0) {
			praiseName.setText(nameList);
			praiseLL.setVisibility(View.VISIBLE);
		} else {
			praiseLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears and rebuilds the comment list from cp each time, so repeated refreshes do not add
	 * duplicate rows. Rows with isText 0 use the voice layout, whose label downloads and plays the
	 * audio on tap. Other rows show their text through faceParser. Names show as "我:" for the
	 * user, the nickname, or "某人:" (someone) when the nickname is empty.
	 */
	private void addCommentView() {
		commentLL.removeAllViews();
		if (cp != null && cp.getClist() != null) {
			int csize = cp.getClist().size();
			if (csize > 0) {
				LayoutInflater inflater = LayoutInflater.from(this);
				for (int i = 0; i < csize; i++) {
					// final so the click listener below can keep this comment's audio URL.
					final JourComment jc = cp.getClist().get(i);
					View view = null;
					if (jc.getIsText() == 0) {
						view = inflater.inflate(R.layout.comment_item_v, null);
						TextView nameTv = (TextView) view
								.findViewById(R.item.name);
						if (jc.getUser().getId() == ParameterConfig.user.getId()) {
							nameTv.setText("我:");
						} else if (jc.getUser().getNickname() != null
								&& !jc.getUser().getNickname().equals("")) {
							nameTv.setText(jc.getUser().getNickname() + ":");
						} else {
							nameTv.setText("某人:");
						}
						TextView textTv = (TextView) view
								.findViewById(R.item.voice);
						textTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Thread getAudioThread = new Thread(
										new GetAudioHandle(jc.getAudioUrl()));
								getAudioThread.start();
							}
						});
						TextView timeTv = (TextView) view
								.findViewById(R.item.datetime);
						// Drops the first five characters of the time, so a value shaped like
						// "yyyy-MM-dd HH:mm" shows as "MM-dd HH:mm". A time of five characters or
						// fewer leaves the layout's text.
						if (jc.getCreateTime().length() > 5) {
							timeTv.setText(jc.getCreateTime().substring(5));
						}
					} else {
						view = inflater.inflate(R.layout.comment_item, null);
						TextView nameTv = (TextView) view
								.findViewById(R.item.name);
						if (jc.getUser().getId() == ParameterConfig.user.getId()) {
							nameTv.setText("我:");
						} else if (jc.getUser().getNickname() != null
								&& !jc.getUser().getNickname().equals("")) {
							nameTv.setText(jc.getUser().getNickname() + ":");
						} else {
							nameTv.setText("某人:");
						}
						TextView textTv = (TextView) view
								.findViewById(R.item.text);
						faceParser(jc.getContent(), textTv);
						TextView timeTv = (TextView) view
								.findViewById(R.item.datetime);
						if (jc.getCreateTime().length() > 5) {
							timeTv.setText(jc.getCreateTime().substring(5));
						}
					}
					commentLL.addView(view);
				}
			}
		}
	}

	/**
	 * Turns the bar position into milliseconds while the user drags, and seeks only when the drag
	 * ends. With a duration of 60000 ms, progress 25 and max 100, the target is 60000 * 25 / 100 =
	 * 15000 ms.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Multiplies before dividing so integer division keeps precision. With max 100, the
			// product stays within int for durations up to about 21 million ms.
			this.progress = player.mediaPlayer.getDuration() * progress
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			player.mediaPlayer.seekTo(progress);
		}
	}

	/**
	 * Sends the pending comment to the server off the main thread. Success posts UPLOAD_FILE_DONE,
	 * the same path a voice upload takes, and a BaseException posts ADD_Comment_F.
	 */
	class AddCommentHandle implements Runnable {
		public void run() {
			try {
				Message msg = Message.obtain();
				msg.what = UPLOAD_FILE_DONE;
				// The message is built first but sent only after addJComment returns, so an
				// exception skips it.
				UrlConnect.addJComment(comment);
				handler.sendMessage(msg);
			} catch (BaseException e) {
				Message msg = new Message();
				msg.what = ADD_Comment_F;
				Bundle data = new Bundle();
				data.putString("Error", e.getMessage());
				data.putString("Code", e.getMessageCode());
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Sends a praise for this entry. Success posts TO_ADD_PRAISE, which triggers a reload. Failure
	 * posts ADD_PRAISE_F, whose "Error" text is shown in a toast.
	 */
	class AddPraiseHandle implements Runnable {
		public void run() {
			try {
				Message msg = Message.obtain();
				msg.what = TO_ADD_PRAISE;
				UrlConnect.addJPraise(jour.getId());
				handler.sendMessage(msg);
			} catch (BaseException e) {
				Message msg = new Message();
				msg.what = ADD_PRAISE_F;
				Bundle data = new Bundle();
				data.putString("Error", e.getMessage());
				data.putString("Code", e.getMessageCode());
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Deletes the entry on the server. Any exception, not only BaseException, becomes DEL_JOUR_F.
	 */
	class DelHandle implements Runnable {
		public void run() {
			try {
				Message msg = Message.obtain();
				msg.what = DEL_JOUR;
				UrlConnect.delJour(jour.getId());
				handler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = DEL_JOUR_F;
				Bundle data = new Bundle();
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Downloads one voice comment to a temporary file and posts its path as GET_AUDIO. Any
	 * exception along the way posts GET_AUDIO_F instead. The constructor appends the comment's
	 * relative audio URL to the base, and UrlWriter.toServer is applied before connecting.
	 */
	class GetAudioHandle implements Runnable {
		String url = "http://www.app-server.example:81/audios/";

		GetAudioHandle(String surl) {
			url += surl;
		}

		public void run() {
			try {
				Message msg = Message.obtain();
				msg.what = GET_AUDIO;
				URL myURL = new URL(UrlWriter.toServer(url));
				URLConnection ucon = myURL.openConnection();
				ucon.connect();
				InputStream instream = ucon.getInputStream();
				if (instream == null) {
					throw new RuntimeException("stream is null");
				}
				File myTempFile = File
						.createTempFile("qbabytmp", "." + getFileExtension(url));
				// This local path shadows the field of the same name, so the entry audio path is
				// not touched.
				String currentTempFilePath = myTempFile.getAbsolutePath();
				FileOutputStream fos = new FileOutputStream(myTempFile);
				// Copies in 128-byte chunks until read returns 0 or -1, then closes both streams.
				byte buf[] = new byte[128];
				do {
					int numread = instream.read(buf);
					if (numread <= 0)
						break;
					fos.write(buf, 0, numread);
				} while (true);
				fos.close();
				instream.close();
				Bundle data = new Bundle();
				data.putString("path", currentTempFilePath);
				msg.setData(data);
				handler.sendMessage(msg);
				return;
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_AUDIO_F;
				Bundle data = new Bundle();
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}

		/**
		 * Takes the text after the last dot of the URL's last segment and lowercases it. "x.MP3"
		 * gives "mp3". A name with no dot, or one that ends in a dot, gives "amr".
		 */
		private String getFileExtension(String strFileName) {
			File myFile = new File(strFileName);
			String strFileExtension = myFile.getName();
			int dot = strFileExtension.lastIndexOf(".");
			strFileExtension = dot < 0 ? "" : strFileExtension.substring(dot + 1);
			strFileExtension = strFileExtension.toLowerCase();
			if (strFileExtension.equals(""))
				strFileExtension = "amr";
			return strFileExtension;
		}
	}

	/**
	 * Stops any voice comment already playing and resets the player before loading the new file,
	 * because MediaPlayer accepts setDataSource only in its idle state after reset. prepare runs
	 * synchronously before start. Any failure prints the stack trace and shows a toast.
	 */
	private void playMusic(String name) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			DisplayToast("获取音频文件失败！");
		}
	}

	/**
	 * Releases both players. player exists only when an audio entry was loaded, hence the null
	 * check.
	 */
	@Override
	protected void onDestroy() {
		mMediaPlayer.release();
		if (player != null) {
			player.pause();
			player.mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * Clears the base title bar, sets this screen's title, and adds the back button. The button
	 * follows the same reopen rule used in onCreate and onKeyDown.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView text = (TextView) findViewById(R.title_main.title);
		text.setText(R.string.add_jour);
		lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUpdated) {
					if (backTo == 1) {
						Intent intent = new Intent(JourActivity.this,
								JourListActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(JourActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
				}
				finish();
			}
		});
	}

	/**
	 * Asks for confirmation. Only the positive button ("是的", yes) starts DelHandle on a new
	 * thread, and its result arrives as DEL_JOUR or DEL_JOUR_F.
	 */
	private void delJour() {
		new AlertDialog.Builder(this)
				.setMessage("记录删除后无法恢复，确定要删除该记录么? ")
				.setPositiveButton("是的",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Thread delThread = new Thread(
										new DelHandle());
								delThread.start();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * On the back key, applies the same reopen rule as the back button, then removes this activity
	 * through QBabyApplication. The event is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isUpdated) {
				if (backTo == 1) {
					Intent intent = new Intent(JourActivity.this,
							JourListActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(JourActivity.this,
							MainActivity.class);
					startActivity(intent);
				}
			}
			QBabyApplication.getInstance().finishOneActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
