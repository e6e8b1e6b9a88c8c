package com.lanrarel.qbaby.util;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

	public static final String NOT_FOUND = "未获得";

	/**
	 * 根据经纬度获取的城市名，"未获得"表示没有定位到
	 */
	public static String cityName = NOT_FOUND;

	/**
	 * 用最后一次已知的位置查出城市名并存入cityName
	 */
	public static String getCNBylocation(Context context) {
		String name = null;
		try {
			Location location = getLastLocation(context);
			if (location != null) {
				name = getCityName(context, location);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			name = null;
		}
		if (name == null || name.equals("")) {
			name = NOT_FOUND;
		}
		cityName = name;
		return cityName;
	}

	private static Location getLastLocation(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		String[] providers = { LocationManager.NETWORK_PROVIDER,
				LocationManager.GPS_PROVIDER };
		for (String provider : providers) {
			try {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static String getCityName(Context context, Location location)
			throws Exception {
		Geocoder geocoder = new Geocoder(context, Locale.CHINA);
		List<Address> list = geocoder.getFromLocation(location.getLatitude(),
				location.getLongitude(), 1);
		if (list == null || list.isEmpty()) {
			return null;
		}
		String city = list.get(0).getLocality();
		if (city == null) {
			return null;
		}
		city = city.trim();
		if (city.endsWith("市")) {
			city = city.substring(0, city.length() - 1);
		}
		return city;
	}
}
