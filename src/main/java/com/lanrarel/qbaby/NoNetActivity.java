/*
 * Shows a no-network background inside the shared tab frame, with the bottom menu icon for the
 * caller's tab highlighted. The caller passes the tab number as the "MenuIndex" extra. A missing
 * extra or a missing bundle keeps it at 0.
 */
package com.lanrarel.qbaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrarel.qbaby.base.WrapActivity;

public class NoNetActivity extends WrapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			menuIndex = bundle.getInt("MenuIndex");
		}
		RelativeLayout back = (RelativeLayout) findViewById(R.base.back);
		back.setBackgroundResource(R.drawable.bg_nonet);
		ImageView menu1 = (ImageView) findViewById(R.base.menu1);
		ImageView menu2 = (ImageView) findViewById(R.base.menu2);
		ImageView menu3 = (ImageView) findViewById(R.base.menu3);
		ImageView menu4 = (ImageView) findViewById(R.base.menu4);
		setMenuImage(menu1, 0);
		setMenuImage(menu2, 1);
		setMenuImage(menu3, 2);
		setMenuImage(menu4, 3);
	}

	/**
	 * Picks the highlighted icon only for the current tab. For example, with MenuIndex 2, menu3
	 * gets btn_discover_on and the others get their plain icons.
	 */
	private void setMenuImage(ImageView menu, int index) {
		menu.setImageResource(getMenuIndex() == index ? selectSrcIds[index]
				: srcIds[index]);
	}

	@Override
	protected void initTopMenu() {
		title.setVisibility(View.GONE);
	}

	private int menuIndex = 0;

	/**
	 * Both tables are indexed by tab position 0 to 3 and must stay in the same order as menu1 to
	 * menu4.
	 */
	private static final int[] srcIds = new int[] { R.drawable.btn_mark,
			R.drawable.btn_tool, R.drawable.btn_discover, R.drawable.btn_more };

	private static final int[] selectSrcIds = new int[] {
			R.drawable.btn_mark_on, R.drawable.btn_tool_on,
			R.drawable.btn_discover_on, R.drawable.btn_more_on };

	@Override
	protected int getMenuIndex() {
		return menuIndex;
	}
}
