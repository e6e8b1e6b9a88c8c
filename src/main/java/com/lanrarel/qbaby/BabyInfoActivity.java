/*
 * Shows one baby's profile: name, portrait, birthday and sex. onCreate takes the baby id from a
 * serialized "Relationship" extra, or else from an int "babyId" extra, and starts
 * GetBInfoRemoteTask; with neither extra it closes. handleMessage replaces relation with the
 * fetched "relation" and fills the views through setView. The creator also gets an edit button
 * that passes relation on to BabyEditActivity.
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
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.url.remote.GetBInfoRemoteTask;

public class BabyInfoActivity extends NoMenuActivity {
	private ImageView babyImg;
	private TextView babyName;
	private TextView babyBir;
	private TextView babySex;
	private Relationship relation=null;
	/**
	 * -1 marks that no id was supplied; any id from 0 upwards is sent to the task.
	 */
	private int babyId=-1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_info);
		
		this.findView();	
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {  
			relation = (Relationship)bundle.getSerializable("Relationship");
			babyId=bundle.getInt("babyId");
		}
		
		// A passed Relationship takes priority over a bare babyId.
		if(relation!=null){
			executeTask(new GetBInfoRemoteTask(this,relation.getBaby().getId()));
		}
		else if(babyId>-1){
			executeTask(new GetBInfoRemoteTask(this,babyId));
		}
		else{
			this.finish();
		}
	}

	private void findView(){
		babyImg=(ImageView)findViewById(R.baby.pic01);
		babyName=(TextView)findViewById(R.baby.name);
		babyBir=(TextView)findViewById(R.baby.birthday);
		babySex=(TextView)findViewById(R.baby.sex);
	}
		
	/**
	 * Relies on relation being non-null, which handleMessage checks before calling this.
	 */
	private void setView(){
		babyName.setText(relation.getBaby().getNickname());
		
		String purl=relation.getBaby().getPortraitUrl();
		
		if(purl!=null && !purl.equals("")){
			this.setImage(purl, babyImg);
		}
		
		
		if(relation.getBaby().getBirthday()!=null){
			babyBir.setText(relation.getBaby().getBirthday());
		}		
		
		// 0 is shown as male (男); any other value is shown as female (女).
		int sexInt=relation.getBaby().getIsFemale();
		if(sexInt==0){
			babySex.setText("男");
		}
		else{
			babySex.setText("女");
		}
		
		// Only the creator can edit; the button sends the current relation and closes this screen.
		if(relation.getIsCreater()==1){
			Button rtBtn = this.addRightButton("修改");
			rtBtn.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(BabyInfoActivity.this, BabyEditActivity.class);
						Bundle bundle = new Bundle();
	    				bundle.putSerializable("Relationship", relation);
	    				intent.putExtras(bundle);
						startActivity(intent);
						BabyInfoActivity.this.finish();
				}
			});
		}
	}	
	
	@Override
	public void handleMessage(Message message) {
		Bundle bundle = message.getData();
		if (bundle != null) {
			// The reply uses the key "relation", not the intent's "Relationship" key, and replaces
			// whatever relation onCreate read.
			relation = (Relationship)bundle.getSerializable("relation");
			if(relation!=null){
				setView();
			}
		}
	}

	/**
	 * Failures are ignored, so the screen stays open with unfilled views.
	 */
	@Override
	public void handleMessageOfFailure(Message message) {
		
	}

	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		TextView textView = (TextView) this.findViewById(R.title_main.title);
		textView.setText(R.string.baby_info);
		
		// Back goes explicitly to BabyListActivity instead of only finishing.
		Button lfBtn = this.addLeftButton("返回");
    	lfBtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BabyInfoActivity.this, BabyListActivity.class);
				startActivity(intent);
				BabyInfoActivity.this.finish();
			}
		});
	}
}
