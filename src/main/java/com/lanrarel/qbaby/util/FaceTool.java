package com.lanrarel.qbaby.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.lanrarel.qbaby.R;

/**
 * 表情工具：表情图片f001..f033对应文本标记"[fac001".."[fac033"
 */
public class FaceTool {

	/**
	 * 表情列表，"Image"为图片资源id，"Name"为文本标记
	 */
	public static ArrayList<HashMap<String, Object>> getFaceMap() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 1; i <= ParameterConfig.faceTotalNum; i++) {
			String num = String.format(Locale.US, "%03d", i);
			try {
				int id = R.drawable.class
						.getDeclaredField(ParameterConfig.faceFilePre + num)
						.getInt(null);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Image", id);
				map.put("Name", ParameterConfig.faceStrPre + num);
				list.add(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 生成带表情图片的文本，失败时返回null
	 */
	public static SpannableString getFaceSpanStr(Context context, int resId,
			String name) {
		try {
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(drawable);
			SpannableString ss = new SpannableString(name);
			ss.setSpan(span, 0, name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ss;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
