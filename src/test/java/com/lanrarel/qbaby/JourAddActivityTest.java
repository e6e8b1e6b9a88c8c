/*
 * Covers the add-entry screen under Robolectric. Each entry is started from the main screen's
 * camera menu or built directly, then filled through the text, face, tag, date, range, photo and
 * record controls. It is saved through the title's right button and checked in the rebuilt feed or
 * by the screen's state. setUp mounts external storage and registers TestSupport.Media under the
 * media authority before any screen is built. openAdd waits for the tag grid's adapter because the
 * screen may fetch tags before it is usable.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.qbaby.entity.Jour;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** New entries from the camera menu (note, photo, record) are saved, uploaded and shown in the feed. */
@RunWith(RobolectricTestRunner.class)
public class JourAddActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(TestSupport.Media.class, "media");
	}

	/** Taps the main screen's camera button and the menu's item pos. */
	static void cameraMenu(MainActivity main, int pos) {
		// The main screen's right title button opens a dialog; the latest dialog is taken as the
		// camera menu, and its grid is tapped at pos.
		titleButton(main, R.base.right_title).performClick();
		AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.mygridview);
		// pos selects the kind of entry: the test below uses 3 for a note, 0 for a photo and 2 for
		// a recording.
		grid.performItemClick(null, pos, pos);
	}

	/** The add-entry screen once its tags are there (fetched first when none are stored). */
	static JourAddActivity openAdd() {
		JourAddActivity add = follow(JourAddActivity.class);
		// The first-time tag grid gets its adapter only once tags are there, so this wait covers
		// any tag fetch.
		await(() -> ((AdapterView<?>) add.findViewById(R.id.first_grid)).getAdapter() != null);
		return add;
	}

	static void pick(AdapterView<?> grid, int pos) {
		grid.performItemClick(null, pos, pos);
	}

	/** The photo add button: the last view of the picture grid. */
	static View addButton(Activity a) {
		ViewGroup list = a.findViewById(R.jour.pic_list);
		// The picture grid holds rows. When its last child is a row, the button is that row's last
		// child; otherwise the last child itself is the button.
		View last = list.getChildAt(list.getChildCount() - 1);
		return last instanceof ViewGroup ? ((ViewGroup) last).getChildAt(((ViewGroup) last).getChildCount() - 1) : last;
	}

	/** Picks a file in the gallery through the add button. */
	static void galleryPick(Activity a, File f) {
		addButton(a).performClick();
		gallery(a, f);
	}

	/**
	 * Saving must land on the main screen with the success toast; any other outcome fails the test
	 * here.
	 */
	static MainActivity save(Activity a) {
		titleButton(a, R.base.right_title).performClick();
		MainActivity main = follow(MainActivity.class);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		return main;
	}

	@Test
	public void notePhotoAndRecordEntriesShowInTheFeed() throws Exception {
		loginNewUserWithBaby();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// note: text with a face, a first-time tag, a date
		cameraMenu(main, 3);
		JourAddActivity add = openAdd();
		type(add, R.jour.text, "今天翻身了");
		click(add, R.jour.face);
		// Face 1 puts a face token into the text; the feed later shows it as exactly one image
		// span.
		pick(add.findViewById(R.id.face_grid), 1);
		click(add, R.jour.first);
		// Tag 0 of the first-time grid is the one that fir_name then shows.
		pick(add.findViewById(R.id.first_grid), 0);
		assertEquals("翻身", text(add, R.jour.fir_name));
		pickDate(add, R.jour.time, 2024, 5, 20);
		main = save(add);

		// photo: the camera shot, then two more from the gallery; seen by the parents only
		cameraMenu(main, 0);
		// The camera shot is the first photo and two gallery picks follow, so the feed shows pic03
		// but no pic04.
		cameraShot(main, pngFile());
		add = openAdd();
		galleryPick(add, pngFile());
		galleryPick(add, pngFile());
		click(add, R.jour.range);
		// Range item 2 is the parents-only choice, checked below as a visibleRange of -2.
		pick(add.findViewById(R.id.range_grid), 2);
		main = save(add);

		// record: the recorder's file (the shadow writes nothing into it)
		cameraMenu(main, 2);
		add = openAdd();
		assertEquals(View.VISIBLE, add.findViewById(R.id.record).getVisibility());
		// The first tap starts recording and relabels the button; the second stops it and shows
		// the play button.
		click(add, R.id.record_btn);
		assertEquals("停止录音", text(add, R.id.record_btn));
		click(add, R.id.record_btn);
		assertEquals(View.VISIBLE, add.findViewById(R.id.play_btn).getVisibility());
		main = save(add);

		ListView list = main.findViewById(R.id.main_list);
		// Four rows: a first row, then the three new entries newest first, so row 1 is the
		// recording, row 2 the photos and row 3 the note.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.player).getVisibility());
		View photos = row(list, 2);
		assertNotNull(photos.findViewById(R.jour.pic03));
		assertNull(photos.findViewById(R.jour.pic04));
		assertEquals(-2, ((Jour) list.getItemAtPosition(2)).getVisibleRange());
		View note = row(list, 3);
		CharSequence t = ((TextView) note.findViewById(R.item.text1)).getText();
		// The stored text keeps the raw face token, while the displayed text carries one ImageSpan
		// for it.
		assertTrue(t.toString().contains("今天翻身了") && t.toString().contains("[fac002"));
		assertEquals(1, ((Spanned) t).getSpans(0, t.length(), ImageSpan.class).length);
		assertEquals("翻身", text(note, R.jour.tag_name));
		assertEquals("2024-05-20", ((Jour) list.getItemAtPosition(3)).getJourWhen().substring(0, 10));
	}

	static boolean isAddButton(View v) {
		// The add button is told apart from photos by the drawable resource its image was created
		// from.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.btn_pic_add;
	}

	@Test
	public void refusesEmptyEntriesAndNonPicturesAndKeepsNinePhotosAtMost() throws Exception {
		loginNewUserWithBaby();
		JourAddActivity add = Robolectric.buildActivity(JourAddActivity.class).setup().get();
		await(() -> ((AdapterView<?>) add.findViewById(R.id.first_grid)).getAdapter() != null);
		// Saving with nothing added is refused with a toast.
		titleButton(add, R.base.right_title).performClick();
		assertEquals("请先添加内容，才能发表~", ShadowToast.getTextOfLatestToast());

		// a recording discarded with "重新录音" leaves nothing to save
		click(add, R.jour.sound);
		click(add, R.id.record_btn);
		click(add, R.id.record_btn);
		assertEquals("重新录音", text(add, R.id.record_btn));
		// A third tap on the redo label discards the take and returns the button to its start
		// label.
		click(add, R.id.record_btn);
		assertEquals("开始录音", text(add, R.id.record_btn));
		// The toast is reset so the next check sees a new refusal, not the one left from the first
		// attempt.
		ShadowToast.reset();
		titleButton(add, R.base.right_title).performClick();
		assertEquals("请先添加内容，才能发表~", ShadowToast.getTextOfLatestToast());

		File notes = File.createTempFile("notes", ".txt");
		Files.write(notes.toPath(), "hello".getBytes());
		// A text file picked as a photo is refused, and the add button stays in place.
		galleryPick(add, notes);
		assertEquals("文件格式不正确。", ShadowToast.getTextOfLatestToast());
		assertTrue(isAddButton(addButton(add)));
		// Picks without a path are checked by the helper shared with BabyAddActivityTest.
		BabyAddActivityTest.refusesPicksWithoutPath(add, addButton(add));

		// Nine photos fill the grid, after which the last view is a photo and no longer the add
		// button.
		for (int i = 0; i < 9; i++) {
			galleryPick(add, pngFile());
		}
		assertFalse(isAddButton(addButton(add)));
		ViewGroup firstRow = (ViewGroup) ((ViewGroup) add.findViewById(R.jour.pic_list)).getChildAt(0);
		// Tapping a photo opens a menu whose item 0 removes it; with eight photos left, the add
		// button comes back.
		firstRow.getChildAt(0).performClick();
		chooseItem(0);
		assertTrue(isAddButton(addButton(add)));
	}

	@Test
	public void tagFetchFailureStillOpensTheScreenAndAFailedUploadKeepsIt() throws Exception {
		loginNewUserWithBaby();
		String server = System.getProperty("qbaby.server");
		// The server address is read from this system property when requests are made, so an
		// unreachable port makes the tag fetch fail. The finally block restores the address for
		// the rest of the test.
		System.setProperty("qbaby.server", "http://127.0.0.1:1");
		JourAddActivity add;
		try {
			add = Robolectric.buildActivity(JourAddActivity.class).setup().get();
			// The screen still opens, and a toast reports the failed fetch.
			await(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.setProperty("qbaby.server", server);
		}
		titleButton(add, R.base.right_title).performClick();
		assertEquals("请先添加内容，才能发表~", ShadowToast.getTextOfLatestToast());

		// the picked photo is gone by the time it is uploaded
		File photo = pngFile();
		galleryPick(add, photo);
		// Deleting the picked file before saving makes the upload fail; the toast ends with a
		// space and the screen stays open.
		assertTrue(photo.delete());
		titleButton(add, R.base.right_title).performClick();
		await(() -> "保存失败！T_T ".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}

	@Test
	public void savingStopsTheRecordingAndClosingReleasesRecorderAndPlayer() throws Exception {
		loginNewUserWithBaby();
		JourAddActivity add = openAdd(Robolectric.buildActivity(JourAddActivity.class).setup());
		click(add, R.id.record_btn);
		// The recorder is read by reflection while it is recording, before save can release it.
		MediaRecorder recorder = ReflectionHelpers.getField(add, "mMediaRecorder01");
		save(add);
		// Saving while recording stops it, which leaves the button on its redo label and releases
		// the recorder.
		assertEquals("重新录音", text(add, R.id.record_btn));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

		ActivityController<JourAddActivity> c = Robolectric.buildActivity(JourAddActivity.class).setup();
		add = openAdd(c);
		click(add, R.id.record_btn);
		recorder = ReflectionHelpers.getField(add, "mMediaRecorder01");
		MediaPlayer player = ReflectionHelpers.getField(add, "mMediaPlayer");
		// Leaving through the left title button and then destroying the activity must release the
		// recorder and end the player as well.
		titleButton(add, R.base.left_title).performClick();
		c.destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	/**
	 * Same wait as openAdd, but for a screen built from a controller that the caller destroys
	 * later.
	 */
	static JourAddActivity openAdd(ActivityController<JourAddActivity> c) {
		await(() -> ((AdapterView<?>) c.get().findViewById(R.id.first_grid)).getAdapter() != null);
		return c.get();
	}
}
