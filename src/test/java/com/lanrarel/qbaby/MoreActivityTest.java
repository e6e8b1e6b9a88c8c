/*
 * Checks the More tab for a logged-in user and for a logged-out one. The first test checks the
 * user's name and stats line, then taps each row and checks which screen starts. The second checks
 * the fallback to the login name when the nickname is empty. It also checks that after logout the
 * info row does nothing and a title button leads to login.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The More tab shows the logged-in user and its rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	@Test
	public void showsUserAndRowsOpenTheirScreens() throws Exception {
		// loginNewUser returns the login name; the shown nickname is expected to be "nick" plus
		// that name.
		String name = loginNewUser();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("nick" + name, text(more, R.user.name));
		// A new user has level 1, 0 points and 0 entries.
		assertEquals("LV.1  积分:0  记录:0", text(more, R.user.journum));
		// A user without a baby gets this hint when the screen opens.
		assertEquals("请先绑定宝贝~", ShadowToast.getTextOfLatestToast());

		// rows and screens are paired by index: the i-th row must start the i-th screen.
		int[] rows = { R.more.news, R.more.reply, R.more.about_us, R.more.myscores };
		Class<?>[] screens = { NewsActivity.class, ReplyActivity.class, AboutUsActivity.class, WebPageActivity.class };
		for (int i = 0; i < rows.length; i++) { // the shop page's url and title: WebPageActivityTest
			click(more, rows[i]);
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		click(more, R.more.add_baby);
		// add_baby opens a chooser; its item 1 leads to InventActivity.
		chooseItem(1);
		assertEquals(InventActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(more, R.more.info);
		// Opening the user page also ends the More screen.
		assertTrue(more.isFinishing());
		UserInfoActivity info = follow(UserInfoActivity.class);
		assertEquals("nick" + name, text(info, R.user.nickname));
	}

	@Test
	public void emptyNicknameShowsNameAndLoggedOutOffersLogin() throws Exception {
		String name = loginNewUser();
		// With an empty nickname the screen must fall back to the login name.
		ParameterConfig.user.setNickname("");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(name, text(more, R.user.name));

		com.lanrarel.qbaby.url.UrlConnect.logout(more);
		// Rebuilt because the logged-in state is read when the screen is set up.
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertFalse(more.findViewById(R.more.info).hasOnClickListeners());
		View login = titleButton(more, R.base.right_title);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
