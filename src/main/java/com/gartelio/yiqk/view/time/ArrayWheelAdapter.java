/*
 * Serves a fixed string array to a wheel: indexes outside the array give null, and the longest
 * entry sets the wheel's width.
 */
package com.gartelio.yiqk.view.time;

/**
 * 字符串数组的滑轮适配器
 */
public class ArrayWheelAdapter implements WheelAdapter {
	private String[] items;

	public ArrayWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < items.length ? items[index] : null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String item : items) {
			max = Math.max(max, item.length());
		}
		return max;
	}
}
