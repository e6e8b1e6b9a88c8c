/*
 * Lists the user's babies. onCreate starts GetBabiesRemoteTask. handleMessage takes the first
 * element of the "list" parcelable array as the Relationship list and passes it to addListView,
 * which sets a PageAdapter and a row click handler. Tapping a row stores that Relationship in
 * ParameterConfig.relation and opens MainActivity with the baby id. Tapping a portrait opens
 * BabyInfoActivity for that baby. A missing or empty result only shows a toast, and the screen
 * stays open.
 */
package com.lanrarel.qbaby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.url.remote.GetBabiesRemoteTask;
import com.lanrarel.qbaby.util.DateUtil;
import com.lanrarel.qbaby.util.ParameterConfig;

import java.util.ArrayList;
import java.util.List;

/***
 * 宝贝列表编辑--进入首页列表
 */
public class BabyListActivity extends NoMenuActivity {
	
	private PageAdapter adapter;
	
	private ListView listView;
	private int lastItem=0;
	
    List<Relationship> list;
    private int pageNum=1;
    private int TotalPageCount=0;
    private int TotalCount=0;    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_list);
		
		listView = (ListView) findViewById(R.id.listView);
		
		this.executeTask(new GetBabiesRemoteTask(this));
	}

	@SuppressWarnings("unchecked")
	public void handleMessage(Message message) {
		Bundle bundle = message.getData();
		ArrayList nlist = bundle.getParcelableArrayList("list");
		// Two levels can be empty: the outer parcelable list, or the Relationship list held as its
		// first element; both show the same toast.
		if(nlist==null || nlist.size()==0){
			DisplayToast("您还未添加宝贝~");
		}
		else{
			this.list = (List) nlist.get(0);
			
			if(list==null || list.size()==0){
				DisplayToast("您还未添加宝贝~");
			}
			else{			
				this.addListView(list);	
			}
		}
	}

	/**
	 * Shows the task's "eInfo" reason but, unlike the other screens, keeps this list open.
	 */
	public void handleMessageOfFailure(Message message) {
		Bundle dataBundle = message.getData();
		DisplayToast("查询出错，请稍后再试~ 原因："+ dataBundle.getString("eInfo"));
	}
	
	private void addListView(List<Relationship> list) {
		// Any exception while binding is printed and dropped, so the list simply stays unfilled.
		try {

			if (list != null) {
				TotalCount =list.size();
				
				if (list.size() > 0) {
					adapter = new PageAdapter(this, R.layout.baby_list_item,list);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
								Relationship item = (Relationship) listView.getItemAtPosition(position);
								// Shared state: BabyFriendsActivity later reads
								// ParameterConfig.relation to decide whether the user is the
								// creator.
								ParameterConfig.relation=item;
								
								Intent intent = new Intent(BabyListActivity.this,MainActivity.class);
								Bundle dataBundle = new Bundle();
								// The selected baby's id travels to MainActivity under the key
								// "isSetDefault".
								dataBundle.putInt("isSetDefault", item.getBaby().getId());
								intent.putExtras(dataBundle);
								startActivity(intent);		
								BabyListActivity.this.finish();
						}
					});
					listView.setAdapter(adapter);
				}
				else {
					DisplayToast("您的宝贝列表为空，赶快来添加宝贝吧");
				}
			}
			else {
				DisplayToast("您的宝贝列表为空，赶快来添加宝贝吧");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	protected void initTopMenu() {
		super.initTopMenu();
		this.leftTitle.removeAllViews();
		this.rightTitle.removeAllViews();
		
		TextView textView = (TextView) this.findViewById(R.title_main.title);
		textView.setText(R.string.baby_list);
		
		// The right-hand arrow returns to MainActivity without changing the selected baby.
		Button rgBtn = this.addRightButtonArrow("返回");
		rgBtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BabyListActivity.this, MainActivity.class);
				startActivity(intent);
				BabyListActivity.this.finish();
			}
		});
		
	}
	/**
	 * The list goes only into mobjects, not into the ArrayAdapter constructor, so the base
	 * adapter's own storage is empty; getCount and getItem must be overridden to read mobjects
	 * instead.
	 */
	class PageAdapter extends ArrayAdapter<Relationship> {

		private int mTextViewResourceID = 0;
		private LayoutInflater inflater;

		private List<Relationship> mobjects;

		public PageAdapter(Context context, int textViewResourceId,List<Relationship> objects) {
			super(context, textViewResourceId);
			mTextViewResourceID = textViewResourceId;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   
			mobjects = objects;
		}

		public int getCount() {
			return mobjects.size();
		}

		public Relationship getItem(int position) {
			return mobjects.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// A new row inflates its layout once and caches its child views in a ViewHolder tag; a
			// recycled row reuses the cached views.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(mTextViewResourceID,null);
				
				viewHolder.iv = (ImageView) convertView.findViewById(R.item.pic);
				
				viewHolder.title = (TextView) convertView.findViewById(R.item.text1);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.item.text2);			
				viewHolder.tv3 = (TextView) convertView.findViewById(R.item.text3);
				viewHolder.sex = (ImageView) convertView.findViewById(R.item.sex);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Relationship item = getItem(position);
			
			// The listener is set again on every bind, so a recycled row opens the item now shown,
			// not the one it showed before.
			viewHolder.iv.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
    				bundle.putSerializable("Relationship", item);
    				intent.putExtras(bundle);
					intent.setClass(BabyListActivity.this, BabyInfoActivity.class);
					startActivity(intent);
				}
			});
			
			if(item.getBaby().getPortraitUrl()!=null && !item.getBaby().getPortraitUrl().equals("")){
				setImage(item.getBaby().getPortraitUrl(),viewHolder.iv);
			}
			
			if(item.getBaby().getNickname()!=null){
				// Names longer than 18 characters are cut; a 20-character name shows its first 18
				// characters followed by "..".
				if(item.getBaby().getNickname().length()>18){
					viewHolder.title.setText(item.getBaby().getNickname().substring(0, 18)+"..");
				}
				else{
					viewHolder.title.setText(item.getBaby().getNickname());
				}
			}
			
			// 1 shows the female icon; any other value shows the male icon.
			if(item.getBaby().getIsFemale()==1){
				viewHolder.sex.setImageResource(R.drawable.sex_female);
			}
			else{
				viewHolder.sex.setImageResource(R.drawable.sex_male);
			}
			
			viewHolder.tv2.setText(DateUtil.getAgeStr(item.getBaby().getBirthday()));
			
			// Zero shows "未有记录" (no records); otherwise the count is built into the text, so 5
			// gives "一共有5条记录".
			if(item.getBaby().getRecordNum()==0){				
					viewHolder.tv3.setText("未有记录");
			}
			else{
				viewHolder.tv3.setText("一共有" + item.getBaby().getRecordNum() + "条记录");
			}
			

			return convertView;
		}

		/**
		 * Cached child views of one row, stored as that row's tag.
		 */
		private class ViewHolder {
			ImageView iv = null;
			TextView title = null;
			TextView tv2 = null;
			TextView tv3 = null;
			ImageView sex = null;
		}
	}
}
