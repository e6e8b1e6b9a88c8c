/*
 * Checks the screens that list the device's videos by folder and then one folder's videos.
 * VideoFixture.install and its Frames shadow supply the media records and thumbnails, and record
 * adds a video file under a folder of a fresh temporary directory. The activities read the records
 * when they are set up, so videos are recorded before an activity is built.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static com.lanrarel.qbaby.VideoAddActivityTest.thumb;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The device's videos by folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoFixture.Frames.class)
public class MediaDirListActivityTest {
	/**
	 * A new temporary directory per test, so records of one test do not mix with another's.
	 */
	private File sd;

	@Before
	public void setUp() throws Exception {
		VideoFixture.install();
		sd = Files.createTempDirectory("sd").toFile();
	}

	@Test
	public void foldersWithCountsThenTheFoldersVideosWithThumbnails() throws Exception {
		// The recording order b, m, a is not the listed order: folders show as "Camera" then
		// "Movies", and Camera's videos as a.mp4 then b.mp4.
		VideoFixture.record(new File(sd, "DCIM/Camera"), "b.mp4", "b");
		VideoFixture.record(new File(sd, "Movies"), "m.mp4", "m");
		VideoFixture.record(new File(sd, "DCIM/Camera"), "a.mp4", "a");

		MediaDirListActivity dirs = Robolectric.buildActivity(MediaDirListActivity.class).setup().get();
		ListView lv = dirs.findViewById(R.id.listView);
		List<View> folders = rows(lv);
		assertEquals(2, folders.size());
		// Each folder row shows its last path part with the count of its videos.
		assertEquals("Camera(2)", text(folders.get(0), R.item.text1));
		assertEquals("Movies(1)", text(folders.get(1), R.item.text1));

		// Tapping the first folder opens MediaListActivity with only that folder's videos.
		lv.performItemClick(folders.get(0), 0, 0);
		MediaListActivity files = follow(MediaListActivity.class);
		List<View> videos = rows((ListView) files.findViewById(R.id.listView));
		assertEquals(2, videos.size());
		assertEquals("a.mp4", text(videos.get(0), R.item.text1));
		assertEquals("b.mp4", text(videos.get(1), R.item.text1));
		for (View v : videos) {
			// Every video row must have a thumbnail.
			assertNotNull(thumb(v.findViewById(R.item.pic)));
		}
	}

	@Test
	public void noVideosGiveAnEmptyListAndSameNamedFoldersStayApart() throws Exception {
		MediaDirListActivity dirs = Robolectric.buildActivity(MediaDirListActivity.class).setup().get();
		assertTrue(rows((ListView) dirs.findViewById(R.id.listView)).isEmpty());

		VideoFixture.record(new File(sd, "a/Camera"), "x.mp4", "x");
		VideoFixture.record(new File(sd, "b/Camera"), "y.mp4", "y");
		// A new activity is built because the videos were recorded after the first one was set up.
		dirs = Robolectric.buildActivity(MediaDirListActivity.class).setup().get();
		List<View> folders = rows((ListView) dirs.findViewById(R.id.listView));
		// Two folders both named Camera under different parents must stay two rows, each counting
		// its own video.
		assertEquals(2, folders.size());
		assertEquals("Camera(1)", text(folders.get(0), R.item.text1));
		assertEquals("Camera(1)", text(folders.get(1), R.item.text1));
	}
}
