/*
 * Lets the user pick photos of the current baby either by month or by a date range. onCreate
 * requires a baby on the global relation and builds a search factor with its id. It then wires the
 * date fields and buttons in findView and runs the month search task. handleMessage unwraps the
 * returned months, and setView lists them as year-month rows. Tapping a row, the search button or
 * the all-photos button opens PhotoListActivity with a different factor each time, or with none.
 */
package com.lanrarel.qbaby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.PhotoTime;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.url.remote.SeachPhotoMonthRemoteTask;
import com.lanrarel.qbaby.util.DateUtil;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.view.DatePickDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoSearchActivity extends NoMenuActivity {
	ListView listView=null;
	List<PhotoTime> plist = null;
	ArrayList<HashMap<String, Object>> list=null;
	EditText inputDateFrom;
	EditText inputDateTo;
	ImageView SearchBtn;
	ImageView SearchAll;
	private String curTime;
	/**
	 * Holds the baby id from onCreate and the last date bounds set by the search button; month
	 * rows build their own factor instead.
	 */
	SearchFactor factor=null;
	
	public void handleMessage(Message message) {
		ArrayList nlist = message.getData().getParcelableArrayList("list");
        if (nlist == null||nlist.size()==0)
             DisplayToast("您的宝贝还未添加照片~");
        else{
	        // Element 0 of the wrapped list holds the whole list of PhotoTime entries.
	        this.plist = (List<PhotoTime>)nlist.get(0);
	        if (this.plist == null||this.plist.size() == 0)
	             DisplayToast("您的宝贝还未添加照片~");
	        else
	             setView();
        }
	}
	
	public void handleMessageOfFailure(Message message) {
	    Bundle dataBundle = message.getData();
	    DisplayToast("查询出错，请稍后再试~ "+"原因："+dataBundle.getString("eInfo"));
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_photo);
        // Without a relation or a baby id of at least 1 there is nothing to search, so the screen
        // shows a toast and closes before any view is wired.
        if(ParameterConfig.relation==null){
			DisplayToast("请先添加宝贝~");
			this.finish();
			return;
		}else if(ParameterConfig.relation.getBaby()==null||ParameterConfig.relation.getBaby().getId()<1){
			DisplayToast("请先添加宝贝~");
			this.finish();
			return;
		}else{
			factor=new SearchFactor();
			factor.setBabyId(ParameterConfig.relation.getBaby().getId());
		}
		findView();
		executeTask(new SeachPhotoMonthRemoteTask(this, factor));
    }
	
	public void findView(){
		listView=(ListView)findViewById(R.id.listView);
		list = new ArrayList<HashMap<String, Object>>();
		
		inputDateFrom=(EditText) findViewById(R.search.from);
		inputDateTo=(EditText) findViewById(R.search.to);
		// Focus is cleared and the cursor hidden so the fields act as tap targets for the date
		// picker rather than for typing.
		inputDateFrom.clearFocus();
		inputDateTo.clearFocus();
		inputDateFrom.setCursorVisible(false);
		inputDateTo.setCursorVisible(false);
		inputDateFrom.setOnClickListener(new View.OnClickListener() {  
           @Override  
           public void onClick(View v) {  
               // The start-date picker opens on a fixed initial date, while the end-date picker
               // opens on curTime.
               DatePickDialogUtil   datePicKDialog=new DatePickDialogUtil(PhotoSearchActivity.this, "2014-12-01");
               datePicKDialog.datePicKDialog(inputDateFrom);
           }  
        });
		inputDateFrom.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 起始日期晚于截止日期时，截止日期跟随起始日期
				String ss=inputDateTo.getText().toString();
				if(ss!=null&&!ss.equals("")){
					try {
						String st=inputDateFrom.getText().toString();
						if(st!=null&&!st.equals("")){
							// A negative day count is taken to mean the start is after the end, so
							// the end is overwritten with the start. Setting that text fires the
							// other watcher, which then finds zero days and changes nothing, so
							// the two watchers do not loop. Unparseable text throws, the exception
							// is ignored, and both fields stay as they are.
							int be=DateUtil.daysBetween(st, ss);
							if(be<0){
								inputDateTo.setText(inputDateFrom.getText().toString());
								
							}
						}
					} catch (Exception e) {
						
					}
				}
				
			}
			
		});//设置输入监听
		
		// Today's date is taken once, when findView runs, and is used as the initial date of the
		// end-date picker.
		curTime	= DateUtil.getCurDate();
		inputDateTo.setOnClickListener(new View.OnClickListener() {  
           @Override  
           public void onClick(View v) {  
               DatePickDialogUtil   datePicKDialog=new DatePickDialogUtil(PhotoSearchActivity.this,curTime);
               datePicKDialog.datePicKDialog(inputDateTo);
           }  
        });
		inputDateTo.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 截止日期早于起始日期时，起始日期跟随截止日期
				String st=inputDateFrom.getText().toString();
				if(st!=null&&!st.equals("")){
					try {
						String ss=inputDateTo.getText().toString();
						if(ss!=null&&!ss.equals("")){
							// This mirrors the start-date watcher: with the start on the 10th and
							// the end then picked as the 5th, the start is set to the 5th.
							int be=DateUtil.daysBetween(st, ss);
							if(be<0){
								inputDateFrom.setText(inputDateTo.getText().toString());
								
							}
						}
					} catch (Exception e) {
						
					}
				}
				
			}
			
		});//设置输入监听
		SearchBtn = (ImageView)findViewById(R.search.btn);
		SearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        String s=inputDateFrom.getText().toString();
				// An empty field clears that bound on the shared factor, so a bound from an
				// earlier tap does not stay on it.
				factor.setFromDateStr(s.equals("")?null:s);
				s=inputDateTo.getText().toString();
				factor.setToDateStr(s.equals("")?null:s);
				intent.setClass(PhotoSearchActivity.this,
						PhotoListActivity.class);
				Bundle bundle = new Bundle();
				// The factor carries no time, which PhotoListActivity shows with the search-result
				// title.
				bundle.putSerializable("factor", factor);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		SearchAll= (ImageView)findViewById(R.search.all);
		// The button stays hidden until a month list has arrived (see setView).
		SearchAll.setVisibility(View.INVISIBLE);
	}
	
	private void setView() {
		if(plist!=null){
			SearchAll.setVisibility(View.VISIBLE);
			SearchAll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
			        
					intent.setClass(PhotoSearchActivity.this,
							PhotoListActivity.class);
					// Opens the list without extras, so PhotoListActivity falls back to all photos
					// of the current baby.
					startActivity(intent);
				}
			});
			PageAdapter  adapter = new PageAdapter(this, R.layout.photo_month_item, R.city.name,
	                plist);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	             @Override
	             public void onItemClick(AdapterView<?> parent, View view, int position,
	                     long id) {
	                 PhotoTime item = (PhotoTime) listView.getItemAtPosition(position);
	                 // Each row gets a fresh factor, so date bounds left on the shared factor by
	                 // the search button are not sent with a month.
	                 SearchFactor factor=new SearchFactor();
	                 factor.setBabyId(ParameterConfig.relation.getBaby().getId());
	                 factor.setTime(item);
	                 Intent intent = new Intent(PhotoSearchActivity.this,
	                         PhotoListActivity.class);
	                 Bundle bundle = new Bundle();
	                 bundle.putSerializable("factor", factor);
	                 intent.putExtras(bundle);
	                 startActivity(intent);
	             }
	         });
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		TextView tv=(TextView)findViewById(R.title_main.title);
		tv.setText(R.string.baby_photo);
		
		//返回按钮
		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes to MainActivity explicitly and then closes this screen.
				Intent intent = new Intent();
		        intent.setClass(PhotoSearchActivity.this,
						MainActivity.class);
		        startActivity(intent);
		        finish();
		       
			}
		});
	 }
	
	class PageAdapter extends ArrayAdapter<PhotoTime> {

        public PageAdapter(Context context, int resource,
                int textViewResourceId, List<PhotoTime> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// A new view is inflated for each row and convertView is not reused; this override
        	// also replaces the base class's text binding.
        	PhotoTime data = getItem(position);
            View view = getLayoutInflater().inflate(R.layout.photo_month_item, null);

            TextView name = (TextView) view.findViewById(R.city.name);
            // Months are zero-padded, so a month of 3 shows as year-03.
            if(data.getMonth()>9){
            	name.setText(data.getYear()+"-"+data.getMonth());
            }else{
            	name.setText(data.getYear()+"-0"+data.getMonth());
            }
            return view;
        }

    }
}
