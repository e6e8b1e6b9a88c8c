/*
 * Checks the "watch me grow" screen, which shows the baby's photos one week at a time and steps
 * between weeks with the last and next buttons. The test logs in a new user with a baby and adds
 * one entry dated today and one dated seven days ago. It then opens the screen from grid menu item
 * 3. From this week it steps back two weeks and forward again, and at each stop week() checks the
 * title text and the date under every photo. It ends by opening the second photo and checking that
 * the viewer starts on that same photo.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.SearchFixture.*;
import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Watch me grow shows the current baby's photos a week at a time. */
@RunWith(RobolectricTestRunner.class)
public class WacthMeActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/** Waits for the week's answer and checks its text and the photos' dates. */
	static GridView week(WacthMeActivity w, String info, String... dates) {
		TextView infoTV = w.findViewById(R.week.title);
		// The grid is checked only after the title matches, so a grid still holding the previous
		// week's photos is not counted.
		await(() -> infoTV.getText().toString().equals(info));
		GridView grid = w.findViewById(R.week.pic);
		// A missing adapter counts as zero photos, which is what an empty week expects when no
		// dates are given.
		assertEquals(dates.length, grid.getAdapter() == null ? 0 : grid.getAdapter().getCount());
		for (int k = 0; k < dates.length; k++) {
			// Each call builds a fresh item view (null convertView), and its ItemText must read
			// the photo's date in the same form daysAgo gives.
			TextView when = grid.getAdapter().getView(k, null, grid).findViewById(R.id.ItemText);
			assertEquals(dates[k], when.getText().toString());
		}
		return grid;
	}

	@Test
	public void movesBetweenWeeks() throws Exception {
		loginNewUserWithBaby();
		entry(daysAgo(0), "这周", 0, 2);
		entry(daysAgo(7), "上周", 0, 1);
		gridMenu(3);
		WacthMeActivity w = follow(WacthMeActivity.class);
		assertEquals("看我长大", title(w));
		String thisWeek = text(w, R.week.time);
		// The range is two 10-character dates joined by " ~ ", so substring(0, 10) is the first
		// day and substring(13) the last (10 + 3).
		assertTrue(thisWeek, thisWeek.matches("\\d{4}-\\d\\d-\\d\\d ~ \\d{4}-\\d\\d-\\d\\d"));
		// Today must lie inside the shown week. The string comparison is valid because the dates
		// are zero-padded yyyy-MM-dd.
		assertTrue(thisWeek.substring(0, 10).compareTo(daysAgo(0)) <= 0 && thisWeek.substring(13).compareTo(daysAgo(0)) >= 0);
		week(w, "这一周有2张照片", daysAgo(0), daysAgo(0));
		assertFalse(w.findViewById(R.week.next).isEnabled()); // no week after this one

		// One week back is the seven-days-ago entry with one photo, and a second step back reaches
		// a week with no photos.
		click(w, R.week.last);
		week(w, "这一周有1张照片", daysAgo(7));
		assertTrue(w.findViewById(R.week.next).isEnabled());
		click(w, R.week.last);
		week(w, "这一周还没有照片~");
		click(w, R.week.next);
		week(w, "这一周有1张照片", daysAgo(7));
		click(w, R.week.next);
		GridView grid = week(w, "这一周有2张照片", daysAgo(0), daysAgo(0));
		// After two steps back and two forward, the range must be exactly the starting one.
		assertEquals(thisWeek, text(w, R.week.time));

		// Position 1 is the second of this week's two photos, and the viewer's flipper must show
		// index 1.
		grid.performItemClick(null, 1, 1);
		PhotoActivity viewer = follow(PhotoActivity.class);
		assertEquals(1, ((ViewFlipper) viewer.findViewById(R.id.main_flipper)).getDisplayedChild());
	}
}
