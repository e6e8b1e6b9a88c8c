package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14: More → add baby: name, birthday, sex, relation and a portrait; it becomes the current baby. */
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
		chooseItem(0);
		BabyAddActivity add = follow(BabyAddActivity.class);

		type(add, R.baby.name, "小米");
		pickDate(add, R.baby.birthday, 2023, 1, 15);
		assertEquals("2023-01-15", text(add, R.baby.birthday));
		click(add, R.id.radioGroupButton1);
		click(add, R.baby.relationRL);
		chooseItem(0);
		click(add, R.baby.pic01);
		gallery(add, pngFile());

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

		click(add, R.baby.pic01);
		gallery(add, java.io.File.createTempFile("note", ".txt"));
		assertEquals("文件格式不正确。", ShadowToast.getTextOfLatestToast());
	}
}
