/*
 * A base activity that subclasses extend for shared plumbing and view helpers. On creation it
 * registers itself with the application singleton, and on resume and pause it reports to the
 * analytics agent. It hands RemoteTask objects to RemoteExecution and shows failure messages as
 * toasts. The remaining helpers act on a subclass's views: they size a view to a drawable's
 * intrinsic size using layout params that match the parent type, apply text sizes, colors and dip
 * paddings from resources, replace face tags in text with inline images, load remote images with a
 * placeholder and caching, and show an exit confirmation dialog.
 */
package com.lanrarel.qbaby.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.qbaby.QBabyApplication;
import com.lanrarel.qbaby.R;
import com.lanrarel.qbaby.url.remote.RemoteExecution;
import com.lanrarel.qbaby.url.remote.RemoteTask;
import com.lanrarel.qbaby.util.DimenUtil;
import com.lanrarel.qbaby.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs once per instance. NoMenuActivity calls super.onCreate first, so registration
		// happens before its layout is built.
		QBabyApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Empty hook that subclasses override to handle result messages.
	 */
	public void handleMessage(Message msg) {
	}
	
	/**
	 * Shows the message's "eInfo" bundle string as a toast. A null message or a null bundle shows
	 * nothing.
	 */
	public void handleMessageOfFailure(Message msg){
		if(msg != null) {
			Bundle data = msg.getData();
			if(data != null) {	
				String eInfo = data.getString("eInfo");
				DisplayToast(eInfo);
			}
		}
	}

	/**
	 * Each call builds a new RemoteExecution for the task and starts it.
	 * executeTaskNoProgressDialog differs only by passing false as a third constructor argument.
	 */
	public void executeTask(RemoteTask task) {
		new RemoteExecution(this,task).execute();
	}

	public void executeTaskNoProgressDialog(RemoteTask task) {
		new RemoteExecution(this,task,false).execute();
	}

	public final QBabyApplication getQBabyApplication() {
		// The cast assumes QBabyApplication is the application class; any other application class
		// makes it throw ClassCastException.
		return (QBabyApplication)(super.getApplication());
	}
	
	/**
	 * 将文本中的表情标记替换为表情图片后追加到TextView
	 * @param faceStr 含表情标记的文本
	 * @param vi 显示文本的TextView
	 */
	public void faceParser(String faceStr,TextView vi) {
		if(faceStr!=null&&!faceStr.equals("")){
			try {
				// Matches "[fac" followed by exactly three digits, e.g. "[fac012", and the closing
				// bracket is not part of the match. Replacing "[fac" with "f" turns that tag into
				// the R.drawable field name "f012".
				Pattern p=Pattern.compile("\\[fac[0-9]{3}");
				Matcher m=p.matcher(faceStr);
				SpannableString ss = new SpannableString(faceStr);
				while(m.find()){
					Class<R.drawable> cls=R.drawable.class;
					// The field is looked up by reflection; a tag with no matching drawable
					// stays as plain text.
					int id;
					try {
						// get(null) reads the static int field, whose value is turned into a
						// string and parsed back into the resource id.
						id=Integer.parseInt((cls.getDeclaredField(m.group().replace("[fac", "f")).get(null)).toString());
					} catch (NoSuchFieldException e) {
						continue;
					}
					Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), id);   
					ImageSpan imageSpan = new ImageSpan(this, bitmap);   
					// The span covers only the matched characters, so the text around each tag
					// stays as it is.
					ss.setSpan(imageSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				}
				// The text is appended rather than set, so existing TextView content stays. If any
				// other exception escapes the loop, nothing is appended. Null or empty input is
				// skipped entirely.
				vi.append(ss);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 按照图片的原始大小来设置图片
	 * @param view 显示图片的视图View
	 * @param resId 图片的ID
	 * @param parentViewLayout 父视图的布局
	 */
	protected void setImageByOriginalSize(View view, int resId, ViewGroup parentViewLayout) {
		Drawable drawable = getResources().getDrawable(resId);
		view.setBackgroundDrawable(drawable);
		
		// Intrinsic size is in pixels already scaled for screen density.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();		
		// The layout params subclass matches the parent type so the parent accepts it, and
		// subclasses of these layouts match too. A drawable with no intrinsic size reports -1,
		// which equals MATCH_PARENT.
		if(parentViewLayout instanceof RelativeLayout) {
			view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		} else if(parentViewLayout instanceof LinearLayout) {
			view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		} else if(parentViewLayout instanceof FrameLayout) {
			view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		} else {
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} 
	}
	
	/**
	 * 按照图片的原始大小来设置图片
	 * @param view 显示图片的视图View
	 * @param drawable 图片
	 * @param parentViewLayout 父视图的布局
	 */
	protected void setImageByOriginalSize(View view, Drawable drawable, ViewGroup parentViewLayout) {
		// Same as the resource-id overload, but for a drawable that is already loaded.
		view.setBackgroundDrawable(drawable);
		
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();		
		if(parentViewLayout instanceof RelativeLayout) {
			view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		} else if(parentViewLayout instanceof LinearLayout) {
			view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		} else if(parentViewLayout instanceof FrameLayout) {
			view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		} else {
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} 
	}
	
	/**
	 * 按照图片的原始高度来设置图片
	 * @param view 显示图片的视图View
	 * @param resId 图片的ID
	 * @param parentViewLayout 父视图的布局
	 */
	protected void setImageHeightByOriginalSize(View view, int resId, ViewGroup parentViewLayout) {
		Drawable drawable = getResources().getDrawable(resId);
		view.setBackgroundDrawable(drawable);
		
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();		
		if(parentViewLayout instanceof RelativeLayout) {
			// Only the height follows the drawable; the width wraps its content.
			view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
		} else if(parentViewLayout instanceof LinearLayout) {
			view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
		} else if(parentViewLayout instanceof FrameLayout) {
			view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
		} else {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
		} 
	}
	
	/**
	 * 按照图片的原始大小设置视图的宽高
	 * @param view 设置图片的视图View
	 */
	protected void toOriginalSize(View view) {
		Drawable drawable=null;
		//当对象为图片按钮时，尺寸取自背景，图标单独按原始大小缩放
		if(view instanceof ImageButton){
			// This branch must come before the ImageView test because ImageButton extends
			// ImageView.
			drawable = ((ImageButton)view).getBackground();
			Drawable dra = ((ImageButton)view).getDrawable();
			if(dra != null){
				int wid = dra.getIntrinsicWidth();
				int hei = dra.getIntrinsicHeight();
				// zoomDrawable is called with the icon's own intrinsic size, and its result
				// replaces the button's icon.
				Drawable zoomDrawable = ImageUtil.zoomDrawable(dra, wid, hei,getResources());
				((ImageButton)view).setImageDrawable(zoomDrawable);
			}
		} else if(view instanceof ImageView) {
			drawable = ((ImageView)view).getDrawable();
		} else {
			drawable = view.getBackground();
		}
		
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		// Edits the existing layout params in place. The view must already have params, and the
		// drawable chosen above must be non-null.
		view.getLayoutParams().width = width;
		view.getLayoutParams().height = height;
	}

	
	/**
	 * 设置字体大小
	 * @param view
	 * @param resourceId
	 */
	protected void setTextSize(TextView view, int resourceId) {
		// getDimensionPixelSize already converts the dimension to whole pixels, so the pixel unit
		// keeps it from being scaled a second time.
		int textSize = getResources().getDimensionPixelSize(resourceId);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
	
	/**
	 * 设置字体颜色
	 * @param view
	 * @param resourceId
	 */
	protected void setTextColor(TextView view, int resourceId) {
		int textColor = getResources().getColor(resourceId);
		view.setTextColor(textColor);
	}
	/**
	 * 设置边距(单位dip)
	 * @param view
	 */
	protected void setPadding(View view, int left, int top, int right, int bottom) {
		// Each side is given in dip and is converted separately by DimenUtil.dip2px before being
		// applied.
		int pleft = DimenUtil.dip2px(this, left);
		int ptop = DimenUtil.dip2px(this, top);
		int pright = DimenUtil.dip2px(this, right);
		int pbottom = DimenUtil.dip2px(this, bottom);
		view.setPadding(pleft, ptop, pright, pbottom);
	}
	
	/**
	 * 获取图片的原始宽高
	 * @param value
	 * @param id
	 */
	protected void showImageSize(String value, int id) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id); 
		float density = getResources().getDisplayMetrics().density;
		// Divides the pixel size by density and rounds to the nearest integer. A 150-pixel bitmap
		// gives 100 at density 1.5 and 75 at density 2.0.
		int width = (int)(bmp.getWidth()/density + 0.5f);
		int hight = (int)(bmp.getHeight()/density + 0.5f);
	}
	
	public void setImage(String imgid,ImageView iv) {		
		// R.drawable.border serves as both the loading and the failure placeholder. Images are
		// cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel
		// instead of four for ARGB_8888. ImageLoader must be initialised before this runs.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.border) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.border) // 设置图片加载或解码过程中发生错误显示的图片						
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建配置过得DisplayImageOption对象		
		// The request path is the fixed base path followed by imgid as given.
		ImageLoader.getInstance().displayImage("http://images.example:81/images/" + imgid, iv,defaultOptions);
	}
	
	public void setImage(String imgid,ImageView iv, int imgLoading) {		
		// Same as the two-argument overload, except the caller's drawable is both the loading and
		// the failure placeholder.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(imgLoading) // 设置图片下载期间显示的图片
				.showImageOnFail(imgLoading) // 设置图片加载或解码过程中发生错误显示的图片						
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建配置过得DisplayImageOption对象		
		ImageLoader.getInstance().displayImage("http://images.example:81/images/" + imgid, iv,defaultOptions);
	}
	
	/**
	 * 友盟统计使用		 
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    // MobclickAgent.onResume and onPause are paired per activity so the analytics agent sees
	    // both the start and the end of each visit. Removing either call breaks the pairing.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 显示toast
	 * @param str
	 */
	public void DisplayToast(String str ){	
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		// TOP gravity with a y offset of 400 places the toast 400 pixels below the top edge.
		toast.setGravity(Gravity.TOP, 0, 400);
		toast.show();
	}
	
	/**
	 * 退出提示框
	 */
	protected void showExitAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(BaseActivity.this).create();
		// show() comes before setContentView because AlertDialog installs its own layout when it
		// is shown. Setting the window content afterwards replaces that layout.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,exit_dialog.xml文件中定义view内容
		window.setContentView(R.layout.exit_dialog);
		Button ok = (Button)window.findViewById(R.id.btn_ok);
		// 为确认按钮添加事件,执行退出应用操作
		ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hands exiting to the application singleton, the same object that
						// onCreate registers activities with.
						QBabyApplication.getInstance().exit();
					}
				});

		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel only dismisses the dialog, and the activity stays open.
						dlg.dismiss();
					}
				});
	}
}
