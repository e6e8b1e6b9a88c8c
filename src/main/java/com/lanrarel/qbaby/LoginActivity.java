/*
 * Runs the login screen. Fields are prefilled from the SHARE_LOGIN_TAG preferences, and the button
 * copies name and password into a User, shows a cancelable progress dialog and starts a
 * LoginHandle thread. That thread calls UrlConnect.loginWithInfo; on success it signals
 * LoginSHandler and starts MainActivity, and on a BaseException it packs the message and code into
 * a Message for LoginFHandler. Both handlers are created on the UI thread, so they dismiss the
 * shared dialog and show their toasts there. Back asks to exit, and the title button switches to
 * registration.
 */
package com.lanrarel.qbaby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;
import com.umeng.analytics.MobclickAgent;

//登陆
public class LoginActivity extends NoMenuActivity {
	private Button btnLogin;

	private User user;
	private EditText viewUsername;
	private EditText viewUserpwd;

	/**
	 * Failure path: dismisses the dialog, then shows a fixed network hint when Code equals the
	 * busy-network text, or the exception message otherwise.
	 */
	private Handler LoginFHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tip = "";
			String Error = msg.getData().getString("Error");
			String Code = msg.getData().getString("Code");

			if (dialog != null) {
				dialog.dismiss();
			}

			// The constant comes first, so a null Code gives false instead of throwing.
			boolean isNetError = "网络繁忙，请稍后再试！".equals(Code);
			
			if (isNetError) {
				tip = "注册失败:" + "\n1.请检查您网络连接"
						+ ".\n2.请联系我们.!";
				Toast toast = Toast.makeText(LoginActivity.this, tip, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 220);
				toast.show();
			} else {				
				Toast toast = Toast.makeText(LoginActivity.this, Error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 220);
				toast.show();
			}
		}
	};

	/**
	 * Success path: only closes the dialog and shows a toast; the worker thread handles
	 * navigation.
	 */
	private Handler LoginSHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			
			Toast toast = Toast.makeText(LoginActivity.this, "登录成功！",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 220);
			toast.show();
		}
	};
	/**
	 * Shared by the click listener and both handlers; it is assigned before the worker starts, so
	 * the handlers find it set.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Records a login event with the Umeng analytics agent each time the screen is created.
		MobclickAgent.onEvent(LoginActivity.this, "login");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		findView();

		btnLogin.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				String userName = viewUsername.getText().toString();
				String password = viewUserpwd.getText().toString();

				// Kept in a field because LoginHandle reads it from its own thread.
				LoginActivity.this.user = new User();
				user.setName(userName);
				user.setPassword(password);

				// Indeterminate and cancelable, so Back can close the dialog while the thread
				// keeps running.
				dialog = ProgressDialog.show(LoginActivity.this, "连接中", "连接中...请稍后...", true, true);
				Thread thread = new Thread(new LoginHandle());
				thread.start();
			}
		});
	}

	private void findView(){
		viewUsername = (EditText) findViewById(R.login.username);
		viewUserpwd = (EditText) findViewById(R.login.pwd);
		btnLogin = (Button) findViewById(R.login.btn);
		       
		//显示到登录页面
		 SharedPreferences share = getSharedPreferences("SHARE_LOGIN_TAG",MODE_PRIVATE);
		 String suserName = share.getString("KEY_NAME", "");
		 String spassword = share.getString("KEY_PWD", "");
		 
		 if (suserName !=null && !suserName.equals("")){
			 viewUsername.setText(suserName); 
		 }
		 if (spassword != null && !spassword.equals("")) {
			 viewUserpwd.setText(spassword);
		 }
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();

		// 清除左右button
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		// 添加标题
		TextView tv = (TextView) findViewById(R.title_main.title);
		tv.setText(R.string.login);

		Button rgBtn = addRightButton("注册");
		rgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Back is consumed here and shows the exit prompt instead of closing the screen; other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitAlert();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
 
	// 线程处理类
	class LoginHandle implements Runnable {
		@Override
		public void run() {
			try {
				// 登入处理
				UrlConnect.loginWithInfo(LoginActivity.this, user);
				LoginSHandler.sendEmptyMessage(0);
				// 成功去主页，失败提示
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			} catch (BaseException e) {
				// 错误代码处理
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("Error", e.getMessage());
				// Code is the value LoginFHandler compares to detect the network error case.
				bundle.putString("Code", e.getMessageCode());
				message.setData(bundle);
				LoginFHandler.sendMessage(message);
			} 
		}
	}
}
