/*
 * Shows the discover page as menu index 2, with both title bars emptied and the title set to the
 * discover string.
 */
package com.lanrarel.qbaby;

import android.os.Bundle;
import android.widget.TextView;

import com.lanrarel.qbaby.base.WrapActivity;

public class DiscoverActivity extends WrapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover);
        
	}
	
	
	/**
	 * 当前选择菜单
	 */
	@Override
	protected int getMenuIndex() {
		return 2;
	}
	
	/**
	 * 初始化顶部
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		TextView titleTv = (TextView) findViewById(R.title_main.title);
		titleTv.setText(R.string.discover);
	}
}
