/*
 * Checks how HanziToPinyin splits a name into tokens. Each Chinese character gives one PINYIN
 * token, Latin runs stay whole, other characters become UNKNOWN, and null gives an empty list.
 */
package com.gartelio.yiqk.utils;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HanziToPinyinTest {
	/** As the contact screens build the index: pinyin for PINYIN tokens, source otherwise. */
	private static String index(String name) {
		StringBuilder sb = new StringBuilder();
		for (HanziToPinyin.Token t : HanziToPinyin.getInstance().get(name)) {
			sb.append(t.type == HanziToPinyin.Token.PINYIN ? t.target : t.source).append('|');
		}
		return sb.toString();
	}

	@Test
	public void chineseGivesOneUppercasePinyinTokenPerCharacter() {
		assertEquals("ZHANG|SAN|", index("张三"));
		// The pinyin vowel ü is written as V.
		assertEquals("LV|", index("绿"));
		assertEquals(HanziToPinyin.Token.PINYIN, HanziToPinyin.getInstance().get("王").get(0).type);
	}

	@Test
	public void latinRunsPassThroughAndOtherCharactersAreUnknown() {
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get("Tom 李★");
		// The space yields no token, which is why ★ is token 2 below.
		assertEquals("Tom|LI|★|", index("Tom 李★"));
		assertEquals(HanziToPinyin.Token.LATIN, tokens.get(0).type);
		assertEquals(HanziToPinyin.Token.UNKNOWN, tokens.get(2).type);
		assertTrue(HanziToPinyin.getInstance().get(null).isEmpty());
	}
}
