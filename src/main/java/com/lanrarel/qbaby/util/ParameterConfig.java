/*
 * Holds fixed constants (log tag, client origin and version, storage paths, activity request
 * codes, preference keys, face-text markers and a list of names) next to mutable static fields
 * (user, relation, isLogin, area, resolution). Any code in the process can read or overwrite these
 * mutable fields.
 */
package com.lanrarel.qbaby.util;

import com.lanrarel.qbaby.entity.Area;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.entity.User;

/**
 * 项目配置文件,主要用于定义项目中使用的各同常量配置
 * 
 */
public class ParameterConfig {
	public static final String LOG_TAG = "qbaby";
	public static final String Origin = "client_androId";
	public static final String Version = "1.0";
	public static final String SHARE_LOGIN_TAG = "SHARE_LOGIN_TAG";
	/**
	 * Absolute paths under /sdcard; the NOSDCARD_ group below holds the same folder names as
	 * relative paths.
	 */
	public static final String SDCARD_DIR_A = "/sdcard/51qbaby/audio";
	public static final String SDCARD_DIR_V = "/sdcard/51qbaby/vedio";
	public static final String SDCARD_DIR_P = "/sdcard/51qbaby/photo";
	public static final String SDCARD_DIR = "/sdcard/51qbaby";

	public static final String NOSDCARD_DIR_A = "/51qbaby/audio";
	public static final String NOSDCARD_DIR_V = "/51qbaby/vedio";
	public static final String NOSDCARD_DIR_P = "/51qbaby/photo";
	public static final String NOSDCARD_DIR = "/51qbaby";

	/**
	 * These six codes are distinct (1–6) so that results from different activities cannot be
	 * confused; a new code must not reuse one.
	 */
	public static final int RESULT_CAPTURE_PHOTO = 1;
	public static final int REQUEST_CODE_TAKE_VIDEO = 2;
	public static final int RESULT_CAPTURE_RECORDER_SOUND = 3;

	public static final int REQUEST_WEEK_PICK_PHOTO = 4;
	public static final int REQUEST_WEEK_TAKE_PHOTO = 5;
	public static final int REQUEST_CODE_PICK_VIDEO = 6;

	/**
	 * Stays null until some code assigns it.
	 */
	public static int[] resolution = null;

	public static final int faceTotalNum = 33;

	public static final String faceStrPre = "[fac";
	public static final String faceFilePre = "f";

	public static final String KEY_PWD = "KEY_PWD";
	public static final String KEY_NAME = "KEY_NAME";
	public static final String KEY_CITY = "KEY_CITY";
	public static final String KEY_BABY = "KEY_BABY";

	/**
	 * Null until assigned; isLogin starts false and is kept separately from this field.
	 */
	public static User user;
	public static Relationship relation;
	public static boolean isLogin = false;
	/**
	 * Default Area that applies until other code replaces it.
	 */
	public static Area area = new Area(101020100, "上海", "上海");
	

	/**
	 * Holds 41 names. The reference is final but the slots are not, and any lookup by position
	 * depends on this exact order and spelling.
	 */
	public static final String[] FCN = new String[] { "Login", "LoginGetInfo",
			"GetInfo", "Register", "UpdateUInfo", "SetDefaultBaby",
			"GetUInfo", "GetUScores", "GetBabies", "GetBaby", "AddBaby",
			"UpdateBaby", "GetBabyFriends", "GetInvitation", "addBabyFriend",
			"GetJours", "GetJour", "SeachJours", "SeachPics", "GetPics",
			"GetLabels", "updateLabels", "AddJour", "UpdateJour", "DelJour",
			"CommentJour", "DelComment", "Praise", "DelPraise",
			"GetVisibleRange", "AddVisibleRange", "ImportPics", "ImportVideo",
			"DelPic", "DelVideo", "exchangeScores", "AddFeedback",
			"NewVersion", "GetAds", "GetWeather", "GetConfigs" };

}
