/*
 * Checks the news list loaded from the test server. The first test uses the default seed, which
 * holds three news items. The second starts a second server from a copy of the seed with no news,
 * points the app at it, expects a "no news" toast with the screen still open, then stops it so the
 * next request fails. In that case the screen must close with an error toast. The server property
 * is restored in finally so later tests reach the default server again.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The news list (GetNews); none or a failure says so. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	@Test
	public void listsTheNews() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = news.findViewById(R.news.list);
		await(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("欢迎使用宝贝日记", text(row, R.news.title));
		// The date and time are shown in full.
		assertEquals("2014-03-01 09:00:00", text(row, R.news.datetime));
	}

	@Test
	public void noNewsStaysWithToastAndFailureCloses() throws Exception {
		// Copies the default seed with its news replaced by an empty array, so only the news
		// differs.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		seed.add("news", new JsonArray());
		File empty = File.createTempFile("seed", ".json");
		Files.write(empty.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		// Saved so finally can point the app back at the default server.
		String before = System.getProperty("qbaby.server");
		// The seed property is cleared right after start, so it affects only this server.
		System.setProperty("qbaby.seed", empty.getAbsolutePath());
		// Port 0 is passed and the returned port is used for the address below.
		int port = server.JsonServer.start(0);
		System.clearProperty("qbaby.seed");
		System.setProperty("qbaby.server", "http://127.0.0.1:" + port);
		try {
			NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
			await(() -> "没有新消息~".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(news.isFinishing());
			// With no news, no adapter is ever set.
			assertNull(((ListView) news.findViewById(R.news.list)).getAdapter());

			// Stopping this server makes the next NewsActivity's request fail.
			server.JsonServer.stop(port);
			NewsActivity failed = Robolectric.buildActivity(NewsActivity.class).setup().get();
			await(failed::isFinishing);
			assertEquals("获取消息出错~ 请稍后重试！", ShadowToast.getTextOfLatestToast());
		} finally {
			// Also reached when an assertion fails before the stop above, so the extra server is
			// always stopped.
			server.JsonServer.stop(port);
			System.setProperty("qbaby.server", before);
		}
	}
}
