/*
 * Gives the Robolectric screen tests their shared steps: starting the in-JVM JsonServer once and
 * publishing its address in the qbaby.server property, driving the main looper until replies from
 * background requests land, and catching the activities a screen starts so the next step can build
 * them. The account helpers call UrlConnect directly and leave their results in ParameterConfig.
 * loginNewUser must therefore run before addBaby or join, which read ParameterConfig.user. The
 * picture helpers answer gallery and camera requests through the Media provider, whose static ROWS
 * map links content uris to file paths and is never cleared here. The view helpers look widgets up
 * by id and fail the test when one is missing.
 */
package com.lanrarel.qbaby;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared steps of the screen tests: the server stand-in, waiting for replies, following started screens. */
public class TestSupport {

	/** Starts the server stand-in in this JVM unless qbaby.server already names one. */
	public static void server() throws java.io.IOException {
		// Only the first call in a JVM starts a server; later calls see the property and reuse it,
		// and a property set from outside points every test at that server instead.
		if (System.getProperty("qbaby.server") == null) {
			// Port 0 lets the system pick a free port; start returns the port actually bound, and
			// that is what goes into the address.
			int port = server.JsonServer.start(0);
			System.setProperty("qbaby.server", "http://127.0.0.1:" + port);
		}
	}

	/** Runs the main looper until the condition holds (background requests post their results there). */
	public static void await(BooleanSupplier done) {
		// The budget is 15 seconds of wall clock, and the condition is checked only after each 100
		// ms idle step, so even a condition that already holds costs one step.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// idleFor moves the main looper clock on by 100 ms and runs everything due, including
			// messages that background threads posted since the last pass.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				// A real sleep gives the background network threads wall-clock time to finish and
				// post their results before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws, so await only returns normally once the condition has held.
		fail("timed out");
	}

	/** The next activity some screen started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until a screen starts one of the given class, then creates and shows it. */
	public static <T extends Activity> T follow(Class<T> cls) {
		// A one-element array because the lambda can capture only effectively final locals, yet it
		// must record the intent it found.
		final Intent[] found = new Intent[1];
		await(() -> {
			Intent i;
			// Each pass drains every queued started intent and keeps the last one that matches;
			// intents for other screens are consumed and lost.
			while ((i = nextStarted()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		// A new activity is built from the captured intent so its extras reach onCreate; setup
		// drives it through create, start, resume and visible.
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** Draws the activity's window into target/<name>.png (needs @GraphicsMode(NATIVE) on the test class). */
	public static void snapshot(Activity a, String name) throws java.io.IOException {
		View root = a.getWindow().getDecorView();
		// Width and height are at least 1 because createBitmap rejects zero sizes, which a root
		// that has not been laid out would report.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
				Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The file goes into target relative to the working directory, which mkdirs creates if it
		// is absent.
		new java.io.File("target").mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Sets the text of the EditText with that id, failing the test if the screen has no such view.
	 */
	public static void type(Activity a, int id, String text) {
		EditText et = a.findViewById(id);
		assertNotNull(et);
		et.setText(text);
	}

	/**
	 * Clicks the view with that id, failing if it is absent; performClick runs the click listener
	 * synchronously.
	 */
	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	/** Logs in again (LoginGetInfo, as LoginActivity does) as a user loginNewUser made. */
	public static void login(String name) throws Exception {
		com.lanrarel.qbaby.entity.User u = new com.lanrarel.qbaby.entity.User();
		u.setName(name);
		// The password matches the one loginNewUser registers, so this only logs in users made
		// that way.
		u.setPassword("pw1234");
		com.lanrarel.qbaby.url.UrlConnect.loginWithInfo(RuntimeEnvironment.getApplication(), u);
	}

	/** The button a screen put in its title bar slot (R.base.left_title / right_title / center_title). */
	public static android.widget.Button titleButton(Activity a, int slot) {
		// The slot must be a ViewGroup whose first child is the Button; an empty slot yields null.
		return (android.widget.Button) ((android.view.ViewGroup) a.findViewById(slot)).getChildAt(0);
	}

	/** A picture file as the gallery hands it over: a content://media uri whose DATA column is the file. */
	public static android.net.Uri mediaRow(java.io.File file) {
		// ROWS is static, so rows from earlier calls survive when the provider is registered
		// again.
		Robolectric.setupContentProvider(Media.class, "media");
		// The row number is one past the current map size: with an empty map the first call gives
		// .../media/1 and the second .../media/2.
		android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/" + (Media.ROWS.size() + 1));
		Media.ROWS.put(uri.toString(), file.getAbsolutePath());
		return uri;
	}

	/** A small real PNG file. */
	public static java.io.File pngFile() throws java.io.IOException {
		java.io.File f = java.io.File.createTempFile("pic", ".png");
		// A blank 40x30 RGB image written as real PNG, so the app's decoders see a valid picture.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** MediaStore's DATA column for the rows mediaRow made. */
	public static class Media extends android.content.ContentProvider {
		/**
		 * Keyed by the full uri string, with the file's absolute path as value; both mediaRow and
		 * cameraShot write to it.
		 */
		static final java.util.Map<String, String> ROWS = new java.util.HashMap<String, String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores projection, selection and sort, and always returns the single DATA column: no
		 * row for an unknown uri, one row for a known one.
		 */
		public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { android.provider.MediaStore.MediaColumns.DATA });
			if (ROWS.containsKey(uri.toString())) {
				c.addRow(new Object[] { ROWS.get(uri.toString()) });
			}
			return c;
		}

		/** A new row for a camera shot; the test puts the shot's file into ROWS under the returned uri. */
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
			// New uris are numbered from 1000 plus the map size, which keeps them apart from the
			// small numbers mediaRow hands out; with two rows stored, "/1002" is appended to the
			// given uri.
			return android.net.Uri.parse(uri + "/" + (ROWS.size() + 1000));
		}

		public String getType(android.net.Uri uri) {
			return null;
		}

		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** loginNewUser, then adds the baby 豆豆 (born 2014-06-01, mother); it becomes current. */
	public static void loginNewUserWithBaby() throws Exception {
		// The new baby is left in ParameterConfig.relation, which later screens read as the
		// current baby.
		loginNewUser();
		addBaby("豆豆", "2014-06-01", 0, "妈妈");
	}

	/** Adds a baby as BabyAddActivity does for a parent (AddBaby); it becomes the current one. Returns its id. */
	public static int addBaby(String nickname, String birthday, int isFemale, String role) throws Exception {
		com.lanrarel.qbaby.entity.Baby baby = new com.lanrarel.qbaby.entity.Baby();
		baby.setNickname(nickname);
		baby.setBirthday(birthday);
		baby.setIsFemale(isFemale);
		com.lanrarel.qbaby.entity.Relationship r = new com.lanrarel.qbaby.entity.Relationship();
		r.setBaby(baby);
		// The user id comes from ParameterConfig.user, so a login must have happened first.
		r.setUser(new com.lanrarel.qbaby.entity.User(com.lanrarel.qbaby.util.ParameterConfig.user.getId()));
		// Creator, family and parent are all set, as for the person who adds the baby; the role
		// fills both the type and the name.
		r.setIsCreater(1);
		r.setIsFamily(1);
		r.setIsParent(1);
		r.setRoleType(role);
		r.setRoleName(role);
		com.lanrarel.qbaby.url.UrlConnect.addBaby(RuntimeEnvironment.getApplication(), r);
		// The id is read back from ParameterConfig.relation, because the local Baby above never
		// gets an id set.
		return com.lanrarel.qbaby.util.ParameterConfig.relation.getBaby().getId();
	}

	/** Joins the baby of the code as BabyAddFriendActivity does (addBabyFriend, SetRelationship). */
	public static com.lanrarel.qbaby.entity.Relationship join(String code, String role) throws Exception {
		com.lanrarel.qbaby.entity.Relationship r = new com.lanrarel.qbaby.entity.Relationship();
		// sendInventCode turns the code into its baby, and that baby goes into the new
		// relationship.
		r.setBaby(com.lanrarel.qbaby.url.UrlConnect.sendInventCode(RuntimeEnvironment.getApplication(), code));
		r.setUser(new com.lanrarel.qbaby.entity.User(com.lanrarel.qbaby.util.ParameterConfig.user.getId()));
		r.setRoleType(role);
		r.setRoleName(role);
		// Unlike addBaby, no creator, family or parent flags are set here.
		com.lanrarel.qbaby.url.UrlConnect.setRelationship(RuntimeEnvironment.getApplication(), r);
		return r;
	}

	public static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		// Searches the whole decor view, so views in the title bar outside the content area are
		// found too.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of the screen's title bar. */
	public static String title(Activity a) {
		return text(a, R.title_main.title);
	}

	/** The row view a list shows at that position. */
	public static View row(android.widget.ListView list, int position) {
		// Asks the adapter for a new view with no recycled convertView, so every call inflates and
		// binds afresh; positions count any header rows the adapter wraps.
		return list.getAdapter().getView(position, null, list);
	}

	/** All row views a list shows (none without an adapter). */
	public static java.util.List<View> rows(android.widget.ListView list) {
		java.util.List<View> rows = new java.util.ArrayList<View>();
		// The adapter check is part of the loop condition, so a list without an adapter gives an
		// empty list instead of a NullPointerException.
		for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
			rows.add(row(list, p));
		}
		return rows;
	}

	/** Clicks the item of the latest list dialog (AlertDialog with items). */
	public static void chooseItem(int which) {
		// which counts from 0 in the dialog's item list.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** Chooses "gallery" (item 0) in the open picture chooser and hands back the file as the gallery does. */
	public static void gallery(Activity a, java.io.File file) {
		chooseItem(0);
		// The chooser must have started a pick for result; the assert fails the test if it is not
		// a GET_CONTENT pick.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		org.junit.Assert.assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Replies RESULT_OK with a uri whose DATA column is the file, so the screen resolves the
		// path through Media.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(mediaRow(file)));
	}

	/** Answers the camera shot the screen started: the file is put where the shot's EXTRA_OUTPUT row points. */
	public static void cameraShot(Activity a, java.io.File file) {
		Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
		// The screen picked this output uri itself; mapping it to the file before the result is
		// delivered lets the screen's later query find a path.
		android.net.Uri out = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		Media.ROWS.put(out.toString(), file.getAbsolutePath());
		// The result carries no data, so the screen has to use the EXTRA_OUTPUT uri it chose.
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
	}

	/** Taps the date field and picks y-m-d (m from 1) in the picker it opens. */
	public static void pickDate(Activity a, int field, int y, int m, int d) {
		click(a, field);
		android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, hence m - 1: month 3 becomes index 2.
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs whatever the positive button posted to the main looper, so the field shows the
		// chosen date on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives background work a moment, then runs what it posted (to see that nothing more happens). */
	public static void settle() throws InterruptedException {
		// A fixed half-second wait followed by one idle; anything that arrives later is not seen.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers a fresh user (area Shanghai) and logs it in as LoginActivity does; returns its name. */
	public static String loginNewUser() throws Exception {
		// The global area is set first and the new user's area is taken from it; tests that expect
		// 上海 rely on this.
		com.lanrarel.qbaby.util.ParameterConfig.area = new com.lanrarel.qbaby.entity.Area(101020100, "上海", "上海");
		com.lanrarel.qbaby.entity.User u = new com.lanrarel.qbaby.entity.User();
		// The name is built from nanoTime modulo 10^9, giving for example "u123456789", so
		// repeated runs against the same server rarely collide.
		u.setName("u" + System.nanoTime() % 1000000000L);
		u.setPassword("pw1234");
		u.setNickname("nick" + u.getName());
		u.setArea(com.lanrarel.qbaby.util.ParameterConfig.area);
		com.lanrarel.qbaby.url.UrlConnect.register(RuntimeEnvironment.getApplication(), u);
		// The login runs straight after registration, so ParameterConfig.user holds the new user
		// on return.
		com.lanrarel.qbaby.url.UrlConnect.loginWithInfo(RuntimeEnvironment.getApplication(), u);
		return u.getName();
	}
}
