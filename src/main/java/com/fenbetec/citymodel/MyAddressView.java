/*
 * Drives three linked wheels for province, city and district from the parsed province_data.xml
 * asset. The constructor parses the asset into provinceList, fills the province wheel, then calls
 * updateCities, which refills the city wheel, resets it to the first item and calls
 * updateDistricts in turn. Moving the province wheel repeats that whole chain, while moving the
 * city wheel refills only the districts. The selection is not stored: province(), city() and
 * showSelectedResult read it back from the wheels' current positions.
 */
package com.fenbetec.citymodel;

import android.app.Activity;
import android.view.View;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.view.time.ArrayWheelAdapter;
import com.gartelio.yiqk.view.time.OnWheelChangedListener;
import com.gartelio.yiqk.view.time.WheelView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * 省、市、区三个滑轮的地址选择，数据来自 assets/province_data.xml
 */
public class MyAddressView implements OnWheelChangedListener {
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private WheelView mProvince, mCity, mDistrict;

	public MyAddressView(Activity activity, View view) {
		// If the asset cannot be opened or parsed, the exception is only printed and provinceList
		// stays the empty list from its initializer, because the assignment from the handler comes
		// after the parse.
		try {
			InputStream input = activity.getAssets().open("province_data.xml");
			XmlParserHandler handler = new XmlParserHandler();
			SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
			input.close();
			provinceList = handler.getDataList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProvince = (WheelView) view.findViewById(R.id.id_province);
		mCity = (WheelView) view.findViewById(R.id.id_city);
		mDistrict = (WheelView) view.findViewById(R.id.id_district);
		String[] provinces = new String[provinceList.size()];
		for (int i = 0; i < provinces.length; i++) {
			provinces[i] = provinceList.get(i).getName();
		}
		mProvince.setAdapter(new ArrayWheelAdapter(provinces));
		updateCities();
		mProvince.addChangingListener(this);
		// Only the province and city wheels get this listener, so onChanged can treat any wheel
		// that is not the province wheel as the city wheel.
		mCity.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mProvince) {
			updateCities();
		} else {
			updateDistricts();
		}
	}

	private void updateCities() {
		List<CityModel> cities = province().getCityList();
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).getName();
		}
		mCity.setAdapter(new ArrayWheelAdapter(names));
		mCity.setCurrentItem(0);
		updateDistricts();
	}

	private void updateDistricts() {
		List<DistrictModel> districts = city().getDistrictList();
		String[] names = new String[districts.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = districts.get(i).getName();
		}
		mDistrict.setAdapter(new ArrayWheelAdapter(names));
		mDistrict.setCurrentItem(0);
	}

	private ProvinceModel province() {
		return provinceList.get(mProvince.getCurrentItem());
	}

	private CityModel city() {
		return province().getCityList().get(mCity.getCurrentItem());
	}

	/** 选中的地址，如“广东省深圳市南山区” */
	public String showSelectedResult() {
		return province().getName() + city().getName()
				+ city().getDistrictList().get(mDistrict.getCurrentItem()).getName();
	}
}
