package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.SearchFixture.*;
import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J33: a week photo picked from the gallery is saved as a photo entry that the feed shows. */
@RunWith(RobolectricTestRunner.class)
public class WeekTakePhotoActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/** The device's MediaStore ("media"): every image Uri is the one picture at path. */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			row.addRow(new Object[] { path });
			return row;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void save(Activity week) {
		((ViewGroup) week.findViewById(R.base.right_title)).getChildAt(0).performClick();
	}

	@Test
	public void pickedPhotoIsSavedAndShowsInTheFeed() throws Exception {
		loginNewUserWithBaby();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.base.right_title)).getChildAt(0).performClick();
		GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.mygridview);
		menu.performItemClick(null, 4, 4); // pic
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(0); // gallery
		ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

		File photo = pngFile();
		Uri picked = Uri.parse("content://media/external/images/media/42");
		Gallery.path = photo.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		WeekTakePhotoActivity week = follow(WeekTakePhotoActivity.class);
		assertEquals("豆豆", ((TextView) week.findViewById(R.week.title)).getText().toString());
		assertEquals(DateUtil.getCurDate() + "  " + DateUtil.getAgeStr("2014-06-01"),
				((TextView) week.findViewById(R.week.time)).getText().toString());
		save(week);
		await(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(week.isFinishing());

		MainActivity feed = follow(MainActivity.class);
		ListView list = feed.findViewById(R.id.main_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		Jour j = (Jour) list.getAdapter().getItem(1);
		assertEquals(2, j.getType());
		assertEquals(1, j.getPhoto().size());
		assertTrue(j.getJourWhen().startsWith(DateUtil.getCurDate()));
		SearchFactor f = new SearchFactor();
		f.setBabyId(ParameterConfig.relation.getBaby().getId());
		assertEquals(1, UrlConnect.getPhotoList(f).size());
	}

	@Test
	public void aFailedUploadIsReported() throws Exception {
		loginNewUserWithBaby();
		File photo = pngFile();
		WeekTakePhotoActivity week = Robolectric.buildActivity(WeekTakePhotoActivity.class,
				new Intent().putExtra("photoPath", photo.getPath())).setup().get();
		assertTrue(photo.delete());
		save(week);
		await(() -> "照片上传失败！T_T ".equals(ShadowToast.getTextOfLatestToast()));
	}
}
