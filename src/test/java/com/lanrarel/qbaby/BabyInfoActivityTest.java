/*
 * Robolectric tests of viewing and editing a baby. The creator opens the info screen from the baby
 * list, edits name, sex and portrait, and lands on a refreshed info screen. A portrait whose file
 * disappears before saving yields a failure toast and stores nothing. A member who joined by code
 * sees no edit button, and the edit screen closes itself for them. Info and edit screens receive
 * the baby as a "Relationship" extra, read from the server with UrlConnect.getBaby.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.BabyListActivityTest.babies;
import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;

import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.url.UrlConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A baby's info from the list; its creator edits name, sex and portrait; a member can't. */
@RunWith(RobolectricTestRunner.class)
public class BabyInfoActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	@Test
	public void creatorEditsBabyFromItsInfo() throws Exception {
		loginNewUser();
		int id = addBaby("小宝", "2022-05-06", 0, "妈妈");
		BabyListActivity list = Robolectric.buildActivity(BabyListActivity.class).setup().get();
		// Tapping a row's picture, not the row itself, opens the info screen.
		babies(list).get(0).findViewById(R.item.pic).performClick();
		BabyInfoActivity info = follow(BabyInfoActivity.class);
		await(() -> text(info, R.baby.name).equals("小宝"));
		assertEquals("2022-05-06", text(info, R.baby.birthday));
		// Sex 0 passed to addBaby shows as "男"; the edit below switches it to "女".
		assertEquals("男", text(info, R.baby.sex));

		titleButton(info, R.base.right_title).performClick();
		BabyEditActivity edit = follow(BabyEditActivity.class);
		assertEquals("小宝", text(edit, R.baby.name));
		type(edit, R.baby.name, "小宝贝");
		click(edit, R.id.radioGroupButton1);
		click(edit, R.baby.pic01);
		gallery(edit, pngFile());
		click(edit, R.baby.btn);
		BabyInfoActivity after = follow(BabyInfoActivity.class);
		assertTrue(ShadowToast.showedToast("修改宝贝信息成功！"));
		// The name is awaited because the info screen after the edit shows the new values only
		// once they load.
		await(() -> text(after, R.baby.name).equals("小宝贝"));
		assertEquals("女", text(after, R.baby.sex));
		assertTrue(UrlConnect.getBaby(id).getBaby().getPortraitUrl().length() > 0);
	}

	@Test
	public void pathlessPicksAndAFailedPortraitUploadAreReported() throws Exception {
		loginNewUser();
		int id = addBaby("小宝", "2022-05-06", 0, "妈妈");
		Intent intent = new Intent().putExtra("Relationship", UrlConnect.getBaby(id));
		BabyEditActivity edit = Robolectric.buildActivity(BabyEditActivity.class, intent).setup().get();
		// The three pathless-pick cases are rerun on the edit screen, which must refuse them the
		// same way as the add screen.
		BabyAddActivityTest.refusesPicksWithoutPath(edit, edit.findViewById(R.baby.pic01));
		java.io.File photo = pngFile();
		click(edit, R.baby.pic01);
		gallery(edit, photo);
		// Deleting the picture after it was picked passes the pick checks but makes the upload
		// fail only when saving.
		assertTrue(photo.delete());
		click(edit, R.baby.btn);
		// The expected text includes the trailing space, since equals compares it exactly.
		await(() -> "修改宝贝信息失败！T_T ".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		// After the failed upload the server still has no portrait, so the edit was not partly
		// stored.
		assertNull(UrlConnect.getBaby(id).getBaby().getPortraitUrl());
	}

	@Test
	public void memberSeesNoEdit() throws Exception {
		loginNewUser();
		addBaby("甜甜", "2021-02-03", 1, "妈妈");
		String code = UrlConnect.getInventCode();
		loginNewUser();
		Relationship r = join(code, "爷爷");

		Intent intent = new Intent().putExtra("Relationship", r);
		BabyInfoActivity info = Robolectric.buildActivity(BabyInfoActivity.class, intent).setup().get();
		await(() -> text(info, R.baby.name).equals("甜甜"));
		assertEquals(0, ((ViewGroup) info.findViewById(R.base.right_title)).getChildCount());
		BabyEditActivity edit = Robolectric.buildActivity(BabyEditActivity.class, intent).setup().get();
		// Building the edit screen with a member's relationship finishes it at once, so a member
		// cannot edit by opening the screen directly.
		assertTrue(edit.isFinishing());
	}
}
