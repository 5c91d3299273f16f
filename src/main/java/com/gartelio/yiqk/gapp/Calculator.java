/*
 * Evaluates a formula string by recursive descent over the shared expr and pos fields. calculate
 * strips spaces and calls sum, sum joins products with + and -, product joins factors with * and
 * /, and factor reads a sign, a bracketed sum or a number. Because calculate resets both fields,
 * one instance can run only one calculation at a time.
 */
package com.gartelio.yiqk.gapp;

/**
 * 计算表单公式：数字（可带小数和 E 指数）、+ - * /、括号和正负号，先乘除后加减，同级从左到右。
 * 除以 0 得到无穷大或 NaN；写法不对时抛出 IllegalArgumentException。
 */
public class Calculator {
	private String expr;
	private int pos;

	public double calculate(String expression) {
		expr = expression.replace(" ", "");
		pos = 0;
		double value = sum();
		// Leftover text means a character no level accepts: "2)3" stops after the 2 with pos at 1,
		// so it is rejected.
		if (pos != expr.length()) {
			throw new IllegalArgumentException("公式有误: " + expression);
		}
		return value;
	}

	private double sum() {
		double value = product();
		while (pos < expr.length() && (expr.charAt(pos) == '+' || expr.charAt(pos) == '-')) {
			char op = expr.charAt(pos++);
			double right = product();
			// Looping instead of recursing keeps operators of the same level left to right, so
			// 8-3-2 is (8-3)-2 = 3.
			value = op == '+' ? value + right : value - right;
		}
		return value;
	}

	private double product() {
		double value = factor();
		while (pos < expr.length() && (expr.charAt(pos) == '*' || expr.charAt(pos) == '/')) {
			char op = expr.charAt(pos++);
			double right = factor();
			value = op == '*' ? value * right : value / right;
		}
		return value;
	}

	private double factor() {
		if (pos >= expr.length()) {
			throw new IllegalArgumentException("公式有误: " + expr);
		}
		char c = expr.charAt(pos);
		if (c == '+' || c == '-') {
			pos++;
			double value = factor();
			// Signs nest, so "--2" reads as -(-2) = 2.
			return c == '-' ? -value : value;
		}
		if (c == '(') {
			pos++;
			double value = sum();
			if (pos >= expr.length() || expr.charAt(pos) != ')') {
				throw new IllegalArgumentException("公式有误: " + expr);
			}
			pos++;
			return value;
		}
		int start = pos;
		while (pos < expr.length() && (Character.isDigit(expr.charAt(pos)) || expr.charAt(pos) == '.')) {
			pos++;
		}
		// Float.toString writes large and small values with an exponent, e.g. 1.0E7 or 1.0E-5.
		if (pos > start && pos < expr.length() && expr.charAt(pos) == 'E') {
			pos++;
			if (pos < expr.length() && expr.charAt(pos) == '-') {
				pos++;
			}
			while (pos < expr.length() && Character.isDigit(expr.charAt(pos))) {
				pos++;
			}
		}
		try {
			return Double.parseDouble(expr.substring(start, pos));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("公式有误: " + expr);
		}
	}
}
