/*
 * Shows an address-picker dialog built from a layout resource and, on confirm, writes the picked
 * address into a TextView. MyAddressView wraps the inflated layout and supplies the result through
 * showSelectedResult. One overload also records that text into caller-owned maps keyed by a bean's
 * column fields.
 */
package com.fenbetec.citymodel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartelio.yiqk.model.NewItemBean;

import java.util.LinkedHashMap;

/**
 * 用来展示选择地址的
 * 
 *
 */
public class MyAddress {
	/**
	 * Used both to inflate the picker layout and as the dialog's context.
	 */
	private Activity activity;

	public MyAddress(Activity activity) {
		this.activity = activity;
	}

	public void ShowAddress(int resource, final TextView textView,
			final LinkedHashMap<String, String> mustMap,
			final LinkedHashMap<String, String> map, final NewItemBean bean) {
		View timepickerview = LayoutInflater.from(activity).inflate(resource,
				null);
		final MyAddressView Addressdialog = new MyAddressView(activity,
				timepickerview);
		new AlertDialog.Builder(activity).setTitle("选择地址")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						textView.setText(Addressdialog.showSelectedResult());
						// The value is read back from the TextView, so the map holds exactly the
						// text shown; cancel leaves both maps untouched.
						map.put(bean.getCOL_ID(), textView.getText().toString());
						// Only beans flagged "1" also go into mustMap, keyed by COL_NAME rather
						// than COL_ID.
						if (bean.getIS_MUST().equals("1"))
							mustMap.put(bean.getCOL_NAME(), textView.getText()
									.toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	public void ShowAddress(int resource, final TextView textView) {
		View timepickerview = LayoutInflater.from(activity).inflate(resource,
				null);
		final MyAddressView Addressdialog = new MyAddressView(activity,
				timepickerview);
		new AlertDialog.Builder(activity).setTitle("选择地址")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						textView.setText(Addressdialog.showSelectedResult());
					}
				}).setNegativeButton("取消", null).show();
	}

}
