/*
 * Shows each integer from minValue to maxValue inclusive as a wheel item, index 0 being minValue,
 * optionally passed through a String.format pattern.
 */
package com.gartelio.yiqk.view.time;

/**
 * 连续整数 minValue 到 maxValue 的滑轮适配器
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	/** String.format 的格式，null 时直接显示数字 */
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format == null ? Integer.toString(value) : String.format(format, value);
	}

	@Override
	public int getMaximumLength() {
		// Only the two end values are measured; for 0 to 59 with %02d both give 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
