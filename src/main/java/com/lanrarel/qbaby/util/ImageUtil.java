package com.lanrarel.qbaby.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtil {

	/**
	 * 将Drawable缩放到指定的宽高
	 */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h,
			Resources res) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0 || w <= 0 || h <= 0) {
			return drawable;
		}
		Bitmap oldbmp = drawableToBitmap(drawable);
		Matrix matrix = new Matrix();
		matrix.postScale((float) w / width, (float) h / height);
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
				matrix, true);
		return new BitmapDrawable(res, newbmp);
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
