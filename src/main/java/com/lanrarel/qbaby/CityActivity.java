/*
 * Shows a two-level region picker filled from DatabaseHelper: with no fName it lists
 * db.getCities(), and with an fName it lists db.getCities(fName). At the top level, choosing a
 * non-city entry opens another CityActivity with that entry's name as fName and passes reTo along.
 * Choosing a final entry stores it in ParameterConfig.area and in the saved city preferences. It
 * then either opens UserEditActivity or, when reTo is set, runs GetWeatherRemoteTask and moves to
 * MainActivity from handleMessage.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.db.DatabaseHelper;
import com.lanrarel.qbaby.entity.Area;
import com.lanrarel.qbaby.entity.Cities;
import com.lanrarel.qbaby.entity.City;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.url.remote.GetWeatherRemoteTask;
import com.lanrarel.qbaby.util.ParameterConfig;

import java.util.List;

public class CityActivity extends NoMenuActivity {

	/**
	 * Name of the parent whose children are listed. It is assigned only in initTopMenu from the
	 * "fName" extra, so the query choice in onCreate depends on initTopMenu having run first.
	 */
	private String fName;
	private DatabaseHelper db;
	private Cities cities;
	private ListView listView;
	private PageAdapter adapter;
	
	/**
	 * When non-empty, a pick asks for the city's weather and goes to MainActivity once it answers
	 * (handleMessage), instead of opening UserEditActivity. It is passed on to nested lists.
	 */
	private String reTo = null;

	@Override
	public void handleMessage(Message msg) {
		// The message content is not read; whatever the weather task returns, the picker closes
		// into MainActivity.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void handleMessageOfFailure(Message msg) {
		// A failed weather request still ends in MainActivity, because the area was saved before
		// the task started.
		super.handleMessageOfFailure(msg);
		handleMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle !=null){
			reTo = bundle.getString("reTo");
		}

		db = new DatabaseHelper(this);
		
		if(fName==null ||fName.equals("")){
			cities = db.getCities();
		}else{
			cities = db.getCities(fName);
		}

		listView = (ListView) findViewById(R.city.list);

		// With no rows nothing is bound, so the list stays empty and no click listener is
		// attached.
		if (cities.getTotalCount() > 0) {
			adapter = new PageAdapter(this, R.layout.city_item, R.city.name,
					cities.getCities());

			/**
			 * 定义listView的点击事件
			 */
			if(fName!=null && !fName.equals("")){
				// Inside a nested list every row counts as a final pick, so any click saves that
				// row as the area.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						City city = (City)listView.getItemAtPosition(position);
						ParameterConfig.area = new Area(city.getId(),
								city.getName(), city.getF_name());

						UrlConnect.saveCityPreferences(CityActivity.this, city
								.getName());

						Intent intent = new Intent(CityActivity.this,
								UserEditActivity.class);
						
						// In the reTo case finish() is not reached here; the activity stays open
						// until handleMessage closes it after the task ends.
						if(reTo!=null && !reTo.equals("")){
							executeTask(new GetWeatherRemoteTask(CityActivity.this));
							return;
						}
						
						startActivity(intent);
						
						CityActivity.this.finish();
					}
					
				});
			}else{
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						City city = (City)listView.getItemAtPosition(position);
						// Top-level rows fall into three cases. isCity 0 with isMuni 0 opens a
						// nested list, and isMuni 1 is picked directly. A row with isCity 1 and
						// isMuni 0 does nothing on this level.
						if(city.getIsCity()==0 && city.getIsMuni()==0){
							//不是城市，点击跳转到城市界面
							Intent intent = new Intent(CityActivity.this,
									CityActivity.class);
							
							Bundle bundle = new Bundle();
							bundle.putString("fName", city.getName());
							// reTo goes to the nested list so a pick there follows the same
							// weather path; the nested activity reads it back with getString.
							bundle.putSerializable("reTo", reTo);
							intent.putExtras(bundle);
							
							// This activity is not finished, so pressing Back in the nested list
							// returns here.
							startActivity(intent);
						}
						if(city.getIsMuni()==1){
							//直辖市或者特别行政区，保存地区后跳转
							ParameterConfig.area = new Area(city.getId(),
									city.getName(), city.getF_name());

							UrlConnect.saveCityPreferences(CityActivity.this, city
									.getName());

							Intent intent = new Intent(CityActivity.this,
									UserEditActivity.class);
							
							if(reTo!=null && !reTo.equals("")){
								executeTask(new GetWeatherRemoteTask(CityActivity.this));
								return;
							}
							
							startActivity(intent);
							
							CityActivity.this.finish();
						}
					}
					
				});
			}
			listView.setAdapter(adapter);
		}

	}

	/**
	 * 初始化顶部
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			fName = bundle.getString("fName");
		}

		TextView tetleTv = (TextView) findViewById(R.title_main.title);
		if(fName!=null && !fName.equals("")){
			tetleTv.setText(fName);
		}else{
			tetleTv.setText(R.string.flist);
		}

		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		Button lBtn = addLeftButton("返回");
		lBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityActivity.this.finish();
			}
		});
	}

	/*
	 * 城市列表的listView适配器
	 */
	class PageAdapter extends ArrayAdapter<City> {
		public PageAdapter(Context context, int resource,
				int textViewResourceId, List<City> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			City city = this.getItem(position);

			// 为每个元素加载一个view
			LayoutInflater inflater = getLayoutInflater();
			View row;
			// Cities and municipalities use city_item and all other rows use city_item_n.
			// convertView is never reused, so every call inflates a fresh row.
			if(city.getIsCity()==1){
				row = inflater.inflate(R.layout.city_item, null);
			}else{
				if(city.getIsMuni()==1){
					row = inflater.inflate(R.layout.city_item, null);
				}else{
					row = inflater.inflate(R.layout.city_item_n, null);
				}
			}
			
			TextView name = (TextView) row.findViewById(R.city.name);
			name.setText(city.getName());

			return row;
		}
	}
}
