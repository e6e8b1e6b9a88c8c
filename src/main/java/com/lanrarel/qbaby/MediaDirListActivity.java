/*
 * Finds every video on external storage through MediaStore, groups the file paths by parent
 * folder, and lists one row per folder with its file count. onCreate runs getFileDir, which fills
 * items with the raw paths, folds them into MediaSource groups in msList, and then binds that list
 * to the ListView. Tapping a row sends the chosen MediaSource as a Serializable extra to
 * MediaListActivity, which shows the files inside it. items and msList are rebuilt from scratch on
 * each getFileDir call, so the list always reflects the current MediaStore query.
 */
package com.lanrarel.qbaby;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class MediaDirListActivity extends NoMenuActivity implements OnScrollListener {
	
	private ListView listView;
	/**
	 * Absolute file paths read from MediaStore, in the title order of the query; this is the input
	 * that getPath groups.
	 */
	private List<String> items = null;
	/**
	 * One MediaSource per distinct parent folder, in the order each folder first appears in items.
	 */
	private List<MediaSource> msList = null;
	private PageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_list);
		listView = (ListView) findViewById(R.id.listView);

		getFileDir();
    }
    
    /**
     * 读取视频文件并按所在目录分组显示
     */
    private void getFileDir() {
    	// Both lists are reset here because getVideoFiles appends to items and getPath appends to
    	// msList, so the order must be query first, then grouping, then binding.
    	items = new ArrayList<String>();
    	msList = new ArrayList<MediaSource>();
    	getVideoFiles();
    	getPath();
    	addListView(msList);
    }
    
    /**
     * 读取Video文件
     */
    public void getVideoFiles(){
    	ContentResolver   contentResolver   =   getContentResolver();
    	String[]   projection   =   {   MediaStore.Video.Media.DATA   };
    	   // The cursor is sorted by TITLE, so files inside each folder group keep title order. A
    	   // null cursor leaves items empty, and the screen then shows no rows.
    	   Cursor   mCursor   =   contentResolver.query(  
    			   MediaStore.Video.Media.EXTERNAL_CONTENT_URI , projection, null, null, MediaStore.Video.Media.TITLE);
    	   if (mCursor == null) {
    		   return;
    	   }
    	
    	   // The loop runs getCount times after moveToFirst, so an empty cursor adds nothing.
    	   mCursor.moveToFirst();
    	   int fileNum = mCursor.getCount();
    	   for(int counter = 0; counter < fileNum; counter++){
    	    	items.add(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
    	    	mCursor.moveToNext();
    	    }
    	    mCursor.close();
    }
    
    /**
     * 读取Video文件
     */
    public void getPhotoFiles(){
    	ContentResolver   contentResolver   =   getContentResolver();
    	String[]   projection   =   {   MediaStore.Video.Media.DATA   };
    	   Cursor   mCursor   =   contentResolver.query(  
    			   MediaStore.Video.Media.EXTERNAL_CONTENT_URI , projection, null, null, MediaStore.Video.Media.TITLE);
    	   if (mCursor == null) {
    		   return;
    	   }
    	
    	   mCursor.moveToFirst();
    	   int fileNum = mCursor.getCount();
    	   for(int counter = 0; counter < fileNum; counter++){
    	    	items.add(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
    	    	mCursor.moveToNext();
    	    }
    	    mCursor.close();
    }
    
    /**
     * 遍历所有MediaStore，并将不同路径的文件保存到各项目录
     */
    public void getPath(){
    	// Groups by the text before the last '/': "/sdcard/DCIM/a.mp4" becomes folder
    	// "/sdcard/DCIM" with name "DCIM". Each path must contain a '/', because lastIndexOf
    	// returns -1 otherwise and substring(0, -1) throws.
    	int size = items.size();
    	String path = "";
    	for(int i = 0; i < size; i++){
    		path = items.get(i);
    		path = path.substring(0,path.lastIndexOf("/"));
    		int sizeP = msList.size();
    		MediaSource s;
    		boolean isIn = false;
    		// Linear search over the folders found so far. A match appends the file to that
    		// folder's sub-list, and a miss creates a new group below.
    		for(int j = 0; j < sizeP; j++){
    			s = msList.get(j);
    			String p = s.getPath();
    			if(p.equals(path)){
    				isIn = true;
    				s.getSubList().add(items.get(i));
    				msList.set(j, s);
    				break;
    			}
    		}
    		if(!isIn){
    			s = new MediaSource();
    			s.setPath(path);
    			s.setName(path.substring(path.lastIndexOf("/") + 1, path.length()));
    			s.getSubList().add(items.get(i));
    			msList.add(s);
    			Log.w("tag","---path is:" + path);
    		}
    	}
    }
    
    /**
     * Does nothing for a null or empty list, so no adapter or listeners are attached. Any
     * exception raised while binding is printed and swallowed.
     */
    private void addListView(List<MediaSource> list) {
    	try {
    		if (list != null && list.size() > 0) {
    			adapter = new PageAdapter(this,R.layout.media_dir_list_item,R.item.text1, list);
    			listView.setOnItemClickListener(new OnItemClickListener(){
    			        @Override   
    			                public void onItemClick(AdapterView<?> arg0, View arg1, int position,   
    			                                long arg3) {   
    			                	// The row object is the MediaSource itself. It must stay
    			                	// Serializable to travel under the "media" key that
    			                	// MediaListActivity reads back.
    			                	MediaSource item = (MediaSource)listView.getItemAtPosition(position);
    			                    //跳转  
    			                    Intent intent=new Intent(MediaDirListActivity.this,MediaListActivity.class);
    			                    Bundle bundle = new Bundle();
    			                    bundle.putSerializable("media", item);
    			                    intent.putExtras(bundle);  
    			                    startActivity(intent);  
    			        }   
    			});
    			listView.setAdapter(adapter);
    			listView.setOnScrollListener(this);
    		} 
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	/**
	 * Relies on ArrayAdapter for inflating and reusing rows. It then overwrites text1 with the
	 * folder label.
	 */
	class PageAdapter extends ArrayAdapter<MediaSource> {

		public PageAdapter(Context context, int resource,int textViewResourceId,List<MediaSource> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MediaSource item = getItem(position);

			View view = super.getView(position, convertView, parent); // default
																		// impl
																		// does
																		// convertView
																		// handling

			TextView tv1 = ((TextView) view.findViewById(R.item.text1));
			// Shows the folder name followed by its file count, for example "DCIM(3)".
			tv1.setText(item.getName()+"("+item.getSubList().size()+")");
			
			return view;
		}
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.title_main.title);
		title.setText(R.string.chose);
		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button rgBtn = addRightButton("取消");
		rgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
