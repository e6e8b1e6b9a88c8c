/*
 * Checks the main feed of the current baby. The addJour helper builds entries on the server
 * through AddJour and uploads their media files the way JourAddActivity does, using UploadUtil's
 * listener to wait for the upload's result. One test fills a feed with one entry of each type plus
 * nine text entries. It checks how each type's row is drawn and that scrolling to the end appends
 * the second page once. The other checks the intro that an empty feed shows and that the ad
 * rotation stops when the screen is destroyed.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.Tag;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.JsonUtil;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ImageBean;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.util.UploadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The main feed of the current baby, a page at a time, each row by the entry's type. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/** A file of that extension with a few bytes in it. */
	static File file(String ext) throws Exception {
		// The extension is what distinguishes the media kinds the tests upload (jpg, png, amr,
		// 3gp); four bytes are enough for the upload to carry a file.
		File f = File.createTempFile("media", "." + ext);
		Files.write(f.toPath(), new byte[] { 1, 2, 3, 4 });
		return f;
	}

	/** Adds an entry of the current baby with AddJour and uploads its files as JourAddActivity does. */
	static long addJour(int type, String text, int tagId, String when, File... files) throws Exception {
		// Needs a logged-in user with a current baby (loginNewUserWithBaby), since the baby's id
		// and user's id are read from ParameterConfig.
		Jour j = new Jour();
		j.setType(type);
		j.setTextDesp(text);
		j.setJourWhen(when);
		Baby b = new Baby();
		b.setId(ParameterConfig.relation.getBaby().getId());
		j.setBaby(b);
		j.setUser(new User(ParameterConfig.user.getId()));
		// A tagId of 0 or less leaves the entry untagged.
		if (tagId > 0) {
			Tag t = new Tag();
			t.setId(tagId);
			j.setTag(t);
		}
		// The returned id is what the upload below attaches the files to.
		long id = UrlConnect.addJour(j);
		if (files.length > 0) {
			ArrayList<ImageBean> beans = new ArrayList<ImageBean>();
			for (File f : files) {
				ImageBean bean = new ImageBean();
				bean.setPath(f.getPath());
				beans.add(bean);
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("jourId", id + "");
			params.put("UserId", JsonUtil.getUserId() + "");
			params.put("UserPsd", JsonUtil.getUserPsd());
			// An array so the anonymous listener can write the result; 0 means no answer has come
			// yet.
			final int[] code = { 0 };
			UploadUtil.getInstance().setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
				public void onUploadDone(int responseCode, String message) {
					code[0] = responseCode;
				}

				public void onUploadProcess(int uploadSize) {
				}

				public void initUpload(int fileSize) {
				}
			});
			// All files go in one upload call, each as an ImageBean holding only its path.
			UploadUtil.getInstance().uploadFile(beans, "pic", "http://www.app-server.example/qbaby/Upload", params);
			await(() -> code[0] != 0);
			// Waiting alone is not enough: the upload must have answered with the success code.
			assertEquals(UploadUtil.UPLOAD_SUCCESS_CODE, code[0]);
		}
		return id;
	}

	@Test
	public void feedShowsRowsByTypeAndPagesOnScroll() throws Exception {
		loginNewUserWithBaby();
		// Fetched first so that tag id 4 resolves to a name ("翻身" below).
		UrlConnect.getTags(RuntimeEnvironment.getApplication()); // the local tags, as JourAddActivity fetches them
		addJour(1, "翻身啦[fac001", 4, "2024-05-20");
		addJour(2, "三张照片", 0, "2024-05-19", file("jpg"), file("jpg"), file("png"));
		addJour(3, "", 0, "2024-05-18", file("amr"));
		addJour(4, "视频", 0, "2024-05-17", file("3gp"));
		// Nine text entries dated 04-01 to 04-09 bring the total to 13, more than one page.
		for (int i = 1; i <= 9; i++) {
			addJour(1, "记录" + i, 0, "2024-04-0" + i);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.main_list);
		// 11 rows: row 0 is not an entry and rows 1 to 10 are the first ten entries, newest first.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);

		// Row 1 is the newest entry, the tagged text of 05-20.
		View t = row(list, 1);
		assertTrue(text(t, R.item.text1).startsWith("翻身啦"));
		assertEquals("我", text(t, R.jour.creator));
		assertEquals("翻身", text(t, R.jour.tag_name));
		assertEquals(View.VISIBLE, t.findViewById(R.jour.tag_ll).getVisibility());
		assertEquals("+0", text(t, R.jour.cmt_num));
		assertFalse(text(t, R.jour.time3).isEmpty());
		View p = row(list, 2);
		// Three pictures give a third picture view and no fourth.
		assertNotNull(p.findViewById(R.jour.pic03));
		assertNull(p.findViewById(R.jour.pic04));
		View a = row(list, 3);
		// The audio entry shows a player and hides its text.
		assertEquals(View.VISIBLE, a.findViewById(R.id.player).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.item.text1).getVisibility());
		assertEquals("视频", text(row(list, 4), R.item.text1));

		// scrolled to the end of page 1: page 2 is appended; past the last page nothing more is asked
		main.onScroll(list, 2, 9, 11);
		main.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 holds the last three entries, so the total becomes 1 + 13 = 14; row 11 is the
		// 11th newest entry, 04-03, which is "记录3".
		await(() -> list.getAdapter().getCount() == 14);
		assertEquals("记录3", text(row(list, 11), R.item.text1).trim());
		// 5 + 9 again reaches the end, but all 13 entries are loaded, so the count must stay 14.
		main.onScroll(list, 5, 9, 14);
		main.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(14, list.getAdapter().getCount());
	}

	@Test
	public void emptyFeedShowsTheIntro() throws Exception {
		loginNewUserWithBaby();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// time1 belongs to the intro, so its appearing shows the empty answer was handled.
		await(() -> main.findViewById(R.jour.time1) != null);
		assertEquals("没有记录~", ShadowToast.getTextOfLatestToast());
		assertNull(main.findViewById(R.id.main_list));
		// the header (weather page and the two picture ads, WebPageActivityTest) and a hint still show
		assertEquals(3, ((android.widget.ViewFlipper) main.findViewById(R.id.main_flipper)).getChildCount());
		assertFalse(text(main, R.id.main_hint).isEmpty());
		// the ads rotate while the screen lives, and stop when it is left
		assertTrue(main.adChangeHandler.hasCallbacks(main.runnable));
		c.pause().stop().destroy();
		assertFalse(main.adChangeHandler.hasCallbacks(main.runnable));
	}
}
