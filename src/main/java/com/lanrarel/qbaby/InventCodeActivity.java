/*
 * Fetches the user's invitation code with GetInventRemoteTask, shows it, and wires the SMS button
 * to send a message containing it. The title and the message text both use info, which starts as a
 * built-in phrase and is replaced by the "info" extra when extras exist. An empty code or a failed
 * request shows a toast and closes the screen.
 */
package com.lanrarel.qbaby;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.url.remote.GetInventRemoteTask;

public class InventCodeActivity extends NoMenuActivity {

	TextView codeTv;
	Button smsBtn;
	String code;
	TextView tv;
	
	String info = "邀请好友加入";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventcode);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			info = bundle.getString("info");
		}
		// tv is assigned only in initTopMenu, so this line relies on initTopMenu having run; it
		// rewrites the title with the value taken from the extras.
		tv.setText(info);
		
		smsBtn = (Button)findViewById(R.ivt.msg);
		codeTv = (TextView)findViewById(R.ivt.code);
		
		executeTask(new GetInventRemoteTask(this));//获取邀请码
	}
	
	//服务器端接收数据处理。
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		
		if(bundle!=null){
			code = bundle.getString("code");
		}
		// A missing or empty code is handled like a failure: a toast, then the screen closes.
		if(code!=null && !code.equals("")){
			codeTv.setText(code);
			
			// The listener is set only after a code arrives, so the button does nothing before the
			// request answers.
			smsBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no number after smsto:, the SMS app opens with no recipient filled in
					// and only the body prepared.
					Uri smsToUri = Uri.parse("smsto:");  //收件人联系方式  
				    Intent it = new Intent(Intent.ACTION_SENDTO,smsToUri);  
				    it.putExtra("sms_body",  //信息内容  
				            "我正在使用萌滴宝贝；我想"+info+"亲友团，共同记录宝贝成长。邀请码为："+code);  
				      
				    startActivity(it);  
				}
			});
		}else{
			this.DisplayToast("数据未获取！");
			InventCodeActivity.this.finish();
		}
	}
	
	@Override
	public void handleMessageOfFailure(Message msg) {
		Bundle bundle = msg.getData();
		DisplayToast("数据未获取！"+" 原因："+bundle.getString("eInfo"));
		InventCodeActivity.this.finish();
	}	

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		tv = (TextView) findViewById(R.title_main.title);
		tv.setText(info);
		
		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InventCodeActivity.this.finish();
			}
		});
	}
}
