package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the splash leads on to the login screen, or logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	@Test
	public void splashWithoutSavedLoginOpensLogin() {
		Robolectric.buildActivity(GuideActivity.class).setup();
		LoginActivity login = follow(LoginActivity.class);
		assertTrue(login.findViewById(R.login.username) instanceof EditText);
		assertTrue(login.findViewById(R.login.btn) instanceof Button);
	}
}
