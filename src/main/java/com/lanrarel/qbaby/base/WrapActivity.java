/*
 * Provides an abstract activity shell: a base layout with a title bar split into left, center and
 * right areas, a body that holds each subclass's content, and a four-item bottom menu. onCreate
 * installs the base layout and looks up the containers. After that, the setContentView overrides
 * route every later layout or view into body, so subclasses must call super.onCreate before
 * setting their own content. The subclass's getMenuIndex decides which bottom icon is highlighted
 * and which item ignores clicks. Each other item opens its activity, the login screen, or
 * NoNetActivity, depending on the network check and the shared login flag.
 */
package com.lanrarel.qbaby.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrarel.qbaby.DiscoverActivity;
import com.lanrarel.qbaby.LoginActivity;
import com.lanrarel.qbaby.MainActivity;
import com.lanrarel.qbaby.MoreActivity;
import com.lanrarel.qbaby.NoNetActivity;
import com.lanrarel.qbaby.R;
import com.lanrarel.qbaby.ToolActivity;
import com.lanrarel.qbaby.util.DetectNetworkUtil;
import com.lanrarel.qbaby.util.ParameterConfig;

public abstract class WrapActivity extends BaseActivity {

	protected LinearLayout leftTitle;
	protected LinearLayout centerTitle;
	protected LinearLayout rightTitle;
	protected LinearLayout body;
	protected LinearLayout bottom;
	protected LinearLayout title;
	/**
	 * Filled from the "MenuIndex" extra in onCreate; highlighting and click handling consult
	 * getMenuIndex() instead of this field.
	 */
	protected int menuIndex;
	/**
	 * srcIds and selectSrcIds are parallel arrays indexed 0 to 3 by bottom menu position, so an
	 * index outside that range throws ArrayIndexOutOfBoundsException.
	 */
	private final static int[] srcIds = new int[] { R.drawable.btn_mark,
			R.drawable.btn_tool,R.drawable.btn_discover, R.drawable.btn_more };
	private final static int[] selectSrcIds = new int[] { R.drawable.btn_mark_on,
			R.drawable.btn_tool_on,R.drawable.btn_discover_on, R.drawable.btn_more_on };
	/**
	 * Returns the subclass's own bottom menu position, 0 to 3, matching the drawable array indexes
	 * and the menu1 to menu4 order.
	 */
	protected abstract int getMenuIndex();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is set, because the window rejects feature requests once
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Passes base_layout, which the override forwards to super; this must precede the
		// findViewById calls below, since body, bottom and title stay null until the base layout
		// is in place.
		setContentView(R.layout.base_layout);
		body = (LinearLayout) findViewById(R.base.body);
		bottom = (LinearLayout) findViewById(R.base.bottom);
		title = (LinearLayout) findViewById(R.base.title);
		Intent intent = getIntent();
		try {
			// Falls back to 0 when the intent carries no such extra.
			menuIndex = intent.getIntExtra("MenuIndex", 0);
		} catch (Exception e) {
		}
		initTopMenu();
		initBottomMenu();
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (width == 1080) {
			title.setLayoutParams(new LinearLayout.LayoutParams(width, 132, 0));
			body.setLayoutParams(new LinearLayout.LayoutParams(width,
					height - 268, 1f));
			bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 136, 0));
		} else if (width == 480) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 74, 0));
			body
					.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 82, 0));
		} else if (width == 320) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40, 0));
			body
					.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50, 0));
		} else {
			body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					height - 120));
		}

	}

	// 除基础布局外，其他布局都填充到 body 中
	@Override
	public void setContentView(final int layoutResID) {
		// Only the base layout replaces the window content; any other id is inflated and attached
		// into body, so calling this twice appends a second layout instead of replacing the first.
		if (layoutResID == R.layout.base_layout) {
			super.setContentView(layoutResID);
		} else {
			this.getLayoutInflater().inflate(layoutResID, body);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Unlike the id overload, both view overloads clear body first, so each call replaces
		// previous content.
		body.removeAllViews();
		body.addView(view, params);
	}

	@Override
	public void setContentView(View view) {
		body.removeAllViews();
		body.addView(view);
	}

	protected void initTopMenu() {
		rightTitle = (LinearLayout) findViewById(R.base.right_title);
		centerTitle = (LinearLayout) findViewById(R.base.center_title);
		leftTitle = (LinearLayout) findViewById(R.base.left_title);
		// 按屏幕宽度计算左、中、右标题的宽度
		DisplayMetrics display = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(display);
		int screenWidth = display.widthPixels;
		// Splits the screen width 3:4:3; the int cast truncates, e.g. width 481 gives 144, 192 and
		// 144, totalling 480 and leaving one pixel unassigned.
		leftTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 3.0 / 10),
				LinearLayout.LayoutParams.FILL_PARENT));
		centerTitle.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (screenWidth * 4.0 / 10), LinearLayout.LayoutParams.FILL_PARENT));
		rightTitle.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (screenWidth * 3.0 / 10), LinearLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * Example: if getMenuIndex() returns 1, menu2 gets btn_tool_on and the other three get their
	 * normal drawables.
	 */
	private void setMenuImage(ImageView menu, int index) {
		menu.setImageResource(getMenuIndex() == index ? selectSrcIds[index] : srcIds[index]);
	}

	private void initBottomMenu() {
		ImageView menu1 = (ImageView) findViewById(R.base.menu1);
		ImageView menu2 = (ImageView) findViewById(R.base.menu2);
		ImageView menu3 = (ImageView) findViewById(R.base.menu3);
		ImageView menu4 = (ImageView) findViewById(R.base.menu4);

		setMenuImage(menu1, 0);
		setMenuImage(menu2, 1);
		setMenuImage(menu3, 2);
		setMenuImage(menu4, 3);

		// One listener serves all four items, dispatching on the clicked view's id; every branch
		// follows the same steps with its own index and target activity.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int itemId = v.getId();
				if (itemId == R.base.menu1) {
					// Clicking the item for the current screen does nothing.
					if (getMenuIndex() != 0) {
						boolean hasNetwork = DetectNetworkUtil
								.getNetworkState(WrapActivity.this);
						if (hasNetwork) {
							// ParameterConfig.isLogin is shared static state; when it is false,
							// every reachable item leads to LoginActivity instead of its own
							// screen.
							if (ParameterConfig.isLogin) {
								Intent intent = new Intent();
								// Only the intent to the target screen sets
								// FLAG_ACTIVITY_NEW_TASK; the login intent does not, and neither
								// path finishes this activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(WrapActivity.this,
										MainActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(WrapActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}else{
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// Passes the requested position under the same "MenuIndex" key that
							// onCreate reads, so NoNetActivity knows which item was chosen.
							bundle.putInt("MenuIndex", 0);
							intent.putExtras(bundle);
							intent.setClass(WrapActivity.this,NoNetActivity.class);
							startActivity(intent);
							// Only the offline path closes the current screen.
							WrapActivity.this.finish();
						}
					}
				} else if (itemId == R.base.menu2) {
					if (getMenuIndex() != 1) {
						boolean hasNetwork = DetectNetworkUtil
								.getNetworkState(WrapActivity.this);
						if (hasNetwork) {
							if (ParameterConfig.isLogin) {
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(WrapActivity.this,
										ToolActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(WrapActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}else{
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("MenuIndex", 1);
							intent.putExtras(bundle);
							intent.setClass(WrapActivity.this,NoNetActivity.class);
							startActivity(intent);
							WrapActivity.this.finish();
						}
					}
				} else if (itemId == R.base.menu3) {
					if (getMenuIndex() != 2) {
						boolean hasNetwork = DetectNetworkUtil
								.getNetworkState(WrapActivity.this);
						if (hasNetwork) {
							if (ParameterConfig.isLogin) {
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(WrapActivity.this,
										DiscoverActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(WrapActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}else{
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("MenuIndex", 2);
							intent.putExtras(bundle);
							intent.setClass(WrapActivity.this,NoNetActivity.class);
							startActivity(intent);
							WrapActivity.this.finish();
						}
					}
				} else if (itemId == R.base.menu4) {
					if (getMenuIndex() != 3) {
						boolean hasNetwork = DetectNetworkUtil
								.getNetworkState(WrapActivity.this);
						if (hasNetwork) {
							if (ParameterConfig.isLogin) {
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(WrapActivity.this,
										MoreActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(WrapActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}else{
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("MenuIndex", 3);
							intent.putExtras(bundle);
							intent.setClass(WrapActivity.this,NoNetActivity.class);
							startActivity(intent);
							WrapActivity.this.finish();
						}
					}
				}
			}
		};

		// Looks up the same four ids as menu1 to menu4 again and attaches the shared listener to
		// each.
		ImageView iv = (ImageView) findViewById(R.base.menu1);
		iv.setOnClickListener(clickListener);
		ImageView iv1 = (ImageView) findViewById(R.base.menu2);
		iv1.setOnClickListener(clickListener);
		ImageView iv2 = (ImageView) findViewById(R.base.menu3);
		iv2.setOnClickListener(clickListener);
		ImageView iv3 = (ImageView) findViewById(R.base.menu4);
		iv3.setOnClickListener(clickListener);
	}


	/**
	 * Each call appends another button to centerTitle, so this is only usable after onCreate has
	 * run initTopMenu; repeated calls stack buttons.
	 */
	public Button addMidButtonArrow(String text) {
		Button midBtn = new Button(this);
		setTextSize(midBtn, R.dimen.title);
		setPadding(midBtn, 0, 0, 0, 0);
		midBtn.setTextColor(Color.parseColor("#753E12"));
		midBtn.setText(text);
		midBtn.setBackgroundColor(Color.TRANSPARENT);
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set to
		// its intrinsic minimum size or the arrow would not appear.
		Drawable drawable = this.getResources().getDrawable(R.drawable.btn_down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// Places the arrow to the right of the text.
		midBtn.setCompoundDrawables(null, null, drawable, null);
		centerTitle.addView(midBtn);
		return midBtn;
	}

	/**
	 * Same styling as the arrow variant, but the button has no drawable; the caller gets the
	 * button back to attach its own click handling.
	 */
	public Button addLeftButton(String text) {
		Button lfBtn = new Button(this);
		setTextSize(lfBtn, R.dimen.btn);
		setPadding(lfBtn, 0, 0, 0, 0);
		lfBtn.setTextColor(Color.parseColor("#F7941E"));
		lfBtn.setText(text);
		lfBtn.setBackgroundColor(Color.TRANSPARENT);
		leftTitle.addView(lfBtn);
		return lfBtn;
	}

	public Button addLeftButtonArrow(String text) {
		Button lfBtn = new Button(this);
		setTextSize(lfBtn, R.dimen.btn);
		setPadding(lfBtn, 0, 0, 0, 0);
		lfBtn.setTextColor(Color.parseColor("#F7941E"));
		lfBtn.setText(text);
		lfBtn.setBackgroundColor(Color.TRANSPARENT);
		Drawable drawable = this.getResources().getDrawable(R.drawable.btn_arrow_tr);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// Unlike the other arrow buttons, this puts the arrow on the left of the text.
		lfBtn.setCompoundDrawables(drawable, null, null, null);

		leftTitle.addView(lfBtn);
		return lfBtn;
	}

	/**
	 * Builds an image-only button from btn_camera, sizing it through the base class helper with
	 * rightTitle as its container before adding it there.
	 */
	public Button addRightButton() {
		Button rgBtn = new Button(this);
		setImageByOriginalSize(rgBtn, R.drawable.btn_camera, rightTitle);
		setTextSize(rgBtn, R.dimen.normal);
		setPadding(rgBtn, 0, 0, 0, 0);
		rightTitle.addView(rgBtn);
		return rgBtn;
	}

	public Button addRightButton(String text) {
		Button rgBtn = new Button(this);
		setTextSize(rgBtn, R.dimen.btn);
		setPadding(rgBtn, 0, 0, 0, 0);
		rgBtn.setTextColor(Color.parseColor("#F7941E"));
		rgBtn.setText(text);
		rgBtn.setBackgroundColor(Color.TRANSPARENT);
		rightTitle.addView(rgBtn);
		return rgBtn;
	}

	public Button addRightButtonArrow(String text) {
		Button rgBtn = new Button(this);
		setTextSize(rgBtn, R.dimen.btn);
		setPadding(rgBtn, 0, 0, 0, 0);
		rgBtn.setTextColor(Color.parseColor("#F7941E"));
		rgBtn.setText(text);
		rgBtn.setBackgroundColor(Color.TRANSPARENT);
		Drawable drawable = this.getResources().getDrawable(R.drawable.btn_arrow_tl);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// The arrow sits after the text, matching the middle button rather than the left one.
		rgBtn.setCompoundDrawables(null, null, drawable, null);
		rightTitle.addView(rgBtn);
		return rgBtn;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is always consumed: the method returns true after showing the exit prompt, so the
		// default back handling never runs, while other keys go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showExitAlert();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		// Re-running initBottomMenu on restart redraws the highlight from getMenuIndex() and
		// re-attaches the listeners before the activity becomes visible again.
		initBottomMenu();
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
