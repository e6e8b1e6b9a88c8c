/*
 * Checks an invitation code. A 16-character entry is sent to IsInventLegalRemoteTask, and an
 * answer carrying a Baby opens BabyAddFriendActivity with that baby. Other lengths only show a
 * toast, and a failed check shows the reason taken from eInfo.
 */
package com.lanrarel.qbaby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.url.remote.IsInventLegalRemoteTask;

public class InventActivity extends NoMenuActivity {
	
	private EditText viewCode;
	private Button btnOk;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.invent);
		
		findView();
		
		btnOk.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = viewCode.getText().toString();
				// Only a length of exactly 16 passes; an entry of 15 or 17 characters falls to the
				// toast and sends no request.
				if(code!=null && !code.equals("") && code.length()==16){
					executeTask(new IsInventLegalRemoteTask(InventActivity.this,code));
				}else{
					Toast toast = Toast.makeText(InventActivity.this, "邀请码格式不正确，请检查", Toast.LENGTH_SHORT);
					// The toast is anchored at the top and shifted 400 pixels down.
					toast.setGravity(Gravity.TOP, 0, 400);
					toast.show();
				}
			}
		});
	}
	
	private void findView() {
		viewCode = (EditText)findViewById(R.ivt.code);
		btnOk = (Button)findViewById(R.ivt.btn);
	}
	
	//服务器端接收数据处理。
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		
		Baby baby = (Baby) bundle.get("baby");
		// When the answer holds no baby, nothing happens and the user stays on this screen.
		if(baby!=null){
			Intent intent = new Intent();
			intent.setClass(InventActivity.this,BabyAddFriendActivity.class);
			
			Bundle bundle_b = new Bundle();
			bundle_b.putSerializable("baby", baby);
			intent.putExtras(bundle_b);
			
			startActivity(intent);
			
			// Finishing here means Back from BabyAddFriendActivity skips the code entry screen.
			this.finish();
		}
	}
	
	@Override
	public void handleMessageOfFailure(Message msg) {
		Bundle bundle = msg.getData();
		DisplayToast("验证出错，原因："+bundle.getString("eInfo"));
	}	

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		TextView titleTv = (TextView) findViewById(R.title_main.title);
		titleTv.setText(R.string.get_invent);
		
		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InventActivity.this.finish();
			}
		});
	}
}
