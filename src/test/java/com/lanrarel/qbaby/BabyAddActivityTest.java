package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14: More → add baby: name, birthday, sex, relation and a portrait; it becomes the current baby. */
@RunWith(RobolectricTestRunner.class)
public class BabyAddActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	static void chooseItem(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** Taps the portrait, chooses the gallery and hands back the file. */
	static void pick(Activity a, java.io.File file) {
		click(a, R.baby.pic01);
		chooseItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(mediaRow(file)));
	}

	@Test
	public void addedBabyWithPortraitBecomesCurrent() throws Exception {
		loginNewUser();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(more, R.more.add_baby);
		chooseItem(0);
		BabyAddActivity add = follow(BabyAddActivity.class);

		type(add, R.baby.name, "小米");
		click(add, R.baby.birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2023, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2023-01-15", ((TextView) add.findViewById(R.baby.birthday)).getText().toString());
		click(add, R.id.radioGroupButton1);
		click(add, R.baby.relationRL);
		chooseItem(0);
		pick(add, pngFile());

		click(add, R.baby.btn);
		MainActivity main = follow(MainActivity.class);
		assertTrue(ShadowToast.showedToast("添加宝贝成功！开始添加宝贝记录吧~"));
		assertTrue(add.isFinishing());
		assertEquals("小米", titleButton(main, R.base.left_title).getText().toString());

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
		assertNull(ShadowDialog.getLatestDialog());

		pick(add, java.io.File.createTempFile("note", ".txt"));
		assertEquals("文件格式不正确。", ShadowToast.getTextOfLatestToast());
	}
}
