/*
 * Lists the tags of one family for the current baby, each with a count, and opens JourListActivity
 * for a tag that has entries. The family comes from the "fid" extra: 1 and 2 choose a title, while
 * any other value, including a missing extra that leaves fid at 0, closes the screen. onCreate
 * then checks the baby the same way the search screen does, puts the baby id and fid into a
 * SearchFactor and runs GetJourTagsRemoteTask. handleMessage passes the returned tag list to
 * setView, which binds the rows and the click handling.
 */
package com.lanrarel.qbaby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.entity.SearchFactorList;
import com.lanrarel.qbaby.entity.TagSum;
import com.lanrarel.qbaby.url.remote.GetJourTagsRemoteTask;
import com.lanrarel.qbaby.util.ParameterConfig;

import java.util.List;

// 标签列表
public class JourTagListActivity extends NoMenuActivity {
	ListView listView = null;
	SearchFactorList factors = null;
	SearchFactor factor = null;
	int fid;// 类型，1美好回忆，2第一次
	/**
	 * Family label, used as a prefix of the name passed to the list screen when fid is 2.
	 */
	String tagName;
	private TextView tv;

	@Override
	public void handleMessage(Message message) {
		factors = (SearchFactorList) message.getData()
				.getSerializable("factors");
		// A null result or a null tag list leaves the list empty without any message.
		if (factors != null && factors.getTagList() != null) {
			setView();
		}
	}

	@Override
	public void handleMessageOfFailure(Message message) {
		Bundle dataBundle = message.getData();
		DisplayToast("查询出错，请稍后再试~" + " 原因：" + dataBundle.getString("eInfo"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_jour_tag);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is absent, and the else branch below treats that as an
			// error.
			fid = bundle.getInt("fid");
		}
		if (fid == 1) {
			tagName = "美好回忆";
			tv.setText("美好回忆");
		} else if (fid == 2) {
			tagName = "第一次";
			tv.setText("第一次");
		} else {
			DisplayToast("出错了");
			finish();
			return;
		}

		if (ParameterConfig.relation == null) {
			DisplayToast("请先添加宝贝~");
			this.finish();
			return;
		} else if (ParameterConfig.relation.getBaby() == null
				|| ParameterConfig.relation.getBaby().getId() < 1) {
			DisplayToast("请先添加宝贝~");
			this.finish();
			return;
		} else {
			factor = new SearchFactor();
			factor.setBabyId(ParameterConfig.relation.getBaby().getId());
			// For this query the family id goes into the tag id slot of the factor.
			factor.setTagId(this.fid);
		}
		findView();
		executeTask(new GetJourTagsRemoteTask(JourTagListActivity.this, factor));
	}

	public void findView() {
		listView = (ListView) findViewById(R.id.listView);
	}

	private void setView() {
		List<TagSum> tlist = factors.getTagList();
		if (tlist.size() > 0) {
			PageAdapter adapter = new PageAdapter(JourTagListActivity.this,
					R.layout.photo_month_item, R.city.name, tlist);

			// 添加监听事件
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TagSum item = (TagSum) listView
							.getItemAtPosition(position); // 获取点击的item项

					// Rows with a count of 0 ignore taps; the adapter also hides their arrow icon.
					if (item.getSum() > 0) {
						SearchFactor factor = new SearchFactor();
						factor.setBabyId(ParameterConfig.relation.getBaby()
								.getId());
						// Unlike the query in onCreate, this uses the tag's own id as the filter.
						factor.setTagId(item.getId());

						Intent intent = new Intent(JourTagListActivity.this,
								JourListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("factor", factor);
						// For fid 2 the title joins the family label and the tag name; other
						// families pass the tag name alone.
						if (fid == 2) {
							bundle.putString("tagName", tagName + item.getName());
						} else {
							bundle.putString("tagName", item.getName());
						}
						intent.putExtras(bundle);
						JourTagListActivity.this.startActivity(intent);
					}
				}
			});
			listView.setAdapter(adapter);
		}
	}

	class PageAdapter extends ArrayAdapter<TagSum> {
		public PageAdapter(Context context, int resource,
				int textViewResourceId, List<TagSum> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TagSum data = getItem(position);
			View view = getLayoutInflater().inflate(R.layout.photo_month_item,
					null);

			TextView name = (TextView) view.findViewById(R.city.name);
			// Shows name and count, so a tag with sum 3 reads as name(3).
			name.setText(data.getName() + "(" + data.getSum() + ")");

			ImageView iv = (ImageView) view.findViewById(R.search.all);
			// The icon is only ever hidden; each row is freshly inflated, so another count never
			// inherits a hidden icon.
			if (data.getSum() == 0) {
				iv.setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// 清除左右button
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		// 添加标题
		tv = (TextView) findViewById(R.title_main.title);
		tv.setText(R.string.search);

		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(JourTagListActivity.this, MainActivity.class);
				JourTagListActivity.this.startActivity(intent);
				JourTagListActivity.this.finish();
			}
		});
	}
}
