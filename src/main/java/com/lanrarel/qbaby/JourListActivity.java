/*
 * Shows a list of journal entries (Jour) for one baby and loads them one page at a time through a
 * remote search task. onCreate gets a SearchFactor from the intent or builds one from the current
 * relation's baby. It sets the title from a time filter or a tag name, attaches the shared Page
 * and starts the first SeachJourRemoteTask. Replies come back through handleMessage, which builds
 * the adapter on the first page and appends rows on later pages. onScroll records where the
 * visible rows end, and onScrollStateChanged uses that with the page counters and the loading flag
 * to ask for the next page. handleMessageOfFailure lowers the page number again.
 */
package com.lanrarel.qbaby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.Page;
import com.lanrarel.qbaby.entity.Photo;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.entity.Tag;
import com.lanrarel.qbaby.url.remote.SeachJourRemoteTask;
import com.lanrarel.qbaby.util.DateUtil;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.util.TagUtil;

import java.util.ArrayList;
import java.util.List;

public class JourListActivity extends NoMenuActivity implements
		AbsListView.OnScrollListener {

	private PageAdapter adapter; // 继承自ArrayAdapter的一个适配器

	private ListView listView;

	TextView tv;

	/**
	 * Entries from the latest reply; on the first page this list becomes the adapter's backing
	 * list.
	 */
	List<Jour> plist = null;
	/**
	 * Search criteria sent with every request; its page is set again before each request.
	 */
	SearchFactor factor = null;
	/**
	 * Paging state: it is replaced by the page returned with each result and raised by one before
	 * each next-page request.
	 */
	private Page page = new Page();
	/**
	 * Holds firstVisibleItem + visibleItemCount from the latest onScroll, so it equals
	 * adapter.getCount() only when the final row is on screen.
	 */
	private int lastItem = 0;
	/** True while a next-page request is on its way, so a second stop at the bottom asks for nothing. */
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		listView = (ListView) findViewById(R.id.main_list);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Defaults to "" so that, with no extras, the title falls back to the generic text.
		String tagName = "";
		if (bundle != null) {
			factor = (SearchFactor) bundle.getSerializable("factor");
			tagName = bundle.getString("tagName");
		}
		// With no factor, or a babyId below 1, the search falls back to the current relation's
		// baby. If there is no relation, or its baby has no id of at least 1, a toast is shown and
		// the activity closes before any request is sent.
		if(null==factor || factor.getBabyId()<1){
			if(null==ParameterConfig.relation){
				DisplayToast("请先添加宝贝~");
				finish();
				return;
			}else{
				if(ParameterConfig.relation.getBaby()!=null && ParameterConfig.relation.getBaby().getId()>=1){
					// The new factor carries only the baby id, so the search is limited by baby
					// alone.
					factor = new SearchFactor();
					factor.setBabyId(ParameterConfig.relation.getBaby().getId());
				}else{
					DisplayToast("请先添加宝贝~");	
					finish();
					return;
				}
			}
		}else{
		     // The title comes from the time filter. Type 0 gives year and month with Chinese
		     // units. Type 1 gives a zero-padded date: year 2014, month 5, day 3 becomes
		     // "2014-05-03". Type 2 gives the year alone. Any other type leaves the title
		     // unchanged.
		     if(null!=factor.getTime()){
		    	   if(factor.getTime().getType()==0){
		    	        tv.setText(factor.getTime().getYear()+"年"+factor.getTime().getMonth()+"月");   
		    	   }else if(factor.getTime().getType()==1){
		    		      String ss;
		    		       if(factor.getTime().getMonth()>9){
		    		        	ss=factor.getTime().getYear()+"-"+factor.getTime().getMonth();  
		    		        }else{
		    		        	ss=factor.getTime().getYear()+"-0"+factor.getTime().getMonth();  
		    		        }
			    		     if(factor.getTime().getDay()>9){
			    		        	ss=ss+"-"+factor.getTime().getDay();  
			    		        }else{
			    		        	ss=ss+"-0"+factor.getTime().getDay();  
			    		        }
		    		      tv.setText(ss);   
		    	   }else if(factor.getTime().getType()==2){
		    	        tv.setText(factor.getTime().getYear()+"年");        
		    	   }
		     }else{
		    	// Without a time filter, a non-empty tag name becomes the title; otherwise a
		    	// generic search-results title is shown.
		    	if(null!=tagName && !tagName.equals("")){
		    		 tv.setText(tagName);      
		    	}else{
		    	   tv.setText("搜索结果");     
		    	} 
		     }
		}
		
		
		                    
       
        // The page is attached before the first request so the task sends the current page number.
        factor.setPage(page);
		executeTask(new SeachJourRemoteTask(this,factor));
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void handleMessage(Message message) {
		// Every reply clears the flag, even an empty one, so a later stop at the bottom can ask
		// again.
		loading = false;
		Bundle dataBundle = message.getData();
		if (dataBundle != null) {
			ArrayList nlist = dataBundle.getParcelableArrayList("list");
			Page p=(Page)dataBundle.getSerializable("page");
			
			// The "list" entry holds a single element that is itself the list of entries. If
			// either level is empty, a toast is shown and the rows on screen stay as they are.
			if (nlist == null || nlist.size() == 0) {
				DisplayToast("没有记录~");
				return;
			}
			
			plist = (List<Jour>) nlist.get(0);

			if (plist == null || plist.size() == 0) {
				DisplayToast("没有记录~");
				return;
			}
			
			// The server's page replaces the local one, so the total page count read in
			// onScrollStateChanged stays current.
			if(null!=p){
				page=p;
			}

			// On the first reply the adapter is built over plist, and the click and scroll
			// listeners are attached at this point. Because the scroll listener is set only after
			// the adapter exists, onScrollStateChanged can read adapter.getCount().
			if (adapter == null) {
				adapter = new PageAdapter(JourListActivity.this,
						R.layout.jour_item_1, R.item.text1, plist);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped row's entry is passed to JourActivity together with backTo
						// set to 1.
						Jour item = (Jour) listView.getItemAtPosition(position);

						Intent intent = new Intent(JourListActivity.this,
								JourActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("jour", item);
						bundle.putInt("backTo", 1);
						intent.putExtras(bundle);
						startActivity(intent);// 其中intent是Intent类型
					}
				});

				listView.setAdapter(adapter);
				listView.setOnScrollListener(this);
			} else {
				// Later pages are appended to the rows already shown instead of replacing them.
				updateData(plist);
			}

	
			
		} // end if (dataBundle isn't null)
	}

	@Override
	public void handleMessageOfFailure(Message message) {
		Bundle dataBundle = message.getData();
		if (loading) { // the failed page is asked again at the next stop at the bottom
			loading = false;
			// This undoes the raise made before the request. For example, a pageNum raised to 3
			// goes back to 2, so the next stop at the bottom asks for page 3 again.
			page.setPageNum(page.getPageNum() - 1);
		}

		DisplayToast("查询出错，请稍后再试~ 原因：" + dataBundle.getString("eInfo"));
	}

	/**
	 * Appends each element in order, cast to Jour, through adapter.add. A null or empty list adds
	 * nothing.
	 */
	public void updateData(List r) {
		if (r != null && r.size() > 0) {
			for (int i = 0; i < r.size(); i++) {
				Jour j = (Jour) r.get(i);
				adapter.add(j);
			}
		}
	}

	/**
	 * 适配器
	 * 
	 */
	class PageAdapter extends ArrayAdapter<Jour> {
		/**
		 * Taken from the activity once and shared by every row this adapter builds.
		 */
		LayoutInflater inflater = getLayoutInflater();

		// 构造方法
		public PageAdapter(Context context, int resource,
				int textViewResourceId, List<Jour> objects) {

			super(context, resource, textViewResourceId, objects);

		}

		// 重写父类的方法
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused. Types 3 and 4
			// share one layout. Types 2 and 5 choose a layout by photo count. Every other type
			// uses the jour_item_t layout.
			Jour item = getItem(position); // 获取当前项的Jour实例

			View view;

			if (item.getType() == 3) {
				view = inflater.inflate(R.layout.jour_item_v, null);
			} else if (item.getType() == 4) {
				view = inflater.inflate(R.layout.jour_item_v, null);
			} else if (item.getType() == 2 || item.getType() == 5) {
				// 获取图片
				List<Photo> picList = item.getPhoto();
				// Stays 0 when the photo list is null, which sends the entry to the jour_item_t
				// layout below.
				int size = 0;
				if (picList != null) {
					size = picList.size();
				}
				if (size == 1) {
					// With one photo the image comes from getmUrl. With two, the first comes from
					// getmUrl and the second from getsUrl. With three to nine, every slot uses
					// getsUrl.
					view = inflater.inflate(R.layout.jour_item_1, null);

					ImageView iv1 = (ImageView) view.findViewById(R.jour.pic01);
					setImage(picList.get(0).getmUrl(), iv1);

				} else if (size == 2) {
					view = inflater.inflate(R.layout.jour_item_2, null);

					ImageView iv1 = (ImageView) view.findViewById(R.jour.pic01);
					setImage(picList.get(0).getmUrl(), iv1);

					ImageView iv2 = (ImageView) view.findViewById(R.jour.pic02);
					setImage(picList.get(1).getsUrl(), iv2);
				} else if (size == 3) {
					view = inflater.inflate(R.layout.jour_item_3, null);

					ImageView iv1 = (ImageView) view.findViewById(R.jour.pic01);
					setImage(picList.get(0).getsUrl(), iv1);

					ImageView iv2 = (ImageView) view.findViewById(R.jour.pic02);
					setImage(picList.get(1).getsUrl(), iv2);

					ImageView iv3 = (ImageView) view.findViewById(R.jour.pic03);
					setImage(picList.get(2).getsUrl(), iv3);
				} else if (size == 4) {
					view = inflater.inflate(R.layout.jour_item_4, null);

					ImageView iv1 = (ImageView) view.findViewById(R.jour.pic01);
					setImage(picList.get(0).getsUrl(), iv1);

					ImageView iv2 = (ImageView) view.findViewById(R.jour.pic02);
					setImage(picList.get(1).getsUrl(), iv2);

					ImageView iv3 = (ImageView) view.findViewById(R.jour.pic03);
					setImage(picList.get(2).getsUrl(), iv3);

					ImageView iv4 = (ImageView) view.findViewById(R.jour.pic04);
					setImage(picList.get(3).getsUrl(), iv4);
				} else if (size == 5) {
					view = inflater.inflate(R.layout.jour_item_5, null);

					ImageView iv1 = (ImageView) view.findViewById(R.jour.pic01);
					setImage(picList.get(0).getsUrl(), iv1);

					ImageView iv2 = (ImageView) view.findViewById(R.jour.pic02);
					setImage(picList.get(1).getsUrl(), iv2);

					ImageView iv3 = (ImageView) view.findViewById(R.jour.pic03);
					setImage(picList.get(2).getsUrl(), iv3);

					ImageView iv4 = (ImageView) view.findViewById(R.jour.pic04);
					setImage(picList.get(3).getsUrl(), iv4);

					ImageView iv5 = (ImageView) view.findViewById(R.jour.pic05);
					setImage(picList.get(4).getsUrl(), iv5);
				} else if (size == 6) {
					view = inflater.inflate(R.layout.jour_item_6, null);

					ImageView iv1 = (ImageView) view.findViewById(R.jour.pic01);
					setImage(picList.get(0).getsUrl(), iv1);

					ImageView iv2 = (ImageView) view.findViewById(R.jour.pic02);
					setImage(picList.get(1).getsUrl(), iv2);

					ImageView iv3 = (ImageView) view.findViewById(R.jour.pic03);
					setImage(picList.get(2).getsUrl(), iv3);

					ImageView iv4 = (ImageView) view.findViewById(R.jour.pic04);
					setImage(picList.get(3).getsUrl(), iv4);

					ImageView iv5 = (ImageView) view.findViewById(R.jour.pic05);
					setImage(picList.get(4).getsUrl(), iv5);

					ImageView iv6 = (ImageView) view.findViewById(R.jour.pic06);
					setImage(picList.get(5).getsUrl(), iv6);
				} else if (size == 7) {
					view = inflater.inflate(R.layout.jour_item_7, null);

					ImageView iv1 = (ImageView) view.findViewById(R.jour.pic01);
					setImage(picList.get(0).getsUrl(), iv1);

					ImageView iv2 = (ImageView) view.findViewById(R.jour.pic02);
					setImage(picList.get(1).getsUrl(), iv2);

					ImageView iv3 = (ImageView) view.findViewById(R.jour.pic03);
					setImage(picList.get(2).getsUrl(), iv3);

					ImageView iv4 = (ImageView) view.findViewById(R.jour.pic04);
					setImage(picList.get(3).getsUrl(), iv4);

					ImageView iv5 = (ImageView) view.findViewById(R.jour.pic05);
					setImage(picList.get(4).getsUrl(), iv5);

					ImageView iv6 = (ImageView) view.findViewById(R.jour.pic06);
					setImage(picList.get(5).getsUrl(), iv6);

					ImageView iv7 = (ImageView) view.findViewById(R.jour.pic07);
					setImage(picList.get(6).getsUrl(), iv7);
				} else if (size == 8) {
					view = inflater.inflate(R.layout.jour_item_8, null);

					ImageView iv1 = (ImageView) view.findViewById(R.jour.pic01);
					setImage(picList.get(0).getsUrl(), iv1);

					ImageView iv2 = (ImageView) view.findViewById(R.jour.pic02);
					setImage(picList.get(1).getsUrl(), iv2);

					ImageView iv3 = (ImageView) view.findViewById(R.jour.pic03);
					setImage(picList.get(2).getsUrl(), iv3);

					ImageView iv4 = (ImageView) view.findViewById(R.jour.pic04);
					setImage(picList.get(3).getsUrl(), iv4);

					ImageView iv5 = (ImageView) view.findViewById(R.jour.pic05);
					setImage(picList.get(4).getsUrl(), iv5);

					ImageView iv6 = (ImageView) view.findViewById(R.jour.pic06);
					setImage(picList.get(5).getsUrl(), iv6);

					ImageView iv7 = (ImageView) view.findViewById(R.jour.pic07);
					setImage(picList.get(6).getsUrl(), iv7);

					ImageView iv8 = (ImageView) view.findViewById(R.jour.pic08);
					setImage(picList.get(7).getsUrl(), iv8);

				} else if (size == 9) {
					view = inflater.inflate(R.layout.jour_item_9, null);

					ImageView iv1 = (ImageView) view.findViewById(R.jour.pic01);
					setImage(picList.get(0).getsUrl(), iv1);

					ImageView iv2 = (ImageView) view.findViewById(R.jour.pic02);
					setImage(picList.get(1).getsUrl(), iv2);

					ImageView iv3 = (ImageView) view.findViewById(R.jour.pic03);
					setImage(picList.get(2).getsUrl(), iv3);

					ImageView iv4 = (ImageView) view.findViewById(R.jour.pic04);
					setImage(picList.get(3).getsUrl(), iv4);

					ImageView iv5 = (ImageView) view.findViewById(R.jour.pic05);
					setImage(picList.get(4).getsUrl(), iv5);

					ImageView iv6 = (ImageView) view.findViewById(R.jour.pic06);
					setImage(picList.get(5).getsUrl(), iv6);

					ImageView iv7 = (ImageView) view.findViewById(R.jour.pic07);
					setImage(picList.get(6).getsUrl(), iv7);

					ImageView iv8 = (ImageView) view.findViewById(R.jour.pic08);
					setImage(picList.get(7).getsUrl(), iv8);

					ImageView iv9 = (ImageView) view.findViewById(R.jour.pic09);
					setImage(picList.get(8).getsUrl(), iv9);
				} else {
					// No photos, or more than nine, gives the jour_item_t layout and loads no
					// images.
					view = inflater.inflate(R.layout.jour_item_t, null);
				}
			} else {
				view = inflater.inflate(R.layout.jour_item_t, null);
			}
			// The text view is hidden when the description is null or empty; otherwise faceParser
			// fills it.
			TextView tv1 = (TextView) view.findViewById(R.item.text1);

			if (item.getTextDesp() == null || item.getTextDesp().equals("")) {
				tv1.setVisibility(View.GONE);
			} else {
				faceParser(item.getTextDesp(), tv1);
			}

			TextView creator = (TextView) view.findViewById(R.jour.creator);
			if (item.getUser() != null) {
				// An entry by the signed-in user shows "我" instead of a nickname. With no user on
				// the entry, the creator field keeps whatever the layout holds.
				if (item.getUser().getId() == ParameterConfig.user.getId()) {
					creator.setText("我");
				} else {
					creator.setText(item.getUser().getNickname());
				}
			}

			TextView jour_when = (TextView) view.findViewById(R.jour.jour_when);
			jour_when.setText(item.getCreateTime());

			TextView cmt_num = (TextView) view.findViewById(R.jour.cmt_num);
			cmt_num.setText("+" + item.getCommentNum());

			TextView like_num = (TextView) view.findViewById(R.jour.like_num);
			like_num.setText("+" + item.getPraiseNum());

			// The first two elements of the returned array are joined into time1, and the third
			// goes into time2.
			String[] s = DateUtil.date2Str(item.getJourWhen());

			TextView time1 = (TextView) view.findViewById(R.jour.time1);
			time1.setText(s[0] + s[1]);

			TextView time2 = (TextView) view.findViewById(R.jour.time2);
			time2.setText(s[2]);
			TextView time3 = (TextView) view.findViewById(R.jour.time3);
			// Built from the current relation's baby birthday and the entry's date.
			time3.setText(DateUtil.abBirth2Str(ParameterConfig.relation
					.getBaby().getBirthday(), item.getJourWhen()));

			LinearLayout tagLL = (LinearLayout) view
					.findViewById(R.jour.tag_ll);
			TextView tagView = (TextView) view.findViewById(R.jour.tag_name);
			// The tag row is shown only when the entry has a tag id above 0 and TagUtil returns a
			// Tag for it. A tag whose fId is 1 also gets a different background.
			if (item.getTag() != null && item.getTag().getId() > 0) {
				Tag t = TagUtil.getTag(JourListActivity.this, item.getTag()
						.getId());
				if (t != null) {
					tagLL.setVisibility(View.VISIBLE);

					if (t.getfId() == 1) {
						tagLL.setBackgroundResource(R.drawable.tag_memo_s);
					}
					tagView.setText(t.getName());
				}
			}
			return view;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with first visible row 10 and 6 rows visible this is 16, which matches an
		// adapter count of 16 only when the last row is visible.
		lastItem = firstVisibleItem + visibleItemCount;
		Log.d("qbaby", "lastItem:" + lastItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("qbaby", "pageNum:" + page.getPageNum());
		Log.d("qbaby", "TotalPageCount:" + page.getTotalPageCount());

		// The next page is requested only when more pages remain, the last row is visible,
		// scrolling has stopped and no page request is still on its way. This stops fling events
		// and repeated stops from firing repeated requests.
		if (page.getPageNum() < page.getTotalPageCount()
				&& lastItem == adapter.getCount()
				&& scrollState == SCROLL_STATE_IDLE && !loading) {

			// The number is raised before the request; handleMessageOfFailure lowers it again if
			// the request fails.
			page.setPageNum(page.getPageNum() + 1);
			factor.setPage(page);
			loading = true;
			executeTask(new SeachJourRemoteTask(JourListActivity.this, factor));
			// Called right after starting the request, before any new rows arrive.
			adapter.notifyDataSetChanged();
			Log.d("qbaby", "pageNum:" + page.getPageNum());
		}

	}

	/**
	 * Clears both title areas and keeps the title view in tv, which onCreate rewrites with the
	 * filter text. The added left arrow button closes the activity.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		tv = (TextView) findViewById(R.title_main.title);
		tv.setText(R.string.jour_list);
		
		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JourListActivity.this.finish();
			}
		});

	}

}
