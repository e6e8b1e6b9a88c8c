/*
 * Robolectric tests for invitation codes. The creator reaches a 16-character code from the family
 * circle and shares it by SMS. A second user enters the code, sees the baby and joins by picking a
 * relation, after which the baby is current and the user is not its creator. Changing the relation
 * before joining keeps only the last choice's flags.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The creator's invitation code and its SMS; a second user joins the baby with it. */
@RunWith(RobolectricTestRunner.class)
public class InventActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/** The creator's family circle → "邀请" → the code screen, and its SMS button. */
	@Test
	public void creatorGetsCodeAndSendsItBySms() throws Exception {
		loginNewUser();
		addBaby("团团", "2023-01-01", 1, "妈妈");
		titleButton(BabyFriendsActivityTest.openFromMore(), R.base.right_title).performClick();
		InventCodeActivity screen = follow(InventCodeActivity.class);
		// The code is complete once the field holds 16 characters.
		await(() -> text(screen, R.ivt.code).length() == 16);
		assertEquals("邀请好友加入", title(screen));
		String code = text(screen, R.ivt.code);
		// The code shown must match the one the server returns for the same baby.
		assertEquals(code, UrlConnect.getInventCode());
		click(screen, R.ivt.msg);
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// "smsto:" with no number leaves the recipient to the user; only the end of the body, a
		// fixed sentence plus the code, is checked.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("我想邀请好友加入亲友团，共同记录宝贝成长。邀请码为：" + code));
	}

	@Test
	public void secondUserJoinsWithCodeAndBabyBecomesCurrent() throws Exception {
		loginNewUser();
		int id = addBaby("圆圆", "2023-02-02", 1, "妈妈");
		String code = UrlConnect.getInventCode();
		loginNewUser();

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(more, R.more.add_baby);
		chooseItem(1);
		InventActivity invent = follow(InventActivity.class);
		// Dropping the first character leaves 15 characters. The toast is checked right after the
		// click with no wait, so this format check runs locally, before any request.
		type(invent, R.ivt.code, code.substring(1));
		click(invent, R.ivt.btn);
		assertEquals("邀请码格式不正确，请检查", ShadowToast.getTextOfLatestToast());
		// A well-formed 16-letter code that is never the real one: two candidates are kept, so
		// whichever the server issued, the other is used. The server's rejection arrives
		// asynchronously, hence the await.
		type(invent, R.ivt.code, code.equals("ABCDEFGHJKLMNPQR") ? "ABCDEFGHJKLMNPQS" : "ABCDEFGHJKLMNPQR");
		click(invent, R.ivt.btn);
		await(() -> "验证出错，原因：邀请码不正确或已经失效".equals(ShadowToast.getTextOfLatestToast()));
		type(invent, R.ivt.code, code);
		click(invent, R.ivt.btn);

		BabyAddFriendActivity join = follow(BabyAddFriendActivity.class);
		assertTrue(invent.isFinishing());
		assertEquals("圆圆", text(join, R.baby.name));
		assertEquals("女", text(join, R.baby.sex));
		click(join, R.baby.btn);
		// Joining without a relation is refused on the screen itself.
		assertEquals("请先选择您和宝贝的关系！", ShadowToast.getTextOfLatestToast());
		click(join, R.baby.relationRL);
		// Entry 1 of the relation list is 爸爸, as the server check at the end confirms.
		chooseItem(1);
		click(join, R.baby.btn);
		MainActivity main = follow(MainActivity.class);
		assertTrue(ShadowToast.showedToast("添加成功!"));
		assertEquals(id, ParameterConfig.relation.getBaby().getId());
		// The joiner's relation marks them as not the creator.
		assertEquals(0, ParameterConfig.relation.getIsCreater());
		assertEquals("圆圆", titleButton(main, R.base.left_title).getText().toString());
		assertEquals("爸爸", UrlConnect.getBaby(id).getRoleType());
	}

	@Test
	public void changedRelationKeepsNoEarlierFlags() throws Exception {
		loginNewUser();
		int id = addBaby("朵朵", "2023-03-03", 1, "妈妈");
		String code = UrlConnect.getInventCode();
		loginNewUser();
		// sendInventCode's result is passed as the "baby" extra, opening the join screen directly
		// without the code entry screen.
		Intent intent = new Intent().putExtra("baby", UrlConnect.sendInventCode(RuntimeEnvironment.getApplication(), code));
		BabyAddFriendActivity join = Robolectric.buildActivity(BabyAddFriendActivity.class, intent).setup().get();
		click(join, R.baby.relationRL);
		chooseItem(1);
		click(join, R.baby.relationRL);
		// Entry 6 is 其他, so both flags end at 0 even though 爸爸 was chosen first.
		chooseItem(6);
		click(join, R.baby.btn);
		follow(MainActivity.class);
		assertEquals("其他", UrlConnect.getBaby(id).getRoleType());
		assertEquals(0, BabyAddActivityTest.flag(id, "isFamily"));
		assertEquals(0, BabyAddActivityTest.flag(id, "isParent"));
	}
}
