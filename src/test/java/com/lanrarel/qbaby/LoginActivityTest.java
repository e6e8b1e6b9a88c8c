/*
 * Checks logging in and out against the test server. Each test starts with a freshly registered
 * account that is already logged out again, so the login screen starts empty. A good login must
 * open MainActivity, save the name and password in the "SHARE_LOGIN_TAG" preferences and refill
 * the next login screen from them. A bad login must stay on the screen and save nothing. Logging
 * out from the user page must clear the static ParameterConfig and JsonUtil state and the saved
 * account.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.JsonUtil;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in on LoginActivity (LoginGetInfo). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The account registered for this test; both login tests type it.
	 */
	private String name;

	@Before
	public void setUp() throws Exception {
		server();
		// The name is unique per run so registering never hits an existing account on the shared
		// server, e.g. a nanoTime of 123456789012345 gives "l789012345".
		name = "l" + System.nanoTime() % 1000000000L;
		User u = new User();
		u.setName(name);
		u.setPassword("secret1");
		// Registering is followed by logout, so each test starts logged out; the wrong-password
		// test relies on this when it asserts that isLogin is false and no name is saved.
		UrlConnect.register(RuntimeEnvironment.getApplication(), u);
		UrlConnect.logout(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loginSavesAccountAndOpensMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.login.username, name);
		type(login, R.login.pwd, "secret1");
		click(login, R.login.btn);
		follow(MainActivity.class);
		// MainActivity is followed first, and the toast text is then awaited because the login
		// answer arrives asynchronously.
		await(() -> "登录成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isFinishing());
		// The progress dialog shown while the login request runs must be closed once it has
		// answered.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ParameterConfig.isLogin);
		assertEquals(name, ParameterConfig.user.getName());
		SharedPreferences share = login.getSharedPreferences("SHARE_LOGIN_TAG", 0);
		assertEquals(name, share.getString("KEY_NAME", ""));
		assertEquals("secret1", share.getString("KEY_PWD", ""));

		// the next login screen is filled from the saved account
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(name, text(again, R.login.username));
		assertEquals("secret1", text(again, R.login.pwd));
	}

	@Test
	public void wrongPasswordOrUnknownUserShowsE018() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// One wrong password for a known name and one unknown name with a valid password; both
		// must give the same message.
		for (String[] np : new String[][] { { name, "wrong12" }, { name + "x", "secret1" } }) {
			// Both rounds expect the same text, so without this reset the second await would pass
			// on the first round's toast.
			ShadowToast.reset();
			type(login, R.login.username, np[0]);
			type(login, R.login.pwd, np[1]);
			click(login, R.login.btn);
			await(() -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertFalse(login.isFinishing());
		assertFalse(ParameterConfig.isLogin);
		assertNull(nextStarted());
		// A refused login must not save the name that was typed.
		assertEquals("", login.getSharedPreferences("SHARE_LOGIN_TAG", 0).getString("KEY_NAME", ""));
	}

	/** The logout button on the user's page (More → info). */
	@Test
	public void logoutClearsStateAndOpensLogin() throws Exception {
		loginNewUser();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(more, R.more.info);
		Object before = ParameterConfig.user;
		UserInfoActivity info = follow(UserInfoActivity.class);
		// Logout waits for this answer, because an answer arriving after logout could set
		// ParameterConfig.user again and break the null checks below.
		await(() -> ParameterConfig.user != before); // the page's GetUInfo has answered
		click(info, R.logout.btn);
		LoginActivity login = follow(LoginActivity.class);
		assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
		assertFalse(ParameterConfig.isLogin);
		assertNull(ParameterConfig.user);
		assertNull(ParameterConfig.relation);
		assertFalse(JsonUtil.getIsLogin());
		assertEquals("", JsonUtil.getUserName());
		SharedPreferences share = login.getSharedPreferences("SHARE_LOGIN_TAG", 0);
		// The default "?" differs from the expected "", so these checks pass only if the keys were
		// written empty and not removed.
		assertEquals("", share.getString("KEY_NAME", "?"));
		assertEquals("", share.getString("KEY_PWD", "?"));
		// Likewise the default 0 makes sure KEY_BABY was written as -1.
		assertEquals(-1, share.getInt("KEY_BABY", 0));
		assertEquals("", text(login, R.login.username));
	}
}
