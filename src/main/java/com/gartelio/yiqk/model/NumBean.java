/*
 * Wraps a single count value that is kept as a string.
 */
package com.gartelio.yiqk.model;

public class NumBean {

	private String count;
	
}
