/*
 * Shows a baby passed in the intent under "baby" and lets the current user join that baby as a
 * non-creator by choosing a relationship. If no baby arrives, onCreate sends the user to
 * MoreActivity and closes. Otherwise it fills the read-only views and builds the Relationship. A
 * save click sets the role from the chosen text and runs AddFriendRemoteTask through executeTask,
 * and the base-class hooks handleMessage and handleMessageOfFailure then report the outcome.
 */
package com.lanrarel.qbaby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.remote.AddFriendRemoteTask;
import com.lanrarel.qbaby.util.ParameterConfig;

public class BabyAddFriendActivity extends NoMenuActivity{
	
	private ImageView babyImg;
	private TextView babyName;
	private TextView babyBir;
	private TextView babySex;
	
	private Button btnUpdate;//更新
	
	private TextView relationTV;
	
	/**
	 * Stays null when no baby arrives, but in that case the activity finishes before any click can
	 * use it.
	 */
	private Relationship relation = null;
	private Baby baby = null;//宝贝实体
		
	private RelativeLayout relationRL;
	
	@Override
	public void handleMessage(Message message){
		DisplayToast("添加成功!");
		Intent intent = new Intent();
		intent.setClass(BabyAddFriendActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void handleMessageOfFailure(Message message){
		Bundle dataBundle=message.getData();
		// The failure reason is read from the key "eInfo" in the message data.
		DisplayToast("添加出错，原因："+dataBundle.getString("eInfo"));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_baby_friend);
		
		// findView runs before the baby is read, so setView finds its views ready.
		findView();
		
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        if(bundle != null){
        	baby = (Baby)bundle.getSerializable("baby");
        }
        
        if(baby != null){
        	setView();
        	 
        	relation = new Relationship();
            relation.setBaby(baby);//宝贝与用户之间的关系实体
       	 	relation.setUser(new User(ParameterConfig.user.getId()));
       	 	// 0 marks the user as joining an existing baby rather than creating it.
       	 	relation.setIsCreater(0);//好友关系，不是创建者
        }else{
   		 	Intent intent1 = new Intent();
       	 	intent1.setClass(BabyAddFriendActivity.this, MoreActivity.class);
       	 	startActivity(intent1);
       	 	finish();
   	 	}
		
	}
	
	private void findView(){
		babyImg = (ImageView)findViewById(R.baby.pic01);
		babyName = (TextView)findViewById(R.baby.name);
		babyBir = (TextView)findViewById(R.baby.birthday);
		babySex = (TextView)findViewById(R.baby.sex);
		
		btnUpdate = (Button)findViewById(R.baby.btn);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String re = relationTV.getText().toString();
				if(re != null && !re.equals("")){
					// The flags are derived again from the label at save time. Since the dialog
					// already reset both to 0, only raising them to 1 is needed; for example, 其他
					// leaves both at 0.
					if(re.equals("妈妈") || re.equals("爸爸")){
						relation.setIsFamily(1);//是亲人
						relation.setIsParent(1);//是家长
					}else if(re.equals("爷爷")||re.equals("奶奶")||re.equals("外公")||re.equals("外婆")){
						relation.setIsFamily(1);//是亲人
					}
					relation.setRoleType(re);//roleType: 一般情况直接与roleName一样
					relation.setRoleName(re);
					
					executeTask(new AddFriendRemoteTask(BabyAddFriendActivity.this,relation));
				}else{
					DisplayToast("请先选择您和宝贝的关系！");
				}
				
			}
			
			
		});
		
		relationTV = (TextView) findViewById(R.baby.relation);
		
		relationRL = (RelativeLayout) findViewById(R.baby.relationRL);
		relationRL.setOnClickListener(myShowAlertDialog);
	}
	
	View.OnClickListener myShowAlertDialog=new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 new AlertDialog.Builder(BabyAddFriendActivity.this).setTitle(R.string.chose_title)  
            .setItems(R.array.items_b_add,  
                new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {  
                        // The relationship mapping follows the order of items_b_add: 0 and 1 set
                        // both flags, 2 to 5 set family only, and 6 sets neither.
                        relation.setIsFamily(0);//重新选择时清除之前的关系
                        relation.setIsParent(0);
                        switch (which) {  
                        case 0:  
                            dialog.dismiss();
                            relationTV.setText("妈妈");
                            relation.setIsFamily(1);
                            relation.setIsParent(1);
                            break;  
                        case 1:  
                            dialog.dismiss();
                            relationTV.setText("爸爸");
                            relation.setIsFamily(1);
                            relation.setIsParent(1);
                            break;  
                        case 2:  
                            dialog.dismiss();
                            relationTV.setText("爷爷");
                            relation.setIsFamily(1);
                            break;  
                        case 3:  
                            dialog.dismiss();
                            relationTV.setText("奶奶");
                            relation.setIsFamily(1);
                            break;  
                        case 4:  
                            dialog.dismiss();
                            relationTV.setText("外公");
                            relation.setIsFamily(1);
                            break;  
                        case 5:  
                            dialog.dismiss();
                            relationTV.setText("外婆");
                            relation.setIsFamily(1);
                            break;
                        case 6:  
                            dialog.dismiss();
                            relationTV.setText("其他");
                            break;
                        }  
                    }  
                }).show();  
		 }
	};
	 
	
	private void setView(){
		babyName.setText(baby.getNickname());
		
		String purl = baby.getPortraitUrl();
		// The portrait is loaded through the base class's setImage only when a non-empty URL is
		// present.
		if(purl != null && !purl.equals("")){
			setImage(purl,babyImg);
		}
		if(baby.getBirthday()!=null){
			babyBir.setText(baby.getBirthday());
		}
		
		int sexInt = baby.getIsFemale();
		// 0 shows 男, and any other value shows 女.
		if(sexInt == 0){
			babySex.setText("男");
		}else{
			babySex.setText("女");
		}
	}
	
	
	
	@Override
	protected void initTopMenu(){
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.title_main.title); 
		title.setText("您已通过验证");
		
        //添加左边返回
        Button lfBtn = addLeftButton("返回");
        lfBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Back explicitly opens MoreActivity and then closes this screen.
    			Intent intent = new Intent();
				intent.setClass(BabyAddFriendActivity.this, MoreActivity.class);
				startActivity(intent);
				finish();
    		}
    	});
	}
}
