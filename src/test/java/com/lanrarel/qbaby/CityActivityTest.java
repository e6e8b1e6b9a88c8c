/*
 * Robolectric tests for CityActivity, which picks a city from the app's city table. The top list
 * holds municipalities and provinces. A province opens a nested CityActivity for its cities, while
 * a municipality or city is chosen at once and saved to ParameterConfig.area and the "KEY_CITY"
 * preference. The "reTo" extra decides the next step: with "main" the weather is fetched and the
 * main screen opened; without it the profile editor opens and no weather is asked. names and pick
 * read and tap the list by City name.
 */
package com.lanrarel.qbaby;

import static com.lanrarel.qbaby.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.lanrarel.qbaby.entity.City;
import com.lanrarel.qbaby.util.DateUtil;
import com.lanrarel.qbaby.util.ParameterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Choosing a city from the shipped city table; from the main screen also its weather. */
@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/** The names a city list shows. */
	static List<String> names(CityActivity c) {
		ListView list = c.findViewById(R.city.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Names come from the adapter's City items, not from the row views, so they are read
			// even for rows not on screen.
			out.add(((City) list.getItemAtPosition(i)).getName());
		}
		return out;
	}

	/** Taps the row of that name. */
	static void pick(CityActivity c, String name) {
		ListView list = c.findViewById(R.city.list);
		int i = names(c).indexOf(name);
		// The name is the assertion message, so a missing city is named in the failure.
		assertTrue(name, i >= 0);
		// The position is also passed as the item id.
		list.performItemClick(row(list, i), i, i);
	}

	@Test
	public void pickFromMainShowsThatCitysWeather() throws Exception {
		loginNewUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_site_name);
		pick(follow(CityActivity.class), "广东");
		CityActivity guangdong = follow(CityActivity.class);
		assertEquals("广东", title(guangdong));
		assertEquals(List.of("广州", "深圳"), names(guangdong));
		pick(guangdong, "广州");
		// Right after the tap no activity has been started yet; MainActivity is started only when
		// the weather answer is in, and follow picks it up afterwards.
		assertNull("the main screen waits for the weather", nextStarted());

		MainActivity after = follow(MainActivity.class);
		assertTrue(guangdong.isFinishing());
		assertEquals("广州", text(after, R.id.main_site_name));
		// The expected texts depend on DateUtil.isDay(), so the test holds at any hour: day shows
		// one forecast, night the other.
		boolean day = DateUtil.isDay();
		assertEquals(day ? "31°C" : "26°C", text(after, R.id.main_we_temp));
		assertEquals(day ? "雷阵雨，南风微风" : "阵雨，南风微风", text(after, R.id.main_we_name));
		assertEquals("广州", after.getSharedPreferences("SHARE_LOGIN_TAG", 0).getString("KEY_CITY", null));
	}

	@Test
	public void topListProvincesMunicipalitiesAndWeatherFailure() throws Exception {
		loginNewUser();
		CityActivity top = Robolectric.buildActivity(CityActivity.class).setup().get();
		// The list order is checked exactly: municipalities first, then provinces.
		assertEquals(List.of("北京", "上海", "天津", "重庆", "广东", "江苏", "浙江"), names(top));

		// a province opens its own list and this one stays
		pick(top, "浙江");
		Intent nested = nextStarted();
		assertEquals(CityActivity.class.getName(), nested.getComponent().getClassName());
		assertEquals("浙江", nested.getStringExtra("fName"));
		assertFalse(top.isFinishing());

		// a municipality is chosen at once; without "reTo" it goes to the profile editor, no weather asked
		pick(top, "北京");
		assertEquals(UserEditActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(top.isFinishing());
		// The chosen city's id is checked against a fixed value, and no day weather is set because
		// none was requested on this path.
		assertEquals(101010100, ParameterConfig.area.getId());
		assertNull(ParameterConfig.area.getdWeather());
		assertEquals("北京", top.getSharedPreferences("SHARE_LOGIN_TAG", 0).getString("KEY_CITY", null));

		// from the main screen with the weather out of reach, the main screen still opens, with "?°C"
		Intent fromMain = new Intent().putExtra("reTo", "main");
		CityActivity city = Robolectric.buildActivity(CityActivity.class, fromMain).setup().get();
		// The server address is read from the "qbaby.server" property. Pointing it at port 1 on
		// localhost makes the weather request fail, and the finally block restores the property
		// for later tests.
		String server = System.getProperty("qbaby.server");
		System.setProperty("qbaby.server", "http://127.0.0.1:1");
		try {
			pick(city, "天津");
			MainActivity main = follow(MainActivity.class);
			assertEquals("天津", text(main, R.id.main_site_name));
			assertEquals("?°C", text(main, R.id.main_we_temp));
		} finally {
			System.setProperty("qbaby.server", server);
		}
	}
}
