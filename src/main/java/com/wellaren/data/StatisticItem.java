/*
 * A label and its value, both kept as text.
 */
package com.wellaren.data;

/**
 * One row of a statistics card.
 */
public class StatisticItem {
	public String label;
	public String value;
}
