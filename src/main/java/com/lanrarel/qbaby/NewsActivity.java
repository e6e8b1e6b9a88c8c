/*
 * Fetches news items with GetNewsRemoteTask and lists each one with its title, content and time.
 * onCreate starts the task, and the result returns through handleMessage, or
 * handleMessageOfFailure on error. The result bundle holds an ArrayList under "list" whose first
 * element is itself the list of News. An empty outer list, or a failure, closes the screen after a
 * toast, while an empty inner list only shows the toast.
 */
package com.lanrarel.qbaby;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.News;
import com.lanrarel.qbaby.url.remote.GetNewsRemoteTask;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends NoMenuActivity {

	private ListView listView;
	private PageAdapter adapter;
	List<News> list;

	@Override
	public void handleMessage(Message message) {
		// The outer list is a container, and the actual items sit at index 0.
		ArrayList nlist = message.getData().getParcelableArrayList("list");
		if (nlist == null || nlist.size()==0) {
			DisplayToast("没有新消息~");
			this.finish();
		} else {
			list = (List<News>) nlist.get(0);
			// The screen stays open in this branch, unlike the empty-outer case above, so the user
			// sees an empty list.
			if (list == null || list.size() == 0) {
				DisplayToast("没有新消息~");
			} else {
				addListView(list);
			}
		}
	}

	@Override
	public void handleMessageOfFailure(Message message) {
		DisplayToast("获取消息出错~ 请稍后重试！");
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		listView = (ListView) findViewById(R.news.list);
		// Binding happens later, once the task reports back.
		executeTask(new GetNewsRemoteTask(this));
	}

	private void addListView(List<News> list) {
		try {
			if (list != null && list.size() > 0) {
				adapter = new PageAdapter(this, R.layout.news_item,R.news.title, list);
				listView.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class PageAdapter extends ArrayAdapter<News> {

		public PageAdapter(Context context, int resource,int textViewResourceId,List<News> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView. A null title, content or
		 * time leaves that view with its layout text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			News data = getItem(position);
			View view = getLayoutInflater().inflate(R.layout.news_item,null);    
			TextView title = (TextView)view.findViewById(R.news.title);    
			TextView content = (TextView)view.findViewById(R.news.content);
			TextView datetime = (TextView)view.findViewById(R.news.datetime);
			if(data.getTitle()!=null){
				title.setText(data.getTitle());
			}
			if(data.getContent()!=null){
				content.setText(data.getContent());
			}
			if(data.getCreateTime()!=null){
				datetime.setText(data.getCreateTime());
			}
			return view;
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.title_main.title);
		title.setText(R.string.news);
		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
