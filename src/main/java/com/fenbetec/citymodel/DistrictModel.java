/*
 * Holds one district's name, the leaf level of the province data.
 */
package com.fenbetec.citymodel;

/**
 * 区县
 */
public class DistrictModel {
	private String name;

	public DistrictModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
