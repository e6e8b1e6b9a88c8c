package com.lanrarel.qbaby.util;

import android.content.Context;

public class DimenUtil {

	/**
	 * dip转换为px
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
