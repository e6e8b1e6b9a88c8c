/*
 * Checks the three ways into WebPageActivity: a picture ad on the main screen, a rotating hint,
 * and the score shop in More. Each test follows the started intent and checks the "pageUrl" extra,
 * the title, and the URL handed to the WebView. The ad and hint tests carry no "reTo", so going
 * back only finishes the page. The score shop carries one, so back starts MoreActivity again.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Ads, hints and the score shop open WebPageActivity with "pageUrl" and "title"; back follows "reTo". */
@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

	/**
	 * This is the URL that the ad and the hint carry, checked in the pageUrl extra. The WebView is
	 * instead expected to load /shop/ on the address in the qbaby.server property.
	 */
	private static final String SHOP = "http://www.shop.example/shop/";

	@Before
	public void setUp() throws Exception {
		server();
		loginNewUser();
	}

	private static String loaded(WebPageActivity web) {
		// Robolectric's WebView shadow records the URL of the last loadUrl call without fetching
		// anything. That recorded URL is what these tests compare.
		return shadowOf((WebView) web.findViewById(R.id.myWebView1)).getLastLoadedUrl();
	}

	@Test
	public void mainAdOpensPageWithTitle() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewFlipper flipper = main.findViewById(R.id.main_flipper);
		// page 0 is the weather, then the picture ads (type 1) in order: the shop, then one without url
		assertEquals(3, flipper.getChildCount());
		// The third page's ad has no url, so it must get no click listener at all.
		assertFalse(flipper.getChildAt(2).findViewById(R.item.ad1).hasOnClickListeners());
		flipper.getChildAt(1).findViewById(R.item.ad1).performClick();
		WebPageActivity web = follow(WebPageActivity.class);
		assertEquals(SHOP, web.getIntent().getStringExtra("pageUrl"));
		assertEquals("积分商城", title(web));
		assertEquals(System.getProperty("qbaby.server") + "/shop/", loaded(web));
		// no "reTo": back just closes the page
		titleButton(web, R.base.left_title).performClick();
		// With no reTo extra, the left title button only finishes the page. A null nextStarted
		// shows that no other activity was started.
		assertTrue(web.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void hintWithUrlOpensPageWithoutTitle() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView hint = main.findViewById(R.id.main_hint);
		assertEquals("每周给宝宝拍一张照片，记录成长的点滴", hint.getText().toString());
		// The first hint has no URL, so it is not clickable.
		assertFalse(hint.hasOnClickListeners());
		// the hints turn every 8 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		// After the main looper idles 8 s, the second hint shows, and it carries the shop URL.
		assertEquals("积分可以在积分商城兑换礼品哦", hint.getText().toString());
		hint.performClick();
		WebPageActivity web = follow(WebPageActivity.class);
		assertEquals(SHOP, web.getIntent().getStringExtra("pageUrl"));
		// A hint supplies no title, so the page shows the app_title string instead.
		assertEquals(web.getString(R.string.app_title), title(web));
	}

	@Test
	public void scoreShopReturnsToMore() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(more, R.more.myscores);
		WebPageActivity web = follow(WebPageActivity.class);
		assertEquals("积分商城", title(web));
		assertEquals(System.getProperty("qbaby.server") + "/shop/", loaded(web));
		// The hardware back key follows the reTo path as well as the title button does.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		Intent back = nextStarted();
		assertEquals(MoreActivity.class.getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing More screen and closes what sits above
		// it, instead of stacking a new one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
