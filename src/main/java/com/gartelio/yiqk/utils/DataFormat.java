package com.gartelio.yiqk.utils;

import android.text.InputType;

import java.text.DecimalFormat;

/**
 * 表单字段的类型与格式代码：
 * 文本 COL_TYPE 0104 电话、0105 邮编、0106 银行卡号，其余为普通文本；
 * 数值 COL_STYLE 02TTNN：0201 数字、0202 千分位、0203 百分比，NN 为小数位数加一；
 * 金额 0204 人民币（01/02 两位小数、03/04 取整，¥ 开头）、0205 会计格式（同上，不带符号），
 * 偶数代码的负数显示红色（由调用方着色），020505 为中文大写金额；
 * 日期 COL_STYLE 0301 日期、0302 日期与时分、0303 日期与时分秒。
 */
public class DataFormat {
	private static final String[] DIGIT = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };

	/** 文本字段的输入类型 */
	public static int getFieldType(String colType) {
		if ("0104".equals(colType)) {
			return InputType.TYPE_CLASS_PHONE;
		}
		if ("0105".equals(colType) || "0106".equals(colType)) {
			return InputType.TYPE_CLASS_NUMBER;
		}
		return InputType.TYPE_CLASS_TEXT;
	}

	/** 日期字段的格式 */
	public static String getDateFormat(String style) {
		if ("0302".equals(style)) {
			return "yyyy-MM-dd HH:mm";
		}
		if ("0303".equals(style)) {
			return "yyyy-MM-dd HH:mm:ss";
		}
		return "yyyy-MM-dd";
	}

	/** 数值字段（0201/0202/0203）的格式 */
	public static DecimalFormat getDataFormat(String style) {
		String group = style.length() >= 4 ? style.substring(0, 4) : style;
		String pattern;
		if ("0201".equals(group)) {
			pattern = "0";
		} else if ("0202".equals(group)) {
			pattern = "#,##0";
		} else if ("0203".equals(group)) {
			pattern = "0";
		} else {
			return new DecimalFormat("0.##");
		}
		int places = style.length() == 6 ? Integer.parseInt(style.substring(4)) - 1 : 0;
		if (places > 0) {
			pattern += ".";
			for (int i = 0; i < places; i++) {
				pattern += "0";
			}
		}
		return new DecimalFormat("0203".equals(group) ? pattern + "%" : pattern);
	}

	/** 金额字段（0204/0205）的显示文字 */
	public static String doubleToRMB(String style, double value) {
		String pattern = style.endsWith("01") || style.endsWith("02") ? "#,##0.00" : "#,##0";
		return new DecimalFormat(style.startsWith("0204") ? "¥" + pattern : pattern).format(value);
	}

	/** 去掉金额显示中的符号、千分位和空白，得到数字文本 */
	public static String checkFormat(String msg) {
		return msg.replaceAll("[¥$,\\s]", "");
	}

	/** 中文大写金额，如 1001.5 → 壹仟零壹元伍角 */
	public static String digitUppercase(double n) {
		String[][] unit = { { "元", "万", "亿" }, { "", "拾", "佰", "仟" } };
		String head = n < 0 ? "负" : "";
		long cents = Math.round(Math.abs(n) * 100);
		String s = (DIGIT[(int) (cents / 10 % 10)] + "角").replaceAll("(零.)+", "")
				+ (DIGIT[(int) (cents % 10)] + "分").replaceAll("(零.)+", "");
		if (s.length() < 1) {
			s = "整";
		}
		long integerPart = cents / 100;
		for (int i = 0; i < unit[0].length && integerPart > 0; i++) {
			String p = "";
			for (int j = 0; j < unit[1].length && integerPart > 0; j++) {
				p = DIGIT[(int) (integerPart % 10)] + unit[1][j] + p;
				integerPart /= 10;
			}
			s = p.replaceAll("(零.)*零$", "").replaceAll("^$", "零") + unit[0][i] + s;
		}
		return head + s.replaceAll("(零.)*零元", "元").replaceFirst("^(零.)+", "")
				.replaceAll("(零.)+", "零").replaceAll("^整$", "零元整");
	}
}
