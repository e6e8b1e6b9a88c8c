/*
 * Lists a baby's photos in a grid and opens the full-screen viewer on the tapped one. onCreate
 * takes a search factor from the intent, or builds one for the current relation's baby. It then
 * sets the header text from the factor's time and runs the photo search task. handleMessage
 * unwraps a message's photo list, and setView binds it to the grid. Each cell's click passes the
 * whole list and that cell's index to PhotoActivity.
 */
package com.lanrarel.qbaby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.Photo;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.url.remote.SeachPhotoRemoteTask;
import com.lanrarel.qbaby.util.ParameterConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoListActivity extends NoMenuActivity{
	TextView tv;
	GridView gridview=null;
	List<Photo> plist = null;
	ArrayList<HashMap<String, Object>> list=null;
	
	SearchFactor factor=null;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_me_grow);
        gridview = (GridView) findViewById(R.id.gridview);
        list = new ArrayList<HashMap<String, Object>>();
        
        Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null){
			factor=(SearchFactor) bundle.getSerializable("factor");
			
			
		}
		// No usable baby id in the extras means the screen was opened without a filter, as the
		// search screen's all-photos button does. In that case the globally held relation's baby
		// is used, and without one the screen closes.
		if(factor==null||factor.getBabyId()<1){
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
			
			
		}else{
			// Time type 0 shows year and month, 1 a full date and 2 a year only; a factor without
			// a time is the one sent by the date-range search button.
			if(factor.getTime()!=null){
				if(factor.getTime().getType()==0){
					tv.setText(factor.getTime().getYear()+"年"+factor.getTime().getMonth()+"月");
				}else if(factor.getTime().getType()==1){
					// Month and day are zero-padded to two digits, so a month of 3 and a day of 7
					// give year-03-07.
					String ss="";
					if(factor.getTime().getMonth()>9){
						ss=factor.getTime().getYear()+"-"+factor.getTime().getMonth();
					}else{
						ss=factor.getTime().getYear()+"-0"+factor.getTime().getMonth();
					}
					if(factor.getTime().getDay()>9){
						ss+="-"+factor.getTime().getDay();
					}else{
						ss+="-0"+factor.getTime().getDay();
					}
					tv.setText(ss);
				}else if(factor.getTime().getType()==2){
					tv.setText(factor.getTime().getYear()+"年");
				}
			}else{//搜索
				tv.setText("搜索结果");
			}
		}
        
		executeTask(new SeachPhotoRemoteTask(this, factor));
    }
	
	public void handleMessage(Message message) {
		ArrayList nlist = message.getData().getParcelableArrayList("list");
        if (nlist == null||nlist.size() == 0)
             DisplayToast("您的宝贝还未添加照片~");
        else{
	        // This is the same wrapped shape the viewer expects: element 0 is the whole photo
	        // list.
	        this.plist = (List<Photo>)nlist.get(0);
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
	
	private void setView() {
		if(plist!=null){
			int size=plist.size();
			for(int i=0;i<size;i++){
				Photo p=plist.get(i);
				// The position is stored on the photo itself because the click listener only gets
				// the Photo from the binder, and it needs the index to know which page to open.
				p.index=i;//设置第几张的索引
				HashMap<String, Object> map = new HashMap<String, Object>();
				 
				map.put("ItemImage", p);//添加图像实体
				map.put("ItemText", p.getPhotoWhen()); //拍摄时间做ItemText
				list.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(this,
					list, 
					R.layout.watch_item, 
					new String[] {"ItemImage","ItemText"},
					new int[] {R.id.ItemImage,R.id.ItemText});
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					// Only the image cell is bound here, with the thumbnail URL and a click
					// listener; returning false lets SimpleAdapter bind the time text its default
					// way.
					if((view instanceof ImageView) && (data instanceof Photo)) {
						ImageView iv = (ImageView)view;
						final Photo p = (Photo) data;
						setImage(p.getsUrl(), iv);
						
						iv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(PhotoListActivity.this,
										PhotoActivity.class);
								Bundle bundle = new Bundle();
								ArrayList nlist = new ArrayList();
								nlist.add(plist);
								bundle.putParcelableArrayList("list", nlist); // 所有照片的list
								bundle.putInt("PAGENUM", p.index); // 当前页数，即点击的第几张
								intent.putExtras(bundle);
								startActivity(intent);//启动 Activity
	
							}
						});
						return true;
					}
					return false;
				}
			});
			
	
			
			gridview.setAdapter(adapter);
		}
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
    	tv=(TextView)findViewById(R.title_main.title);
		tv.setText(R.string.all_photo);

		//返回按钮
		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	 }
}
