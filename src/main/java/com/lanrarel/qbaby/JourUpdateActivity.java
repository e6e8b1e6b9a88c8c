/*
 * Edits an existing journal entry passed in the launching intent. It loads the entry's text, date,
 * visibility, tag, photos and audio into the editing widgets, lets the user change them, and saves
 * the result. When tags must first be fetched, building the view waits until the tag task reports
 * back through handleMessage. Saving runs in this order: the Save button works out the entry type
 * from photos and audio, a confirmation posts TO_ADD_JOUR to the handler, saveJour copies the
 * widgets into jour, and UpdateJourHandle updates it on a worker thread. Afterwards either the
 * editor closes at once, or toUploadFile sends new photos and any re-recorded audio through
 * UploadUtil, whose onUploadDone callback posts success or failure back. The photo list, the
 * recording file, the record/play flags, TagId and fcnId are shared by all of these steps.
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
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.lanrarel.qbaby.url.remote.GetAudioRemoteTask;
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

public class JourUpdateActivity extends NoMenuActivity implements UploadUtil.OnUploadProcessListener{

	/**
	 * 日记信息
	 */
	private Jour jour;
	private LinearLayout recordLL;
	private LinearLayout faceLL;
	private LinearLayout firstLL;
	private LinearLayout memoLL;
	private LinearLayout rangeLL;
	private LinearLayout imgListLL;
	private EditText  textET;
	private Button faceBtn;
	private Button firstBtn;
	private Button memoBtn;
	private Button rangeBtn;
	private Button delfirstBtn;
	private Button delmemoBtn;
	private Button delrangeBtn;
	private Button delfaceBtn;
	private Button timeBtn;
	private GridView faceGV;
	private GridView rangeGV;
	private GridView firstGV;
	private GridView memoGV;
	private TextView firstTV;
	private TextView memoTV;
	private TextView atimeTV;
	private ImageView insertImg;
	/**
	 * Date read from the time button while initView runs; only when that text is empty is it set
	 * to today and copied into jour's create time.
	 */
	private String curTime="";
	
	/**
	 * 照片选择的参数
	 */
	public static final int SELECT_PIC_BY_TACK = 1;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult: 1 for a
	 * camera shot, 2 for a gallery pick. TO_UPLOAD_FILE below is a handler message code, a
	 * separate number space.
	 */
	public static final int SELECT_PIC_BY_PICK = 2;
	/** 上传文件*/
	public static final int TO_UPLOAD_FILE = 2;
	/**
	 * MediaStore row created in takePhoto for the camera to write into; onActivityResult queries
	 * it for the file path.
	 */
	private Uri photoUri;
	/**
	 * Photos in display order. Entries flagged uploaded come from the existing entry and hold the
	 * server's sUrl. The rest are local file paths that toUploadFile sends.
	 */
	private ArrayList<ImageBean> imageBeans;
	private ProgressDialog progressDialog;
	/**
	 * Codes posted by the upload progress callbacks; the handler's switch has no case for them, so
	 * they fall to default.
	 */
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;	
	private boolean isPlay=false;//是否在播放
	
	/**
     * 录音 
     */
	private Button recordBtn;
	private Chronometer timer;
	private Button clorecordBtn;
	private Button playBtn;
	private Button soundBtn;
	/**
	 * Non-null only while recording: it is released and nulled on stop, on prepare failure and in
	 * onDestroy.
	 */
	private MediaRecorder mMediaRecorder01;
	private MediaPlayer mMediaPlayer;
	/**
	 * Resolved when the sound button is clicked.
	 */
	private File myRecAudioDir;
    /**
     * The audio that play and save both use: either the downloaded original (see setPlayer) or the
     * latest local recording. Whether it exists at save time decides whether the entry keeps
     * audio.
     */
    private File myRecAudioFile;  
    /**
     * True when idle, false between starting and stopping a recording.
     */
    private boolean isStopRecord;//停止录音 
    /**
     * Once true, the record button discards the current file instead of recording.
     */
    private boolean isRecordExit;//是否有录音文件
    private String currentTempFilePath;
    
    /**
     * 表示话题
     */
	private int TagId=-1;
	
	 //日记的返回用于跳转页面
	private int backTo=0;
	/**
	 * 操作过程中客户端的反馈信息
	 */
	protected static final int TO_ADD_JOUR = 1;
	/**
	 * Entry type: 1 text only, 2 photos, 3 audio, 5 photos and audio. It starts as jour's type,
	 * keeps the recording panel open at start only for 3, and is recomputed on save.
	 */
	private int fcnId=1;
	/**
	 * Posted after the update, and after any upload, has finished; the handler then returns to
	 * JourActivity.
	 */
	protected static final int UPLOAD_FILE_DONE = 3;
	/** 日记添加失败*/
	protected static final int ADD_JOUR_F = 6;
	/** 是否重新录制过音频*/
	private boolean reRecord = false;
	
	//图片选择时的查询游标
	private Cursor cursor=null;
	
	/**
	 * Needs a serialized Jour under "jour". Without one it toasts and finishes before any widget
	 * exists. When TagUtil says tags must be fetched, initView and setView wait until the task's
	 * message carries getTag==1; otherwise they run here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jour_add);
		Intent intent=getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			jour=(Jour)bundle.getSerializable("jour");
			backTo = bundle.getInt("backTo");
		}
		if(jour==null){
			DisplayToast("记录获取出错，请重试！");
			finish();
			return;
		}
		// Created before any setView call, because setView fills it with the existing photos.
		imageBeans = new ArrayList<ImageBean>();
		fcnId = jour.getType();
		if(TagUtil.isGetTag(this)){
			executeTask(new GetTagRemoteTask(this));
		}else{
			initView();
			setView();
		}
	}
	
	/**
	 * Copies jour into the widgets, so it must run after initView. A date longer than ten
	 * characters keeps only its first ten; for example, a 19-character value becomes its first 10.
	 */
	private void setView() {
		//textDesp
		if(jour.getTextDesp()!=null && !jour.getTextDesp().equals("")){
			faceParser(jour.getTextDesp(), textET);
		}
		// 日期
		if(jour.getJourWhen()!=null&&jour.getJourWhen().length()>10){
			timeBtn.setText(jour.getJourWhen().substring(0, 10));
		}else{
			timeBtn.setText(jour.getJourWhen());
		}
		// 可见范围
		if(jour.getVisibleRange()==-1){
			rangeBtn.setText("仅自己");
		}else if(jour.getVisibleRange()==-2){
			rangeBtn.setText("宝妈宝爸");
		}else{
			rangeBtn.setText("所有亲");
		}
		// 话题
		if(jour.getTag()!=null){
			// The tag is looked up locally by id. fId 1 labels the memo row and fId 2 the first
			// row. TagId is set either way, so a tag with another fId is kept but shown nowhere.
			Tag tag =  TagUtil.getTag(this, jour.getTag().getId());
			TagId = tag.getId();
			if(tag.getfId()==1){
				memoTV.setText(tag.getName());
			}else if(tag.getfId()==2){
				firstTV.setText(tag.getName());
			}
		}
		// 图片
		if(jour.getType()==2||jour.getType()==5){
			int size = 0;
			if(jour.getPhoto()!=null){
				size=jour.getPhoto().size();
			}
			if(size>0){
				for (int i = 0; i < size; i++) {
					ImageBean imageBean = new ImageBean();
					imageBean.setPath(jour.getPhoto().get(i).getsUrl());
					imageBean.setUploaded(true);
					imageBeans.add(imageBean);
				}
				// Skipped for zero photos, since initView has already placed the lone add button.
				updateLayout();
			}
		}
		// 音频
		if(jour.getType()==3||jour.getType()==5){
			// The audio is downloaded; the task reports its local path through handleMessage,
			// which calls setPlayer.
			executeTask(new GetAudioRemoteTask(this,jour.getMediaUrl()));
		}
	}
	
	
	/**
	 * Receives results of both remote tasks through the base activity. The currentTempFilePath
	 * field is overwritten on every message, with null when the key is absent, and only a
	 * non-empty value switches the recorder to the downloaded original.
	 */
	@Override
	public void handleMessage(Message msg){
		Bundle bundle = msg.getData();
		if(bundle!=null){
			if(bundle.getInt("getTag")==1){
				initView();
				setView();
			}
			currentTempFilePath = bundle.getString("currentTempFilePath");
			if(currentTempFilePath!=null&&!currentTempFilePath.equals("")){
				setPlayer();
			}
		}
	}
	
	/**
	 * textET is null only when initView never ran, which happens while waiting for tags. After the
	 * view exists, failures are ignored here, so a failed audio download leaves the recording
	 * controls idle.
	 */
	@Override
	public void handleMessageOfFailure(Message msg){
		// 话题获取失败时控件还没有初始化，提示后关闭本页
		if(textET==null){
			super.handleMessageOfFailure(msg);
			finish();
		}
	}
	
	/**
	 * Treats the downloaded original as an existing recording, so the record button becomes a
	 * discard and play is enabled. reRecord stays false, so saving does not upload this file
	 * again.
	 */
	private void setPlayer() {
		recordBtn.setText("重新录音");
		playBtn.setEnabled(true);
		isStopRecord = true;
		isRecordExit = true;
		isPlay=false;
		myRecAudioFile = new File(currentTempFilePath);
		atimeTV.setText("原始录音");
		timer.setText("原始录音");
	}

	/** 
     * 初始化控件
     */
	private void initView() {
		// Finds every widget and wires its listener. setView and the save path rely on these
		// fields being set. The picture list starts with a single add-photo button.
		imgListLL = (LinearLayout)findViewById(R.jour.pic_list);
		insertImg = createPicAddBtn();
		insertImg.setOnClickListener(new ShowChosePicDialog());
		imgListLL.addView(insertImg);

		progressDialog = new ProgressDialog(this);
		textET = (EditText)findViewById(R.jour.text);
		firstTV = (TextView)findViewById(R.jour.fir_name);
		memoTV = (TextView)findViewById(R.jour.memo_name);

		atimeTV = (TextView)findViewById(R.jour.a_time);

		//----------录音-----------//
		recordLL = (LinearLayout)findViewById(R.id.record);
		// The panel starts open only for audio-only entries.
		if(fcnId!=3){
			recordLL.setVisibility(View.GONE);
		}
		isStopRecord= true;

		soundBtn = (Button)findViewById(R.jour.sound);
		clorecordBtn = (Button)findViewById(R.id.record_close);
		// Closing is refused while recording or playing, so the controls stay reachable to stop
		// them.
		clorecordBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isStopRecord && !isPlay){
					recordLL.setVisibility(View.GONE);
				}
			}
		});
		recordBtn = (Button)findViewById(R.id.record_btn);
		//播放按钮
		playBtn = (Button)findViewById(R.id.play_btn);
		timer = (Chronometer) findViewById(R.id.chronometer);
		
		initMediaplayer();
		
		// Each panel button shows its own panel and hides the other four. If the panel was open
		// from the start and this button was never clicked, the directory is still null and
		// createTempFile falls back to the system temporary directory.
		soundBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recordLL.setVisibility(View.VISIBLE);
				rangeLL.setVisibility(View.GONE);
				memoLL.setVisibility(View.GONE);
				faceLL.setVisibility(View.GONE);
				firstLL.setVisibility(View.GONE);
				myRecAudioDir = MediaUtil.getAudioPath(getFilesDir());
			}
		});

		recordBtn.setText("开始录音");
		playBtn.setText("开始播放");
		playBtn.setEnabled(false);
		isStopRecord = true;
		isRecordExit = false;//判断是否已经有录音文件，有的话需要提示是否删除新录文件重新录制。
		isPlay = false;

		// Three states: discard an existing file, start recording, or stop recording.
		recordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting here also removes the downloaded original locally. A later save then
				// finds no file and clears the entry's media URL.
				if(isRecordExit){//如果已经录过一次,删除原始录音文件,禁用播放按钮,并改变录音文字
					if(myRecAudioFile!=null&&myRecAudioFile.exists()){
						myRecAudioFile.delete();
					}
					playBtn.setEnabled(false);
					playBtn.setText("开始播放");
					recordBtn.setText("开始录音");
					isRecordExit = false;
					isPlay = false;
					timer.setBase(SystemClock.elapsedRealtime());
					atimeTV.setText("");
				}else{
					if (isStopRecord) {/*开始录音*/
						try {
						    // Marks that the audio on file is new, so toUploadFile sends it.
						    reRecord = true;
							// The temp file gets prefix "a_" plus the timestamp and suffix ".amr",
							// with a unique part added by createTempFile.
							String name =  DateUtil.getCurDateTime("yyyyMMddHHmmss");
							myRecAudioFile = File.createTempFile("a_" + name,".amr",myRecAudioDir);
							mMediaRecorder01 = new MediaRecorder();
							mMediaRecorder01.setAudioSource(MediaRecorder.AudioSource.MIC);
							mMediaRecorder01.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
							mMediaRecorder01.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
							mMediaRecorder01.setOutputFile(myRecAudioFile.getAbsolutePath());
							mMediaRecorder01.prepare();
							mMediaRecorder01.start();
							// Resetting the base makes the chronometer count from zero for this
							// take.
							timer.setBase(SystemClock.elapsedRealtime());
							timer.start();
							isStopRecord = false;
							recordBtn.setText("停止录音");
						} catch (IOException e) {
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
					} else {
						// Stop branch. It reaches the recorder only when a file was created, which
						// start guarantees on success.
						timer.stop();
						if (myRecAudioFile!=null) {
							// When stop throws, the file is deleted but the flags below still
							// switch to the recorded state. Play and save both check exists(), so
							// the lost take plays nothing and counts as no audio.
							try {
								mMediaRecorder01.stop();
							} catch (RuntimeException e) {
								// 录音太短没有数据时stop会失败，这段录音作废
								myRecAudioFile.delete();
							}
							mMediaRecorder01.release();
							mMediaRecorder01 = null;
							isStopRecord = true;
							isRecordExit = true;
							playBtn.setEnabled(true);
							recordBtn.setText("重新录音");
							// Freezes the elapsed time as the take's length label.
							atimeTV.setText(timer.getText());
						}
					}
				}
			}
		});
		//点击播放事件
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isPlay){//如果已经在播放某一语音
					if(myRecAudioFile!=null&&myRecAudioFile.exists()){//如果语音文件存在，停止播放
						recordBtn.setEnabled(true);
						playBtn.setText("开始播放");
						stopMusic();
						isPlay = false;
					}
				}else{//没有的话开始播放
					if(myRecAudioFile!=null&&myRecAudioFile.exists()){//如果语音文件存在，开始播放
						recordBtn.setEnabled(false);
						playBtn.setText("停止播放");
						isPlay = true;
						playMusic();
					}
				}
			}
		});

		//----------录音-----------//
		// face选择部分
		faceLL = (LinearLayout)findViewById(R.id.face);
		faceGV = (GridView)findViewById(R.id.face_grid);
		ArrayList<HashMap<String, Object>> lstImageItem = FaceTool.getFaceMap();
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,R.layout.grid_item,
				new String[] { "Image" },new int[] { R.item.grid_pic });
		faceGV.setAdapter(saImageItems);
		// 添加点击事件
		faceGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView.getItemAtPosition(position);
				SpannableString ss = FaceTool.getFaceSpanStr(JourUpdateActivity.this, (Integer)item.get("Image"),(String)item.get("Name"));
				if(ss!=null){
					 int index =  textET.getSelectionStart(); //获取光标所在位置 
					 int end = textET.getSelectionEnd();
					 Editable ea=textET.getEditableText(); 
					 if(index != end){
						 ea.delete(index,end);
					 }
					ea.insert(index, ss); 
				}
				faceLL.setVisibility(View.GONE);
			}
		});
		
		faceBtn = (Button)findViewById(R.jour.face);
		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceLL.setVisibility(View.VISIBLE);
				firstLL.setVisibility(View.GONE);
				memoLL.setVisibility(View.GONE);
				rangeLL.setVisibility(View.GONE);
				recordLL.setVisibility(View.GONE);
			}
		});
		// first话题选择
		firstLL = (LinearLayout)findViewById(R.id.first);
		firstGV = (GridView)findViewById(R.id.first_grid);
		ArrayList<HashMap<String, Object>> firstItems = TagUtil.getFirstList(this);
		SimpleAdapter firstAdapter = new SimpleAdapter(this, firstItems,R.layout.grid_item_t,new String[] { "Name" },
				new int[] { R.item.name });
		firstGV.setAdapter(firstAdapter);		// 添加点击事件
		firstGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView.getItemAtPosition(position);
				String ss = (String) item.get("Name");
				int sid = (Integer)item.get("Id");
				if(ss!=null){
					firstTV.setText(ss);
				}
				memoTV.setText("");
				TagId = sid;
				firstLL.setVisibility(View.GONE);
			}
		});

		firstBtn = (Button)findViewById(R.jour.first);
		firstBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLL.setVisibility(View.VISIBLE);
				memoLL.setVisibility(View.GONE);
				faceLL.setVisibility(View.GONE);
				rangeLL.setVisibility(View.GONE);
				recordLL.setVisibility(View.GONE);
			}
		});

		// -------------备忘录 ---------------
		memoLL = (LinearLayout)findViewById(R.id.memo);
		memoGV = (GridView)findViewById(R.id.memo_grid);
		ArrayList<HashMap<String, Object>> memoItems = TagUtil.getMemoList(this);
		SimpleAdapter memoAdapter = new SimpleAdapter(this, memoItems,R.layout.grid_item_t,new String[] { "Name" },
				new int[] { R.item.name });
		memoGV.setAdapter(memoAdapter); // 添加点击事件
		memoGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView.getItemAtPosition(position);
				String ss = (String) item.get("Name");
				int sid = (Integer)item.get("Id");
				if(ss!=null){
					memoTV.setText(ss);
				}
				firstTV.setText("");
				TagId = sid;
				memoLL.setVisibility(View.GONE);
			}
		});

		memoBtn = (Button)findViewById(R.jour.memo);
		memoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				memoLL.setVisibility(View.VISIBLE);
				faceLL.setVisibility(View.GONE);
				firstLL.setVisibility(View.GONE);
				rangeLL.setVisibility(View.GONE);
				recordLL.setVisibility(View.GONE);
			}
		});
		rangeLL = (LinearLayout)findViewById(R.id.range);		
		rangeGV= (GridView)findViewById(R.id.range_grid);
		rangeBtn = (Button)findViewById(R.jour.range);

		// 可见范围
		ArrayList<HashMap<String, Object>> rangeItems = TagUtil.getRangeList();
		SimpleAdapter rangeAdapter = new SimpleAdapter(this, rangeItems,R.layout.grid_item_t,  	       new String[] { "Name" },
				new int[] { R.item.name });
		rangeGV .setAdapter(rangeAdapter); // 添加点击事件  
		rangeGV .setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				GridView gridView = (GridView) parent;
				HashMap<String, Object> item = (HashMap<String, Object>) gridView.getItemAtPosition(position);
				String ss = (String) item.get("Name");
				if(ss!=null){
					rangeBtn.setText(ss);
				}
				rangeLL.setVisibility(View.GONE);
				if(ss.equals("所有亲")){
					jour.setVisibleRange(0);
				}else if(ss.equals("仅自己")){
					jour.setVisibleRange(-1);
				}else if(ss.equals("宝妈宝爸")){
					jour.setVisibleRange(-2);
				}else{
					jour.setVisibleRange(0);
				}
			}
		});  

		rangeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rangeLL.setVisibility(View.VISIBLE);
				memoLL.setVisibility(View.GONE);
				faceLL.setVisibility(View.GONE);
				firstLL.setVisibility(View.GONE);
				recordLL.setVisibility(View.GONE);
			}
		});
		// TagId is cleared only when the other label is empty too. Since only one label is filled
		// after a pick, this usually removes the tag.
		delfirstBtn = (Button)findViewById(R.id.first_del);
		delfirstBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstTV.setText("");
				if(memoTV.getText().toString().equals("")){
					TagId = -1;
				}
				firstLL.setVisibility(View.GONE);
			}
		});

		delmemoBtn = (Button)findViewById(R.id.memo_del);
		delmemoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				memoTV.setText("");
				if(firstTV.getText().toString().equals("")){
					TagId = -1;
				}
				memoLL.setVisibility(View.GONE);
			}
		});

		// Range and face delete buttons only close their panels; they change no value.
		delrangeBtn = (Button)findViewById(R.id.range_del);
		delrangeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rangeLL.setVisibility(View.GONE);
			}
		});
		delfaceBtn = (Button)findViewById(R.id.face_del);
		delfaceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceLL.setVisibility(View.GONE);
			}
		});

		// At this point the button still shows the layout's text. setView overwrites it with
		// jour's date afterwards, and the date picker edits the button's text, which saveJour
		// reads.
		timeBtn = (Button)findViewById(R.jour.time);
		//时间选择事件
		curTime = timeBtn.getText().toString();
		if(curTime==null||curTime.equals("")){
			curTime=DateUtil.getCurDate();
			timeBtn.setText(curTime);
			jour.setCreateTime(curTime);
		}
		timeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DatePickDialogUtil datePicKDialog = new DatePickDialogUtil(
						JourUpdateActivity.this, timeBtn.getText()
						.toString());
				datePicKDialog.datePicKDialog(timeBtn);
			}
		});
	}

	/**
	 * Turns a pick or camera result into a file path through the MediaStore DATA column. A gallery
	 * URI without that column is treated as a bad path. The extension check lowercases what
	 * follows the last dot: "IMG_1.JPG" gives "jpg" and is accepted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String filelocation = null;
			if (requestCode == SELECT_PIC_BY_PICK) {
				Uri u = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				cursor = managedQuery(u, proj, null, null, null);
				// 查不到、或来源没有文件路径这一列时，按路径不正确处理
				if (cursor != null) {
					int cindex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (cindex >= 0 && cursor.moveToFirst()) {
						filelocation = cursor.getString(cindex);
					}
				}
			} else if (requestCode == SELECT_PIC_BY_TACK) {
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor = managedQuery(photoUri, proj, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
					cursor.moveToFirst();
					filelocation = cursor.getString(columnIndex);
				}
			}
			if (filelocation != null) {
				String fileEnds = filelocation.substring(
						filelocation.lastIndexOf(".") + 1,filelocation.length())
						.toLowerCase();
				if (fileEnds.equals("jpg") || fileEnds.equals("gif")|| fileEnds.equals("png") || fileEnds.equals("jpeg")) {
					ImageBean imageBean = new ImageBean();
					imageBean.setPath(filelocation);
					imageBeans.add(imageBean);
					updateLayout();
				} else {
					DisplayToast("文件格式不正确。");
				}
			} else {
				DisplayToast("文件路径不正确。");
			}
		}
		// Runs for every result, including cancelled ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the grid from imageBeans in rows of four. Size 3 gives one row of 3 photos plus the
	 * add button. Sizes 4 and 8 put the add button on a new row. Size 9 shows no add button, so
	 * the grid stops taking photos there. Size 0 shows only the add button. ShowDelDialog captures
	 * each index at build time, which stays correct because every removal rebuilds the grid.
	 */
	private void updateLayout() {
		imgListLL.removeAllViews();
		LinearLayout ll_horizontal = null;
		int size = imageBeans.size();
		for (int i = 0; i < size; i++) {
			if (i % 4 == 0) {
				ll_horizontal = new LinearLayout(this);
				ll_horizontal.setOrientation(LinearLayout.HORIZONTAL);
				imgListLL.addView(ll_horizontal);
			}
			ImageView img = new ImageView(this);
			setImgLayoutParams(img);
			if (imageBeans.get(i).isUploaded()) {
				setImage(imageBeans.get(i).getPath(), img);
			} else {
				setImageBitmap(img, imageBeans.get(i).getPath());
			}
			img.setOnClickListener(new ShowDelDialog(i));
			ll_horizontal.addView(img);
		}
		if (size == 4||size==8) {
			LinearLayout ll_horizontal1 = new LinearLayout(this);
			ll_horizontal1.setOrientation(LinearLayout.HORIZONTAL);
			imgListLL.addView(ll_horizontal1);
			ll_horizontal1.addView(createPicAddBtn());
		}else if (size<9&&size>0) {
			ll_horizontal.addView(createPicAddBtn());
		}
		if(size==0){
			insertImg = createPicAddBtn();
			insertImg.setOnClickListener(new ShowChosePicDialog());
			imgListLL.addView(insertImg);
		}
	}

	/**
	 * Every add button opens the same source chooser.
	 */
	private ImageView createPicAddBtn() {
		ImageView ivPicAdd = new ImageView(this);
		setImgLayoutParams(ivPicAdd);
		ivPicAdd.setImageResource(R.drawable.btn_pic_add);
		ivPicAdd.setOnClickListener(new ShowChosePicDialog());
		return ivPicAdd;
	}

	/**
	 * Square tiles scaled at 200 px per 1080 of screen width, 200 px when the resolution is
	 * unknown. For example, 720 gives 720*200/1080 = 133 after integer division.
	 */
	private void setImgLayoutParams(ImageView img) {
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(0, 0);
		if(ParameterConfig.resolution!=null&&ParameterConfig.resolution[0]>0){
			lp.width = ParameterConfig.resolution[0]*200 / 1080;
		}else{
			lp.width = 200;
		}
		lp.height = lp.width;
		lp.rightMargin = 20;
		lp.bottomMargin = 20;
		img.setLayoutParams(lp);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * The bounds pass reads the image size without pixels. The second pass decodes with
	 * inSampleSize 5, so a large local photo is loaded at a fraction of its size. Failures are
	 * printed and leave the view empty.
	 */
	private void setImageBitmap(ImageView img, String url) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url, options);
			int newHeight = options.outHeight*200 / options.outWidth;
			options.outWidth = 200;
			options.outHeight = newHeight;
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

	/**
	 * Inserts an empty MediaStore row for the camera to write into; onActivityResult reads its
	 * path back. Needs mounted external storage.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK);
		} else {
			Toast.makeText(JourUpdateActivity.this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Any earlier player is released before a new one is made. Both listeners restore the idle
	 * play state. Returning false from onError also makes MediaPlayer call the completion
	 * listener.
	 */
	private void initMediaplayer(){
		if(mMediaPlayer!=null){
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					recordBtn.setEnabled(true);
					playBtn.setText("开始播放");
					isPlay = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					recordBtn.setEnabled(true);
					playBtn.setText("开始播放");
					isPlay = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}
	//释放mMediaPlayer的资源
	private void destoryMusic() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void pauseMusic() {
		if (mMediaPlayer.isPlaying()) {// 检查是否正在播放
			mMediaPlayer.pause();
		} else {
			mMediaPlayer.start();
		}
	}

	/**
	 * Leaves the player stopped; playMusic's reset makes it usable again.
	 */
	private void stopMusic() {
		if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()) {// 检查是否正在播放
			mMediaPlayer.stop();
		}
	}

	//使用播放的对象播放录制好的声音文件  
	private void playMusic() {  
		// reset returns the player to idle, the only state where setDataSource is allowed, whether
		// it was stopped, completed or never used.
		try {  
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(myRecAudioFile.getAbsolutePath()); // 设置需要播放的文件  
			mMediaPlayer.prepare();// 缓冲  
			mMediaPlayer.start();
			mMediaPlayer.setLooping(false);

		} catch (IOException e) {  
			e.printStackTrace();  
		}
	}  

	/**********************************************************
	 *  对标题菜单的控件的初始化与默认事件设置
	 * 
	 ***********************************************************/
	@Override
	protected void initTopMenu() {
		// Clears the base bar's buttons before adding Cancel and Save.
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		//设置标题
		TextView tv_title = (TextView)findViewById(R.title_main.title);
		tv_title.setText(R.string.update_jour);
		//设置左键
		Button lfBtn = addLeftButton("取消");
		// Returns to JourActivity without saving. The object passed back already carries any
		// visibility picked in the range grid, since that grid writes to jour directly.
		lfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();	
				intent.setClass(JourUpdateActivity.this, JourActivity.class); 
				Bundle dataBundle = new Bundle();
				dataBundle.putSerializable("jour", jour);
				intent.putExtras(dataBundle);
				startActivity(intent);
				finish();
			}
		});
		//设置右键-保存
		Button rgBtn = addRightButton("保存");
		// Chooses the type from what exists now. For example, photos with no audio file give 2,
		// and both give 5. Text alone gives 1, and with empty text too it toasts and stops.
		rgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean hasImage=false;
				boolean hasRecord=false;
				// 还在录音时先停止录音，保存的是完整的录音文件
				if(!isStopRecord){
					recordBtn.performClick();
				}
				if(imageBeans!=null&&imageBeans.size()>0){
					hasImage=true;
				}
				if(myRecAudioFile!=null&&myRecAudioFile.exists()){
					hasRecord=true;
				}

				if(hasImage&&hasRecord){
					fcnId=5;
				}else if(hasImage&&!hasRecord){
					fcnId=2;
				}else if(hasRecord&&!hasImage){
					fcnId=3;
				}else{
					fcnId = 1;
					if(textET.getText().toString().equals("")){
						DisplayToast("请先添加内容，才能发表~");
						return;
					}
				}
				new AlertDialog.Builder(JourUpdateActivity.this).setMessage("记录修改后无法还原，确定要修改么? ")
				.setPositiveButton("是的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Posting through the handler runs saveJour on the main thread once the
						// dialog closes.
						handler.sendEmptyMessage(TO_ADD_JOUR);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
			}
		});
	}

	/**
	 * Copies the widgets into jour. Baby and user are sent as id-only objects taken from
	 * ParameterConfig, a TagId of -1 removes the tag, and the media URL is cleared when the type
	 * has no audio. The network call runs on a worker thread.
	 */
	private void saveJour() {
		jour.setType(fcnId);
		jour.setTextDesp(textET.getText().toString());
		jour.setJourWhen(timeBtn.getText().toString());
		Baby b = new Baby();
		b.setId(ParameterConfig.relation.getBaby().getId());
		jour.setBaby(b);

		//用户
		User u = new User();
		u.setId(ParameterConfig.user.getId());
		jour.setUser(u);
		//话题
		if(TagId>-1){
			Tag t = new Tag();
			t.setId(TagId);
			jour.setTag(t);
		}else{//话题已删除
			jour.setTag(null);
		}
		//如果没有录音文件，mediaur为null
		if(fcnId!=3&&fcnId!=5){
			jour.setMediaUrl(null);
		}

		Thread thread = new Thread(new UpdateJourHandle());
		thread.start();
	}
	/**
	 * 更新日记
	 */
	class UpdateJourHandle implements Runnable {

		/**
		 * Both paths update the entry first. Text-only entries report done directly; the others go
		 * on to upload, and toUploadFile takes the entry id from jour itself.
		 */
		public void run() {
			try {
				if(fcnId==1){
					Message msg = Message.obtain();	
					msg.what = UPLOAD_FILE_DONE;
					UrlConnect.updateJour(jour);
					handler.sendMessage(msg);
				}else{//不仅仅包含文字
					Message msg = Message.obtain();	
					msg.what = TO_UPLOAD_FILE;
					UrlConnect.updateJour(jour);
					Bundle dataBundle = new Bundle();
					msg.setData(dataBundle);
					handler.sendMessage(msg);
				}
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

	/**
	 * Runs on the main thread; messages from the worker thread and from the upload callbacks all
	 * pass through this switch.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_ADD_JOUR:
				saveJour();
				break;
			case UPLOAD_FILE_DONE://保存完成
				DisplayToast("保存成功！");
				Intent intent = new Intent();	
				intent.setClass(JourUpdateActivity.this, JourActivity.class); 
				Bundle dataBundle = new Bundle();
				dataBundle.putSerializable("jour", jour);
				dataBundle.putBoolean("isUpdated", true);
				dataBundle.putInt("backTo", backTo);
				intent.putExtras(dataBundle);
				startActivity(intent);
				finish();
				break;
			case ADD_JOUR_F://保存失败
				DisplayToast("保存失败！T_T ");
				break;
			// The progress dialog stays up until onUploadDone or the no-files branch of
			// toUploadFile dismisses it.
			case TO_UPLOAD_FILE://上传文件
				progressDialog.setMessage("正在上传...");
				progressDialog.show();
				long id = msg.getData().getLong("jourId");
				toUploadFile(id);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Any response other than UPLOAD_SUCCESS_CODE is reported as a failed save, and the user stays
	 * on the page.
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
	 * Sends only what the server lacks: photos not flagged uploaded, plus the recording if it was
	 * re-recorded. For example, 3 photos with 2 already uploaded, plus new audio on type 5, gives
	 * 2 files. With nothing to send, it reports done at once.
	 */
	private void toUploadFile(long id) {

		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();;
		uploadUtil.setOnUploadProcessListener(this); //设置监听器监听上传状态
		Map<String, String> params = new HashMap<String, String>();
		params.put("jourId",jour.getId()+"");
		params.put("when",jour.getJourWhen());
		params.put("BId", jour.getBaby().getId()+"");
		params.put("UserId", JsonUtil.getUserId()+"");
		params.put("UserPsd", JsonUtil.getUserPsd()+"");
		ArrayList<ImageBean> medias = new ArrayList<ImageBean>();
		if(fcnId==2||fcnId==5){
			int size=imageBeans.size();
			for (int i = 0; i < size; i++) {//只将还没有上传的图片上传
				if(!imageBeans.get(i).isUploaded()){
					medias.add(imageBeans.get(i));
				}
			}
		}
		//如果重新录制过音频，则上传
		if(reRecord&&(fcnId==3||fcnId==5)){
			ImageBean bean=new ImageBean();
			// Audio goes in the same list as the photos and is sent under the same "pic" key.
			bean.setPath(myRecAudioFile.getPath());
			medias.add(bean);
		}
		if(medias.size()>0){
			uploadUtil.uploadFile(medias, fileKey, "https://api.example/journal/Upload",params);
		}else{
			progressDialog.dismiss();
			Message msg = Message.obtain();
			msg.what = UPLOAD_FILE_DONE;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Progress callbacks are forwarded to the handler, which ignores these codes.
	 */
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
	 * Closes the last picker cursor and releases the player and any recorder still running, so
	 * they do not outlive the screen.
	 */
	@Override
	protected void onDestroy() {
		if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
		}
		// 释放播放器和还在录音的录音机
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(mMediaRecorder01!=null){
			mMediaRecorder01.release();
			mMediaRecorder01 = null;
		}
		super.onDestroy();
	}
	/**
	 * Source chooser: item 0 opens the gallery, 1 the camera, 2 just closes.
	 */
	class ShowChosePicDialog implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(JourUpdateActivity.this)
			.setTitle(R.string.chose_title)
			.setItems(R.array.items_chose_photo,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					switch (which) {
					case 0:
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, SELECT_PIC_BY_PICK);
						break;
					case 1:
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
	/**
	 * Removing an uploaded photo also removes the first jour photo whose sUrl matches its path, so
	 * the saved entry drops it. Lookup errors are swallowed and the local list is still trimmed,
	 * then the grid is rebuilt.
	 */
	class ShowDelDialog implements View.OnClickListener {

		private int position;

		public ShowDelDialog(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(JourUpdateActivity.this)
			.setTitle(R.string.alert_title)
			.setItems(R.array.items_del, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						dialog.dismiss();
						try{
							if(imageBeans.get(position).isUploaded()){
								int size=jour.getPhoto().size();
								for(int i=0;i<size;i++){
									if(jour.getPhoto().get(i).getsUrl().equals(imageBeans.get(position).getPath())){
										jour.getPhoto().remove(i);
										break;
									}
								}
							}
						}catch(Exception e){
						}
						imageBeans.remove(position);
						updateLayout();
						break;
					case 1:
						dialog.dismiss();
						break;
					}
				}
			}).show();
		}
	}

}
