/*
 * Lets the user type feedback and submits non-empty text as an AddSuggestionRemoteTask through the
 * base class's executeTask. The overridden handleMessage and handleMessageOfFailure report the
 * outcome, and the screen closes only on success.
 */
package com.lanrarel.qbaby;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.url.remote.AddSuggestionRemoteTask;

public class ReplyActivity extends NoMenuActivity {

	private EditText et;
	private Button btn;
	@Override
	public void handleMessage(Message msg) {
		DisplayToast("您的意见已经提交成功，衷心感谢您的支持！");
		finish();

	}

	@Override
	public void handleMessageOfFailure(Message msg) {
		// The screen stays open, so the typed text remains and can be submitted again.
		DisplayToast("意见提交出错~ 请稍后重试！");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);
		
		et = (EditText)findViewById(R.id.reply);
		btn = (Button)findViewById(R.reply.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = et.getText().toString();
				// Only an empty entry is rejected; text made only of spaces is still submitted.
				if(content!=null&&!content.equals("")){
					executeTask(new AddSuggestionRemoteTask(ReplyActivity.this,content));
				}else{
					DisplayToast("请先填写意见，再提交！");
				}
				
			}
		});
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title_text = (TextView) findViewById(R.title_main.title);
		title_text.setText(R.string.reply);
		
		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}
	
}
