/*
 * Runs the home screen: a list of journal entries for the current default baby, topped by an ad
 * header with a flipper (weather panel plus picture ads) and a rotating hint line. findView,
 * called from onCreate, picks the baby id from the intent extra, ParameterConfig.relation or
 * shared preferences and starts a remote task. handleMessage then creates or extends the
 * PageAdapter and keeps the returned Page, whose counters drive paging from onScrollStateChanged.
 * A Handler reposts a Runnable every TIME ms to advance PAGENUM and hintPAGENUM, the same index
 * onFling moves by swipes, and onDestroy removes it. onActivityResult turns camera, gallery and
 * video results into a file path for the next editing activity.
 */
package com.lanrarel.qbaby;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanrarel.qbaby.base.WrapActivity;
import com.lanrarel.qbaby.db.DatabaseHelper;
import com.lanrarel.qbaby.entity.Ad;
import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.Page;
import com.lanrarel.qbaby.entity.Photo;
import com.lanrarel.qbaby.entity.Tag;
import com.lanrarel.qbaby.url.remote.GetJoursRemoteTask;
import com.lanrarel.qbaby.url.remote.SetDefaultBabyRemoteTask;
import com.lanrarel.qbaby.util.DateUtil;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.util.TagUtil;
import com.lanrarel.qbaby.util.WeatherTool;
import com.lanrarel.qbaby.view.GridDialog;
import com.lanrarel.qbaby.view.PhotoGridDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends WrapActivity implements OnScrollListener {
    private LinearLayout main_ll;
    private ListView listView;
    private PageAdapter adapter;

	/*****
	 * config ad
	 */
	private int MAX_AD_NUMS = 5;
	/**
	 * Index of the flipper child on screen and of the highlighted dot in imagelist; the runnable
	 * and onFling keep it within 0..count-1.
	 */
	private int PAGENUM = 0;
	/**
	 * Number of flipper pages, set in creatAdLayout to the picture ads plus one weather page (3
	 * ads give 4); initbottom creates this many dots.
	 */
	private int count = 1;
	private ViewFlipper flipper;
	private LinearLayout selectpage_ly;
	/**
	 * One dot button per flipper page, indexed the same way as PAGENUM.
	 */
	private List<ImageButton> imagelist = new ArrayList<ImageButton>();
	/**
	 * Hint ads read with db.getAds(2); the runnable cycles through them with hintPAGENUM.
	 */
	private List<Ad> tAds = new ArrayList<Ad>();
	/**
	 * hintNum is the size of tAds, hintPAGENUM the hint on screen, and TIME the delay in
	 * milliseconds between rotation ticks for both the flipper and the hint.
	 */
	private int hintNum = 0, hintPAGENUM = 0, TIME = 8000;
	private View main_ad, introView;
	private LinearLayout wBg;
	private TextView cityTV, weather_des, weather_temp, weather_name,mainHint;
	private ImageView wImg;
	private DatabaseHelper db;
	
	/**
	 * Entries of the latest result; on the first result it becomes the adapter's backing list, so
	 * later adapter.add calls also grow this list.
	 */
	private List<Jour> plist = null;

	/**
	 * One past the last visible list position, written by onScroll; ListView positions count the
	 * header view too.
	 */
	private int lastItem = 0;
	/**
	 * Paging state passed into every remote task and replaced by the Page a result carries, so the
	 * next request continues from the updated counters.
	 */
	private Page page = new Page();
	/**
	 * -1 means no baby is known; otherwise this id is sent with every journal request, including
	 * later pages.
	 */
	private int defaultBabyId = -1;
	/**
	 * Handles a successful result. The data bundle holds "list", whose element 0 is itself the
	 * List<Jour> for this page, and "page" with the paging counters. The first non-empty page
	 * creates the adapter and listeners; later pages are appended through updateData.
	 */
	@Override
	public void handleMessage(Message message) {
		Bundle dataBundle = message.getData();
		if (dataBundle != null) {
			ArrayList nlist = dataBundle.getParcelableArrayList("list");
			Page p = (Page) dataBundle.getSerializable("page");
			if (nlist != null && nlist.size() != 0) {
				plist = (List<Jour>) nlist.get(0);
				if (plist != null && plist.size() != 0) {
					// Only the first page builds the adapter, because onItemClick, setAdapter and
					// the scroll listener must be attached once; a second adapter would drop the
					// rows already shown.
					if (adapter == null) {
						// set adapter and setOnItemClickListener
						adapter = new PageAdapter(this, R.layout.jour_item_1,
								R.item.text1, plist);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The position is a ListView position that includes the header, so
								// getItemAtPosition maps it to the entry rather than indexing the
								// adapter directly.
								Jour item = (Jour)listView.getItemAtPosition(position);
								Intent intent = new Intent(MainActivity.this, JourActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("jour", item);
								intent.putExtras(bundle);
								startActivity(intent);
							}
							
						});
						
						listView.setAdapter(adapter);
						// The scroll listener is attached only once an adapter exists, because
						// onScrollStateChanged reads adapter.getCount().
						listView.setOnScrollListener(this);
					} else {
						updateData(plist);
					}
				} else {
					DisplayToast("没有记录~");
				}
			} else {
				DisplayToast("没有记录~");
			}

			// A result without "page" keeps the previous counters instead of resetting paging.
			if (p != null) {
				page = p;
			}
			
			// A total count of zero swaps the list area for the intro card, even when the bundle
			// carried rows.
			if(page.getTotalCount()== 0){
				addIntro();
			}
		}
		// Weather is refreshed from ParameterConfig.area after every result, whether or not the
		// bundle was present.
		setWeather();
	}

	
	/**
	 * Failure path. Codes E010 and E018 send the user to LoginActivity; any other code, or none,
	 * shows a toast with the eInfo text. The null check on eCode comes first so equals is never
	 * called on null.
	 */
	@Override
	public void handleMessageOfFailure(Message message) {
		Bundle dataBundle = message.getData();
		if (dataBundle.getString("eCode") != null && (dataBundle.getString("eCode").equals("E010") || dataBundle.getString("eCode").equals("E018"))) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			DisplayToast("查询出错~ 原因："+dataBundle.getString("eInfo"));
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before findView, which looks up views in this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findView();
	}

	private void findView() {
		// creatAdLayout runs before anything else here because it sets flipper, count, imagelist
		// and the weather views that handleMessage and the runnable use later.
		main_ll = (LinearLayout) findViewById(R.id.main_ll);
		main_ad = creatAdLayout();
		
		listView = (ListView) findViewById(R.id.main_list);
		// The ad header is added before the adapter is set in handleMessage, which is the order
		// ListView expects for header views.
		listView.addHeaderView(main_ad);
		
		

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// An absent "isSetDefault" extra leaves sid at 0, which falls through to the other
		// sources.
		int sid = 0;
		if (bundle != null) {
			sid = bundle.getInt("isSetDefault");
		}
		// The baby id is chosen in order: a positive intent extra sets that baby as default
		// remotely; else the baby in ParameterConfig.relation fetches journals directly; else the
		// "KEY_BABY" preference sets it as default; else the intro is shown. After this choice,
		// the first rotation tick is scheduled TIME ms later.
		if (sid > 0) {
			defaultBabyId = sid;
			executeTask(new SetDefaultBabyRemoteTask(this, defaultBabyId, page));
		} else {
			// relation and its baby are both checked so that a user without a baby falls through
			// to the stored preference.
			if(ParameterConfig.relation != null && ParameterConfig.relation.getBaby() != null)
				defaultBabyId = ParameterConfig.relation.getBaby().getId();
			
			if (defaultBabyId > -1) {
				executeTask(new GetJoursRemoteTask(this, defaultBabyId, page));
			}else{
				// Mode 0 opens the preference file privately; -1 is returned when "KEY_BABY" was
				// never stored.
				SharedPreferences share = getSharedPreferences("SHARE_LOGIN_TAG",0);
				defaultBabyId = share.getInt("KEY_BABY", -1);
				if (defaultBabyId > -1) {
					executeTask(new SetDefaultBabyRemoteTask(this, defaultBabyId, page));
				}else{
					addIntro();
				}
			}
		}
		

		// to start the ad's change loop
		adChangeHandler.postDelayed(runnable, TIME);

	}
	
	
	
	/**
	 * Shows the empty-state card. Every child of main_ll is removed, then the ad header and an
	 * intro stamped with today's date are added, in that order, so the header stays on top.
	 */
	private void addIntro(){
		introView = getLayoutInflater().inflate(R.layout.jour_tell, null);
		// date2Str returns at least three parts: the first two are joined into time1 and the third
		// goes to time2, the same split getView uses.
		String[] s = DateUtil.date2Str();
		// set time
		TextView time1 = (TextView)introView.findViewById(R.jour.time1);
		time1.setText(s[0]+s[1]);
		TextView time2 = (TextView)introView.findViewById(R.jour.time2);
		time2.setText(s[2]);
		
		main_ll.removeAllViews();
		main_ll.addView(main_ad);
		main_ll.addView(introView);
	}
	

	/**
	 * Appends a later page to the adapter; add updates the list for each entry. A null or empty
	 * list does nothing. It relies on the adapter already existing, which handleMessage ensures by
	 * calling it only in that case.
	 */
	public void updateData(List<Jour> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Jour j = list.get(i);
				adapter.add(j);
			}
		}
	}


	/**
	 * Row view builder. Each call inflates a new view and ignores convertView, so rows of
	 * different layouts never reuse each other's views.
	 */
	class PageAdapter extends ArrayAdapter<Jour> {
		LayoutInflater inflater = getLayoutInflater();

		public PageAdapter(Context context, int resource,
				int textViewResourceId, List<Jour> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Jour item = this.getItem(position);

			View view = null;

			// Layout choice by type: 4 uses jour_item_v; 2 and 5 pick jour_item_N from the photo
			// count; every other type uses the text layout jour_item_t.
			if (item.getType() == 4) {
				view = inflater.inflate(R.layout.jour_item_v, null);
			}
			else if (item.getType() == 2 || item.getType() == 5) {

				List<Photo> picList = item.getPhoto();
				int size = 0;
				if (picList != null) {
					size = picList.size();
				}
				// A single photo uses getmUrl, two photos use getmUrl for the first and getsUrl
				// for the second, and three or more use getsUrl for all. A count of 0 or more than
				// 9 falls back to jour_item_t with no images.
				if (size == 1) {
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
					view = inflater.inflate(R.layout.jour_item_t, null);
				}

			} else {
				view = inflater.inflate(R.layout.jour_item_t,
						null);
			}

			// Types 5 and 3 reveal the player strip; the layout's default visibility applies to
			// every other type.
			if(item.getType() == 5 ||item.getType() == 3){
				LinearLayout player = (LinearLayout)view.findViewById(R.id.player);
				player.setVisibility(View.VISIBLE);
			}

			TextView tv1 = (TextView) view.findViewById(R.item.text1);
			if (item.getTextDesp() != null && !item.getTextDesp().equals("")) {
				faceParser(item.getTextDesp(),tv1);
			} else {
				// A blank description takes no space.
				tv1.setVisibility(View.GONE);
			}

			// With no user on the entry, creator keeps the text from the layout.
			TextView creator = (TextView) view.findViewById(R.jour.creator);
			if(item.getUser() != null){
				// The author is shown as "我" when the entry's user id equals
				// ParameterConfig.user's id, so ParameterConfig.user must be set whenever rows are
				// drawn.
				if(item.getUser().getId() == ParameterConfig.user.getId()){
					creator.setText("我");
				}else{
					creator.setText(item.getUser().getNickname());
				}
				
			}

			TextView jour_when = (TextView) view.findViewById(R.jour.jour_when);
			jour_when.setText(item.getCreateTime());

			TextView cmt_num = (TextView) view.findViewById(R.jour.cmt_num);
			// Counts are shown with a leading plus, for example 3 comments become "+3".
			cmt_num.setText("+" + item.getCommentNum());

			TextView like_num = (TextView) view.findViewById(R.jour.like_num);
			like_num.setText("+" + item.getPraiseNum());
			
			// set time
			String[] s = DateUtil.date2Str(item.getJourWhen());
			TextView time1 = (TextView)view.findViewById(R.jour.time1);
			time1.setText(s[0]+s[1]);
			TextView time2 = (TextView)view.findViewById(R.jour.time2);
			time2.setText(s[2]);
			
			TextView time3 = (TextView) view.findViewById(R.jour.time3);
			// time3 is derived from the current baby's birthday and the entry date, so
			// ParameterConfig.relation and its baby must be non-null here.
			time3.setText(DateUtil.abBirth2Str(ParameterConfig.relation.getBaby().getBirthday(),item.getJourWhen()));

			LinearLayout tagLL = (LinearLayout)view.findViewById(R.jour.tag_ll);
			TextView tagView = (TextView) view.findViewById(R.jour.tag_name);
			// A tag shows only when its id is positive and TagUtil resolves it; a tag whose fId is
			// 1 gets the tag_memo_s background, and the others keep the layout's background.
			if(item.getTag() != null && item.getTag().getId() > 0){
				Tag t = TagUtil.getTag(MainActivity.this, item.getTag().getId());
				if(t != null){
					tagLL.setVisibility(View.VISIBLE);
					if(t.getfId() == 1){
						tagLL.setBackgroundResource(R.drawable.tag_memo_s);
					}
					tagView.setText(t.getName());
				}
			}
			
			
			return view;
		}
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible position 10 with 5 rows on screen gives lastItem 15.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) {

		// The next page is requested only after scrolling stops near
		// the end, and only while pages remain.
		if (page.getPageNum() < page.getTotalPageCount()
				&& lastItem >= adapter.getCount() && state == SCROLL_STATE_IDLE) {
			// The shared page object is incremented in place before the task is built, so the task
			// sends the next page number.
			page.setPageNum(page.getPageNum() + 1);
			executeTask(new GetJoursRemoteTask(this, defaultBabyId, page));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * make ad
	 * 
	 * @return the ad header view
	 */
	private View creatAdLayout() {
		// Builds the list header. Flipper child 0 is the weather panel and children 1..adSize are
		// picture ads from db.getAds(1). It also creates one dot per page, loads the first hint,
		// sets up the invite button and city label, and fills the weather views.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.main_ad, null);

		flipper = (ViewFlipper) view.findViewById(R.id.main_flipper);
		selectpage_ly = (LinearLayout) view.findViewById(R.id.selectpage_ly);

		View weather_ad = inflater.inflate(R.layout.weather_item, null);
		flipper.addView(weather_ad, 0);// add head ad

		// The helper is kept in a field because the hint ads are read from it again further down.
		db = new DatabaseHelper(this);// get DB
		List<Ad> picAds = db.getAds(1);
		int adSize = 0;

		if (picAds != null) {
			adSize = picAds.size();
		}

		for (int i = 0; i < adSize; i++) {
			View ad = inflater.inflate(R.layout.ad_item_1, null);
			ImageView adImg = (ImageView) ad.findViewById(R.item.ad1);
			final Ad adO = picAds.get(i);
			// bg_ad is passed as the third setImage argument alongside the ad's picture URL.
			setImage(adO.getPicUrl(), adImg, R.drawable.bg_ad);
			// A picture ad is tappable only when its url is non-empty; the tap opens
			// WebPageActivity with that url, plus the ad name as "title" when the name is
			// non-empty.
			if (adO.getUrl() != null && !adO.getUrl().equals("")) {
				adImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this,
								WebPageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("pageUrl", adO.getUrl());
						if (adO.getName() != null && !adO.getName().equals("")) {
							bundle.putString("title", adO.getName());
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			// Index i + 1 places each ad after the weather panel, keeping flipper children aligned
			// with dot indexes.
			flipper.addView(ad, i + 1);
		}

		// For example, 2 picture ads give count 3: weather plus two ads.
		count = adSize + 1;

		// initbottom must run after count is set and before imagelist.get(PAGENUM) below, which
		// would fail on an empty list.
		initbottom();

		flipper.setDisplayedChild(PAGENUM);
		imagelist.get(PAGENUM).setBackgroundResource(R.drawable.btn_shown);

		// ====================load btm hint
		tAds = db.getAds(2);
		// A null result leaves hintNum at 0, which hides the hint bar and keeps the runnable from
		// touching tAds.
		if(tAds !=null){
			hintNum = tAds.size();
		}
		mainHint = (TextView) view.findViewById(R.id.main_hint);
			
		if (hintNum > 0) {
			// show first hint
			final Ad tad = tAds.get(hintPAGENUM);
			mainHint.setText(tad.getName());
			if (tad.getUrl() != null && !tad.getUrl().equals("")) {
				mainHint.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this,WebPageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("pageUrl", tad.getUrl());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			
		} else {
			LinearLayout bg = (LinearLayout) view
					.findViewById(R.id.main_hint_bg);
			// With no hints the bar keeps its space but shows nothing.
			bg.setVisibility(View.INVISIBLE);
		}
		// ====================end hint
		


		// -------------------creat Invitate button
		ImageView inviteImg = (ImageView) view
				.findViewById(R.id.main_invitate);
		// Only a relation whose getIsCreater() is 1 gets a working invite button opening
		// BabyFriendsActivity; in every other case, including no relation, it is hidden but keeps
		// its space.
		if (ParameterConfig.relation != null && ParameterConfig.relation.getIsCreater() == 1) {
			inviteImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							BabyFriendsActivity.class);
					startActivity(intent);
				}
			});
		} else {
			inviteImg.setVisibility(View.INVISIBLE);
		}
		// -------------------end Invitate button

		cityTV = (TextView) view.findViewById(R.id.main_site_name);
		// ParameterConfig.area is read without a null check here and in setWeather, so it must be
		// set before this activity starts.
		cityTV.setText(ParameterConfig.area.getName());
		cityTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				intent.setClass(MainActivity.this, CityActivity.class);
				Bundle bundle = new Bundle();
				// "reTo" set to "main" is passed to CityActivity along with the launch.
				bundle.putString("reTo", "main");
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});
		
		wBg = (LinearLayout) view.findViewById(R.id.main_we);
		weather_des = (TextView) view.findViewById(R.id.main_we_des);
		weather_temp = (TextView) view.findViewById(R.id.main_we_temp);
		weather_name = (TextView) view.findViewById(R.id.main_we_name);
		wImg = (ImageView) view.findViewById(R.id.main_we_icon);

		// Called last because setWeather writes into the weather views looked up just above.
		setWeather();

		return view;
	}

	

	/**
	 * Fills the weather panel from ParameterConfig.area, using the day fields when
	 * DateUtil.isDay() is true and the night fields otherwise. The name reads as weather, a comma,
	 * then wind direction and wind power, and the temperature gets "°C". An empty or null weather
	 * string shows the we_27 icon, "?°C" and a fixed message.
	 */
	private void setWeather() {
		boolean isDay = DateUtil.isDay();
		if (isDay) {
			wBg.setBackgroundResource(R.drawable.bg_weather);
			if(ParameterConfig.area.getdWeather() != null && !ParameterConfig.area.getdWeather().equals("")){
				wImg.setImageResource(WeatherTool.getWeatherIncon(isDay, ParameterConfig.area.getdWeather()));
				weather_name.setText(ParameterConfig.area.getdWeather()+ "，" +ParameterConfig.area.getdWindDir()+ ParameterConfig.area.getdWindP());
				weather_temp.setText(ParameterConfig.area.getdTemp() +"°C");
				weather_des.setText(WeatherTool.getDesc(isDay, ParameterConfig.area.getdWeather(), 
						ParameterConfig.area.getdWindP(), ParameterConfig.area.getdTemp()));
			}else{
				wImg.setImageResource(R.drawable.we_27);
				weather_name.setText("");
				weather_temp.setText("?°C");
				weather_des.setText("今天天气预报偷懒了，爸爸妈妈们得自己看天~");
			}
		} else {
			wBg.setBackgroundResource(R.drawable.bg_weather_n);
			if(ParameterConfig.area.getnWeather() != null && !ParameterConfig.area.getnWeather().equals("")){
				wImg.setImageResource(WeatherTool.getWeatherIncon(isDay, ParameterConfig.area.getnWeather()));
				weather_name.setText(ParameterConfig.area.getnWeather()+ "，" +ParameterConfig.area.getnWindDir()+ ParameterConfig.area.getnWindP());
				weather_temp.setText(ParameterConfig.area.getnTemp() +"°C");
				weather_des.setText(WeatherTool.getDesc(isDay, ParameterConfig.area.getnWeather(), 
						ParameterConfig.area.getnWindP(), ParameterConfig.area.getnTemp()));
			}else{
				wImg.setImageResource(R.drawable.we_27);
				weather_name.setText("");
				weather_temp.setText("?°C");
				weather_des.setText("今天天气预报偷懒了，爸爸妈妈们得自己看天~");
			}
		}
	}

	/**
	 * Adds count dot buttons to selectpage_ly, each set to btn_unshown; the caller then marks the
	 * current page with btn_shown.
	 */
	protected void initbottom() {
		for (int pageNum = 0; pageNum < count; pageNum++) {
			ImageButton imagebutton = new ImageButton(this);
			setImageByOriginalSize(imagebutton,R.drawable.btn_unshown, selectpage_ly);
			imagelist.add(imagebutton);
			selectpage_ly.addView(imagebutton);
		}

	}

	/**
	 * the timer to change ad
	 */
	Handler adChangeHandler = new Handler();
	/**
	 * Rotation tick. It reposts itself first while there is more than one page or more than one
	 * hint, so later steps run even if one of them throws. With at most one of each it returns
	 * without reposting, which ends the loop.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// control the timer
				if (count > 1 || hintNum > 1) {
					adChangeHandler.postDelayed(this, TIME);
				} else {
					return;// when size 1 it would return so not loop
				}

				/**
				 * change photo ad
				 */
				if (count > 1) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.push_left_out));

					imagelist.get(PAGENUM).setBackgroundResource(
							R.drawable.btn_unshown);
					// Wraps like the flipper: with count 4, PAGENUM 3 becomes 4, exceeds 3 and
					// resets to 0, while showNext likewise moves from the last child back to the
					// first, keeping dot and page aligned.
					PAGENUM++;
					if (PAGENUM > count - 1) {
						PAGENUM = 0;
					}
					flipper.showNext();
					imagelist.get(PAGENUM).setBackgroundResource(
							R.drawable.btn_shown);
				}

				/**
				 * change ad hint
				 */
				if (hintNum > 1) {
					// The hint index wraps the same way: with 3 hints, index 2 returns to 0.
					hintPAGENUM++;
					if (hintPAGENUM > hintNum - 1) {
						hintPAGENUM = 0;
					}

					final Ad tad = tAds.get(hintPAGENUM);
					mainHint.setText(tad.getName());
					if (tad.getUrl() != null && !tad.getUrl().equals("")) {
						mainHint.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MainActivity.this,WebPageActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("pageUrl", tad.getUrl());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					} else {
						// The listener is cleared for a hint without a url so that tapping it does
						// not open the previous hint's page.
						mainHint.setOnClickListener(null);
					}

				}
			} catch (Exception e) {
				// Exceptions are only printed; since the next tick was already posted, the
				// rotation continues.
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// 离开首页时停止广告和提示的轮换
		adChangeHandler.removeCallbacks(runnable);
		// Callbacks are removed before super.onDestroy so no later tick runs against this
		// activity's views.
		super.onDestroy();
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Swipe handling for the ad area. Both touch points must lie above twice the header's
	 * on-screen y (header top at 150 gives a limit of 300), and the header must not be scrolled
	 * above the screen top. A leftward move over 120 px goes to the next page, a rightward one to
	 * the previous page. Unlike the timer, swipes stop at the first and last page instead of
	 * wrapping.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int[] location = new int[2];
		main_ad.getLocationOnScreen(location);
		location[1] = location[1] * 2;
		if (location[1] > 0 && e1.getY() < location[1]
				&& e2.getY() < location[1]) {

			final int SWIPE_MIN_DISTANCE = 120;
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));

				if (PAGENUM < count - 1) {
					imagelist.get(PAGENUM).setBackgroundResource(
							R.drawable.btn_unshown);
					flipper.showNext();
					PAGENUM++;
					imagelist.get(PAGENUM).setBackgroundResource(
							R.drawable.btn_shown);
				}
			} else if (e1.getX() - e2.getX() < -SWIPE_MIN_DISTANCE) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));

				if (PAGENUM > 0) {
					imagelist.get(PAGENUM).setBackgroundResource(
							R.drawable.btn_unshown);
					flipper.showPrevious();
					PAGENUM--;
					imagelist.get(PAGENUM).setBackgroundResource(
							R.drawable.btn_shown);
				}
			}

		}
		// true is returned whether or not the swipe changed the page.
		return true;
	}

	public void onLongPress(MotionEvent e) {

	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; cancelled or failed requests fall through silently.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ParameterConfig.RESULT_CAPTURE_PHOTO:
				// The camera writes to the uri kept in PhotoGridDialog.photoUri, not to data, so
				// it is read from there and its file path is fetched from the DATA column.
				Uri uri = PhotoGridDialog.photoUri;
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri,
						proj, // Which columns to return
						null, // WHERE clause; which rows to return (all rows)
						null, // WHERE clause selection arguments (none)
						null); // Order-by clause (ascending by name)
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String photoPath = cursor.getString(column_index);
					if (photoPath != null) {
						// The extension is the text after the last dot, lowercased: "IMG_1.JPG"
						// gives "jpg" and is accepted. A path with no dot gives lastIndexOf -1, so
						// the whole path is compared and is rejected.
						String prex = photoPath.substring(
								photoPath.lastIndexOf(".") + 1,
								photoPath.length()).toLowerCase();
						if (prex.equals("jpg") || prex.equals("gif")
								|| prex.equals("png") || prex.equals("jpeg")) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("photoPath", photoPath);
							intent.putExtras(bundle);
							intent.setClass(MainActivity.this,JourAddActivity.class);
							startActivity(intent);
						} else {
							DisplayToast("文件格式不正确。");
						}
					} else {
						DisplayToast("文件路径不正确。");
					}

				}
				if ((cursor != null) && !cursor.isClosed()) {
					cursor.close();
				}
				break;
			// For video, the content uri comes from data and the first row's DATA path is passed
			// to VideoAddActivity.
			case ParameterConfig.REQUEST_CODE_TAKE_VIDEO:
				// 当选择的是摄像时的操作
				Uri uriVideo = data.getData();
				ContentResolver resolver = getContentResolver();
				Cursor cursorVideo = resolver.query(uriVideo, null, null, null,null);

				if (cursorVideo.moveToNext()) {
					String strVideoPath = cursorVideo.getString(cursorVideo.getColumnIndex(android.provider.MediaStore.Video.Media.DATA));
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("strVideoPath", strVideoPath);
					intent.putExtras(bundle);
					intent.setClass(MainActivity.this,VideoAddActivity.class);
					startActivity(intent);
				}
				
				if (cursorVideo != null && !cursorVideo.isClosed()) {
					cursorVideo.close();
				}
				break;
			// A gallery pick gives its uri in data; a valid image path opens WeekTakePhotoActivity
			// with the same extension check as above.
			case ParameterConfig.REQUEST_WEEK_PICK_PHOTO:

				Uri weekTakeUri = data.getData();
				String[] weekTakeProj = { MediaStore.Images.Media.DATA };
				Cursor weekTakeCursor = managedQuery(weekTakeUri,weekTakeProj, // Which columns to return
													null, // WHERE clause; which rows to return (all rows)
													null, // WHERE clause selection arguments (none)
													null); // Order-by clause (ascending by name)
				if (weekTakeCursor != null) {
					int week_index = weekTakeCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					weekTakeCursor.moveToFirst();
					String photoPath = weekTakeCursor.getString(week_index);
					if (photoPath != null) {
						String prex = photoPath.substring(photoPath.lastIndexOf(".") + 1,photoPath.length()).toLowerCase();
						if (prex.equals("jpg") || prex.equals("gif")
								|| prex.equals("png") || prex.equals("jpeg")) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("photoPath", photoPath);
							intent.putExtras(bundle);
							intent.setClass(this, WeekTakePhotoActivity.class);
							startActivity(intent);
						} else {
							DisplayToast("文件格式不正确。");
						}
					} else {
						DisplayToast("文件路径不正确。");
					}

				}
				if ((weekTakeCursor != null) && !weekTakeCursor.isClosed()) {
					weekTakeCursor.close();
				}
				break;

			case ParameterConfig.REQUEST_WEEK_TAKE_PHOTO:
				// This camera case also reads PhotoGridDialog.photoUri but sends the photo to
				// WeekTakePhotoActivity instead of JourAddActivity.
				Uri uriGrid = PhotoGridDialog.photoUri;
				String[] projGrid = { MediaStore.Images.Media.DATA };
				Cursor cursorGrid = managedQuery(uriGrid,
						projGrid, // Which columns to return
						null, // WHERE clause; which rows to return (all rows)
						null, // WHERE clause selection arguments (none)
						null); // Order-by clause (ascending by name)
				if (cursorGrid != null) {
					int column_index = cursorGrid
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursorGrid.moveToFirst();
					String photoPath = cursorGrid.getString(column_index);
					if (photoPath != null) {
						String prex = photoPath.substring(
								photoPath.lastIndexOf(".") + 1,
								photoPath.length()).toLowerCase();
						if (prex.equals("jpg") || prex.equals("gif")
								|| prex.equals("png") || prex.equals("jpeg")) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("photoPath", photoPath);
							intent.putExtras(bundle);
							intent.setClass(MainActivity.this,WeekTakePhotoActivity.class);
							startActivity(intent);
						} else {
							DisplayToast("文件格式不正确。");
						}
					} else {
						DisplayToast("文件路径不正确。");
					}

				}
				if ((cursorGrid != null) && !cursorGrid.isClosed()) {
					cursorGrid.close();
				}
				break;
			}
		}
	}

	
	/**
	 * Rebuilds the title bar from login state. A logged-in user with a baby gets the baby's
	 * nickname ("未命名" when empty) opening BabyListActivity, a right button opening PhotoGridDialog
	 * and a "全部" center button opening GridDialog. A user without a relation or baby gets a "选择宝贝"
	 * button and the app title. With no user, only the app title is set.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both sides are cleared first so repeated calls do not stack buttons next to the ones
		// added by super.initTopMenu().
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		if(ParameterConfig.user != null){//login
			if(ParameterConfig.relation != null){//have baby
				Baby baby = ParameterConfig.relation.getBaby();
				
				if(baby != null){
					String nickname = baby.getNickname();
					if(nickname == null || nickname.equals("")){
						nickname = "未命名";
					}
					
					Button lfBtn = addLeftButtonArrow(nickname);
					lfBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, BabyListActivity.class);
							MainActivity.this.startActivity(intent);
						}
					});
					
					Button rgBtn = addRightButton();
					rgBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							PhotoGridDialog dialog = new PhotoGridDialog(MainActivity.this);
							
							dialog.bindEvent(MainActivity.this);
							dialog.show();
						}
					});
					
					// The center area is cleared only in the baby case, where it is replaced by
					// the "全部" button.
					centerTitle.removeAllViews();
					Button midBtn = addMidButtonArrow("全部");
					
					midBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							GridDialog dialog = new GridDialog(MainActivity.this);
							
							dialog.bindEvent(MainActivity.this);
							dialog.show();
						}
					});
				}else{
					Button lfBtn = addLeftButtonArrow("选择宝贝");
					lfBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, BabyListActivity.class);
							MainActivity.this.startActivity(intent);
						}
					});
					
					TextView tv = (TextView) findViewById(R.title_main.title);
					tv.setText(R.string.app_title);
				}
			}else{
				TextView tv = (TextView) findViewById(R.title_main.title);
				tv.setText(R.string.app_title);
				Button lfBtn = addLeftButtonArrow("选择宝贝");
				lfBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, BabyListActivity.class);
						MainActivity.this.startActivity(intent);
					}
				});
				
				
			}
		}else{
			TextView tv = (TextView) findViewById(R.title_main.title);
			tv.setText(R.string.app_title);
			
		}
		
	}


	
	@Override
	protected int getMenuIndex() {
		return 0;
	}
}
