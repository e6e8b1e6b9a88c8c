/*
 * Builds the journal search screen for the current baby. onCreate checks that
 * ParameterConfig.relation holds a baby with a positive id, seeds the shared SearchFactor with
 * that id, binds the views and runs SeachJourFactorsRemoteTask. The result arrives in
 * handleMessage, which fills a month list and a tag spinner through setView, or hides the tag row
 * when nothing came back. Word and date inputs are copied into the factor only when the search
 * button is pressed, but the spinner writes its tag id into that same factor as soon as a choice
 * is made. Both paths open JourListActivity with the factor as a serialized extra, while tapping a
 * month sends a fresh factor holding only the baby id and that month.
 */
package com.lanrarel.qbaby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.PhotoTime;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.entity.SearchFactorList;
import com.lanrarel.qbaby.entity.TagSum;
import com.lanrarel.qbaby.url.remote.SeachJourFactorsRemoteTask;
import com.lanrarel.qbaby.util.DateUtil;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.view.DatePickDialogUtil;
import com.lanrarel.qbaby.view.SpannerItem;

import java.util.ArrayList;
import java.util.List;

// 搜索
public class JourSearchActivity extends NoMenuActivity {
	ListView listView = null;
	EditText inputWord;
	EditText inputDateFrom;
	EditText inputDateTo;
	ImageView SearchBtn;
	LinearLayout tagLL;
	Spinner tagsSpinner;
	private String curTime;

	/**
	 * Last result delivered by the factor task; null until handleMessage runs.
	 */
	SearchFactorList factors = null;
	/**
	 * Shared filter behind the search button, created in onCreate, filled by the inputs and the
	 * tag spinner, and reused across searches, so each press must overwrite or clear every field
	 * it owns.
	 */
	SearchFactor factor = null;

	@Override
	public void handleMessage(Message message) {
		// Reads the SearchFactorList the task stored under the "factors" key; a missing key gives
		// null, which the check below handles.
		factors = (SearchFactorList) message.getData()
				.getSerializable("factors");
		// A result without a time list counts as no records, so the tag row is hidden too, even if
		// tags were returned.
		if (factors != null && factors.getTimeList() != null) {
			setView();
		} else {
			DisplayToast("宝贝还未添加记录~");
			tagLL.setVisibility(View.GONE);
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
		this.setContentView(R.layout.search_jour);

		// Without a relation, or with no baby whose id is at least 1, there is nothing to search,
		// so the screen closes before any view is bound or task run; the return skips the rest of
		// onCreate.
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
		}

		findView();
		// Fetches the months and tags available for this baby; the outcome is delivered to
		// handleMessage or handleMessageOfFailure.
		executeTask(new SeachJourFactorsRemoteTask(JourSearchActivity.this,
				factor));
	}

	public void findView() {
		listView = (ListView) findViewById(R.id.listView);
		inputWord = (EditText) findViewById(R.search.word);
		inputDateFrom = (EditText) findViewById(R.search.from);
		inputDateTo = (EditText) findViewById(R.search.to);

		inputWord.clearFocus();
		inputDateFrom.clearFocus();
		inputDateTo.clearFocus();

		// Date fields are filled only through the picker dialogs opened on click, so their cursor
		// is hidden.
		inputDateFrom.setCursorVisible(false);
		inputDateTo.setCursorVisible(false);

		tagLL = (LinearLayout) findViewById(R.search.ll3);
		tagsSpinner = (Spinner) findViewById(R.search.spinner_tags);

		inputDateFrom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickDialogUtil datePicKDialog = new DatePickDialogUtil(
						JourSearchActivity.this, "2014-12-01");
				datePicKDialog.datePicKDialog(inputDateFrom);
			}
		});
		// Keeps the range ordered: when DateUtil.daysBetween(from, to) is below zero after the
		// start date changes, the end date is overwritten with the start date, and any parse error
		// is swallowed so typing never crashes the screen.
		inputDateFrom.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String ss = inputDateTo.getText().toString();
				if (ss != null && !ss.equals("")) {
					try {
						String st = inputDateFrom.getText().toString();
						if (st != null && !st.equals("")) {
							int be = DateUtil.daysBetween(st, ss);
							if(be<0){
								// Setting the end text fires the end field's own watcher, which
								// then compares the two now equal dates.
								inputDateTo.setText(inputDateFrom.getText().toString());
							}
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Today's date, used as the initial value shown by the end-date picker.
		curTime = DateUtil.getCurDate();

		inputDateTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickDialogUtil datePicKDialog = new DatePickDialogUtil(
						JourSearchActivity.this, curTime);
				datePicKDialog.datePicKDialog(inputDateTo);
			}
		});
		// Mirror of the start-date watcher: an end date that ends up before the start date pulls
		// the start date back to it.
		inputDateTo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String st = inputDateFrom.getText().toString();
				if (st != null && !st.equals("")) {
					try {
						String ss = inputDateTo.getText().toString();
						if (ss != null && !ss.equals("")) {
							int be = DateUtil.daysBetween(st, ss);
							if(be<0){
								inputDateFrom.setText(inputDateTo.getText().toString());
							}
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		SearchBtn = (ImageView) findViewById(R.search.btn);
		SearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				// An empty field clears that filter, so one from an earlier search does not stay.
				String s = inputWord.getText().toString();
				factor.setWord(s.equals("") ? null : s);
				s = inputDateFrom.getText().toString();
				factor.setFromDateStr(s.equals("") ? null : s);
				s = inputDateTo.getText().toString();
				factor.setToDateStr(s.equals("") ? null : s);

				// The tag id is not read here; the spinner listener already wrote it into factor,
				// so it stays as last chosen, including -1 for the none entry.
				intent.setClass(JourSearchActivity.this, JourListActivity.class);
				Bundle bundle = new Bundle();
				// Sent under the "factor" key, the same key the month path below uses.
				bundle.putSerializable("factor", factor);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void setView() {
		// Only called when the time list is non-null; an empty list leaves the month list without
		// an adapter.
		List<PhotoTime> plist = factors.getTimeList();
		if (plist.size() > 0) {
			PageAdapter adapter = new PageAdapter(JourSearchActivity.this,
					R.layout.photo_month_item, R.city.name, plist);

			// 添加监听事件
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					PhotoTime item = (PhotoTime) listView
							.getItemAtPosition(position); // 获取点击的item项
					// A new local factor shadows the field, so a month tap ignores the word, dates
					// and tag in the form and carries only the baby id and the month.
					SearchFactor factor = new SearchFactor();
					factor.setBabyId(ParameterConfig.relation.getBaby().getId());
					factor.setTime(item);

					Intent intent = new Intent(JourSearchActivity.this,
							JourListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("factor", factor);
					intent.putExtras(bundle);
					JourSearchActivity.this.startActivity(intent);
				}
			});

			listView.setAdapter(adapter);
		}

		// Builds the spinner entries: a leading none item with id -1, then one per tag, with tags
		// whose fId is 2 given the first-time prefix. Example: two tags give three entries and
		// size 2, so the row stays visible.
		List<TagSum> tlist = factors.getTagList();
		List<SpannerItem> splist = new ArrayList<SpannerItem>();
		int size = 0;
		if (tlist != null) {
			size = tlist.size();
			if (size > 0) {
				// The id -1 stands for no tag filter; choosing this entry writes -1 into the
				// factor.
				SpannerItem item = new SpannerItem(-1, "不选");
				splist.add(item);
				TagSum t = null;
				for (int j = 0; j < size; j++) {
					t = tlist.get(j);
					if (t.getfId() == 2) {// 第一次
						item = new SpannerItem(t.getId(), "第一次" + t.getName());
					} else {
						item = new SpannerItem(t.getId(), t.getName());
					}
					splist.add(item);
				}

				ArrayAdapter<SpannerItem> adapter = new ArrayAdapter<SpannerItem>(
						this, android.R.layout.simple_spinner_item, splist);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				tagsSpinner.setAdapter(adapter);

				// 给spinner添加监听事件
				tagsSpinner
						.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// The selected item's GetID goes straight into the shared factor
								// and is sent on the next search; Android also calls this for the
								// initial selection, so the factor starts out with -1.
								SpannerItem t = (SpannerItem) tagsSpinner
										.getSelectedItem();
								factor.setTagId(t.GetID());
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			}
		}

		// size stays 0 when the tag list is null or empty, so the tag row is hidden in both cases.
		if (size == 0) {
			tagLL.setVisibility(View.GONE);
		}

	}

	/**
	 * Renders each PhotoTime as year-month with a two-digit month: month 3 gives "-03" after the
	 * year, month 11 gives "-11".
	 */
	class PageAdapter extends ArrayAdapter<PhotoTime> {
		public PageAdapter(Context context, int resource,
				int textViewResourceId, List<PhotoTime> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoTime data = getItem(position);
			// A new row is inflated for every position; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.photo_month_item,
					null);
			TextView name = (TextView) view.findViewById(R.city.name);
			if (data.getMonth() > 9) {
				name.setText(data.getYear() + "-" + data.getMonth());
			} else {
				name.setText(data.getYear() + "-0" + data.getMonth());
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
		TextView tv = (TextView) findViewById(R.title_main.title);
		tv.setText(R.string.search);

		// Back starts MainActivity explicitly and then closes this screen.
		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(JourSearchActivity.this, MainActivity.class);
				JourSearchActivity.this.startActivity(intent);
				JourSearchActivity.this.finish();
			}
		});
	}
}
