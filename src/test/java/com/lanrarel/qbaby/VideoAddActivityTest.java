/*
 * Exercises recording and posting video entries end to end. A video file is written and registered
 * in VideoFixture's MediaStore table, and the screen gets its path either from a capture result or
 * from the strVideoPath extra. Saving uploads the file and returns to MainActivity's feed. Frames
 * shadows MediaMetadataRetriever so thumbnails exist without a decoder. The static helpers are
 * also used by VideoUpdateActivityTest and depend on the order in setUp: server, a logged-in user
 * with a baby, then an empty video table.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.url.UrlConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** Add a video entry, play an entry's video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoFixture.Frames.class)
public class VideoAddActivityTest {
	/**
	 * A temporary DCIM folder for each test; record creates it on first use.
	 */
	private File dcim;

	@Before
	public void setUp() throws Exception {
		server();
		loginNewUserWithBaby();
		VideoFixture.install();
		dcim = new File(Files.createTempDirectory("dev").toFile(), "DCIM");
	}

	/** The screen once its tags are loaded and its views are wired. */
	static <T extends Activity> T ready(T a) {
		// The video view gets a click listener only once the screen has finished its asynchronous
		// setup, so that listener is the readiness signal.
		await(() -> a.findViewById(R.jour.video).hasOnClickListeners());
		return a;
	}

	static Bitmap thumb(View v) {
		// The thumbnail is set as the view's background; anything other than a BitmapDrawable
		// counts as no thumbnail.
		return v.getBackground() instanceof BitmapDrawable ? ((BitmapDrawable) v.getBackground()).getBitmap() : null;
	}

	/** The video capture the screen started last. */
	static Intent capture(Activity a) {
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// The capture also sits in the application's started-activity queue; consuming it here
		// keeps a later nextStarted null check or follow from seeing it.
		nextStarted();
		return capture;
	}

	/** Answers the capture the screen started (request 2) with the recorded video's MediaStore row. */
	static void captured(Activity a, Uri video) {
		// The result data is the MediaStore row uri, which the screen resolves to a file path
		// through Videos.query.
		shadowOf(a).receiveResult(capture(a), Activity.RESULT_OK, new Intent().setData(video));
	}

	/** Types the text, saves, and returns the feed the app goes back to once it holds n entries. */
	static ListView saveAndFeed(Activity add, String text, int n) {
		type(add, R.jour.text, text);
		titleButton(add, R.base.right_title).performClick();
		MainActivity main = follow(MainActivity.class);
		// The toast is checked only after follow returns, because the save completes
		// asynchronously.
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		ListView lv = main.findViewById(R.id.main_list);
		// Header views are subtracted, so n counts entries only: one header and two entries give 3
		// - 1 = 2.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() == n);
		return lv;
	}

	/** A video entry added through VideoAddActivity with a recorded file; returns the feed. */
	static ListView addEntry(File dir, String name, String content, String text) throws Exception {
		VideoFixture.record(dir, name, content);
		// Passing the path as an extra skips the capture step.
		Intent i = new Intent().putExtra("strVideoPath", new File(dir, name).getAbsolutePath());
		return saveAndFeed(ready(Robolectric.buildActivity(VideoAddActivity.class, i).setup().get()), text, 1);
	}

	/** Opens the feed's first entry in JourActivity and waits for its video. */
	static JourActivity openFirst(ListView feed) {
		// The position is the first row after the headers.
		feed.performItemClick(null, feed.getHeaderViewsCount(), 0);
		JourActivity ja = follow(JourActivity.class);
		await(() -> ja.findViewById(R.jour.video) != null && ja.findViewById(R.jour.video).hasOnClickListeners());
		return ja;
	}

	@Test
	public void videoEntriesAddedFromCameraMenuAndFromTheAddScreenShowInFeed() throws Exception {
		Uri first = VideoFixture.record(dcim, "v1.mp4", "first video");
		Uri second = VideoFixture.record(dcim, "v2.mp4", "second video");

		// camera menu → video → capture (a cancelled one starts nothing) → VideoAddActivity gets the path
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JourAddActivityTest.cameraMenu(main, 1);
		// A cancelled capture must start nothing, which the next assert checks.
		shadowOf(main).receiveResult(capture(main), Activity.RESULT_CANCELED, null);
		assertNull(nextStarted());
		JourAddActivityTest.cameraMenu(main, 1);
		// The second pass through the menu answers with the first recorded row, after which the
		// main screen starts VideoAddActivity.
		captured(main, first);
		VideoAddActivity add = ready(follow(VideoAddActivity.class));
		assertNotNull(thumb(add.findViewById(R.jour.video_img)));
		saveAndFeed(add, "first steps", 1);

		// directly: no video yet is refused, then the screen's own record button (cancelled once)
		add = ready(Robolectric.buildActivity(VideoAddActivity.class).setup().get());
		titleButton(add, R.base.right_title).performClick();
		assertEquals("请先添加内容，才能发表~", ShadowToast.getTextOfLatestToast());
		// A refused save must start no screen.
		assertNull(shadowOf(add).getNextStartedActivity());
		click(add, R.jour.video);
		// Item 0 of the video menu records here.
		chooseItem(0);
		shadowOf(add).receiveResult(capture(add), Activity.RESULT_CANCELED, null);
		assertNull(nextStarted());
		click(add, R.jour.video);
		chooseItem(0);
		captured(add, second);
		add = ready(follow(VideoAddActivity.class));
		// with a memory tag and a date
		click(add, R.jour.memo);
		GridView memo = add.findViewById(R.id.memo_grid);
		memo.performItemClick(null, 0, 0);
		// The tag id is read from the grid item's map under "Id" so the server copy can be
		// compared with it.
		int tagId = (Integer) ((java.util.Map<?, ?>) memo.getItemAtPosition(0)).get("Id");
		((TextView) add.findViewById(R.jour.time)).setText("2015-03-08");
		// The time is set by writing the text directly, without going through the date picker.
		click(add, R.jour.range);
		((GridView) add.findViewById(R.id.range_grid)).performItemClick(null, 1, 0); // 仅自己
		ListView feed = saveAndFeed(add, "first bath", 2);

		Set<String> texts = new HashSet<String>();
		// Feed order is not assumed for this check, so the texts are collected into a set.
		for (int p = feed.getHeaderViewsCount(); p < feed.getAdapter().getCount(); p++) {
			Jour j = (Jour) feed.getItemAtPosition(p);
			// Every entry must carry the video type and a media url, and use the video row layout,
			// which has a comment count and no picture slot.
			assertEquals(4, j.getType());
			assertNotNull(j.getMediaUrl());
			View row = row(feed, p);
			assertNotNull(row.findViewById(R.jour.cmt_num)); // jour_item_v
			assertNull(row.findViewById(R.jour.pic01));
			texts.add(text(row, R.item.text1));
		}
		assertEquals(Set.of("first steps", "first bath"), texts);
		// The second entry is expected to be the bath entry; its server copy must keep the chosen
		// tag, date and visibility range.
		Jour bath = UrlConnect.getJour(((Jour) feed.getItemAtPosition(feed.getHeaderViewsCount() + 1)).getId());
		assertEquals("first bath", bath.getTextDesp());
		assertEquals(tagId, bath.getTag().getId());
		assertTrue(bath.getJourWhen().startsWith("2015-03-08"));
		assertEquals(-1, bath.getVisibleRange());
	}

	@Test
	public void failedUploadOrSaveIsShownAndTheScreenStays() throws Exception {
		// the recorded file is gone before the upload
		File gone = new File(dcim, "gone.mp4");
		VideoFixture.record(dcim, "gone.mp4", "lost video");
		VideoAddActivity add = ready(Robolectric.buildActivity(VideoAddActivity.class,
				new Intent().putExtra("strVideoPath", gone.getAbsolutePath())).setup().get());
		// Deleting after ready means the screen has already built its thumbnail, and only the
		// upload meets the missing file.
		assertTrue(gone.delete());
		titleButton(add, R.base.right_title).performClick();
		await(() -> "保存失败！T_T ".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());

		// the server can't be reached
		String before = System.getProperty("qbaby.server");
		// Starting and then stopping a server yields a port with nothing listening on it.
		int port = server.JsonServer.start(0);
		server.JsonServer.stop(port);
		VideoFixture.record(dcim, "kept.mp4", "kept video");
		add = ready(Robolectric.buildActivity(VideoAddActivity.class,
				new Intent().putExtra("strVideoPath", new File(dcim, "kept.mp4").getAbsolutePath())).setup().get());
		// Clears the toasts so the earlier failure toast cannot satisfy the wait.
		ShadowToast.reset();
		// The bad address is set only around the save, after the screen was built with the working
		// one.
		System.setProperty("qbaby.server", "http://127.0.0.1:" + port);
		try {
			titleButton(add, R.base.right_title).performClick();
			await(() -> "保存失败！T_T ".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally, so later tests use the working server even if the wait times
			// out.
			System.setProperty("qbaby.server", before);
		}
		// The progress dialog must be dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void entryVideoIsFetchedShownAndPlayed() throws Exception {
		JourActivity ja = openFirst(addEntry(dcim, "play.mp4", "video to play", "play me"));
		View video = ja.findViewById(R.jour.video);
		// A thumbnail here comes from the entry's fetched video.
		assertNotNull(thumb(video));

		video.performClick();
		VideoPlayerActivity player = follow(VideoPlayerActivity.class);
		ShadowVideoView vv = shadowOf((VideoView) player.findViewById(R.id.videoView));
		// Playback must have been started on the player's VideoView.
		assertEquals(ShadowVideoView.START, vv.getCurrentVideoState());
		// what plays is the server's copy of the uploaded video
		assertEquals("video to play", new String(Files.readAllBytes(new File(vv.getVideoURIString()).toPath()), "UTF-8"));
	}
}
