package com.gartelio.yiqk.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 把姓名拆成 Token：每个汉字一个拼音 Token（大写、无声调，多音字取第一个读音），
 * 连续的拉丁字符合成一个 LATIN Token，其他字符合成 UNKNOWN Token；空白只作分隔
 */
public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		/** 原文 */
		public String source;
		/** 拼音（PINYIN）或原文 */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	/** 空或 null 时返回空列表 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder buffer = new StringBuilder();
		int bufferType = Token.LATIN;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (Character.isWhitespace(c)) {
				flush(tokens, buffer, bufferType);
				continue;
			}
			String pinyin = c < 256 ? null : pinyin(c);
			if (pinyin != null) {
				flush(tokens, buffer, bufferType);
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
				continue;
			}
			int type = c < 256 ? Token.LATIN : Token.UNKNOWN;
			if (type != bufferType) {
				flush(tokens, buffer, bufferType);
				bufferType = type;
			}
			buffer.append(c);
		}
		flush(tokens, buffer, bufferType);
		return tokens;
	}

	private String pinyin(char c) {
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
			return all == null || all.length == 0 ? null : all[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	private static void flush(ArrayList<Token> tokens, StringBuilder buffer, int type) {
		if (buffer.length() > 0) {
			String text = buffer.toString();
			tokens.add(new Token(type, text, text));
			buffer.setLength(0);
		}
	}
}
