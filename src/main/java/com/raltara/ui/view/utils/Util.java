package com.raltara.ui.view.utils;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import java.math.BigDecimal;

public class Util {

	/**
	 * 缩小字号直到text不超过maxWidth像素宽
	 */
	public static void adjustTvTextSize(TextView tv, int maxWidth, float textSize, String text) {
		int avail = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
		if (avail <= 0 || text == null) {
			return;
		}
		Paint paint = new Paint(tv.getPaint());
		float size = textSize;
		paint.setTextSize(size);
		while (size > 1 && paint.measureText(text) > avail) {
			size -= 1;
			paint.setTextSize(size);
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * 保留scale位小数，整数部分与小数共不超过maxLength个字符时返回，否则去掉小数
	 */
	public static String adjustFloatLength(float value, int maxLength, int scale) {
		String formatted = new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
		if (formatted.length() > maxLength) {
			formatted = new BigDecimal(Float.toString(value)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
		}
		return formatted;
	}
}
