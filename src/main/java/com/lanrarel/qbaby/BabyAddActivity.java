/*
 * Collects a new baby's photo, name, birthday and sex, plus the user's relationship to the baby,
 * then registers the baby with the server and can upload the photo. A save click fills the
 * Relationship, which holds the Baby, and posts TO_UPDATE_INFO to the handler. The handler shows a
 * progress dialog and starts a worker thread that calls UrlConnect.addBaby. The worker then posts
 * one of three messages: TO_UPLOAD_FILE when a photo path exists, UPLOAD_FILE_DONE when it does
 * not, or TO_UPDATE_F on a BaseException. The upload's done callback also ends in
 * UPLOAD_FILE_DONE, which opens MainActivity. The field path is written by onActivityResult and
 * read by the worker and the upload.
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
import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.JsonUtil;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.util.UploadUtil;
import com.lanrarel.qbaby.view.DatePickDialogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements UploadUtil's listener so that upload progress and completion come back here, where
 * each callback is turned into a handler message.
 */
public class BabyAddActivity extends NoMenuActivity implements UploadUtil.OnUploadProcessListener {  
	
	private ImageView babyImg;
	private EditText babyName;
	private EditText babyBir;
	
	private RadioGroup babySex;//单选框按扭组
	private RadioButton babySex0;//单选框按扭组
	private RadioButton babySex1;//单选框按扭组
	
	private Button btnUpdate;//更新
	
	private TextView relationTV;
	
	/**
	 * The listeners below write into this entity while the user edits, and relation wraps it at
	 * save time.
	 */
	private Baby baby;//宝贝实体
	private Relationship relation;//宝贝与用户之间的关系实体
	
	 /* 定义Cursor */  
	private Cursor cursor = null;
	/**
	 * Null means no usable photo. It is reset to null when the extension check fails, and then the
	 * worker skips the upload.
	 */
	String path = null;//图像所在路径
	
	/**
	 * Handler message codes. They are matched against msg.what, a separate namespace from the
	 * request codes below, so TO_UPDATE_INFO and SELECT_PIC_BY_TACK both being 1 cause no clash.
	 */
	protected static final int TO_UPDATE_F = 6;//连接错误
	
	protected static final int TO_UPDATE_INFO = 1;//开始添加宝贝
	
	protected static final int UPLOAD_FILE_DONE = 3;//上传文件结束
	
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	
	public static final int TO_UPLOAD_FILE = 2;//添加宝贝成功后上传头像
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int SELECT_PIC_BY_TACK = 1;
	public static final int SELECT_PIC_BY_PICK = 2;
	private RelativeLayout relationRL;
	private ProgressDialog progressDialog;
	  
	@Override
    public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.baby_info_e);  
		
		// Both entities are created before findView, so the listeners registered there always have
		// objects to write into.
		baby = new Baby();//宝贝实体
		relation = new Relationship();//宝贝与用户之间的关系实体
		
		findView();
	} 
	
	private void findView(){
		progressDialog = new ProgressDialog(this);
		babyImg = (ImageView)findViewById(R.baby.pic01);
		babyImg.setOnClickListener(new ShowChosePicDialog());
		
		babyName = (EditText)findViewById(R.baby.name);
		babyName.addTextChangedListener(new TextWatcher(){
			  @Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// An emptied field stores null rather than an empty string as the nickname.
					if(!babyName.getText().toString().equals("")){
						baby.setNickname(babyName.getText().toString());
					}else{
						baby.setNickname(null);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
		  });
		
		babyBir = (EditText)findViewById(R.baby.birthday);
		babyBir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickDialogUtil datePicKDialog = new DatePickDialogUtil(BabyAddActivity.this,babyBir.getText().toString());
			    datePicKDialog.datePicKDialog(babyBir);
			}
		});
		babySex = (RadioGroup)findViewById(R.id.radioGroup1);
		babySex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = null;
			    /* 系统自动按照ID为我们分配ID，我们可以使用getCheckedRadioButtonId()来获得ID */
				int radioButtonId = group.getCheckedRadioButtonId();
				rb = (RadioButton)findViewById(radioButtonId);
				// Sex is decided by the label of the checked button: only the text 男 gives 0, and
				// any other label gives 1.
				String r = (String) rb.getText();
				if(r.equals("男")){
					baby.setIsFemale(0);
				}else{
					baby.setIsFemale(1);
				}
			}
		});
		babySex0 = (RadioButton) findViewById(R.id.radioGroupButton0);
		babySex1 = (RadioButton) findViewById(R.id.radioGroupButton1);
	   
		btnUpdate = (Button)findViewById(R.baby.btn);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving requires a relationship to be chosen. The birthday is copied only when
				// non-empty; otherwise it stays as it was, unset at first.
				String roleStr = relationTV.getText().toString();//判断关系
				if(roleStr!=null && !roleStr.equals("")){
					String birStr = babyBir.getText().toString();
					if(!birStr.equals("")){
						baby.setBirthday(birStr);
					}
					
					relation.setBaby(baby);//宝贝与用户之间的关系实体
					// The user comes from ParameterConfig.user, so a logged-in user must already
					// be stored there.
					relation.setUser(new User(ParameterConfig.user.getId()));
					relation.setIsCreater(1);
					relation.setRoleType(relationTV.getText().toString());//roleType: 一般情况直接与roleName一样
					relation.setRoleName(relationTV.getText().toString());
					
					// Saving is not started directly. The message lets the handler show the
					// progress dialog on the UI thread before the worker starts.
					handler.sendEmptyMessage(TO_UPDATE_INFO);//调用线程
				}else{
					DisplayToast("请选择您跟宝贝的关系~");
				}
			}
			
			
		});
		
		// This is looked up after the save listener is attached. That works because the view is
		// only read when the button is clicked.
		relationTV = (TextView) findViewById(R.baby.relation);
		
		relationRL = (RelativeLayout) findViewById(R.baby.relationRL);
		relationRL.setOnClickListener(myShowAlertDialog);
	}
	
	
	View.OnClickListener myShowAlertDialog=new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 new AlertDialog.Builder(BabyAddActivity.this).setTitle(R.string.chose_title)  
             .setItems(R.array.items_b_add,  
                 new DialogInterface.OnClickListener() {  
                     public void onClick(DialogInterface dialog, int which) {  
                         relation.setIsFamily(0);//重新选择时清除之前的关系
                         relation.setIsParent(0);
                         // The index follows the order of items_b_add: 0 and 1 set both flags, 2
                         // to 5 set family only, and 6 leaves both at the 0 set just above.
                         switch (which) {  
                         case 0:  
                             dialog.dismiss();
                             relationTV.setText("妈妈");
                             relation.setIsFamily(1);
                             relation.setIsParent(1);
                             break;  
                         case 1:  
                             dialog.dismiss();
                             relationTV.setText("爸爸");
                             relation.setIsFamily(1);
                             relation.setIsParent(1);
                             break;  
                         case 2:  
                             dialog.dismiss();
                             relationTV.setText("爷爷");
                             relation.setIsFamily(1);
                             break;  
                         case 3:  
                             dialog.dismiss();
                             relationTV.setText("奶奶");
                             relation.setIsFamily(1);
                             break;  
                         case 4:  
                             dialog.dismiss();
                             relationTV.setText("外公");
                             relation.setIsFamily(1);
                             break;  
                         case 5:  
                             dialog.dismiss();
                             relationTV.setText("外婆");
                             relation.setIsFamily(1);
                             break;
                         case 6:  
                             dialog.dismiss();
                             relationTV.setText("其他");
                             break;
                         }  
                     }  
                 }).show();  
		 }
	 };
	 
	@Override
	protected void initTopMenu(){
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.title_main.title); 
		title.setText(R.string.add_baby);
		
        //添加左边返回
        Button lfBtn = addLeftButton("返回");
        lfBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Back explicitly opens MoreActivity and then closes this screen.
    			Intent intent = new Intent();
				intent.setClass(BabyAddActivity.this, MoreActivity.class);
				startActivity(intent);
				finish();
    		}
    	});
	}
	
	/* 覆写onActivityResult函数 */  
	@Override  
	protected void onActivityResult (int requestCode,int resultCode,Intent data ) {  
		// Only RESULT_OK is handled, so a cancelled picker or camera changes neither path nor the
		// image.
		if (resultCode == RESULT_OK) {  
			if(requestCode == SELECT_PIC_BY_PICK){
				/* 取得返回的Uri */  
				Uri uri = data.getData();  
				/* 从Uri取出路径至cursor */  
				String[] proj = {MediaStore.Images.Media.DATA}; 
				cursor = managedQuery(uri,proj,null,null,null);
				// With no cursor the index becomes -1 and nothing is read, so path keeps whatever
				// value it held before.
				int actual_image_column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				/* 将cursor指针移致第一笔资料,亦即我们所选取的图档 */  
				if(actual_image_column_index >= 0 && cursor.moveToFirst()){
					path = cursor.getString(actual_image_column_index);
				}
			}else if(requestCode == SELECT_PIC_BY_TACK){
				String[] proj = {MediaStore.Images.Media.DATA};  
				// The camera result is found through photoUri, the MediaStore row made in
				// takePhoto, not through the returned intent.
				cursor = managedQuery(photoUri, proj, null, null, null);
				if(cursor != null){
					int column_index = cursor.getColumnIndexOrThrow(proj[0]);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
				}
			}
			if(path!=null){
				// The extension is the text after the last dot, lowercased: "a.JPG" gives "jpg"
				// and is accepted. A name with no dot, such as "photo", is taken whole and is
				// rejected.
				String end = path.substring(path.lastIndexOf(".") + 1,path.length()).toLowerCase();
				if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||end.equals("jpeg")){
					setImageBitmap(babyImg,path);
				}else {
					path = null;
					DisplayToast("文件格式不正确。");   
				} 
			}else{
				DisplayToast("文件路径不正确。");   
			}
		}  
		super.onActivityResult(requestCode, resultCode, data);  
	}
	
	
	class ShowChosePicDialog implements View.OnClickListener{
   	 @Override
   	  public void onClick(View v) {
         new AlertDialog.Builder(BabyAddActivity.this).setTitle(R.string.chose_title)  
         .setItems(R.array.items_chose_photo,  
             new DialogInterface.OnClickListener() {  
                 public void onClick(DialogInterface dialog, int which) {  
                     // The index follows items_chose_photo: 0 opens the image picker, 1 opens the
                     // camera, 2 only closes the dialog.
                     switch (which) {  
                     case 0:  
                         dialog.dismiss();
                         Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
     					 intent.setType("image/*");
     					 startActivityForResult(intent,SELECT_PIC_BY_PICK);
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
	
   	//将手机图文件设置成压缩大小
	private void setImageBitmap(ImageView img,String url){
		// Decoding is done in two passes. The first pass reads only the bounds, and the second
		// decodes a subsampled bitmap.
		try{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url, opts);
			// This gives the height that matches a 200-pixel width at the same aspect ratio. For
			// example, 800 high by 1000 wide gives 800*200/1000 = 160, using integer division.
			int XYaccordance  = opts.outHeight*200/opts.outWidth;
			opts.outWidth = 200;
			opts.outHeight = XYaccordance;
	        opts.inJustDecodeBounds = false;     
	        // A sample size above 1 makes the decoder return a smaller bitmap, which cuts the
	        // memory a large photo would take.
	        opts.inSampleSize = 5;   
	        opts.inPurgeable = true;  
	        opts.inInputShareable = true;
	        
	        Bitmap bmp;
	        bmp = BitmapFactory.decodeFile(url,opts);
			img.setImageBitmap(bmp);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	
	//添加宝贝	
	private void saveUpdate(){
		// The network call runs off the UI thread, and its results reach the screen only as
		// handler messages.
		Thread thread = new Thread(new UpdateInfoHandle());
		thread.start();
	}	
	
	/**
	 * 申请添加宝贝的线程
	 * @ClassName: UpdateInfoHandle 
	 */
	class UpdateInfoHandle implements Runnable{
		@Override
		public void run() {
			try {
				// This needs relation to have been filled by the save click. A BaseException skips
				// the upload decision entirely.
				UrlConnect.addBaby(BabyAddActivity.this,relation);
				// Without a photo the flow jumps straight to the done step, so adding a baby never
				// depends on an upload.
				if(path != null && !path.equals("")){
					Message msg = Message.obtain();
					msg.what = TO_UPLOAD_FILE;
					handler.sendMessage(msg);
				}else{
					Message msg = Message.obtain();
					msg.what = UPLOAD_FILE_DONE;
					handler.sendMessage(msg);
				}
				
			}catch(BaseException e){
				// The error text and code travel in the message's Bundle, but the failure branch
				// only shows a fixed toast.
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				msg.what = TO_UPDATE_F;
				bundle.putString("Error", e.getMessage());
				bundle.putString("Code", e.getMessageCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
		
	}
	
	/**
	 * 信息更新处理函数
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler is created as a field while the activity is constructed, so its messages
			// run on the UI thread and may touch views and dialogs.
			switch(msg.what){
			case TO_UPDATE_INFO://申请添加宝贝
				progressDialog.setMessage("正在上传...");
				progressDialog.show();
				
				// The progress dialog is shown before the thread starts and is dismissed in either
				// the done branch or the failure branch.
				saveUpdate();
				break;
			case TO_UPLOAD_FILE:  
				toUploadFile();  
				break;
			// Reached both when no photo was chosen and when the upload finishes.
			case UPLOAD_FILE_DONE:  //上传完成
				progressDialog.dismiss();
				DisplayToast("添加宝贝成功！开始添加宝贝记录吧~");  
				Intent intent = new Intent();
				intent.setClass(BabyAddActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case TO_UPDATE_F://连接错误
				progressDialog.dismiss();
				DisplayToast("添加宝贝失败！T_T ");  
				break;
			}
			super.handleMessage(msg);
		}
    };
	
    
   	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * 上传头像
	 */
	private void toUploadFile(){
		// The baby id is read from ParameterConfig.relation, not this.relation, so the upload
		// relies on that shared value holding the new baby by the time it runs.
		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();   
		// The listener is set on the instance returned by getInstance, so this activity receives
		// the callbacks for this upload.
		uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", JsonUtil.getUserId()+"");
		params.put("UserPsd", JsonUtil.getUserPsd()+"");
		params.put("usefor", "2");
		params.put("BId", ParameterConfig.relation.getBaby().getId()+"");
		// The picture goes under the form key "pic", together with the user credentials from
		// JsonUtil, usefor "2" and the baby id.
		uploadUtil.uploadFile(path,fileKey, "http://www.photohost.example/app/Upload",params);
	}
	
	// 文件上传的过程	
	@Override
	public void onUploadProcess(int uploadSize) {
		// Progress is forwarded with uploadSize in arg1.
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}
	// 文件上传前的初始化工作	
	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}
	
	/**
	 * 上传服务器响应回调
	 */    
	@Override 
	public void onUploadDone(int responseCode, String message) {
		// The response code and message are attached, but the done branch handles every response
		// the same way.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}
    
    
	  	
    /**
     * Written by takePhoto and read back in onActivityResult to find where the camera saved its
     * picture.
     */
    private Uri photoUri;  
  
	private void takePhoto() {
		String status = Environment.getExternalStorageState();  
		// The camera is launched only when external storage is mounted; otherwise a toast is shown
		// and nothing starts.
		if (status.equals(Environment.MEDIA_MOUNTED)) {//判断是否有SD卡。  
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserting empty values creates a new image row, and its URI is given to the camera
			// as the output target.
			photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK);   
		} else {  
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();;  
		}  
	}  
  
}
