/*
 * Edits video entries through VideoUpdateActivity, reusing VideoAddActivityTest's helpers to
 * create the entry and open it in JourActivity. The first test saves text, range and tag changes
 * without touching the video. It then re-records, which restarts the edit screen, and checks a
 * failed upload before a successful one replaces the media url. The second test covers a screen
 * opened without an entry, and an entry with no uploaded video: it can't record a replacement when
 * cancelled and can't be saved.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static com.lanrarel.qbaby.VideoAddActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.url.UrlConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Edit a video entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoFixture.Frames.class)
public class VideoUpdateActivityTest {
	private File dcim;

	@Before
	public void setUp() throws Exception {
		server();
		loginNewUserWithBaby();
		VideoFixture.install();
		dcim = new File(Files.createTempDirectory("dev").toFile(), "DCIM");
	}

	/** JourActivity → 更多 → edit. */
	static VideoUpdateActivity edit(JourActivity ja) {
		titleButton(ja, R.base.right_title).performClick();
		// The first item of the more menu opens the editor.
		chooseItem(0);
		return ready(follow(VideoUpdateActivity.class));
	}

	/** Save, confirm, and the entry shown again in JourActivity with its video. */
	static JourActivity save(VideoUpdateActivity vu) {
		titleButton(vu, R.base.right_title).performClick();
		// Saving asks for confirmation, and the positive button starts the save.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JourActivity ja = follow(JourActivity.class);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		await(() -> ja.findViewById(R.jour.video) != null && ja.findViewById(R.jour.video).hasOnClickListeners());
		return ja;
	}

	@Test
	public void videoEntryTextEditedThenVideoReRecorded() throws Exception {
		ListView feed = addEntry(dcim, "old.mp4", "old video", "before");
		// The entry id is taken from the feed so the server copy can be read after each save.
		long id = ((Jour) feed.getItemAtPosition(feed.getHeaderViewsCount())).getId();
		String oldMedia = UrlConnect.getJour(id).getMediaUrl();

		VideoUpdateActivity vu = edit(openFirst(feed));
		assertEquals("before", text(vu, R.jour.text));
		// The thumbnail appears only once the old video has been fetched.
		await(() -> thumb(vu.findViewById(R.jour.video_img)) != null); // the fetched video
		type(vu, R.jour.text, "after");
		click(vu, R.jour.range);
		((GridView) vu.findViewById(R.id.range_grid)).performItemClick(null, 2, 0); // 宝妈宝爸
		click(vu, R.jour.memo);
		((GridView) vu.findViewById(R.id.memo_grid)).performItemClick(null, 0, 0);
		JourActivity ja = save(vu);
		assertEquals("after", UrlConnect.getJour(id).getTextDesp());
		assertEquals(-2, UrlConnect.getJour(id).getVisibleRange());
		assertNotNull(UrlConnect.getJour(id).getTag());
		assertEquals(oldMedia, UrlConnect.getJour(id).getMediaUrl()); // no upload without a new video

		// re-record ("重新录像"): the screen restarts with the new path and keeps the typed text
		VideoUpdateActivity again = edit(ja);
		type(again, R.jour.text, "new clip");
		click(again, R.id.memo_del); // the tag removed
		click(again, R.jour.video);
		chooseItem(1);
		captured(again, VideoFixture.record(dcim, "new.mp4", "new video"));
		// Re-recording starts a new VideoUpdateActivity and finishes the old one; follow catches
		// the new screen.
		VideoUpdateActivity restarted = ready(follow(VideoUpdateActivity.class));
		assertTrue(again.isFinishing());
		assertEquals("new clip", text(restarted, R.jour.text));
		assertNotNull(thumb(restarted.findViewById(R.jour.video_img)));
		File clip = new File(dcim, "new.mp4");
		// Renaming instead of deleting lets the same file be put back for the retry.
		assertTrue(clip.renameTo(new File(dcim, "moved.mp4"))); // a failed upload keeps the screen
		titleButton(restarted, R.base.right_title).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> "保存失败！T_T ".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(restarted.isFinishing());
		// Puts the clip back under the path the restarted screen holds.
		assertTrue(new File(dcim, "moved.mp4").renameTo(clip));
		ja = save(restarted);

		Jour saved = UrlConnect.getJour(id);
		assertEquals("new clip", saved.getTextDesp());
		assertNotEquals(oldMedia, saved.getMediaUrl());
		assertNull(saved.getTag());
		ja.findViewById(R.jour.video).performClick();
		// The played path is read from the extra of the started intent, without building the
		// player.
		String played = nextStarted().getStringExtra("strVideoPath");
		assertEquals("new video", new String(Files.readAllBytes(new File(played).toPath()), "UTF-8"));
	}

	@Test
	public void entryWhoseVideoCannotBeFetchedIsNotSavedAndCancelRecordsNothing() throws Exception {
		// Without a jour extra the screen finishes at once and shows an error toast.
		VideoUpdateActivity none = Robolectric.buildActivity(VideoUpdateActivity.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals("记录获取出错，请重试！", ShadowToast.getTextOfLatestToast());

		// Created through MainActivityTest.addJour rather than the video screen, so no video was
		// uploaded for it.
		long id = MainActivityTest.addJour(4, "upload lost", 0, "2015-01-02");
		Jour stored = UrlConnect.getJour(id);

		VideoUpdateActivity vu = ready(Robolectric.buildActivity(VideoUpdateActivity.class,
				new Intent().putExtra("jour", stored)).setup().get());
		click(vu, R.jour.video);
		// Item 2 of the video menu must start no capture.
		chooseItem(2);
		assertNull(shadowOf(vu).getNextStartedActivityForResult());

		type(vu, R.jour.text, "changed");
		titleButton(vu, R.base.right_title).performClick();
		// With no video fetched the save is refused, and the server text stays unchanged.
		assertEquals("请先添加内容，才能发表~", ShadowToast.getTextOfLatestToast());
		assertEquals("upload lost", UrlConnect.getJour(id).getTextDesp());
	}
}
