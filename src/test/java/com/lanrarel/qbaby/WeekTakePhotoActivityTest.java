/*
 * Checks the screen that saves a weekly photo. In the first test a PNG is picked from the gallery
 * through camera menu item 4. The screen shows the baby's name, the date and age, and the decoded
 * image. Saving must then produce a type 2 entry with one photo, visible both in the main feed and
 * in the server's photo list. The second test deletes the file before saving, so the upload fails
 * and a failure toast is expected. NATIVE graphics mode makes Robolectric decode bitmaps for real,
 * which is why the image size can be checked.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.JourAddActivityTest.cameraMenu;
import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.DateUtil;
import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A week photo picked from the gallery shows, drawn for real, and is saved as a photo entry that the feed shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeekTakePhotoActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	@Test
	public void pickedPhotoIsSavedAndShowsInTheFeed() throws Exception {
		loginNewUserWithBaby();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		cameraMenu(main, 4); // pic
		gallery(main, pngFile());

		WeekTakePhotoActivity week = follow(WeekTakePhotoActivity.class);
		// The time line is today's date, two spaces, then the age that DateUtil derives from the
		// birthday 2014-06-01.
		assertEquals("豆豆", text(week, R.week.title));
		assertEquals(DateUtil.getCurDate() + "  " + DateUtil.getAgeStr("2014-06-01"),
				text(week, R.week.time));
		Bitmap shown = ((BitmapDrawable) ((ImageView) week.findViewById(R.week.pic)).getDrawable()).getBitmap();
		// The decoded bitmap must be 40 by 30 pixels.
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
		titleButton(week, R.base.right_title).performClick();
		// The success toast appears only after the save has been answered, hence the wait before
		// checking that the screen finished.
		await(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(week.isFinishing());

		MainActivity feed = follow(MainActivity.class);
		ListView list = feed.findViewById(R.id.main_list);
		// The feed must reach two entries, and the new photo entry is expected at position 1.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		Jour j = (Jour) list.getAdapter().getItem(1);
		assertEquals(2, j.getType());
		assertEquals(1, j.getPhoto().size());
		assertTrue(j.getJourWhen().startsWith(DateUtil.getCurDate()));
		SearchFactor f = new SearchFactor();
		f.setBabyId(ParameterConfig.relation.getBaby().getId());
		// This asks the server directly for the default baby's photos, confirming that the photo
		// was stored there and not only shown locally.
		assertEquals(1, UrlConnect.getPhotoList(f).size());
	}

	@Test
	public void aFailedUploadIsReported() throws Exception {
		loginNewUserWithBaby();
		File photo = pngFile();
		WeekTakePhotoActivity week = Robolectric.buildActivity(WeekTakePhotoActivity.class,
				new Intent().putExtra("photoPath", photo.getPath())).setup().get();
		// The file is deleted after the screen has taken its path but before saving, so the upload
		// has nothing to send and must fail.
		assertTrue(photo.delete());
		titleButton(week, R.base.right_title).performClick();
		// The expected failure text ends in a space, and it has to match exactly.
		await(() -> "照片上传失败！T_T ".equals(ShadowToast.getTextOfLatestToast()));
	}
}
