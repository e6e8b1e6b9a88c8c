package com.lanrarel.qbaby.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.content.Context;

import com.lanrarel.qbaby.db.DatabaseHelper;
import com.lanrarel.qbaby.entity.Tag;

/**
 * 标签工具：标签保存在本地数据库，fId 1 = 美好回忆，2 = 第一次
 */
public class TagUtil {

	private static final int FID_MEMO = 1;
	private static final int FID_FIRST = 2;

	/**
	 * 本地没有标签时返回true，需要先从服务器获取
	 */
	public static boolean isGetTag(Context context) {
		return getTags(context).isEmpty();
	}

	/**
	 * 按id查找标签，没有时返回null
	 */
	public static Tag getTag(Context context, int id) {
		for (Tag tag : getTags(context)) {
			if (tag.getId() == id) {
				return tag;
			}
		}
		return null;
	}

	/**
	 * "第一次"的标签
	 */
	public static ArrayList<HashMap<String, Object>> getFirstList(
			Context context) {
		return getList(context, FID_FIRST);
	}

	/**
	 * "美好回忆"的标签
	 */
	public static ArrayList<HashMap<String, Object>> getMemoList(
			Context context) {
		return getList(context, FID_MEMO);
	}

	/**
	 * 可见范围：0 所有亲，-1 仅自己，-2 宝妈宝爸
	 */
	public static ArrayList<HashMap<String, Object>> getRangeList() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		list.add(item(0, "所有亲"));
		list.add(item(-1, "仅自己"));
		list.add(item(-2, "宝妈宝爸"));
		return list;
	}

	private static ArrayList<HashMap<String, Object>> getList(
			Context context, int fId) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (Tag tag : getTags(context)) {
			if (tag.getfId() == fId) {
				list.add(item(tag.getId(), tag.getName()));
			}
		}
		return list;
	}

	private static HashMap<String, Object> item(int id, String name) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Name", name);
		map.put("Id", Integer.valueOf(id));
		return map;
	}

	private static List<Tag> getTags(Context context) {
		return new DatabaseHelper(context).getTags();
	}
}
