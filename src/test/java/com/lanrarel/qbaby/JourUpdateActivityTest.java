/*
 * Exercises the edit screen. It is reached from the entry page's menu or built directly with a
 * Jour fetched from the server, and changes text, photos, tag and recording. Saving goes through
 * the title button and a confirm dialog, after which the entry page opens again. photos lists the
 * server's photo URLs in order, so a test can tell which photo a removal or upload affected. setUp
 * mounts storage and registers the media provider, as for the add-entry screen, because photo
 * picks go through the same gallery helper.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.JourAddActivityTest.addButton;
import static com.lanrarel.qbaby.JourAddActivityTest.galleryPick;
import static com.lanrarel.qbaby.MainActivityTest.addJour;
import static com.lanrarel.qbaby.MainActivityTest.file;
import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.Photo;
import com.lanrarel.qbaby.url.UrlConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The owner edits an entry: new text, a photo removed, one added, a new recording. */
@RunWith(RobolectricTestRunner.class)
public class JourUpdateActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(TestSupport.Media.class, "media");
	}

	static List<String> photos(long id) throws Exception {
		List<String> names = new ArrayList<String>();
		// The URLs keep the server's order, since the tests index the list by position.
		for (Photo p : UrlConnect.getJour(id).getPhoto()) {
			names.add(p.getmUrl());
		}
		return names;
	}

	@Test
	public void editChangesTextPhotosAndRecording() throws Exception {
		loginNewUserWithBaby();
		UrlConnect.getTags(RuntimeEnvironment.getApplication());
		long id = addJour(2, "原来的话", 0, "2024-06-01", file("jpg"), file("jpg"), file("jpg"));
		List<String> before = photos(id);

		JourActivity j = JourActivityTest.open(id);
		titleButton(j, R.base.right_title).performClick();
		// Menu item 0 edits; the entry page closes as the edit screen opens.
		chooseItem(0);
		JourUpdateActivity edit = follow(JourUpdateActivity.class);
		assertTrue(j.isFinishing());
		assertEquals("原来的话", text(edit, R.jour.text));
		assertEquals("2024-06-01", text(edit, R.jour.time));
		ViewGroup row = (ViewGroup) ((ViewGroup) edit.findViewById(R.jour.pic_list)).getChildAt(0);
		assertEquals(4, row.getChildCount()); // three photos and the add button

		type(edit, R.jour.text, "改过的话");
		// Removing child 1 drops the middle photo, which is before.get(1).
		row.getChildAt(1).performClick();
		chooseItem(0);
		// One gallery pick replaces the removed photo, so the entry still has three.
		galleryPick(edit, pngFile());
		click(edit, R.jour.sound);
		click(edit, R.id.record_btn);
		// Recording here makes the saved entry type 5 with a media URL, as checked at the end.
		click(edit, R.id.record_btn);
		titleButton(edit, R.base.right_title).performClick();
		// The save asks for confirmation, and only the positive button commits it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		JourActivity shown = follow(JourActivity.class);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		// A visible player shows that the new recording has loaded on the reopened page.
		await(() -> shown.findViewById(R.id.player) != null
				&& shown.findViewById(R.id.player).getVisibility() == View.VISIBLE);
		assertEquals("改过的话", text(shown, R.item.text1));
		assertNotNull(shown.findViewById(R.jour.pic03));
		assertNull(shown.findViewById(R.jour.pic04));
		List<String> after = photos(id);
		assertEquals(3, after.size());
		// The removed URL is gone and the other two remain unchanged, so untouched photos kept
		// their URLs.
		assertFalse(after.contains(before.get(1)));
		assertTrue(after.contains(before.get(0)) && after.contains(before.get(2)));
		Jour saved = UrlConnect.getJour(id);
		assertEquals(5, saved.getType());
		assertNotNull(saved.getMediaUrl());
	}

	@Test
	public void removingAPhotoAloneSavesWithoutUpload() throws Exception {
		loginNewUserWithBaby();
		long id = addJour(2, "两张", 0, "2024-06-01", file("jpg"), file("jpg"));
		List<String> before = photos(id);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), JourUpdateActivity.class)
				.putExtra("jour", UrlConnect.getJour(id)).putExtra("backTo", 1);
		JourUpdateActivity edit = Robolectric.buildActivity(JourUpdateActivity.class, it).setup().get();
		// The first grid child becomes a row only once the existing photos are laid out.
		await(() -> ((ViewGroup) edit.findViewById(R.jour.pic_list)).getChildAt(0) instanceof ViewGroup);
		((ViewGroup) ((ViewGroup) edit.findViewById(R.jour.pic_list)).getChildAt(0)).getChildAt(0).performClick();
		chooseItem(0);
		titleButton(edit, R.base.right_title).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JourActivity shown = follow(JourActivity.class);
		assertEquals(1, shown.getIntent().getIntExtra("backTo", 0));
		// After a removal alone, only the second photo is left, with its URL unchanged.
		assertEquals(before.subList(1, 2), photos(id));
	}

	static JourUpdateActivity edit(Jour jour) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), JourUpdateActivity.class).putExtra("jour", jour);
		return Robolectric.buildActivity(JourUpdateActivity.class, it).setup().get();
	}

	static void confirmSave(JourUpdateActivity edit) {
		titleButton(edit, R.base.right_title).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void removedTagIsSavedAndPathlessPicksAreRefused() throws Exception {
		loginNewUserWithBaby();
		UrlConnect.getTags(RuntimeEnvironment.getApplication());
		long id = addJour(1, "第一次翻身", 4, "2024-06-01");
		JourUpdateActivity edit = edit(UrlConnect.getJour(id));
		// The entry's tag 4 is shown by name once the tags are stored.
		assertEquals("翻身", text(edit, R.jour.fir_name));
		BabyAddActivityTest.refusesPicksWithoutPath(edit, addButton(edit));
		// first_del clears the tag, and the saved entry then has no tag at all.
		click(edit, R.id.first_del);
		confirmSave(edit);
		follow(JourActivity.class);
		assertNull(UrlConnect.getJour(id).getTag());
	}

	@Test
	public void failedSavesAreShownAndKeepTheScreen() throws Exception {
		loginNewUserWithBaby();
		long id = addJour(1, "一段话", 0, "2024-06-01");
		Jour jour = UrlConnect.getJour(id);
		String server = System.getProperty("qbaby.server");
		// With the server unreachable the tags cannot be fetched, and the edit screen closes
		// itself; finally restores the address for what follows.
		System.setProperty("qbaby.server", "http://127.0.0.1:1");
		try {
			JourUpdateActivity offline = edit(jour); // the tags can't be fetched
			await(offline::isFinishing);
		} finally {
			System.setProperty("qbaby.server", server);
		}

		// The tags are fetched first so the edit screen opens normally.
		UrlConnect.getTags(RuntimeEnvironment.getApplication());
		JourUpdateActivity edit = edit(jour);
		File photo = pngFile();
		galleryPick(edit, photo);
		assertTrue(photo.delete()); // gone before the upload
		confirmSave(edit);
		// The failure toast ends with a space, and the screen stays open for another try.
		await(() -> "保存失败！T_T ".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());

		UrlConnect.delJour(id); // deleted meanwhile
		ShadowToast.reset();
		// Saving an entry that has been deleted fails the same way and still keeps the screen
		// open.
		confirmSave(edit);
		await(() -> "保存失败！T_T ".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
	}
}
