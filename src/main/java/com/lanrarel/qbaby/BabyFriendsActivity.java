/*
 * Shows the members of a baby's family circle: six fixed role slots (mother, father, maternal
 * grandfather, maternal grandmother, paternal grandfather, paternal grandmother), plus members
 * with any other role, two per row. onCreate binds the views, reads from ParameterConfig.relation
 * whether the current user is the creator, and starts GetFriendsRemoteTask. handleMessage receives
 * the fetched Relationship list and calls setView, which fills the matching role slots and hands
 * every other role to addFriendView. Slots still empty afterwards get either a clickable invite
 * prompt (creator) or a "not joined" label. A failure or an empty list shows a toast and closes
 * the screen.
 */
package com.lanrarel.qbaby;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.remote.GetFriendsRemoteTask;
import com.lanrarel.qbaby.util.ParameterConfig;

import java.util.ArrayList;
import java.util.List;

/***
 * 查看角色
 */
@SuppressLint("ResourceAsColor")
public class BabyFriendsActivity extends NoMenuActivity {
	
	private LinearLayout ll;
	private ImageView pic01;
	private ImageView pic02;
	private ImageView pic03;
	private ImageView pic04;
	private ImageView pic05;
	private ImageView pic06;
	private Button rtBtn;
	/**
	 * Name labels of the six role slots, indexed 0 to 5 in the order mother, father, maternal
	 * grandfather, maternal grandmother, paternal grandfather, paternal grandmother; llList and
	 * isIn use the same indexes.
	 */
	private List<TextView> tList = new ArrayList<TextView>();
	private List<LinearLayout> llList = new ArrayList<LinearLayout>();
	private List<Relationship> fList = new ArrayList<Relationship>();
	private int size=1;
	/**
	 * isIn[i] becomes true once a relationship with slot i's role is seen; slots still false get a
	 * prompt at the end of setView.
	 */
	private boolean[] isIn=new boolean[6];
	/**
	 * Row whose second cell is still free; null means the next other member starts a new row.
	 */
	private LinearLayout ll_horizontal = null;
	/**
	 * True only when ParameterConfig.relation is non-null and its getIsCreater() is 1; it decides
	 * whether the invite button is shown and whether empty slots are clickable.
	 */
	private boolean isCreator=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_friends);
		
		findView();
		
		if(ParameterConfig.relation!=null){
			if(ParameterConfig.relation.getIsCreater()==1){
				isCreator=true;
			}
		}
		
		if(isCreator){
			// Only the creator gets this button; it opens InventCodeActivity with no extras and
			// closes this screen.
			rtBtn = this.addRightButton("邀请");
			rtBtn.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(BabyFriendsActivity.this, InventCodeActivity.class);
					startActivity(intent);
					BabyFriendsActivity.this.finish();
				}
			});
		}

		// The result arrives later in handleMessage or handleMessageOfFailure, so findView must
		// already have bound the views those callbacks fill.
		executeTask(new GetFriendsRemoteTask(this));
		
	}
	
	private void findView(){
		ll=(LinearLayout)this.findViewById(R.friend.ll);
		
		pic01=(ImageView)this.findViewById(R.friend.pic01);
		pic02=(ImageView)this.findViewById(R.friend.pic02);
		pic03=(ImageView)this.findViewById(R.friend.pic03);
		pic04=(ImageView)this.findViewById(R.friend.pic04);
		pic05=(ImageView)this.findViewById(R.friend.pic05);
		pic06=(ImageView)this.findViewById(R.friend.pic06);
		
		// Added by explicit index so that each list position matches the slot index used by
		// setView.
		tList.add(0, (TextView)this.findViewById(R.friend.f01));
		tList.add(1, (TextView)this.findViewById(R.friend.f02));
		tList.add(2, (TextView)this.findViewById(R.friend.f03));
		tList.add(3, (TextView)this.findViewById(R.friend.f04));
		tList.add(4, (TextView)this.findViewById(R.friend.f05));
		tList.add(5, (TextView)this.findViewById(R.friend.f06));
		
		llList.add(0, (LinearLayout)this.findViewById(R.friend.ll01));
		llList.add(1, (LinearLayout)this.findViewById(R.friend.ll02));
		llList.add(2, (LinearLayout)this.findViewById(R.friend.ll03));
		llList.add(3, (LinearLayout)this.findViewById(R.friend.ll04));
		llList.add(4, (LinearLayout)this.findViewById(R.friend.ll05));
		llList.add(5, (LinearLayout)this.findViewById(R.friend.ll06));
	}
	
	
	/**
	 * The first loop places each relationship by its exact role string. If two entries share a
	 * role, the later one's portrait replaces the earlier one. The second loop labels the slots no
	 * entry filled.
	 */
	private void setView(){		
		size=fList.size();
	
		
		for (int i = 0; i < size; i++) {
			Relationship r = fList.get(i);
			
			User u=r.getUser();
			if(r.getRoleType().equals("妈妈")){
				// The portrait is set only for a non-empty URL, otherwise the layout's image
				// stays. The label changes to "我(妈妈)" only when this entry is the logged-in user,
				// otherwise the layout text stays.
				if(u.getPortraitUrl()!=null && !u.getPortraitUrl().equals("")){
					setImage(u.getPortraitUrl(),pic01);
				}
				isIn[0]=true;
				if(u.getId()==ParameterConfig.user.getId()){
					tList.get(0).setText("我(妈妈)");
				}
			}
			else if(r.getRoleType().equals("爸爸")){
				if(u.getPortraitUrl()!=null && !u.getPortraitUrl().equals("")){
					setImage(u.getPortraitUrl(),pic02);
				}
				isIn[1]=true;
				if(u.getId()==ParameterConfig.user.getId()){
					tList.get(1).setText("我(爸爸)");
				}
			}
			else if(r.getRoleType().equals("外公")){
				if(u.getPortraitUrl()!=null && !u.getPortraitUrl().equals("")){
					setImage(u.getPortraitUrl(),pic03);
				}
				isIn[2]=true;
				if(u.getId()==ParameterConfig.user.getId()){
					tList.get(2).setText("我(外公)");
				}
			}
			else if(r.getRoleType().equals("外婆")){
				if(u.getPortraitUrl()!=null && !u.getPortraitUrl().equals("")){
					setImage(u.getPortraitUrl(),pic04);
				}
				isIn[3]=true;
				if(u.getId()==ParameterConfig.user.getId()){
					tList.get(3).setText("我(外婆)");
				}
			}
			else if(r.getRoleType().equals("爷爷")){
				if(u.getPortraitUrl()!=null && !u.getPortraitUrl().equals("")){
					setImage(u.getPortraitUrl(),pic05);
				}
				isIn[4]=true;
				if(u.getId()==ParameterConfig.user.getId()){
					tList.get(4).setText("我(爷爷)");
				}
			}
			else if(r.getRoleType().equals("奶奶")){
				if(u.getPortraitUrl()!=null && !u.getPortraitUrl().equals("")){
					setImage(u.getPortraitUrl(),pic06);
				}
				isIn[5]=true;
				if(u.getId()==ParameterConfig.user.getId()){
					tList.get(5).setText("我(奶奶)");
				}
			}
			else{
				// Any role outside the six slots, for example a second-level relative, goes into
				// the two-per-row area below the slots.
				addFriendView(u);
			}
		}
		
		for (int i = 0; i < 6; i++) {
			String name="";
			if(!isIn[i]){
				// The creator sees "invite … to join" and can tap the whole slot; the prompt text
				// is passed on to the invite screen.
				if(isCreator){
					if(i==0){
						name="邀请妈妈加入";
					}
					else if(i==1){
						name="邀请爸爸加入";
					}
					else if(i==2){
						name="邀请外公加入";
					}
					else if(i==3){
						name="邀请外婆加入";
					}
					else if(i==4){
						name="邀请爷爷加入";
					}
					else if(i==5){
						name="邀请奶奶加入";
					}
					tList.get(i).setText(name);
					
					LinearLayout fLL=llList.get(i);
					fLL.setOnClickListener(new myOnClickListener(name));
				}
				else{
					// Non-creators only see "… not joined", with no click handler.
					if(i==0){
						name="妈妈未加入";
					}
					else if(i==1){
						name="爸爸未加入";
					}
					else if(i==2){
						name="外公未加入";
					}
					else if(i==3){
						name="外婆未加入";
					}
					else if(i==4){
						name="爷爷未加入";
					}
					else if(i==5){
						name="奶奶未加入";
					}
					tList.get(i).setText(name);
				}
			}
		}
		
				
	}
	
	// Other friends are shown two per row: the first fills a new row, the second completes it
	private void addFriendView(User u){
		
		// Example with three other members: the first inflates row A, fills its left cell and
		// hides the right; the second fills A's right cell and clears ll_horizontal; the third
		// inflates row B, whose right cell stays hidden.
		if(ll_horizontal==null){
			ll_horizontal= (LinearLayout)LayoutInflater.from(this).inflate(R.layout.baby_friend_item, null);
			ll.addView(ll_horizontal);
			
			ImageView img = (ImageView)ll_horizontal.findViewById(R.friend.fpic01);
			if(u.getPortraitUrl()!=null && !u.getPortraitUrl().equals("")){
				setImage(u.getPortraitUrl(),img);
			}
			else{
				img.setImageResource(R.drawable.no_user);
			}
			TextView nameLb = (TextView)ll_horizontal.findViewById(R.friend.fn01);
			// A nickname is shown as is, or as "我(nickname)" for the logged-in user. Without a
			// nickname, only the logged-in user gets "我"; anyone else keeps the layout's text.
			if(u.getNickname()!=null && !u.getNickname().equals("")){
				if(u.getId()==ParameterConfig.user.getId()){
					nameLb.setText("我("+u.getNickname()+")");
				}
				else{
					nameLb.setText(u.getNickname());
				}		
			}
			else{
				if(u.getId()==ParameterConfig.user.getId()){
					nameLb.setText("我");
				}
			}
			
			LinearLayout ll_sm=(LinearLayout)ll_horizontal.findViewById(R.friend.fl02);
			// INVISIBLE rather than GONE keeps the empty cell's space, so a half-filled row lines
			// up with full rows.
			ll_sm.setVisibility(View.INVISIBLE);
		}
		else{
			LinearLayout ll_sm=(LinearLayout)ll_horizontal.findViewById(R.friend.fl02);
			ll_sm.setVisibility(View.VISIBLE);
			
			ImageView img = (ImageView)ll_horizontal.findViewById(R.friend.fpic02);
			if(u.getPortraitUrl()!=null && !u.getPortraitUrl().equals("")){
				setImage(u.getPortraitUrl(),img);
			}
			else{
				img.setImageResource(R.drawable.no_user);
			}
			TextView nameLb = (TextView)ll_horizontal.findViewById(R.friend.fn02);
			if(u.getNickname()!=null && !u.getNickname().equals("")){
				if(u.getId()==ParameterConfig.user.getId()){
					nameLb.setText("我("+u.getNickname()+")");
				}
				else{
					nameLb.setText(u.getNickname());
				}		
			}
			else{
				if(u.getId()==ParameterConfig.user.getId()){
					nameLb.setText("我");
				}
			}
			
			// Clearing the reference makes the next call start a new row.
			ll_horizontal=null;
		}
	}



	/**
	 * The bundle's "list" entry holds the Relationship list as its first element. If the entry is
	 * missing, fList keeps its earlier value (initially empty), so the check below closes the
	 * screen.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message message) {
		Bundle bundle = message.getData();
		if (bundle != null) {
			ArrayList nlist = bundle.getParcelableArrayList("list");
			if (nlist != null) {
				fList=(List)nlist.get(0);
			}
		}
		if(fList==null || fList.size()==0){
			DisplayToast("数据未获取！");
			this.finish();
		}
		else {	
			setView();
		}
	}

	/**
	 * Shows the "eInfo" reason from the task, then closes the screen.
	 */
	@Override
	public void handleMessageOfFailure(Message message) {

		Bundle dataBundle = message.getData();
		DisplayToast("数据未获取！ 原因："+dataBundle.getString("eInfo"));
		this.finish();
	}
	/**
	 * Clears both title areas before adding the title text and a back arrow that only finishes
	 * this screen.
	 */
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		TextView textView = (TextView) this.findViewById(R.title_main.title);
		textView.setText(R.string.baby_friends);
		
		Button lfBtn = this.addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
					BabyFriendsActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * Carries a slot's prompt text to InventCodeActivity under "info". Unlike the top invite
	 * button, it leaves this screen open.
	 */
	class myOnClickListener implements View.OnClickListener{
		String name;
		
		public myOnClickListener(String name){
			this.name=name;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("info", name);
			intent.putExtras(bundle);
			intent.setClass(BabyFriendsActivity.this, InventCodeActivity.class);
			startActivity(intent);
		}
	}


}
