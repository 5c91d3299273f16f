/*
 * Builds the province tree in one SAX pass. Each province element starts a new ProvinceModel, each
 * city is added to the most recent province, and each district is added to the most recent city,
 * so nesting follows element order.
 */
package com.fenbetec.citymodel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 assets/province_data.xml：province / city / district 三级元素，名称在 name 属性中
 */
public class XmlParserHandler extends DefaultHandler {
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel province;
	private CityModel city;

	/** 按文件中的顺序排列的省 */
	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The name attribute is read for every element, including ones that are then ignored; SAX
		// getValue returns null when the attribute is absent.
		String name = attributes.getValue("name");
		if ("province".equals(qName)) {
			province = new ProvinceModel(name);
			provinceList.add(province);
		} else if ("city".equals(qName)) {
			city = new CityModel(name);
			province.getCityList().add(city);
		} else if ("district".equals(qName)) {
			city.getDistrictList().add(new DistrictModel(name));
		}
	}
}
