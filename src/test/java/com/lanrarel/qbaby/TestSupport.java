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

/** Shared steps of the job tests: the server stand-in, waiting for replies, following started screens. */
public class TestSupport {

	/** Starts the server stand-in in this JVM unless qbaby.server already names one. */
	public static void server() throws java.io.IOException {
		if (System.getProperty("qbaby.server") == null) {
			int port = server.JsonServer.start(0);
			System.setProperty("qbaby.server", "http://127.0.0.1:" + port);
		}
	}

	/** Runs the main looper until the condition holds (background requests post their results there). */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** The next activity some screen started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until a screen starts one of the given class, then creates and shows it. */
	public static <T extends Activity> T follow(Class<T> cls) {
		final Intent[] found = new Intent[1];
		await(() -> {
			Intent i;
			while ((i = nextStarted()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		EditText et = a.findViewById(id);
		assertNotNull(et);
		et.setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}
}
