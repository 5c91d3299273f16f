/*
 * Unit tests of Calculator.calculate on formula text, covering precedence, parentheses, signed and
 * exponent operands, floating division and rejection of an unclosed parenthesis.
 */
package com.gartelio.yiqk.gapp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CalculatorTest {
	private final Calculator calculator = new Calculator();

	@Test
	public void productsBindTighterThanSumsAndSameLevelGoesLeftToRight() {
		assertEquals(14.0, calculator.calculate("2+3*4"), 0);
		// Left to right, 10-4 gives 6 and 6-3 gives 3; grouping from the right would give 9.
		assertEquals(3.0, calculator.calculate("10-4-3"), 0);
		assertEquals(2.0, calculator.calculate("8/2/2"), 0);
	}

	@Test
	public void parenthesesAndTheFloatTextsThatFormulasReceive() {
		// CustomViewUtils puts each operand in as Float.toString: signs and exponents occur.
		assertEquals(20.0, calculator.calculate("(2.0+3.0)*4.0"), 0);
		// 1.0--3.0 is 4.0, times 2.0 is 8.0, and 8.0 divided by -8.0 is -1.0.
		assertEquals(-1.0, calculator.calculate("2.0*(1.0--3.0)/-8.0"), 0);
		assertEquals(1.5E7, calculator.calculate("1.0E7+5000000.0"), 0);
	}

	@Test
	public void divisionIsNotWholeNumberDivision() {
		assertEquals(3.5, calculator.calculate("7/2"), 0);
		// Division by zero follows double arithmetic and gives infinity instead of throwing.
		assertEquals(Double.POSITIVE_INFINITY, calculator.calculate("1/0"), 0);
	}

	@Test(expected = IllegalArgumentException.class)
	public void anUnclosedParenthesisIsRejected() {
		calculator.calculate("(2+3");
	}
}
