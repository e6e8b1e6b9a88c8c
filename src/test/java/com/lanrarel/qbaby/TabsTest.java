/*
 * Checks the bottom tabs shared by the main screens, the exit dialog, and the About us page. Every
 * test starts logged in with a new user. Tabs must open their screen and do nothing for the
 * current one, and Back asks before ending all tab screens. A logged-out user gets the login
 * screen, and with no network NoNetActivity opens for the tapped tab.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.Button;

import com.lanrarel.qbaby.url.UrlConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The bottom tabs and exit dialog; the about us, tool and discover pages. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Before
	public void setUp() throws Exception {
		server();
		loginNewUser();
	}

	@Test
	public void tabsOpenTheirScreensAndExitEndsAll() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Walks the tabs in turn: menu2 tool, menu3 discover, menu4 more, menu1 main.
		click(main, R.base.menu2);
		ToolActivity tool = follow(ToolActivity.class);
		assertEquals(tool.getString(R.string.tool), title(tool));
		click(tool, R.base.menu3);
		DiscoverActivity discover = follow(DiscoverActivity.class);
		assertEquals(discover.getString(R.string.discover), title(discover));
		click(discover, R.base.menu4);
		MoreActivity more = follow(MoreActivity.class);
		click(more, R.base.menu1);
		follow(MainActivity.class);
		// Tapping the screen's own tab starts nothing.
		click(more, R.base.menu4); // its own tab: nothing
		assertNull(nextStarted());

		// Back on a tab screen asks; OK ends every open screen
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		dlg.findViewById(R.id.btn_ok).performClick();
		// OK must end all four tab screens, not only the one that asked.
		for (Activity a : new Activity[] { main, tool, discover, more }) {
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		}
	}

	@Test
	public void tabRulesOfflineAndLoggedOut() {
		ToolActivity tool = Robolectric.buildActivity(ToolActivity.class).setup().get();
		// Back, then cancel: the dialog closes and the screen stays
		tool.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Cancel only closes the dialog.
		dlg.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dlg.isShowing());
		assertFalse(tool.isFinishing());

		// logged out: any other tab leads to the login screen
		UrlConnect.logout(tool);
		// Once logged out another tab opens login, and the tool screen stays.
		click(tool, R.base.menu4);
		follow(LoginActivity.class);
		assertFalse(tool.isFinishing());

		// offline: NoNetActivity for the tapped tab, and this screen ends
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is the offline case.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(tool, R.base.menu3);
		NoNetActivity noNet = follow(NoNetActivity.class);
		// MenuIndex is zero-based: menu3 gives 2.
		assertEquals(2, noNet.getIntent().getIntExtra("MenuIndex", -1));
		// NoNetActivity shows the tapped tab highlighted.
		assertEquals(R.drawable.btn_discover_on,
				shadowOf(((android.widget.ImageView) noNet.findViewById(R.base.menu3)).getDrawable()).getCreatedFromResId());
		assertTrue(tool.isFinishing());
	}

	/** About us from the More tab, with its title; "返回" closes it. */
	@Test
	public void aboutUsFromMoreTab() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(more, R.more.about_us);
		AboutUsActivity about = follow(AboutUsActivity.class);
		assertEquals(about.getString(R.string.about_us), title(about));
		// Back closes About us only; More stays open.
		Button back = titleButton(about, R.base.left_title);
		assertEquals("返回", back.getText().toString());
		back.performClick();
		assertTrue(about.isFinishing());
		assertFalse(more.isFinishing());
	}
}
