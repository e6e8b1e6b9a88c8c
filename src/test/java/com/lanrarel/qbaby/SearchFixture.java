package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.GridView;

import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.entity.Tag;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.JsonUtil;
import com.lanrarel.qbaby.url.UrlConnect;
import com.lanrarel.qbaby.util.ImageBean;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.lanrarel.qbaby.util.UploadUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Data for the search and browse tests (J30-J34): a new user's baby and its entries on given dates. */
class SearchFixture {

	/** A fresh logged-in user whose new baby 豆豆 (born 2014-06-01) is the current one. */
	static void babyOfNewUser() throws Exception {
		loginNewUser();
		Relationship r = new Relationship();
		Baby b = new Baby();
		b.setNickname("豆豆");
		b.setBirthday("2014-06-01");
		r.setBaby(b);
		r.setUser(new User(ParameterConfig.user.getId()));
		r.setIsCreater(1);
		r.setRoleType("妈妈");
		r.setRoleName("妈妈");
		UrlConnect.addBaby(RuntimeEnvironment.getApplication(), r);
	}

	/** A small real JPEG file. */
	static File picture() throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Adds an entry of the current baby (AddJour) and uploads its pictures as JourAddActivity does. */
	static void entry(String when, String text, int tagId, int pictures) throws Exception {
		Jour j = new Jour();
		j.setType(pictures > 0 ? 2 : 1);
		j.setTextDesp(text);
		j.setJourWhen(when);
		Baby b = new Baby();
		b.setId(ParameterConfig.relation.getBaby().getId());
		j.setBaby(b);
		j.setUser(new User(ParameterConfig.user.getId()));
		if (tagId > 0) {
			Tag t = new Tag();
			t.setId(tagId);
			j.setTag(t);
		}
		long id = UrlConnect.addJour(j);
		if (pictures == 0) {
			return;
		}
		ArrayList<ImageBean> beans = new ArrayList<ImageBean>();
		for (int k = 0; k < pictures; k++) {
			ImageBean bean = new ImageBean();
			bean.setPath(picture().getPath());
			beans.add(bean);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("jourId", id + "");
		params.put("when", when);
		params.put("BId", b.getId() + "");
		params.put("UserId", JsonUtil.getUserId() + "");
		params.put("UserPsd", JsonUtil.getUserPsd() + "");
		final int[] code = { 0 };
		UploadUtil.getInstance().setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			public void onUploadDone(int responseCode, String message) {
				code[0] = responseCode;
			}

			public void onUploadProcess(int uploadSize) {
			}

			public void initUpload(int fileSize) {
			}
		});
		UploadUtil.getInstance().uploadFile(beans, "pic", "https://www.journal-host.example/service/Upload", params);
		await(() -> code[0] != 0);
		assertEquals(UploadUtil.UPLOAD_SUCCESS_CODE, code[0]);
	}

	/** The date n days before today, "yyyy-MM-dd". */
	static String daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -n);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Opens the main screen, taps its "全部" title button and then the grid menu's item at pos. */
	static MainActivity gridMenu(int pos) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.base.center_title)).getChildAt(0).performClick();
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.mygridview);
		grid.performItemClick(null, pos, pos);
		return main;
	}

	static String title(android.app.Activity a) {
		return ((android.widget.TextView) a.findViewById(R.title_main.title)).getText().toString();
	}
}
