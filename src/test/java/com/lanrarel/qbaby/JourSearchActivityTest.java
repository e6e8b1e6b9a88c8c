/*
 * Checks the search screen and the JourListActivity results it opens, using entries created
 * through SearchFixture.entry. The month list, the word box and the tag spinner each start a
 * JourListActivity with its own title. entries checks the result rows in order, newest first, each
 * with the current user as creator. The paging tests build October's list directly from a
 * SearchFactor and call onScroll and onScrollStateChanged by hand to ask for further pages.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.SearchFixture.*;
import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.PhotoTime;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Journal search by month, by word and by tag, and its paged results. */
@RunWith(RobolectricTestRunner.class)
public class JourSearchActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/** The entries a JourListActivity shows once its first page came, checked by their texts. */
	static ListView entries(JourListActivity list, String... texts) {
		// Fails unless the adapter holds exactly the given texts, in the given order.
		ListView rows = list.findViewById(R.id.main_list);
		await(() -> rows.getAdapter() != null);
		assertEquals(texts.length, rows.getAdapter().getCount());
		for (int k = 0; k < texts.length; k++) {
			assertEquals(texts[k], ((Jour) rows.getAdapter().getItem(k)).getTextDesp());
			assertEquals("我", text(row(rows, k), R.jour.creator));
		}
		return rows;
	}

	@Test
	public void searchByMonthWordAndTag() throws Exception {
		loginNewUserWithBaby();
		entry("2014-10-05", "苹果 秋游", 1, 0);
		entry("2014-10-20", "散步", 0, 0);
		entry("2014-11-11", "会走路了", 5, 0);
		entry("2014-12-24", "苹果 圣诞", 0, 0);
		gridMenu(2);
		JourSearchActivity search = follow(JourSearchActivity.class);
		ListView months = search.findViewById(R.id.listView);
		await(() -> months.getAdapter() != null);
		// Four entries fall in three months, listed newest first, so row 2 is the oldest month.
		assertEquals(3, months.getCount());
		assertEquals("2014-10", text(row(months, 2), R.city.name));
		Spinner tags = search.findViewById(R.search.spinner_tags);
		// The spinner lists a no-choice item followed by the tags, three items in all.
		assertEquals(3, tags.getCount());
		assertEquals("不选", tags.getItemAtPosition(0).toString());
		assertEquals("生日", tags.getItemAtPosition(1).toString());

		// Opening the oldest month lists its two entries, the later one first.
		months.performItemClick(null, 2, 2);
		JourListActivity october = follow(JourListActivity.class);
		assertEquals("2014年10月", title(october));
		entries(october, "散步", "苹果 秋游");

		type(search, R.search.word, "苹果");
		click(search, R.search.btn);
		JourListActivity found = follow(JourListActivity.class);
		assertEquals("搜索结果", title(found));
		entries(found, "苹果 圣诞", "苹果 秋游");

		type(search, R.search.word, "");
		// With the word cleared and tag 2 picked, the search goes by tag alone, and only the entry
		// with that tag is found.
		tags.setSelection(2);
		await(() -> tags.getSelectedItemPosition() == 2);
		click(search, R.search.btn);
		entries(follow(JourListActivity.class), "会走路了");
	}

	/** The results of October 2014, the month picked in the search. */
	static JourListActivity october() {
		SearchFactor october = new SearchFactor();
		october.setBabyId(ParameterConfig.relation.getBaby().getId());
		// Type 0 with a year and a month makes a month search, the same kind of factor that the
		// month list passes.
		october.setTime(new com.google.gson.Gson().fromJson("{\"type\":0,\"year\":2014,\"month\":10}", PhotoTime.class));
		android.content.Intent i = new android.content.Intent().putExtra("factor", october);
		return Robolectric.buildActivity(JourListActivity.class, i).setup().get();
	}

	@Test
	public void resultsComeAPageAtATime() throws Exception {
		loginNewUserWithBaby();
		for (int k = 1; k <= 12; k++) {
			entry("2014-10-" + (10 + k), "第" + k + "条", 0, 0);
		}
		JourListActivity list = october();
		// Of twelve entries, the first page shows ten, newest first.
		ListView rows = entries(list, "第12条", "第11条", "第10条", "第9条", "第8条", "第7条", "第6条", "第5条", "第4条",
				"第3条");
		// onScroll with first 4, visible 6 and total 10 puts the last row on screen, and the idle
		// state then asks for page 2, which brings the other two.
		list.onScroll(rows, 4, 6, 10);
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> rows.getAdapter().getCount() == 12);
		assertEquals("第1条", ((Jour) rows.getAdapter().getItem(11)).getTextDesp());
		// At 12 of 12 with the last row shown, stopping again finds nothing more; settle lets any
		// request finish before the count is checked.
		list.onScroll(rows, 6, 6, 12);
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(12, rows.getAdapter().getCount());
	}

	@Test
	public void aSecondStopBeforeThePageCameAsksNoOtherPage() throws Exception {
		loginNewUserWithBaby();
		for (int k = 1; k <= 25; k++) {
			entry(String.format("2014-10-%02d", k), "第" + k + "条", 0, 0);
		}
		JourListActivity list = october();
		ListView rows = list.findViewById(R.id.main_list);
		await(() -> rows.getAdapter() != null);
		// With 25 entries and pages of ten, the first stop asks for page 2.
		list.onScroll(rows, 4, 6, 10);
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// stopping again before page 2 came asks for no other page
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Two stops bring only one page, giving 20 rows rather than 30 or a repeated page.
		await(() -> rows.getAdapter().getCount() == 20);
		settle();
		assertEquals(20, rows.getAdapter().getCount());
		// Reaching the end of 20 rows asks for page 3, the last five, after which the list runs
		// from 25 down to 1.
		list.onScroll(rows, 14, 6, 20);
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> rows.getAdapter().getCount() == 25);
		for (int k = 0; k < 25; k++) {
			assertEquals("第" + (25 - k) + "条", ((Jour) rows.getAdapter().getItem(k)).getTextDesp());
		}
	}

	@Test
	public void withoutBabyTheScreenClosesAndAsksNothing() throws Exception {
		loginNewUser();
		JourSearchActivity search = Robolectric.buildActivity(JourSearchActivity.class).setup().get();
		// Without a baby the screen finishes during setup; the toast is checked after settle.
		assertTrue(search.isFinishing());
		settle();
		assertEquals("请先添加宝贝~", ShadowToast.getTextOfLatestToast());
	}
}
