/*
 * Checks sending feedback from ReplyActivity. Sent text must close the screen with a thanks toast.
 * An empty text is refused before any request, and a failed request keeps the screen open with an
 * error toast.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import com.lanrarel.qbaby.url.UrlConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback is sent with AddSuggestion; empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	@Test
	public void sendsFeedback() throws Exception {
		loginNewUser();
		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
		type(reply, R.id.reply, "希望能导出相册");
		click(reply, R.reply.btn);
		// The screen closes only once the request has answered.
		await(reply::isFinishing);
		assertEquals("您的意见已经提交成功，衷心感谢您的支持！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyRefusedAndFailureStays() throws Exception {
		loginNewUser();
		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
		click(reply, R.reply.btn);
		assertEquals("请先填写意见，再提交！", ShadowToast.getTextOfLatestToast());
		// No dialog means nothing was sent for the empty text.
		assertNull(ShadowDialog.getLatestDialog());

		// With the user logged out the submission is expected to fail.
		UrlConnect.logout(reply);
		type(reply, R.id.reply, "x");
		click(reply, R.reply.btn);
		await(() -> "意见提交出错~ 请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reply.isFinishing());
	}
}
