/*
 * Shows one week of photos for the current baby in a grid, with a label for the date range and a
 * photo count. weekOffset is the only navigation state: the two buttons change it and call query,
 * which works out that week's Monday and Sunday, clears the grid and sends a search task.
 * handleMessage or handleMessageOfFailure then re-enables the buttons and, on success, fills the
 * grid from plist. Tapping a photo opens PhotoActivity with the whole week's list and the tapped
 * position.
 */
package com.lanrarel.qbaby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.Photo;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.url.remote.SeachPhotoRemoteTask;
import com.lanrarel.qbaby.util.ParameterConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Watch me grow: the current baby's photos one week (Monday to Sunday) at a time. "上一周" and
 * "下一周" move a week and query SeachPics again; the current week is the latest.
 */
public class WacthMeActivity extends NoMenuActivity {
	private GridView grid;
	private TextView timeTV, infoTV;
	private Button lastBtn, nextBtn;
	private int babyId;
	/** 0 is this week, -1 last week, and so on. */
	private int weekOffset = 0;
	/**
	 * Null while a query is pending or when the week has no photos; the grid has no adapter then,
	 * so the click handler only runs when the list is filled.
	 */
	private List<Photo> plist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_week_pic);
		grid = (GridView) findViewById(R.week.pic);
		timeTV = (TextView) findViewById(R.week.time);
		infoTV = (TextView) findViewById(R.week.title);
		lastBtn = (Button) findViewById(R.week.last);
		nextBtn = (Button) findViewById(R.week.next);

		if (ParameterConfig.relation == null || ParameterConfig.relation.getBaby() == null
				|| ParameterConfig.relation.getBaby().getId() < 1) {
			DisplayToast("请先添加宝贝~");
			finish();
			return;
		}
		babyId = ParameterConfig.relation.getBaby().getId();

		lastBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Earlier weeks have no limit; this button is disabled only while a query runs.
				weekOffset--;
				query();
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This guard matches enableButtons, so weekOffset never goes above 0.
				if (weekOffset < 0) {
					weekOffset++;
					query();
				}
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				ArrayList nlist = new ArrayList();
				nlist.add(plist);
				bundle.putParcelableArrayList("list", nlist);
				bundle.putInt("PAGENUM", position);
				Intent intent = new Intent(WacthMeActivity.this, PhotoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		query();
	}

	/** Queries the photos from Monday to Sunday of the week weekOffset weeks from this one. */
	private void query() {
		Calendar cal = Calendar.getInstance();
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (d + 5) % 7 gives the
		// days since Monday: Monday 2 gives 0, Saturday 7 gives 5, Sunday 1 gives 6.
		int sinceMonday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// For weekOffset -1 on a Wednesday (sinceMonday 2), this moves back 9 days, to the Monday
		// of the previous week.
		cal.add(Calendar.DAY_OF_MONTH, weekOffset * 7 - sinceMonday);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String from = sdf.format(cal.getTime());
		// Six more days from Monday lands on Sunday, the end of the queried range.
		cal.add(Calendar.DAY_OF_MONTH, 6);
		String to = sdf.format(cal.getTime());

		timeTV.setText(from + " ~ " + to);
		infoTV.setText("");
		// Clearing plist and the adapter first means the previous week's photos cannot be tapped
		// while the new query runs.
		plist = null;
		grid.setAdapter(null);
		// Both buttons wait for the answer, so replies cannot arrive out of order.
		lastBtn.setEnabled(false);
		nextBtn.setEnabled(false);

		SearchFactor factor = new SearchFactor();
		factor.setBabyId(babyId);
		factor.setFromDateStr(from);
		factor.setToDateStr(to);
		executeTask(new SeachPhotoRemoteTask(this, factor));
	}

	private void enableButtons() {
		lastBtn.setEnabled(true);
		nextBtn.setEnabled(weekOffset < 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message message) {
		enableButtons();
		ArrayList nlist = message.getData().getParcelableArrayList("list");
		// The photo list travels as the first element of the parcelable list; a missing or empty
		// bundle list counts as no photos.
		plist = (nlist == null || nlist.size() == 0) ? null : (List<Photo>) nlist.get(0);
		if (plist == null || plist.size() == 0) {
			infoTV.setText("这一周还没有照片~");
			return;
		}
		infoTV.setText("这一周有" + plist.size() + "张照片");
		grid.setAdapter(new ArrayAdapter<Photo>(this, R.layout.watch_item, plist) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.watch_item, parent, false);
				Photo p = getItem(position);
				setImage(p.getsUrl(), (ImageView) v.findViewById(R.id.ItemImage));
				((TextView) v.findViewById(R.id.ItemText)).setText(p.getPhotoWhen());
				return v;
			}
		});
	}

	@Override
	public void handleMessageOfFailure(Message message) {
		enableButtons();
		DisplayToast("查询出错，请稍后再试~ 原因：" + message.getData().getString("eInfo"));
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.title_main.title)).setText("看我长大");
		Button lfBtn = addLeftButton("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
