/*
 * Checks the family-circle screen for one baby with three users: the creator as mom, a father and
 * a member who joined as 其他. Fixed role slots show the viewer as "我(role)" and others by role. An
 * empty slot is a tappable invitation for the creator and a plain "not joined" label for anyone
 * else. Members outside the fixed roles are listed by nickname inside R.friend.ll. Only the
 * creator gets the "邀请" title button.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrarel.qbaby.url.UrlConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The family circle places members by role, others below; only the creator invites. */
@RunWith(RobolectricTestRunner.class)
public class BabyFriendsActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	static BabyFriendsActivity openFromMore() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(more, R.more.invent);
		BabyFriendsActivity friends = follow(BabyFriendsActivity.class);
		// Waits until the f06 slot no longer reads "奶奶", so that the assertions run after the
		// member list has been applied to the slots.
		await(() -> !text(friends, R.friend.f06).equals("奶奶"));
		return friends;
	}

	@Test
	public void membersByRoleAndOnlyCreatorInvites() throws Exception {
		String mom = loginNewUser();
		addBaby("豆豆", "2023-06-01", 0, "妈妈");
		String code = UrlConnect.getInventCode();
		String dad = loginNewUser();
		join(code, "爸爸");
		String aunt = loginNewUser();
		join(code, "其他");

		login(mom);
		BabyFriendsActivity f = openFromMore();
		View v = f.getWindow().getDecorView();
		assertEquals("我(妈妈)", text(v, R.friend.f01));
		assertEquals("爸爸", text(v, R.friend.f02));
		// A filled slot takes no clicks; only empty slots invite.
		assertFalse(f.findViewById(R.friend.ll02).hasOnClickListeners());
		assertEquals("邀请外公加入", text(v, R.friend.f03));
		// The member who joined as 其他 has no fixed slot and appears as the first row of the extra
		// list, under the nickname "nick" plus her login name.
		assertEquals("nick" + aunt, text(((ViewGroup) f.findViewById(R.friend.ll)).getChildAt(0), R.friend.fn01));
		click(f, R.friend.ll03);
		Intent invite = nextStarted();
		assertEquals(InventCodeActivity.class.getName(), invite.getComponent().getClassName());
		// The invitation passes the tapped slot's text on as the "info" extra.
		assertEquals("邀请外公加入", invite.getStringExtra("info"));
		assertEquals("邀请", titleButton(f, R.base.right_title).getText().toString());

		login(dad);
		f = openFromMore();
		v = f.getWindow().getDecorView();
		assertEquals("妈妈", text(v, R.friend.f01));
		assertEquals("我(爸爸)", text(v, R.friend.f02));
		assertEquals("外公未加入", text(v, R.friend.f03));
		// For a non-creator, the empty slot only reports the absence and cannot be tapped.
		assertFalse(f.findViewById(R.friend.ll03).hasOnClickListeners());
		// The right title area has no child views at all, so no invite button exists for a
		// non-creator.
		assertEquals(0, ((ViewGroup) f.findViewById(R.base.right_title)).getChildCount());
	}
}
