/*
 * Wraps xUtils BitmapUtils for loading network images into views and clearing their caches, plus
 * helpers that read the app's version name and build a date picker that writes the chosen date
 * into a TextView. Every image method creates a new BitmapUtils, stores it in the shared static
 * field and configures that instance before calling display or clearing.
 */
package com.gartelio.yiqk.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.Calendar;
import java.util.Locale;

/**
 * Deprecation warnings from the APIs used here are suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class UtilsTool {
	/**
	 * Overwritten by every image method, so it holds only the instance from the most recent call.
	 */
	private static BitmapUtils bitmapUtils;
	
	/**
	 * 加载图片
	 * @param view
	 * @param url
	 */
	public static void imageload(Context context,View view,String url){
		// Both the loading and the failed state show default_photo as placeholder.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and drops transparency,
		// halving memory for opaque photos.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);   //设置图片配置信息(较优配置)
		bitmapUtils.display(view, url);
	}
	/**
	 * 加载图片(带回调函数)
	 * @param view
	 * @param url
	 */
	public static void imageload(Context context,View view,String url,BitmapLoadCallBack callBack){
		// Same setup as the overload above; the only difference is that callBack is passed on to
		// display.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);   //设置图片配置信息(较优配置)
		bitmapUtils.display(view, url,callBack);
	}
	/**
	 * 加载缩略图
	 */
	public static void imageloadlittle(Context context,View view,String url){
		bitmapUtils = new BitmapUtils(context);
		// Limits decoded size to a maximum that xUtils derives from the view and the 100 x 100
		// arguments, so thumbnails take less memory.
		BitmapSize bitmapSize =BitmapCommonUtils.optimizeMaxSizeByView(view, 100, 100);
		bitmapUtils.configDefaultBitmapMaxSize(bitmapSize);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);//加载中默认显示图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);//加载失败后默认显示图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);   //设置图片配置信息(较优配置)
		bitmapUtils.display(view, url);
	}
	/**
	 * 加载大图
	 */
	public static void imageloadnormal(Context context,View view,String url){
		// Only the colour format is set; no placeholder or size limit is configured on this
		// instance.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);   //设置图片配置信息(较优配置)
		bitmapUtils.display(view, url);
		
	}
	/**
	 * 清除图片缓存
	 */
	public static void clear(Context context){
		// Memory and disk caches are both cleared through a fresh instance.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.clearCache();
		bitmapUtils.clearDiskCache();
	}
	/**
	 * 获取版本信息
	 * @return 版本名
	 */
	public static String getVersionName(Context context){
		PackageManager manager= context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// Looks up this app's own package; flags 0 requests only the basic fields, which
			// include versionName.
			packInfo = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version=packInfo.versionName;
		return version;
	}
	
	/**
	 * 添加日期dialog
	 * @param context 上下文
	 * @param btn 显示所选日期的控件
	 */
	public static DatePickerDialog showOnlyDatedialog(final Context context,final TextView btn){
		// The picker opens on the current date; Locale.CHINA sets calendar conventions such as the
		// first day of the week, not the displayed text.
		final Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);  
		DatePickerDialog.OnDateSetListener d=new DatePickerDialog.OnDateSetListener() {  
			
			@Override
			public void onDateSet(DatePicker view, int year,  
					int monthOfYear, int dayOfMonth) {  
				dateAndTime.set(Calendar.YEAR, year);  
				dateAndTime.set(Calendar.MONTH, monthOfYear);  
				dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);  
				dateAndTime.setTimeInMillis(dateAndTime.getTime().getTime());
			    dateAndTime.get(Calendar.DAY_OF_WEEK);
			    // Month arrives 0-based, so January comes in as 0 and is written as 1; fields are
			    // not zero-padded, so month 0 and day 7 give "1-7" after the year.
			    btn.setText(new StringBuilder().append(year).append("-")  
					.append((monthOfYear + 1))// “+1"的意思：日历类中面的月份（月份是从0~11，0是一月，11是十二月）。 
					.append("-").append(dayOfMonth)); 
			}  
		}; 
		// The dialog is returned without being shown, so the caller must call show(); each call
		// builds its own Calendar, so two pickers never share a selection.
		DatePickerDialog dialog=new DatePickerDialog(context, d,  
				dateAndTime.get(Calendar.YEAR),  
				dateAndTime.get(Calendar.MONTH),  
				dateAndTime.get(Calendar.DAY_OF_MONTH));  
		return dialog;
}  
}
