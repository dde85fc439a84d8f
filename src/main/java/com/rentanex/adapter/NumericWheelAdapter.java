/*
 * Maps wheel index i to the number minValue + i, so a range of 0..59 has 60 items.
 */
package com.rentanex.adapter;

/**
 * The whole numbers min..max as wheel items, optionally formatted (e.g. "%02d").
 */
public class NumericWheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public String getItem(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/**
	 * Gives the widest label in characters. For -5..3, the larger magnitude 5 has one digit, plus
	 * one for the minus sign, giving 2. A format such as "%02d" can only widen it.
	 */
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int len = Integer.toString(max).length();
		if (minValue < 0) {
			len++;
		}
		return format != null ? Math.max(len, String.format(format, max).length()) : len;
	}
}
