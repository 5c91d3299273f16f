/*
 * Holds one province's name and the mutable list of its cities, which XmlParserHandler appends to
 * in file order.
 */
package com.fenbetec.citymodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 省及其下的市
 */
public class ProvinceModel {
	private String name;
	private List<CityModel> cityList = new ArrayList<CityModel>();

	public ProvinceModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}
}
