/*
 * Shows a set of photos full screen, one page per photo, and lets the user page through them with
 * horizontal flings. onCreate reads the start page and a wrapped photo list from the launching
 * intent. setPhoto then builds one centered image page per photo inside a ViewFlipper and jumps to
 * the start page. Touches reach the gesture callbacks through onTouchEvent: flings move the page
 * within bounds, and a single tap or a long press closes the screen.
 */
package com.lanrarel.qbaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.ViewFlipper;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.entity.Photo;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	private ViewFlipper flipper;

	private GestureDetector detector;

	/**
	 * Index of the page being shown; onFling keeps it in step with the flipper and within 0 to
	 * count - 1.
	 */
	private int PAGENUM = 0;

	private int count = 1;
	List<Photo> picList; // 展示图片

	public void onCreate(Bundle savedInstanceState) { // 页面启动
		super.onCreate(savedInstanceState);
		detector = new GestureDetector(this); // 滑屏手势实例化

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.show_photo); // 窗口设置

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			PAGENUM = bundle.getInt("PAGENUM");
			// The extra is a one-element list whose first item is the whole photo list, which is
			// the shape PhotoListActivity builds when it starts this screen.
			ArrayList nlist = bundle.getParcelableArrayList("list");
			if (nlist != null)
				this.picList = (List<Photo>) nlist.get(0);
			if (this.picList == null || this.picList.size() == 0)
				ifImageIdNull(); // 图片为空处理
		}
		setPhoto();
	}

	private void ifImageIdNull() {
		DisplayToast("记录获取出错，请重试！");
		this.finish();
	}

	public void setPhoto() {
		flipper = (ViewFlipper) findViewById(R.id.main_flipper); // 初始化
		
		// count is the upper bound for paging in onFling.
		count = picList.size();
		
		for (int i = 0; i < count; i++) {
			LinearLayout picLinearLayout = new LinearLayout(this); // 图片显示布局

			picLinearLayout.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
			picLinearLayout.setOrientation(LinearLayout.VERTICAL);
			picLinearLayout.setGravity(Gravity.CENTER); // 图片居中

			ImageView imageView = new ImageView(this); // 图片显示控件

			imageView.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT)); // 填充至整个屏幕
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // 居中
			// Each page loads the photo's getmUrl address, while the grid thumbnails use getsUrl.
			setImage(picList.get(i).getmUrl(), imageView);
			picLinearLayout.addView(imageView);
			flipper.addView(picLinearLayout, i); // 图片添加
		}
		flipper.setDisplayedChild(PAGENUM);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only horizontal travel of more than 120 pixels counts, and vertical movement and
		// velocity are ignored, so a slow but long drag still flips.
		final int SWIPE_MIN_DISTANCE = 120;

		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) { // 手势向左
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in)); // 载入动画
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			// Animations are set even at the ends, but the page only moves when there is one to go
			// to: with 3 photos and the viewer on page 2, a left fling leaves PAGENUM at 2.
			if (PAGENUM < count - 1) {
				flipper.showNext(); // 切换到下一页
				PAGENUM++;
			}
		} else if (e1.getX() - e2.getX() < -SWIPE_MIN_DISTANCE) { // 手势向右
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));

			if (PAGENUM > 0) {
				flipper.showPrevious();
				PAGENUM--;
			}
		}
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Passes every touch to the gesture detector, which calls back onFling, onSingleTapUp and
		// the other listener methods.
		return detector.onTouchEvent(event);
	}

	public void onLongPress(MotionEvent e) { // 长按关闭
		finish();
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) { // 单击后关闭
		finish();
		return false;
	}

}
