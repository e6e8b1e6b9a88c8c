/*
 * Robolectric tests of the splash screen GuideActivity, run in native graphics mode. Without saved
 * credentials it loads the saved city with its weather into ParameterConfig.area, fetches the
 * splash ad image, opens LoginActivity and finishes. With saved "KEY_NAME"/"KEY_PWD" it logs in
 * and opens MainActivity, or opens the login screen when that fails. Offline it opens
 * NoNetActivity. If the splash ad has a url, tapping it opens that page, and the pending move to
 * the next screen is dropped.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrarel.qbaby.db.DatabaseHelper;
import com.lanrarel.qbaby.entity.Area;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The splash leads on to the login screen, or logs in by itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
		// a fresh start: no one logged in (static state outlives a test)
		UrlConnect.logout(RuntimeEnvironment.getApplication());
		// Setting the area to 上海 lets a test that saves 北京 tell that the saved city, not this
		// value, was applied.
		ParameterConfig.area = new Area(101020100, "上海", "上海");
	}

	@Test
	public void splashWithoutSavedLoginOpensLogin() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_LOGIN_TAG", 0).edit()
				.putString("KEY_CITY", "北京").commit();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		LoginActivity login = follow(LoginActivity.class);
		assertTrue(login.findViewById(R.login.username) instanceof EditText);
		assertTrue(login.findViewById(R.login.btn) instanceof Button);
		snapshot(login, "screen");
		assertTrue(guide.isFinishing());
		// the saved city: the local city table gives the id; GetInfo answers that area with its weather
		assertEquals(101010100, ParameterConfig.area.getId());
		assertEquals("北京", ParameterConfig.area.getName());
		assertEquals("晴", ParameterConfig.area.getdWeather());
		// the splash ad (local ads, type 0, filled by GetInfo) was fetched from the server for R.id.ad
		ImageView ad = guide.findViewById(R.id.ad);
		assertFalse(ad.hasOnClickListeners()); // the seed's splash ad has no url
		// The ad counts as fetched once the image loader's memory cache holds a key starting with
		// its URL; startsWith allows for anything the loader appends to the key.
		await(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(k -> k.startsWith("http://images.example:81/images/ad_splash.png")));
	}

	@Test
	public void savedLoginLogsInAndOpensMain() throws Exception {
		// nanoTime gives a fresh name on each run, so register is not refused because of an
		// account left by an earlier run.
		String name = "g" + System.nanoTime() % 1000000000L;
		User u = new User();
		u.setName(name);
		u.setPassword("secret1");
		u.setArea(ParameterConfig.area);
		Context app = RuntimeEnvironment.getApplication();
		UrlConnect.register(app, u);
		// Logging out after registering leaves only the saved preferences, so the splash itself
		// must perform the login.
		UrlConnect.logout(app);
		app.getSharedPreferences("SHARE_LOGIN_TAG", 0).edit().putString("KEY_NAME", name)
				.putString("KEY_PWD", "secret1").commit();

		Robolectric.buildActivity(GuideActivity.class).setup();
		follow(MainActivity.class);
		assertTrue(ParameterConfig.isLogin);
		assertEquals(name, ParameterConfig.user.getName());
	}

	@Test
	public void savedLoginWithWrongPasswordOpensLogin() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_LOGIN_TAG", 0).edit()
				.putString("KEY_NAME", "nobody" + System.nanoTime() % 100000).putString("KEY_PWD", "x").commit();
		Robolectric.buildActivity(GuideActivity.class).setup();
		follow(LoginActivity.class);
		assertFalse(ParameterConfig.isLogin);
	}

	@Test
	public void offlineSplashOpensNoNet() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network is reported as the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Robolectric.buildActivity(GuideActivity.class).setup();
		NoNetActivity noNet = follow(NoNetActivity.class);
		// Menu index 0 is passed on, so the first menu icon shows its "on" image and the second
		// its normal one.
		assertEquals(0, noNet.getIntent().getIntExtra("MenuIndex", -1));
		assertEquals(View.GONE, noNet.findViewById(R.base.title).getVisibility());
		assertEquals(R.drawable.btn_mark_on, shadowOf(((ImageView) noNet.findViewById(R.base.menu1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_tool, shadowOf(((ImageView) noNet.findViewById(R.base.menu2)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void splashAdWithUrlOpensPageInsteadOfNextScreen() throws Exception {
		// the splash ad that GetInfo stores locally gets a url (the seed's has none)
		new DatabaseHelper(RuntimeEnvironment.getApplication()).getAds(0);
		// The trigger rewrites each type-0 ad row right after it is inserted, so the splash ad
		// that GetInfo saves later carries a url.
		RuntimeEnvironment.getApplication().openOrCreateDatabase("qbaby.db", 0, null).execSQL(
				"CREATE TRIGGER splash_url AFTER INSERT ON ads WHEN NEW.type = 0 BEGIN "
						+ "UPDATE ads SET url = 'http://www.shop.example/shop/' WHERE rowid = NEW.rowid; END");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The ad gets its click listener only once an ad with a url is in place, hence the wait
		// before tapping.
		await(() -> guide.findViewById(R.id.ad).hasOnClickListeners());
		guide.findViewById(R.id.ad).performClick();
		WebPageActivity web = follow(WebPageActivity.class);
		assertEquals("http://www.shop.example/shop/", web.getIntent().getStringExtra("pageUrl"));
		assertEquals("宝贝日记", web.getIntent().getStringExtra("title"));
		assertTrue(guide.isFinishing());
		// Advancing the main looper by 3 seconds runs any delayed task, and none of them may still
		// start an activity.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertNull(nextStarted()); // the pending start of LoginActivity was dropped
	}
}
