/*
 * Drives the profile screens against the running server. UserInfoActivity must show what the
 * server holds rather than a stale cached nickname. The edit flow walks UserEditActivity through a
 * two-step CityActivity pick, a typed nickname, a sex radio button and a gallery portrait, then
 * saves. The third test covers the camera path with and without external storage, a pick that is
 * not a picture, and a failed update after logout. Each test registers its own user, so the tests
 * share only the server started in setUp.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** My profile and editing it: nickname, sex, city and portrait, then UpdateUInfo and the upload. */
@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	@Test
	public void profileShowsWhatGetUInfoAnswers() throws Exception {
		String name = loginNewUser();
		// The cached nickname is overwritten so the assertion proves the screen reloaded it from
		// the server.
		ParameterConfig.user.setNickname("stale");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		await(() -> text(info, R.user.nickname).equals("nick" + name));
		// These are the values expected for a user made by loginNewUser, whose area is 上海.
		assertEquals("男", text(info, R.user.sex));
		assertEquals("上海", text(info, R.user.city));
	}

	@Test
	public void editNicknameSexCityAndPortrait() throws Exception {
		loginNewUser();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The right title button opens the editor.
		titleButton(info, R.base.right_title).performClick();
		click(follow(UserEditActivity.class), R.user.sele_city);
		// Picking a city takes two CityActivity screens, province then city, each followed
		// separately before the editor comes back holding the choice.
		CityActivityTest.pick(follow(CityActivity.class), "江苏");
		CityActivityTest.pick(follow(CityActivity.class), "南京");
		UserEditActivity edit = follow(UserEditActivity.class);
		assertEquals("南京", text(edit, R.user.city));
		type(edit, R.user.nickname, "小明妈妈");
		// The asserts after the save expect this button to give 女.
		click(edit, R.id.radioGroupButton1);
		click(edit, R.user.pic01);
		gallery(edit, pngFile());
		click(edit, R.user.btn);

		await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		UserInfoActivity shown = follow(UserInfoActivity.class);
		// The portrait upload finishes after the toast appears, so the cached portrait url is
		// waited for separately.
		await(() -> ParameterConfig.user.getPortraitUrl() != null);
		assertEquals("小明妈妈", text(shown, R.user.nickname));
		assertEquals("女", text(shown, R.user.sex));
		assertEquals("南京", text(shown, R.user.city));
		// A newly built MoreActivity showing the new nickname shows that the change reached what
		// other screens display.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("小明妈妈", text(more, R.user.name));
	}

	@Test
	public void cameraShotAndRefusals() throws Exception {
		loginNewUser();
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();

		// camera: no storage → refused; with storage the shot becomes the preview
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(edit, R.user.pic01);
		// Item 1 of the picture chooser is the camera; with storage removed it must be refused
		// before anything starts.
		chooseItem(1);
		assertEquals("内存卡不存在", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Media must be registered so the screen's insert for the shot's output uri gets a row uri
		// back.
		Robolectric.setupContentProvider(TestSupport.Media.class, "media");
		click(edit, R.user.pic01);
		chooseItem(1);
		cameraShot(edit, pngFile());
		assertTrue(((ImageView) edit.findViewById(R.user.pic01)).getDrawable() instanceof BitmapDrawable);

		// a picked file that is not a picture is refused and not uploaded on save
		File notes = File.createTempFile("notes", ".txt");
		Files.write(notes.toPath(), "hello".getBytes());
		// A new screen, so the camera preview from the earlier step does not carry over.
		edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		click(edit, R.user.pic01);
		gallery(edit, notes);
		assertEquals("文件格式不正确。", ShadowToast.getTextOfLatestToast());
		BabyAddActivityTest.refusesPicksWithoutPath(edit, edit.findViewById(R.user.pic01));
		click(edit, R.user.btn);
		await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reloads ParameterConfig.user from the server, so a null portrait url proves nothing was
		// uploaded.
		UrlConnect.getUser();
		assertNull(ParameterConfig.user.getPortraitUrl());

		// a failed update is reported
		UrlConnect.logout(edit);
		edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		click(edit, R.user.btn);
		await(() -> "更新用户信息失败！T_T ".equals(ShadowToast.getTextOfLatestToast()));
	}
}
