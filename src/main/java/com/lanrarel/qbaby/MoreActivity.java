/*
 * Builds the fourth tab, index 3 of the bottom menu, with the user summary and entry rows for
 * adding a baby, the family group, about, replies, news and the points shop. onCreate wires the
 * views in findView, then fills the header from the shared ParameterConfig state in checkIsLogin,
 * then shows an optional hint toast. The login button rgBtn is created only in initTopMenu, so
 * checkIsLogin needs that method to have run first. What the rows do depends on
 * ParameterConfig.user and ParameterConfig.relation as they stand when the screen is created.
 */
package com.lanrarel.qbaby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.qbaby.base.WrapActivity;
import com.lanrarel.qbaby.util.BussinessUtil;
import com.lanrarel.qbaby.util.ParameterConfig;

public class MoreActivity extends WrapActivity {

	private ImageView imgPortrait;
	private TextView viewUserName,viewUserDes;
	/**
	 * Assigned only in initTopMenu. It is hidden when a user is already logged in.
	 */
	private Button rgBtn = null;
	/**
	 * Taken from the "suggest" int extra. A missing extra leaves it at 0, so no hint is shown.
	 */
	private int suggest = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_b);
		findView();
		checkIsLogin();
		showSuggest();
	}
	
	private void showSuggest(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			suggest = bundle.getInt("suggest");
		}
		// Only the value 1 triggers the hint. The toast is pinned to the top of the screen with a
		// 220-pixel vertical offset.
		if(suggest==1){
			int tipOffsetX = 0;// 距x轴坐标
			int tipOffsetY = 220;// 距y轴坐标
	    	Toast toast = Toast.makeText(MoreActivity.this, "您可以添加宝贝了！", Toast.LENGTH_SHORT);
	    	toast.setGravity(Gravity.TOP, tipOffsetX, tipOffsetY);
	    	toast.show();
		}
	}
	
	private void checkIsLogin(){
		// Nothing is filled in when not logged in, so the header keeps the layout's defaults.
		if (ParameterConfig.isLogin) {
			rgBtn.setVisibility(View.GONE);
			// The nickname is preferred. An empty or null nickname falls back to the account name.
			if(ParameterConfig.user.getNickname()!=null&&!ParameterConfig.user.getNickname().equals("")){
				viewUserName.setText(ParameterConfig.user.getNickname());
			}else{
				viewUserName.setText(ParameterConfig.user.getName());
			}
			// The status line shows the level mapped through BussinessUtil.getLevel, then points
			// and the record count, for example "LV.3  积分:120  记录:15".
			viewUserDes.setText("LV."+BussinessUtil.getLevel(ParameterConfig.user.getLevel())+"  积分:"+ParameterConfig.user.getScores()+"  记录:"+ParameterConfig.user.getJourNum());
			if(ParameterConfig.user.getPortraitUrl()!=null&&!ParameterConfig.user.getPortraitUrl().equals("")){
			 	 setImage(ParameterConfig.user.getPortraitUrl(), imgPortrait);
			}
		}
	}
	
	private void findView() {
		imgPortrait = (ImageView) findViewById(R.user.pic);
		viewUserName = (TextView) findViewById(R.user.name);
		viewUserDes = (TextView) findViewById(R.user.journum);
		RelativeLayout info = (RelativeLayout) findViewById(R.more.info);
		// The profile row is only clickable when a user object exists. Opening the profile also
		// finishes this screen.
		if (ParameterConfig.user != null) {
			info.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MoreActivity.this, UserInfoActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
		LinearLayout abTR = (LinearLayout) findViewById(R.more.add_baby);
		abTR.setOnClickListener(myShowAlertDialog);
		LinearLayout iTR = (LinearLayout) findViewById(R.more.invent);
		TextView invent_tv = (TextView)findViewById(R.more.invent_tv); 
		// The invite row gets a click handler only when a relation exists and isCreater is 1 or 0.
		// For 0, the label is changed first and the target is the same. Any other value, or no
		// relation, just shows the "bind a baby first" toast and leaves the row inert.
		if(ParameterConfig.relation!=null){
			if(ParameterConfig.relation.getIsCreater()==1){
				iTR.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MoreActivity.this, BabyFriendsActivity.class);
						startActivity(intent);
					}
				});
			}else if(ParameterConfig.relation.getIsCreater()==0){
				invent_tv.setText("亲友团");
				iTR.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MoreActivity.this, BabyFriendsActivity.class);
						startActivity(intent);
					}
				});
			}else{
				DisplayToast("请先绑定宝贝~");
			}
		}else{
			DisplayToast("请先绑定宝贝~");
		}
		
		LinearLayout auTR = (LinearLayout) findViewById(R.more.about_us);
		auTR.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, AboutUsActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout replyTR = (LinearLayout) findViewById(R.more.reply);
		replyTR.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, ReplyActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout newTR = (LinearLayout) findViewById(R.more.news);
		newTR.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, NewsActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout myscoresTR = (LinearLayout) findViewById(R.more.myscores);
		myscoresTR.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Opens the points shop in WebPageActivity. The "reTo" value "more" is passed
				// along for that screen to use.
				bundle.putString("pageUrl", "http://www.shop.example/shop/");
				bundle.putString("title", "积分商城");
				bundle.putString("reTo", "more");
				intent.putExtras(bundle);
				intent.setClass(MoreActivity.this, WebPageActivity.class);
				startActivity(intent);
			}
		});
	}
	

	/**
	 * Shows the add-baby choices from R.array.items_b_dialog, matched by index: 0 adds a baby, 1
	 * opens the invite screen, 2 only closes the dialog.
	 */
	OnClickListener myShowAlertDialog = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MoreActivity.this)
					.setTitle(R.string.alert_title)
					.setItems(R.array.items_b_dialog,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInter, int which) {
									switch (which) {
									case 0:
										dialogInter.dismiss();
										Intent intent = new Intent(
												MoreActivity.this, BabyAddActivity.class);
										startActivity(intent);
										break;
									case 1:
										dialogInter.dismiss();
										Intent intenti = new Intent(
												MoreActivity.this, InventActivity.class);
										startActivity(intenti);
										break;
									case 2:
										dialogInter.dismiss();
										break;
									}
								}
							});
			builder.show();
		}
	};

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.title_main.title);
		title.setText(R.string.more);
		rgBtn = addRightButton("登录");
		rgBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected int getMenuIndex() {
		// Tells the base class that this screen is the fourth item of the bottom menu.
		return 3;
	}

}
