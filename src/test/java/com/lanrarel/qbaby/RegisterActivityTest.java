/*
 * Checks registration opened from the login screen's "注册" title button. A valid form must log the
 * new user in, save the name and open MoreActivity with the suggest extra. Invalid forms must be
 * refused locally with the joined validation texts. A taken name must be refused by the server and
 * clear the form.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.Button;

import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering from the login screen's "注册". */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
		// Logged out so the login screen, and its register button, are what opens.
		UrlConnect.logout(RuntimeEnvironment.getApplication());
	}

	private RegisterActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button reg = titleButton(login, R.base.right_title);
		assertEquals("注册", reg.getText().toString());
		reg.performClick();
		assertTrue(login.isFinishing());
		return follow(RegisterActivity.class);
	}

	@Test
	public void registerOpensMoreWithSuggestion() {
		RegisterActivity reg = openFromLogin();
		// A unique name per run, as in LoginActivityTest.
		String name = "r" + System.nanoTime() % 1000000000L;
		type(reg, R.rgt.username, name);
		type(reg, R.rgt.pwd, "secret1");
		type(reg, R.rgt.nickname, "小明妈妈");
		click(reg, R.rgt.btn);
		MoreActivity more = follow(MoreActivity.class);
		// The suggest extra of 1 goes with the hint toast to add a baby.
		assertEquals(1, more.getIntent().getIntExtra("suggest", 0));
		// Two toasts are expected, so showedToast is used rather than the latest text; the success
		// toast comes with the asynchronous answer.
		assertTrue(ShadowToast.showedToast("您可以添加宝贝了！"));
		await(() -> ShadowToast.showedToast("恭喜您，注册成功！"));
		assertTrue(ParameterConfig.isLogin);
		assertEquals(name, ParameterConfig.user.getName());
		assertEquals("小明妈妈", ParameterConfig.user.getNickname());
		assertEquals(name, reg.getSharedPreferences("SHARE_LOGIN_TAG", 0).getString("KEY_NAME", ""));
	}

	@Test
	public void badFormAndTakenNameAreRefused() throws Exception {
		RegisterActivity reg = openFromLogin();
		// BussinessUtil's texts, joined, without the last separator
		type(reg, R.rgt.username, "ab");
		type(reg, R.rgt.pwd, "secret1");
		click(reg, R.rgt.btn);
		assertEquals("用户名长度应为4-20位", ShadowToast.getTextOfLatestToast());
		type(reg, R.rgt.username, "");
		// Each failed rule adds its text, joined by a line break: an empty name and a 3-character
		// password give two lines.
		type(reg, R.rgt.pwd, "abc");
		click(reg, R.rgt.btn);
		assertEquals("用户名不能为空\n密码长度应为6-20位", ShadowToast.getTextOfLatestToast());
		type(reg, R.rgt.username, "bad name");
		type(reg, R.rgt.pwd, "has space");
		click(reg, R.rgt.btn);
		assertEquals("用户名只能包含字母、数字和下划线\n密码不能包含空格", ShadowToast.getTextOfLatestToast());
		// No screen starts for any refused form, so no request was answered.
		assertNull(nextStarted());

		// a taken name: E012's text, and the form is cleared
		String name = "t" + System.nanoTime() % 1000000000L;
		// Registers the name out of band, then logs out, so the form's attempt is the second
		// registration of that name.
		User u = new User();
		u.setName(name);
		u.setPassword("other12");
		UrlConnect.register(reg, u);
		UrlConnect.logout(reg);
		type(reg, R.rgt.username, name);
		type(reg, R.rgt.pwd, "secret1");
		click(reg, R.rgt.btn);
		await(() -> ShadowToast.showedToast("用户名已存在"));
		// The refused name is cleared from the form and the user stays logged out.
		assertEquals("", text(reg, R.rgt.username));
		assertFalse(ParameterConfig.isLogin);
	}
}
