/*
 * Provides data for the search and browse tests: entries of the current baby on given dates, dates
 * relative to today, and opening the main screen's grid menu. entry needs a user with a baby
 * already logged in, since it goes through MainActivityTest.addJour.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;

import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Data for the search and browse tests: a new user's baby and its entries on given dates. */
class SearchFixture {

	/** Adds an entry of the current baby (AddJour) and uploads its pictures as JourAddActivity does. */
	static void entry(String when, String text, int tagId, int pictures) throws Exception {
		// pictures may be 0, giving an empty array and no upload.
		File[] files = new File[pictures];
		for (int k = 0; k < pictures; k++) {
			files[k] = pngFile();
		}
		// An entry with pictures is type 2 and one without is type 1.
		MainActivityTest.addJour(pictures > 0 ? 2 : 1, text, tagId, when, files);
	}

	/** The date n days before today, "yyyy-MM-dd". */
	static String daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries across month and year ends; n = 0 gives today.
		c.add(Calendar.DAY_OF_MONTH, -n);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Opens the main screen, taps its "全部" title button and then the grid menu's item at pos. */
	static MainActivity gridMenu(int pos) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The center title button opens a dialog whose grid is the menu.
		titleButton(main, R.base.center_title).performClick();
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.mygridview);
		// pos is used as both position and id.
		grid.performItemClick(null, pos, pos);
		return main;
	}
}
