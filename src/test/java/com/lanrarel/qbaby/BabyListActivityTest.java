/*
 * Robolectric tests for the baby list opened from the main screen's left title button. Rows show
 * name, age and record count. Tapping a row closes the list, makes that baby current in
 * ParameterConfig, and updates the main feed and title. A later login restores that choice. With
 * no babies the list shows a toast, and over-long names are cut.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The main title's left button lists the babies; choosing one makes it the default, the feed follows. */
@RunWith(RobolectricTestRunner.class)
public class BabyListActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/** The list's row views, once its babies arrived. */
	static List<View> babies(BabyListActivity list) {
		ListView lv = list.findViewById(R.id.listView);
		// The rows are read only after the adapter appears, which happens once the babies arrive.
		await(() -> lv.getAdapter() != null);
		return rows(lv);
	}

	@Test
	public void chosenBabyBecomesDefaultAndFeedFollows() throws Exception {
		String me = loginNewUser();
		Calendar c = Calendar.getInstance();
		// The birthday is exactly 27 months before today, so the age reads "2岁3个月" (27 = 2 × 12 +
		// 3) whatever day the test runs.
		c.add(Calendar.MONTH, -27);
		int first = addBaby("大宝", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), 0, "爸爸");
		MainActivityTest.addJour(1, "大宝会走路了", 0, "2024-03-02 10:00:00");
		// The baby added last becomes current, which is why the title first reads 二宝 below.
		addBaby("二宝", null, 1, "爸爸");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("二宝", titleButton(main, R.base.left_title).getText().toString());
		titleButton(main, R.base.left_title).performClick();
		BabyListActivity list = follow(BabyListActivity.class);
		List<View> rows = babies(list);
		assertEquals(2, rows.size());
		// Rows follow the order in which the babies were added, so 大宝 comes first.
		assertEquals("大宝", text(rows.get(0), R.item.text1));
		assertEquals("2岁3个月", text(rows.get(0), R.item.text2));
		assertEquals("一共有1条记录", text(rows.get(0), R.item.text3));
		assertEquals("二宝", text(rows.get(1), R.item.text1));
		assertEquals("未有记录", text(rows.get(1), R.item.text3));

		// Position 0 is 大宝, the baby that was not current.
		shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(0);
		assertTrue(list.isFinishing());
		main = follow(MainActivity.class);
		ListView feed = main.findViewById(R.id.main_list);
		// The record is expected at position 1, so the feed must hold more than one item before it
		// is read.
		await(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);
		assertEquals("大宝会走路了", ((Jour) feed.getItemAtPosition(1)).getTextDesp());
		assertEquals("大宝", titleButton(main, R.base.left_title).getText().toString());

		// a new login brings the default baby back (LoginGetInfo), and the main title names it
		UrlConnect.logout(main);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.login.username, me);
		type(login, R.login.pwd, "pw1234");
		click(login, R.login.btn);
		main = follow(MainActivity.class);
		// After the new login the current baby is the one chosen in the list, not the one added
		// last.
		assertEquals(first, ParameterConfig.relation.getBaby().getId());
		assertEquals("大宝", titleButton(main, R.base.left_title).getText().toString());
	}

	@Test
	public void noBabiesToastsAndLongNamesAreCut() throws Exception {
		loginNewUser();
		Robolectric.buildActivity(BabyListActivity.class).setup();
		await(() -> "您还未添加宝贝~".equals(ShadowToast.getTextOfLatestToast()));

		// The name is 20 characters long; the row must show the first 18 followed by "..".
		addBaby("一二三四五六七八九十一二三四五六七八九十", "2020-01-01", 1, "妈妈");
		View row = babies(Robolectric.buildActivity(BabyListActivity.class).setup().get()).get(0);
		assertEquals("一二三四五六七八九十一二三四五六七八..", text(row, R.item.text1));
		// Sex 1 shows the female drawable.
		assertEquals(R.drawable.sex_female, shadowOf(((android.widget.ImageView) row.findViewById(R.item.sex)).getDrawable()).getCreatedFromResId());
	}
}
