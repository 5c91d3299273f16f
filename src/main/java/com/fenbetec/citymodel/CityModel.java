/*
 * Holds one city's name and the mutable list of its districts, which XmlParserHandler fills as it
 * reads district elements.
 */
package com.fenbetec.citymodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 市及其下的区县
 */
public class CityModel {
	private String name;
	private List<DistrictModel> districtList = new ArrayList<DistrictModel>();

	public CityModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}
}
