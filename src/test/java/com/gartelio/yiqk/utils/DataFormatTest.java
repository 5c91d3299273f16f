/*
 * Checks the uppercase amount words, the currency display and its way back to a plain number, and
 * the formats that getDataFormat returns for the given codes.
 */
package com.gartelio.yiqk.utils;

import org.junit.Test;

import java.text.DecimalFormat;

import static org.junit.Assert.assertEquals;

public class DataFormatTest {

	@Test
	public void uppercaseAmountsReadAsWrittenOnCheques() {
		// In 1001.5 the zeros in the hundreds and tens are written once, and .5 becomes the jiao
		// part.
		assertEquals("壹仟零壹元伍角", DataFormat.digitUppercase(1001.5));
		assertEquals("壹万元整", DataFormat.digitUppercase(10000));
		assertEquals("零元整", DataFormat.digitUppercase(0));
	}

	@Test
	public void shownAmountsAndNumbersGoBackToThePlainNumber() throws Exception {
		String shown = DataFormat.doubleToRMB("020402", -1234.5);
		assertEquals("-¥1,234.50", shown);
		assertEquals("-1234.50", DataFormat.checkFormat(shown));
		DecimalFormat grouped = DataFormat.getDataFormat("020203");
		assertEquals("1,234.50", grouped.format(1234.5));
		assertEquals(1234.5, grouped.parse("1,234.50").doubleValue(), 0);
		// Percent formatting multiplies by 100, so 0.125 shows as 12.5%.
		assertEquals("12.5%", DataFormat.getDataFormat("020302").format(0.125));
	}
}
