/*
 * Drives the entry page under Robolectric against the test server started before each test. An
 * entry is opened either by tapping its feed row or through open, which builds the same kind of
 * intent the feed sends. The tests then check the entry's text, photos and voice playback, text
 * and voice comments, praise, and deletion by its owner. The helpers field and touch reach private
 * state and send raw touches to the activity, so the tests depend on the private fields player,
 * filePath, voiceName, mMediaPlayer and jour keeping those names.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.MainActivityTest.addJour;
import static com.lanrarel.qbaby.MainActivityTest.file;
import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.url.UrlConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** An entry's page with its photos and voice; comments and praise; deleting it. */
@RunWith(RobolectricTestRunner.class)
public class JourActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
		// every sound file plays for 2 s
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** The entry's page as the feed opens it, once GetJour has answered. */
	static JourActivity open(long id) throws Exception {
		// Only the id and the user are filled in; open waits for comment_ll to appear, which shows
		// the page has loaded the rest of the entry on its own.
		Jour j = new Jour();
		j.setId(id);
		// The user is read from the server, so the intent carries the entry's real creator rather
		// than an empty one.
		j.setUser(UrlConnect.getJour(id).getUser());
		Intent it = new Intent(RuntimeEnvironment.getApplication(), JourActivity.class).putExtra("jour", j);
		// setup runs the lifecycle through to resumed, but the content arrives later, so the
		// caller gets the activity only once comment_ll exists.
		JourActivity a = Robolectric.buildActivity(JourActivity.class, it).setup().get();
		await(() -> a.findViewById(R.jour.comment_ll) != null);
		return a;
	}

	/**
	 * Reads a private field through reflection; getDeclaredField looks only at the object's own
	 * class, so a field moved into a superclass makes this throw NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Sends one touch with the given action straight to onTouchEvent, one pixel inside the view's
	 * top-left corner in window coordinates, so the point falls within that view's bounds.
	 */
	static void touch(JourActivity a, int action, View at) {
		int[] xy = new int[2];
		at.getLocationInWindow(xy);
		a.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xy[0] + 1, xy[1] + 1, 0));
	}

	@Test
	public void tappedRowShowsTextPhotosAndVoice() throws Exception {
		// The stored tags let the page show the entry's tag by its name.
		loginNewUserWithBaby();
		UrlConnect.getTags(RuntimeEnvironment.getApplication());
		addJour(5, "看[fac003照片", 1, "2024-06-01", file("jpg"), file("jpg"), file("jpg"), file("amr"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.main_list);
		// One entry was added but two rows are awaited, so the entry is row 1 and row 0 is
		// something the feed puts first.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// With a null view, performItemClick only fires the list's item listener for position 1.
		list.performItemClick(null, 1, 1);
		JourActivity j = follow(JourActivity.class);
		await(() -> j.findViewById(R.id.player_seekbar) != null
				&& j.findViewById(R.id.player_seekbar).getVisibility() == View.VISIBLE);
		assertEquals("看[fac003照片", text(j, R.item.text1));
		assertEquals("我", text(j, R.jour.creator));
		assertEquals("生日", text(j, R.jour.tag_name));
		// Three photos were attached, so a fourth photo view must be absent.
		assertNull(j.findViewById(R.jour.pic04));
		// At position 0 of the shadow's 2000 ms duration the label reads zero over two seconds.
		assertEquals("00:00/00:02", text(j, R.id.play_time));
		click(j, R.id.play_music);
		// The playing state is read from the mediaPlayer of the Player view held in the activity's
		// player field.
		assertTrue(((com.lanrarel.qbaby.view.Player) field(j, "player")).mediaPlayer.isPlaying());

		// a photo opens full screen at its place; swipes move one photo, not past the last
		click(j, R.jour.pic02);
		PhotoActivity photo = follow(PhotoActivity.class);
		ViewFlipper flipper = photo.findViewById(R.id.main_flipper);
		// Each of the three photos gets one flipper child, and tapping pic02 opens the flipper at
		// index 1.
		assertEquals(3, flipper.getChildCount());
		assertEquals(1, flipper.getDisplayedChild());
		MotionEvent right = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 100, 0);
		MotionEvent left = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 100, 0);
		// Moving from x 400 to x 100 with a negative x velocity is a leftward swipe, which
		// advances. Two of them from index 1 would reach index 3 if unchecked, but the flipper
		// stops at index 2, the last photo.
		photo.onFling(right, left, -1000, 0);
		photo.onFling(right, left, -1000, 0);
		assertEquals(2, flipper.getDisplayedChild());
		// The reverse swipe steps back exactly one photo, to index 1.
		photo.onFling(left, right, 1000, 0);
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void commentsAndPraise() throws Exception {
		loginNewUserWithBaby();
		JourActivity j = open(addJour(1, "会坐了", 0, "2024-06-02"));
		ViewGroup comments = j.findViewById(R.jour.comment_ll);

		// Nothing has been typed yet, so sending only shows the empty-comment toast and adds no
		// row.
		click(j, R.id.btn_send);
		assertEquals("不能发送空评论！", ShadowToast.getTextOfLatestToast());
		type(j, R.id.et_sendmessage, "真棒[fac001");
		click(j, R.id.btn_send);
		// The comment row appears only after the server answers, hence the wait. The row shows the
		// user's name followed by a colon.
		await(() -> comments.getChildCount() == 1);
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("我:", text(comments.getChildAt(0), R.item.name));
		assertEquals("真棒[fac001", text(comments.getChildAt(0), R.item.text));

		click(j, R.jour.btn_praise);
		await(() -> j.findViewById(R.jour.praise_ll).getVisibility() == View.VISIBLE);
		assertEquals("我", text(j, R.jour.praise_name));
		// A second praise from the same user is refused with a toast rather than adding the name
		// twice.
		click(j, R.jour.btn_praise);
		await(() -> "不能重复点赞".equals(ShadowToast.getTextOfLatestToast()));

		// voice: hold the record button for over a second, then let go on it
		click(j, R.id.ivPopUp);
		// Tapping ivPopUp switches input to voice, which shows the record button.
		View rcd = j.findViewById(R.id.btn_rcd);
		assertEquals(View.VISIBLE, rcd.getVisibility());
		touch(j, MotionEvent.ACTION_DOWN, rcd);
		touch(j, MotionEvent.ACTION_UP, rcd); // under a second: too short, nothing sent
		// The too-short hint shows at once and hides itself later, and the comment count stays at
		// one.
		assertEquals(View.VISIBLE, j.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
		await(() -> j.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility() == View.GONE);
		assertEquals(1, comments.getChildCount());
		touch(j, MotionEvent.ACTION_DOWN, rcd);
		// The recording's path comes from filePath and voiceName as set by the down event. Bytes
		// are written there by hand because the shadow recorder writes nothing.
		File rec = new File((String) field(j, "filePath"), (String) field(j, "voiceName"));
		Files.write(rec.toPath(), new byte[] { 35, 33, 65, 77, 82, 10 });
		// Holding past one second makes the press long enough to count as a recording.
		Thread.sleep(1100);
		touch(j, MotionEvent.ACTION_UP, rcd);
		// The voice comment becomes the second row, and its voice view plays through the
		// activity's mMediaPlayer.
		await(() -> comments.getChildCount() == 2);
		View voice = comments.getChildAt(1).findViewById(R.item.voice);
		assertNotNull(voice);
		voice.performClick();
		MediaPlayer player = (MediaPlayer) field(j, "mMediaPlayer");
		await(player::isPlaying);

		// the entry was deleted meanwhile (on another phone): the voice comment is refused and said so
		UrlConnect.delJour(((Jour) field(j, "jour")).getId());
		touch(j, MotionEvent.ACTION_DOWN, rcd);
		// The path is read again after this down event instead of reusing rec, so the bytes go
		// wherever this recording points.
		rec = new File((String) field(j, "filePath"), (String) field(j, "voiceName"));
		Files.write(rec.toPath(), new byte[] { 35, 33, 65, 77, 82, 10 });
		Thread.sleep(1100);
		touch(j, MotionEvent.ACTION_UP, rcd);
		// The failure toast ends with a space, so the comparison has to include it.
		await(() -> "评论失败！ ".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ownerDeletesAfterConfirmOthersGetNoMenu() throws Exception {
		loginNewUserWithBaby();
		// A second entry is kept so the feed still has an entry row after the deletion; it is the
		// row checked below.
		addJour(1, "留着", 0, "2024-06-01");
		long id = addJour(1, "删掉", 0, "2024-06-03");
		// The invite code is taken while the owner is logged in, so a second user can join the
		// same family below.
		String code = UrlConnect.getInventCode();

		JourActivity j = open(id);
		// The title's right button opens the owner's menu. Item 1 deletes, and it asks for
		// confirmation first.
		titleButton(j, R.base.right_title).performClick();
		chooseItem(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels, so the page stays open.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(j.isFinishing());
		titleButton(j, R.base.right_title).performClick();
		chooseItem(1);
		// Confirming deletes the entry, closes the page and returns to the main screen with a
		// toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainActivity main = follow(MainActivity.class);
		assertEquals("记录已被删除！", ShadowToast.getTextOfLatestToast());
		ListView list = main.findViewById(R.id.main_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("留着", text(row(list, 1), R.item.text1));

		// another family member sees the entry but has no edit/delete menu
		long kept = ((Jour) list.getItemAtPosition(1)).getId();
		// A new user joins with the saved code under another role name, then opens the kept entry
		// by its id.
		loginNewUser();
		join(code, "爸爸");
		JourActivity other = open(kept);
		// The right title area has no children, so a non-owner gets no menu button.
		assertEquals(0, ((ViewGroup) other.findViewById(R.base.right_title)).getChildCount());
		assertEquals("留着", text(other, R.item.text1));
	}
}
