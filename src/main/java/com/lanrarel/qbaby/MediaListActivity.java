/*
 * Shows the files of one folder group chosen on the folder screen. onCreate reads the MediaSource
 * passed under the "media" extra and binds its sub-list of file paths to the ListView. Each row
 * shows a video thumbnail built from the path by MediaUtil, plus the bare file name. Without the
 * extra, or with an empty sub-list, no adapter is set and the list stays empty.
 */
package com.lanrarel.qbaby;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.MediaSource;
import com.lanrarel.qbaby.util.MediaUtil;

import java.util.List;

public class MediaListActivity extends NoMenuActivity implements OnScrollListener {
	
	private ListView listView;
	/**
	 * These two fields are declared but not assigned here; the shown data flows only through
	 * source.
	 */
	private List<String> items = null;
	private List<MediaSource> msList = null;
	private PageAdapter adapter;
	/**
	 * The group received from the caller. Only its sub-list of full file paths is used.
	 */
	private MediaSource source = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_list);
		listView = (ListView) findViewById(R.id.listView);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			source = (MediaSource) bundle.getSerializable("media");
			if (source != null) {
				// Each entry in the sub-list is an absolute path, which is exactly what
				// PageAdapter expects.
				addListView(source.getSubList());
			}
		}
    }
    
    private void addListView(List<String> list) {
    	try {
    		// The same empty-input rule as the folder screen applies: nothing is bound for a null
    		// or empty list, and exceptions are printed and swallowed.
    		if (list != null && list.size() > 0) {
    			adapter = new PageAdapter(this,R.layout.media_list_item,R.item.text1, list);
    			// The row click handler is deliberately empty, so tapping a file has no effect.
    			listView.setOnItemClickListener(new OnItemClickListener(){
    			        @Override   
    			                public void onItemClick(AdapterView<?> arg0, View arg1, int position,   
    			                                long arg3) {   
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
	
	class PageAdapter extends ArrayAdapter<String> {

		public PageAdapter(Context context, int resource,int textViewResourceId,List<String> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		/**
		 * The thumbnail is rebuilt on every getView call, including when a recycled row is bound
		 * again while scrolling.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);

			View view = super.getView(position, convertView, parent); // default
																		// impl
																		// does
																		// convertView
																		// handling

			ImageView  iv =  ((ImageView)view.findViewById(R.item.pic));
			Drawable bitmapDrawable = new BitmapDrawable(getResources(),MediaUtil.createVideoThumbnail(item));
			iv.setBackgroundDrawable(bitmapDrawable);
			
			
			TextView tv = ((TextView) view.findViewById(R.item.text1));
			// Keeps only the text after the last '/', so "/sdcard/DCIM/a.mp4" is shown as "a.mp4".
			tv.setText(item.substring(item.lastIndexOf("/") + 1, item.length()));
			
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
