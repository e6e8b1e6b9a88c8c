/*
 * Checks the photo browsing screens. SearchFixture's entries put pictures on chosen dates, and
 * PhotoSearchActivity lists the months that have any. A month opens a PhotoListActivity grid, and
 * a grid photo opens the PhotoActivity viewer, which moves between photos on fling. A from/to date
 * search and an "all" button open filtered and unfiltered grids. The helpers check a grid's dates
 * in order and send a horizontal fling.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.SearchFixture.*;
import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanrarel.qbaby.entity.PhotoTime;
import com.lanrarel.qbaby.url.remote.SeachPhotoDayRemoteTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Photos by month, the month's grid, the full-screen viewer, a from/to search and all photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSearchActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/** The photo grid of a PhotoListActivity once its photos came; checks their dates. */
	static GridView photos(PhotoListActivity list, String... dates) {
		GridView grid = list.findViewById(R.id.gridview);
		await(() -> grid.getAdapter() != null);
		assertEquals(dates.length, grid.getAdapter().getCount());
		for (int k = 0; k < dates.length; k++) {
			assertEquals(dates[k], text(grid.getAdapter().getView(k, null, grid), R.id.ItemText));
		}
		return grid;
	}

	/**
	 * A down event at fromX and an up event at toX 50 ms later on the same line; from 500 to 100
	 * moves left, toward the next photo.
	 */
	static void fling(PhotoActivity p, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		p.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0),
				MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0), 2000, 0);
	}

	@Test
	public void monthsGridViewerDateSearchAndAll() throws Exception {
		loginNewUserWithBaby();
		// October gets two pictures, November none and December one, so the month list below has
		// two rows.
		entry("2014-10-05", "秋游", 0, 2);
		entry("2014-11-11", "没有照片", 0, 0);
		entry("2014-12-24", "圣诞", 0, 1);
		gridMenu(1);
		PhotoSearchActivity search = follow(PhotoSearchActivity.class);
		ListView months = search.findViewById(R.id.listView);
		await(() -> months.getAdapter() != null);
		assertEquals(2, months.getCount());
		// Months are listed newest first.
		assertEquals("2014-12", text(row(months, 0), R.city.name));
		assertEquals("2014-10", text(row(months, 1), R.city.name));
		// the day search groups the same photos by day
		List<PhotoTime> days = (List<PhotoTime>) new SeachPhotoDayRemoteTask(search, search.factor)
				.execTask().getData().getParcelableArrayList("list").get(0);
		assertEquals(1, days.get(0).getType());
		assertEquals(24, days.get(0).getDay());

		// Position 1 is October.
		months.performItemClick(null, 1, 1);
		PhotoListActivity october = follow(PhotoListActivity.class);
		assertEquals("2014年10月", title(october));
		GridView grid = photos(october, "2014-10-05", "2014-10-05");
		// Tapping the second photo opens the viewer at index 1.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.ItemImage).performClick();
		PhotoActivity viewer = follow(PhotoActivity.class);
		ViewFlipper flipper = viewer.findViewById(R.id.main_flipper);
		assertEquals(2, flipper.getChildCount());
		assertEquals(1, flipper.getDisplayedChild());
		// Flings stop at both ends: left at the last photo and right at the first leave the index
		// as it is.
		fling(viewer, 500, 100); // to the left: already the last photo
		assertEquals(1, flipper.getDisplayedChild());
		fling(viewer, 100, 500);
		assertEquals(0, flipper.getDisplayedChild());
		fling(viewer, 100, 500);
		assertEquals(0, flipper.getDisplayedChild());
		fling(viewer, 500, 100);
		assertEquals(1, flipper.getDisplayedChild());

		// From 1 November to 31 December, so only the 24 December photo is found.
		pickDate(search, R.search.from, 2014, 11, 1);
		pickDate(search, R.search.to, 2014, 12, 31);
		click(search, R.search.btn);
		PhotoListActivity found = follow(PhotoListActivity.class);
		assertEquals("搜索结果", title(found));
		photos(found, "2014-12-24");

		assertEquals(View.VISIBLE, search.findViewById(R.search.all).getVisibility());
		click(search, R.search.all);
		// With no filter every photo comes, newest first: the December one, then both October
		// ones.
		photos(follow(PhotoListActivity.class), "2014-12-24", "2014-10-05", "2014-10-05");
	}

	@Test
	public void datesKeepTheirOrderAndAClearedDateStopsFiltering() throws Exception {
		loginNewUserWithBaby();
		entry("2014-10-05", "秋游", 0, 1);
		entry("2014-12-24", "圣诞", 0, 1);
		PhotoSearchActivity search = Robolectric.buildActivity(PhotoSearchActivity.class).setup().get();
		TextView from = search.findViewById(R.search.from);
		TextView to = search.findViewById(R.search.to);
		// Setting one date past the other moves the other to match, so from never ends up after
		// to.
		to.setText("2014-11-01");
		from.setText("2014-12-01"); // a start after the end moves the end
		assertEquals("2014-12-01", to.getText().toString());
		to.setText("2014-10-01"); // an end before the start moves the start
		assertEquals("2014-10-01", from.getText().toString());
		to.setText("2014-10-31");
		click(search, R.search.btn);
		photos(follow(PhotoListActivity.class), "2014-10-05");

		// With both dates cleared the search is not filtered.
		from.setText("");
		to.setText("");
		click(search, R.search.btn);
		photos(follow(PhotoListActivity.class), "2014-12-24", "2014-10-05");
	}

	@Test
	public void withoutABabyTheSearchScreensCloseWithOneHint() throws Exception {
		loginNewUser();
		Class<?>[] screens = { PhotoSearchActivity.class, PhotoListActivity.class, JourSearchActivity.class,
				JourTagListActivity.class };
		for (Class<?> c : screens) {
			ShadowToast.reset();
			// Each screen gets the same intent with an extra fid of 1.
			android.content.Intent i = new android.content.Intent().putExtra("fid", 1);
			Activity a = Robolectric.buildActivity(c.asSubclass(Activity.class), i).setup().get();
			settle();
			assertTrue(a.isFinishing());
			// The count is per screen because of the reset above, so a screen that shows the hint
			// twice fails; the message names the screen.
			assertEquals(c.getSimpleName(), 1, ShadowToast.shownToastCount());
			assertEquals("请先添加宝贝~", ShadowToast.getTextOfLatestToast());
		}
	}
}
