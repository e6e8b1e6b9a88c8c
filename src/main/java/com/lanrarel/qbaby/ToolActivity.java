/*
 * Bottom-bar tool screen that shows the activity_tool layout with only a title in the top bar.
 */
package com.lanrarel.qbaby;

import android.os.Bundle;
import android.widget.TextView;

import com.lanrarel.qbaby.base.WrapActivity;

public class ToolActivity extends WrapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool);
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clearing both title areas removes any buttons the base initTopMenu added, so no back
		// button appears.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title_text = (TextView) findViewById(R.title_main.title);
		title_text.setText(R.string.tool);
	}
	
	/**
	 * 根据Activity设置BottomBar的索引
	 */
	@Override
	protected int getMenuIndex() {
		return 1;
	}
}
