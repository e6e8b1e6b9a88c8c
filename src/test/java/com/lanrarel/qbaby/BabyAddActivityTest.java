/*
 * Robolectric tests for adding a baby. They cover the full path from the More screen to the main
 * screen, the checks that stop a save (a missing relation, a non-picture portrait or a portrait
 * pick with no file path), and that choosing a relation twice keeps only the last choice's flags.
 * Each test runs after server() with a newly logged-in user. The tests read results back through
 * UrlConnect.getBaby or a raw GetBaby request. flag and refusesPicksWithoutPath are also used by
 * the invite and edit tests.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.google.gson.JsonParser;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.url.JsonUtil;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.url.UrlWriter;
import com.lanrarel.qbaby.url.jason.RqtMsg;
import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** More → add baby: name, birthday, sex, relation and a portrait; it becomes the current baby. */
@RunWith(RobolectricTestRunner.class)
public class BabyAddActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	@Test
	public void addedBabyWithPortraitBecomesCurrent() throws Exception {
		loginNewUser();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(more, R.more.add_baby);
		// The first entry of the dialog opened by the add-baby button leads to BabyAddActivity;
		// the invite tests take entry 1 for the code screen.
		chooseItem(0);
		BabyAddActivity add = follow(BabyAddActivity.class);

		type(add, R.baby.name, "小米");
		// The month is given as 1 and must show as "-01-", matching the m + 1 the date dialog
		// applies to its 0-based month.
		pickDate(add, R.baby.birthday, 2023, 1, 15);
		assertEquals("2023-01-15", text(add, R.baby.birthday));
		// This radio button marks the baby as female, as the getIsFemale() == 1 check below
		// confirms.
		click(add, R.id.radioGroupButton1);
		click(add, R.baby.relationRL);
		// The first relation in the list is 妈妈, the role asserted on the server afterwards.
		chooseItem(0);
		click(add, R.baby.pic01);
		gallery(add, pngFile());

		click(add, R.baby.btn);
		MainActivity main = follow(MainActivity.class);
		// showedToast searches every toast shown, not only the latest, so the success message is
		// found even if another toast came after it.
		assertTrue(ShadowToast.showedToast("添加宝贝成功！开始添加宝贝记录吧~"));
		assertTrue(add.isFinishing());
		assertEquals("小米", titleButton(main, R.base.left_title).getText().toString());

		// The id comes from the global current relation, so these checks also prove the new baby
		// became current, and they read stored data rather than the screen.
		Relationship r = UrlConnect.getBaby(ParameterConfig.relation.getBaby().getId());
		assertEquals(1, r.getIsCreater());
		assertEquals("妈妈", r.getRoleType());
		assertEquals("小米", r.getBaby().getNickname());
		assertEquals(1, r.getBaby().getIsFemale());
		assertTrue(r.getBaby().getBirthday().startsWith("2023-01-15"));
		assertNotNull(r.getBaby().getPortraitUrl());
	}

	@Test
	public void relationIsRequiredAndPortraitMustBeAPicture() throws Exception {
		loginNewUser();
		BabyAddActivity add = Robolectric.buildActivity(BabyAddActivity.class).setup().get();
		type(add, R.baby.name, "无关系");
		click(add, R.baby.btn);
		assertEquals("请选择您跟宝贝的关系~", ShadowToast.getTextOfLatestToast());
		// With no dialog shown, the missing relation is caught before the save goes any further.
		assertNull(ShadowDialog.getLatestDialog());

		click(add, R.baby.pic01);
		// A .txt temp file is a real file with a path, so the refusal here is about its format,
		// not its location.
		gallery(add, java.io.File.createTempFile("note", ".txt"));
		assertEquals("文件格式不正确。", ShadowToast.getTextOfLatestToast());
		refusesPicksWithoutPath(add, add.findViewById(R.baby.pic01));
	}

	@Test
	public void changedRelationKeepsNoEarlierFlags() throws Exception {
		loginNewUser();
		BabyAddActivity add = Robolectric.buildActivity(BabyAddActivity.class).setup().get();
		type(add, R.baby.name, "爷孙");
		click(add, R.baby.relationRL);
		chooseItem(0);
		click(add, R.baby.relationRL);
		chooseItem(2);
		click(add, R.baby.btn);
		follow(MainActivity.class);
		int id = ParameterConfig.relation.getBaby().getId();
		assertEquals("爷爷", UrlConnect.getBaby(id).getRoleType());
		// 妈妈 was picked first and 爷爷 last, so isFamily 1 with isParent 0 shows the earlier parent
		// flag did not carry over.
		assertEquals(1, flag(id, "isFamily"));
		assertEquals(0, flag(id, "isParent"));
	}

	/** isFamily or isParent of my relation to the baby, as the server keeps it. */
	static int flag(int babyId, String key) throws Exception {
		// Builds a raw GetBaby request with the baby id as its content and sends it through
		// UrlWriter. The reply's content is parsed as a JSON object, and the key is read as an
		// int; a missing key makes get return null and getAsInt throws.
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetBaby");
		rqt.setContent(babyId + "");
		String content = JsonUtil.getRpsMsg(UrlWriter.write2Reply(JsonUtil.getString(rqt))).getContent();
		return JsonParser.parseString(content).getAsJsonObject().get(key).getAsInt();
	}

	/** Gallery picks with no file path: no provider answers, a provider without the path column, a gone media row. */
	static void refusesPicksWithoutPath(Activity a, android.view.View pic) {
		// Only the "media" and "cloud.example" authorities get providers, so a query to
		// "gone.example" finds no provider at all.
		Robolectric.setupContentProvider(TestSupport.Media.class, "media");
		Robolectric.setupContentProvider(NoPath.class, "cloud.example");
		for (String uri : new String[] { "content://gone.example/1", "content://cloud.example/1",
				"content://media/external/images/media/999" }) {
			// Resetting before each pick makes the assertion read only the toast produced by this
			// URI.
			ShadowToast.reset();
			pic.performClick();
			chooseItem(0);
			// Each click starts a new pick request, and its result is delivered against that same
			// intent, so the activity treats it as the answer to its own request.
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
			assertEquals("文件路径不正确。", ShadowToast.getTextOfLatestToast());
		}
	}

	/** A cloud provider's row: a name but no file path. */
	public static class NoPath extends TestSupport.Media {
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The cursor has only a display-name column, so any lookup of a file-path column finds
			// nothing even though a row exists.
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { "photo.jpg" });
			return c;
		}
	}
}
