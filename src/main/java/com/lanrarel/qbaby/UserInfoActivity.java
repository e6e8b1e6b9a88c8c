/*
 * Shows the signed-in user's profile (portrait, nickname, sex, city) from the shared static
 * ParameterConfig.user and ParameterConfig.area. onCreate binds the views and fills them at once,
 * then starts GetUInfoRemoteTask without a progress dialog. handleMessage calls setView, which
 * re-reads the same static fields into the views. handleMessageOfFailure does nothing, so the
 * values written in onCreate stay on screen. The top bar leads back to MoreActivity or on to
 * UserEditActivity, and the logout button ends the session and opens the login screen.
 */
package com.lanrarel.qbaby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.url.remote.GetUInfoRemoteTask;
import com.lanrarel.qbaby.util.ParameterConfig;

public class UserInfoActivity extends NoMenuActivity {

	private TextView viewSex;
	private TextView viewNickname;
	private TextView viewCity;
	private ImageView userImg;
	private User user;
	private Button	btnLogout;
	
	@Override
	public void handleMessage(Message msg) {
		setView();
	}

	@Override
	public void handleMessageOfFailure(Message msg) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);		
		findView();	
		// The task starts only after findView has bound every view, because setView writes to
		// those fields and would hit nulls otherwise.
		executeTaskNoProgressDialog(new GetUInfoRemoteTask(this));
	}

	private void findView() {
		userImg = (ImageView) findViewById(R.user.pic01);
		// A portrait loads only for a non-null, non-empty URL; otherwise the layout's own image
		// stays.
		if(ParameterConfig.user.getPortraitUrl()!=null&&!ParameterConfig.user.getPortraitUrl().equals("")){
			setImage(ParameterConfig.user.getPortraitUrl(),userImg);
		}
		viewNickname = (TextView) findViewById(R.user.nickname);
		viewNickname.setText(ParameterConfig.user
				.getNickname());
		viewSex = (TextView) findViewById(R.user.sex);
		int sexInt = ParameterConfig.user.getIsFemale();
		// A getIsFemale value of 0 shows 男; any other value, such as 1 or -1, shows 女.
		if (sexInt == 0) {
			viewSex.setText("男");
		} else {
			viewSex.setText("女");
		}
		viewCity = (TextView) findViewById(R.user.city);
		viewCity.setText(ParameterConfig.area
				.getName());
		
		btnLogout=(Button)findViewById(R.logout.btn);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				logout();
				Intent intent = new Intent(UserInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				// finish drops this screen, so pressing back from the login screen cannot return
				// to the profile after logout.
				finish();
			}
		});
	}
	
	private void setView(){
		viewNickname.setText(ParameterConfig.user
				.getNickname());
		if(ParameterConfig.user.getPortraitUrl()!=null&&!ParameterConfig.user.getPortraitUrl().equals("")){
			setImage(ParameterConfig.user.getPortraitUrl(),userImg);
		}
		int sexInt = ParameterConfig.user.getIsFemale();
		if (sexInt == 0) {
			viewSex.setText("男");
		} else {
			viewSex.setText("女");
		}
		viewCity.setText(ParameterConfig.area
				.getName());
		
	}
	
	private void logout(){
		  UrlConnect.logout(this);
		  DisplayToast("您已退出登录");
	}
	
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the title bars filled by the base initTopMenu before this screen adds its own
		// buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title=(TextView)findViewById(R.title_main.title);
		title.setText(R.string.user_info);
		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, MoreActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		Button rgBtn = addRightButton("修改");
		rgBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, UserEditActivity.class);
				// This screen is not finished here, so it stays on the back stack beneath the
				// editor.
				startActivity(intent);
			}
		});
	
	}

}
