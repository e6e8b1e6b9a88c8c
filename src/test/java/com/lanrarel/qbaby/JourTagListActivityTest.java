/*
 * Checks the tag summary screens opened from the main grid. Grid item 4 opens the first-times list
 * and item 5 the memories list, each showing its tags as a name with a count. Tapping a tag that
 * has entries opens a JourListActivity of those entries, newest first. tags checks every row's
 * text, and that the arrow view is visible only where the sum is positive.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.JourSearchActivityTest.entries;
import static com.lanrarel.qbaby.SearchFixture.*;
import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanrarel.qbaby.entity.TagSum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The first-times and memories lists with their counts, and each tag's entries. */
@RunWith(RobolectricTestRunner.class)
public class JourTagListActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/** The tag rows of a JourTagListActivity as "name(sum)", the arrow only where sum > 0. */
	static ListView tags(JourTagListActivity screen, String... rows) {
		ListView list = screen.findViewById(R.id.listView);
		await(() -> list.getAdapter() != null);
		assertEquals(rows.length, list.getCount());
		for (int k = 0; k < rows.length; k++) {
			View row = row(list, k);
			assertEquals(rows[k], text(row, R.city.name));
			int sum = ((TagSum) list.getItemAtPosition(k)).getSum();
			// An empty tag's arrow must be INVISIBLE, not GONE.
			assertEquals(sum > 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.search.all).getVisibility());
		}
		return list;
	}

	@Test
	public void firstTimesAndMemoriesWithCountsAndEntries() throws Exception {
		loginNewUserWithBaby();
		entry("2014-10-05", "一岁生日", 1, 0);
		entry("2014-11-01", "外婆生日", 1, 0);
		entry("2014-11-11", "会走路了", 5, 0);
		entry("2014-12-01", "没有标签", 0, 0);

		gridMenu(4);
		JourTagListActivity firsts = follow(JourTagListActivity.class);
		assertEquals("第一次", title(firsts));
		ListView list = tags(firsts, "翻身(0)", "走路(1)", "叫妈妈(0)");
		list.performItemClick(null, 0, 0); // no entries: nothing opens
		assertNull(nextStarted());
		list.performItemClick(null, 1, 1);
		JourListActivity walked = follow(JourListActivity.class);
		// The results title joins the first-times title with the tapped tag's name.
		assertEquals("第一次" + ((TagSum) list.getItemAtPosition(1)).getName(), title(walked));
		entries(walked, "会走路了");

		gridMenu(5);
		JourTagListActivity memories = follow(JourTagListActivity.class);
		assertEquals("美好回忆", title(memories));
		// Two entries share tag 1, so the memories list counts two for its first tag and lists
		// both, newest first.
		list = tags(memories, "生日(2)", "旅行(0)", "节日(0)");
		list.performItemClick(null, 0, 0);
		JourListActivity birthdays = follow(JourListActivity.class);
		assertEquals("生日", title(birthdays));
		entries(birthdays, "外婆生日", "一岁生日");
	}

	@Test
	public void withoutBabyOrKnownTypeTheScreenClosesAndAsksNothing() throws Exception {
		loginNewUser();
		// The fid is given but no baby exists, so the screen closes with a toast.
		JourTagListActivity noBaby = Robolectric.buildActivity(JourTagListActivity.class,
				new Intent().putExtra("fid", 1)).setup().get();
		assertTrue(noBaby.isFinishing());
		settle();
		assertEquals("请先添加宝贝~", ShadowToast.getTextOfLatestToast());

		addBaby("豆豆", "2014-06-01", 0, "妈妈");
		entry("2014-10-05", "一岁生日", 1, 0);
		// With a baby but no fid extra, the screen closes with an error toast and never sets the
		// list adapter.
		JourTagListActivity noType = Robolectric.buildActivity(JourTagListActivity.class).setup().get();
		assertTrue(noType.isFinishing());
		settle();
		assertEquals("出错了", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) noType.findViewById(R.id.listView)).getAdapter());
	}
}
