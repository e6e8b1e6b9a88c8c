/*
 * Runs the launch screen: it records the screen size in ParameterConfig.resolution, then either
 * schedules NoNetActivity when there is no network or starts a login or info request through
 * getInfo. handleMessage and handleMessageOfFailure choose the next screen into mainIntent, and
 * delayDismiss opens it two seconds later. During the wait a stored ad can be shown, and tapping
 * it cancels the pending jump and opens the ad page instead. onDestroy removes the pending
 * runnable so a closed splash never starts the next screen.
 */
package com.lanrarel.qbaby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lanrarel.qbaby.base.BaseActivity;
import com.lanrarel.qbaby.db.DatabaseHelper;
import com.lanrarel.qbaby.entity.Ad;
import com.lanrarel.qbaby.entity.Area;
import com.lanrarel.qbaby.entity.City;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.remote.GetInfoRemoteTask;
import com.lanrarel.qbaby.url.remote.LoginRemoteTask;
import com.lanrarel.qbaby.util.DetectNetworkUtil;
import com.lanrarel.qbaby.util.LocationUtils;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GuideActivity extends BaseActivity {
	
	boolean hasNetwork;
	private Intent mainIntent;

	private Handler handler;
	Runnable runnable;
	private DatabaseHelper db;
	private ImageView adView;
	
	public static final String UPDATE_SAVENAME = "QBaby.apk";

	 
    public ProgressDialog pBar;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout is set only after requestWindowFeature, because Android requires window
		// features to be requested before any content is added.
		setContentView(R.layout.index);
		
		adView = (ImageView) findViewById(R.id.ad);
		
		db = new DatabaseHelper(this);
		
		MobclickAgent.onEvent(this, "splashscreen");//启动事件
			
		//加载判断网络是否可用
		hasNetwork = DetectNetworkUtil.getNetworkState(this);

		 //APP启动时获取手机分辨率（宽，高）
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int width = dm.widthPixels;  
        int height = dm.heightPixels;  
        // A new two-element array is stored on each launch: index 0 holds the width and index 1
        // the height in pixels, for example {1080, 1920} on a 1080x1920 display.
        ParameterConfig.resolution = new int[2];
        ParameterConfig.resolution[0] = width;
        ParameterConfig.resolution[1] = height;
		
		if (!hasNetwork) {//无网时跳转到无网界面
			Bundle bundle = new Bundle();
	    	bundle.putInt("MenuIndex",0);
			mainIntent = new Intent(GuideActivity.this, NoNetActivity.class);
			mainIntent.putExtras(bundle);
			delayDismiss();
		}else{//有网时获取初始化信息
			getInfo();
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		
		//判断如果之前已经登录过，“下次自动登录”并登陆成功，跳转到首页面
		if(ParameterConfig.isLogin){
			mainIntent = new Intent(this, MainActivity.class);
		}else{
		//否则跳转到登录界面		
			mainIntent = new Intent(this, LoginActivity.class);
		}
		
		setAd();//判断是否需要显示广告页面
		
		delayDismiss();
	}
	
	@Override
	public void handleMessageOfFailure(Message msg) {
		// Any failure, whether of the login or the info request, goes to LoginActivity without
		// showing an ad.
		mainIntent = new Intent(this, LoginActivity.class);
		delayDismiss();
	}
	
	//设置广告页面的图片
	private void setAd() {
		// Only the first ad from db.getAds(0) is used; with a null or empty list adView is left
		// untouched and has no click action.
		final List<Ad> ads = db.getAds(0);
		if(ads!=null && ads.size()>0){
			setImage(ads.get(0).getPicUrl(), adView, R.drawable.default0);
			//点击广告时在应用内部打开网页
			if(ads.get(0).getUrl()!=null && !ads.get(0).getUrl().equals("")){
				adView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GuideActivity.this,WebPageActivity.class);
						
						Bundle bundle = new Bundle();
						bundle.putString("pageUrl", ads.get(0).getUrl());
						if(ads.get(0).getName()!=null && !ads.get(0).getName().equals("")){
							bundle.putString("title", ads.get(0).getName());
						}
						intent.putExtras(bundle);
						
						startActivity(intent);
						
						//点击跳转详细页面后，不再跳转到首页，所以要移除handler
						handler.removeCallbacks(runnable);
						GuideActivity.this.finish();
					}
				});
			}
		}
    }
	
	//加载地址初始化并自动登录
	private void getInfo(){
		//获取自动登录账号信息
		SharedPreferences share = this.getSharedPreferences("SHARE_LOGIN_TAG", 0);
		// Missing keys read as empty strings, and a missing baby id reads as -1, which is passed
		// to the login user unchanged.
		String userName = share.getString("KEY_NAME", "");
		String password = share.getString("KEY_PWD", "");
		String cityname = share.getString("KEY_CITY", "");
		int babyId = share.getInt("KEY_BABY",-1);
		
		LocationUtils.getCNBylocation(this);//根据经纬度获取城市
		String location_city = LocationUtils.cityName;//根据经纬度获取的城市
		City city;
		// A located city takes precedence over the saved KEY_CITY value, which is used only when
		// location gave nothing or the placeholder literal. ParameterConfig.area is replaced only
		// when the database knows the name, so an unknown city leaves it unchanged.
		if(location_city!=null && !location_city.equals("") && !location_city.equals("未获得")){
			city = db.getCity(location_city);
			if(city!=null && city.getName()!=null && !city.getName().equals("")){
				ParameterConfig.area = new Area(city.getId(),city.getName(),city.getF_name());
			}
		}else if(!cityname.equals("")){//没有定位时从配置中获取地区
			city = db.getCity(cityname);
			if(city!=null && city.getName()!=null && !city.getName().equals("")){
				ParameterConfig.area = new Area(city.getId(),city.getName(),city.getF_name());
			}
		}
		
		// Auto-login needs both a saved name and a saved password; otherwise only the info request
		// runs.
		if (!"".equals(userName) && !"".equals(password)) {
			MobclickAgent.onEvent(this, "login");
			User user = new User();
			user.setName(userName);
			user.setPassword(password);
			user.setDefaultBabyId(babyId);
			executeTaskNoProgressDialog(new LoginRemoteTask(this, user));
		}else{
			//没有保存账号时获取初始化信息
			executeTaskNoProgressDialog(new GetInfoRemoteTask(this));
		}
	}

	@Override
	protected void onDestroy() {
		// 离开启动页后不再跳转
		if (handler != null) {
			// handler is still null if delayDismiss never ran, for example when the activity
			// closes before any task answers.
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	/**
	 * 延迟2秒进入应用
	 */
	private void delayDismiss() {
		// Each call replaces the handler and runnable. The runnable reads mainIntent when it
		// fires, so mainIntent must be set before this call.
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				GuideActivity.this.startActivity(mainIntent);
				
				GuideActivity.this.finish();
			}
		};

		handler.postDelayed(runnable, 2000);
	}
}
