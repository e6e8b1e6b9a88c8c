/*
 * An abstract activity that wraps each subclass screen in a frame layout holding a top title bar
 * and a body area. onCreate loads the frame, keeps the body and title containers, and splits the
 * title into left, center and right parts at 30, 40 and 30 percent of the screen width. The
 * setContentView overrides put subclass content into body instead of replacing the frame, so
 * subclasses must call them after super.onCreate. The add button helpers create styled buttons and
 * append them to the left or right title part. The back key is routed to the application
 * singleton.
 */
package com.lanrarel.qbaby.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanrarel.qbaby.QBabyApplication;
import com.lanrarel.qbaby.R;

public abstract class NoMenuActivity extends BaseActivity{
	
	/**
	 * Receives the content from every setContentView call except the frame layout's own. It is
	 * null until onCreate finds it.
	 */
	protected LinearLayout body;
	protected LinearLayout title;
	protected LinearLayout rightTitle;
	protected LinearLayout centerTitle;
	protected LinearLayout leftTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Passes through the override below, which hands this frame layout to the framework's
		// setContentView.
		setContentView(R.layout.nomenu_layout);
		body = (LinearLayout) findViewById(R.base.body);
		title = (LinearLayout) findViewById(R.base.title);
		
		initTopMenu();
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int width = dm.widthPixels; 
		int height = dm.heightPixels; 
		if(width == 1080) {
			title.setLayoutParams(new LinearLayout.LayoutParams(width,132,0f));
			body.setLayoutParams(new LinearLayout.LayoutParams(width,(height - 132),1f));
		} else if(width == 480){
			title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,74,0f));
			body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1f));
		} else if(width == 320){
			title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,40,0f));
			body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1f));
		} else {
			body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(height-120)));
		}
	}

	// 框架布局直接设置，其余布局填充到body中
	@Override
	public void setContentView(int layoutResID) {
		if(layoutResID == R.layout.nomenu_layout) {
			super.setContentView(layoutResID);
		} else {
			// Inflating with body as the root attaches the new views to body. Unlike the View
			// overloads, this does not clear body first, so each call adds to what is already
			// there.
			getLayoutInflater().inflate(layoutResID, body);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Clearing body makes the given view replace earlier content while the frame and title
		// stay in place.
		body.removeAllViews();
		body.addView(view, params);
	}

	@Override
	public void setContentView(View view) {
		body.removeAllViews();
		body.addView(view);
	}

	protected void initTopMenu() {
		rightTitle  = (LinearLayout) findViewById(R.base.right_title);
		centerTitle  = (LinearLayout) findViewById(R.base.center_title);
		leftTitle  = (LinearLayout) findViewById(R.base.left_title);	
		DisplayMetrics displayMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
		int screenWidth = displayMetrics.widthPixels; 
		
		// The 30/40/30 split is truncated to integers. A 1080-pixel screen gives 324, 432 and 324
		// pixels; a 720-pixel screen gives 216, 288 and 216.
		leftTitle.setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth*3.0/10),LinearLayout.LayoutParams.MATCH_PARENT));
		centerTitle.setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth*4.0/10),LinearLayout.LayoutParams.MATCH_PARENT));
		rightTitle.setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth*3.0/10),LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public Button addLeftButton(String btnName) {
		Button lfBtn = new Button(this);
		// The text size comes from the btn dimension in pixels and the padding is zero. With the
		// transparent background, only the orange text shows.
		setTextSize(lfBtn, R.dimen.btn);
		setPadding(lfBtn, 0, 0, 0, 0);
		lfBtn.setTextColor(Color.parseColor("#F7941E"));
		lfBtn.setText(btnName);
		lfBtn.setBackgroundColor(Color.TRANSPARENT);
		leftTitle.addView(lfBtn);
		return lfBtn;
	}
	
	public Button addLeftButtonArrow(String btnName) {
		Button lfBtn = new Button(this);
		setTextSize(lfBtn, R.dimen.btn);
		setPadding(lfBtn, 0, 0, 0, 0);
		lfBtn.setTextColor(Color.parseColor("#F7941E"));
		lfBtn.setText(btnName);
		lfBtn.setBackgroundColor(Color.TRANSPARENT);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_arrow_tr);
		// setCompoundDrawables draws a drawable within its current bounds, so they are first set
		// to its minimum size. Without this the bounds stay empty and the arrow does not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		// The arrow goes in the left slot, before the text.
		lfBtn.setCompoundDrawables(drawable,null,null,null);
		leftTitle.addView(lfBtn);
		return lfBtn;
	}
	
	public Button addRightButton() {
		Button rgBtn = new Button(this);
		// The camera drawable becomes the background and sets the button's size. Because
		// rightTitle is a LinearLayout, LinearLayout params are used.
		setImageByOriginalSize(rgBtn, R.drawable.btn_camera, rightTitle);
		setTextSize(rgBtn, R.dimen.normal);
		setPadding(rgBtn, 0, 0, 0, 0);
		rightTitle.addView(rgBtn);
		return rgBtn;
	}
	
	public Button addRightButton(String btnName) {
		Button rgBtn = new Button(this);
		setTextSize(rgBtn, R.dimen.btn);
		setPadding(rgBtn, 0, 0, 0, 0);
		rgBtn.setTextColor(Color.parseColor("#F7941E"));
		rgBtn.setText(btnName);
		rgBtn.setBackgroundColor(Color.TRANSPARENT);
		rightTitle.addView(rgBtn);
		return rgBtn;
	}
	
	public Button addRightButtonArrow(String btnName) {
		Button rgBtn = new Button(this);
		setTextSize(rgBtn, R.dimen.btn);
		setPadding(rgBtn, 0, 0, 0, 0);
		rgBtn.setTextColor(Color.parseColor("#F7941E"));
		rgBtn.setText(btnName);
		rgBtn.setBackgroundColor(Color.TRANSPARENT);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_arrow_tl);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		// The arrow goes in the right slot, after the text.
		rgBtn.setCompoundDrawables(null,null,drawable,null);	
		rightTitle.addView(rgBtn);
		return rgBtn;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handed to the application singleton instead of the default finish. Returning
			// true keeps the default handling from also running.
			QBabyApplication.getInstance().finishOneActivity(NoMenuActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
	
}
