/*
 * Registers a new account. The button handler validates the username and password, builds a User
 * with the nickname and the current ParameterConfig.area, shows a cancelable progress dialog and
 * runs RegisterHandle on a new thread. That thread calls UrlConnect.register and reports back
 * through one of two Handlers, each of which dismisses the dialog and shows a toast. The user and
 * dialog fields are shared by the click handler, the worker thread and the Handlers, and each new
 * click replaces both.
 */
package com.lanrarel.qbaby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.BaseException;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.BussinessUtil;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends NoMenuActivity {

	private EditText viewUsername;
	private EditText viewUserpwd;
	private EditText viewNickname;
	private Button btnRegist;
	private ProgressDialog dialog;

	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		MobclickAgent.onEvent(this,"register");
		findView();
		btnRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = viewUsername.getText().toString();
				String password = viewUserpwd.getText().toString();
				String nickName = viewNickname.getText().toString();
				// Only the username and password are checked; the nickname is sent as typed, even
				// when it is empty.
				boolean isLegal = validateForm(userName, password);
				if (isLegal) {
					user = new User();
					user.setName(userName);
					user.setPassword(password);
					user.setNickname(nickName);
					user.setArea(ParameterConfig.area);
					// The dialog is indeterminate and cancelable, and dismissing it with back
					// leaves the worker thread running.
					dialog = ProgressDialog.show(RegisterActivity.this, "连接中",
							"连接中...请稍后...", true, true);
					Thread registerThread = new Thread(new RegisterHandle());
					registerThread.start();
				}

			}

		});

	}

	private void findView() {
		viewUsername = (EditText) findViewById(R.rgt.username);
		viewUserpwd = (EditText) findViewById(R.rgt.pwd);
		viewNickname = (EditText) findViewById(R.rgt.nickname);
		btnRegist = (Button) findViewById(R.rgt.btn);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title_text = (TextView) findViewById(R.title_main.title);
		title_text.setText(R.string.register);

		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	class RegisterHandle implements Runnable {
		@Override
		public void run() {
			try {
				// register reports failure by throwing BaseException, so reaching the next line
				// means success. MoreActivity is then opened with suggest=1, the success toast is
				// posted and this screen finishes.
				UrlConnect.register(RegisterActivity.this, user);
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, MoreActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("suggest", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				Message m = new Message();
				m.setData(bundle);
				// The bundle is attached only as payload; the success Handler ignores it and just
				// dismisses the dialog and shows a toast.
				rigesterSHandler.sendMessage(m);
				finish();
			} catch (BaseException e) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("Error", e.getMessage());
				b.putString("Code", e.getMessageCode());
				m.setData(b);
				rigesterFHandler.sendMessage(m);
			}
		}
	}

	private void clearForm() {
		viewUsername.setText("");
		viewUserpwd.setText("");
		viewNickname.setText("");
		viewUsername.requestFocus();
	}

	/**
	 * This Handler is created while the activity is constructed on the UI thread, so handleMessage
	 * runs there. It receives the Error message and Code taken from BaseException.
	 */
	private Handler rigesterFHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String Error = msg.getData().getString("Error");
			String Code = msg.getData().getString("Code");
			if (dialog != null) {
				dialog.dismiss();
			}
			// Code is compared with the network-busy text. On a match the form is kept and a
			// general connection hint is shown; otherwise the server's message is shown and the
			// form is cleared for a new attempt.
			boolean isNetError = "网络繁忙，请稍后再试！".equals(Code);
			if (isNetError) {
				Toast toast = Toast.makeText(RegisterActivity.this,
						"注册失败:\n1.请检查您网络连接.\n2.请联系我们.!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 220);
				toast.show();
			} else {
				Toast toast = Toast.makeText(RegisterActivity.this, Error,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 220);
				toast.show();
				clearForm();
			}
		}

	};

	private Handler rigesterSHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast toast = Toast.makeText(RegisterActivity.this, "恭喜您，注册成功！",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 220);
			toast.show();
		}

	};

	/**
	 * 表单验证
	 */
	private boolean validateForm(String userName, String password) {
		// Each validator's text is appended, so an empty combined result means both inputs passed.
		StringBuilder suggest = new StringBuilder();
		suggest.append(BussinessUtil.validateUsername(userName));
		suggest.append(BussinessUtil.validatePassword(password));
		if (suggest.length() > 0) {
			// The last character of the combined text is cut before display, so 12 appended
			// characters show as the first 11. This toast sits lower (offset 400) than the result
			// toasts (220).
			Toast toast = Toast.makeText(RegisterActivity.this, suggest
					.subSequence(0, suggest.length() - 1), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 400);
			toast.show();
			return false;
		}

		return true;
	}
}
