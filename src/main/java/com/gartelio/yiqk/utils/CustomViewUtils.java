/*
 * Builds a data-entry form at runtime from NewItemBean column descriptions and collects what the
 * user enters. createColumn lays out one labeled row per column and passes it to a builder chosen
 * by COL_KTYPE and COL_TYPE. Each builder files its widget in mViews under a key
 * "kind|IS_READONLY|COL_ID|COL_NAME|IS_MUST", writes answers to map by COL_ID and required answers
 * to mustMap by COL_NAME. Picker screens return through callBackData, which parses that same key
 * to update the maps and views. Run formula on the beans before building rows; isMustFillIn and
 * isDifferentToMap later validate answers and compare them with the secondMap snapshot.
 */
package com.gartelio.yiqk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.GappBottomAdapter;
import com.gartelio.yiqk.adapter.GappRelevanceAdapter;
import com.gartelio.yiqk.gapp.BankCardNumberTextWatcher;
import com.gartelio.yiqk.gapp.Calculator;
import com.gartelio.yiqk.gapp.ClientManageActivity;
import com.gartelio.yiqk.gapp.GappQueryActivity;
import com.gartelio.yiqk.gapp.GappSelectActivity;
import com.gartelio.yiqk.gapp.GpsActivity;
import com.gartelio.yiqk.gapp.LookGpsActivity;
import com.gartelio.yiqk.gapp.LookQrActivity;
import com.gartelio.yiqk.gapp.PhoneNumberTextWatcher;
import com.gartelio.yiqk.model.ClientManageDetailBean;
import com.gartelio.yiqk.model.ConnectBean;
import com.gartelio.yiqk.model.FormulaBean;
import com.gartelio.yiqk.model.NewItemBean;
import com.gartelio.yiqk.view.DownloadActivity;
import com.gartelio.yiqk.view.FileManagerActivity;
import com.gartelio.yiqk.view.ImageActivity;
import com.gartelio.yiqk.view.selectpicture.BitmapBucket;
import com.gartelio.yiqk.view.selectpicture.ImageGridActivity;
import com.gartelio.yiqk.view.time.SelectTime;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.fenbetec.citymodel.MyAddress;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Every builder, callback and check below reads and writes the same instance fields, so one
 * instance serves one form; rows from two forms built through one instance would share answers and
 * view keys.
 */
@SuppressLint("ResourceAsColor")
public class CustomViewUtils {

	/**
	 * Held twice: as a Context for inflating and resources, and as an Activity for
	 * startActivityForResult and window access.
	 */
	private Context mContext;
	private Activity activity;
	/**
	 * Stays null until createColumn meets a picture column. Its order must match the order of rows
	 * in the picture item layout, because delete and preview handlers turn a row index into a list
	 * index.
	 */
	private ArrayList<String> picList = null;
	/**
	 * Created lazily like picList, for attachment columns. Entries are added in the same order as
	 * attachment rows so row index j and list index j name the same file.
	 */
	private ArrayList<String> attList = null;
	// 一些公共属性
	private String upStr = "";// 保存大写金额
	/**
	 * Set together with col_id by isContains just before a formula writes its result into a target
	 * field. The target's own watcher reads them to avoid recomputing back into the source column,
	 * then resets both.
	 */
	private boolean isChange=false;
	/**
	 * COL_ID of the column whose edit started the current formula write; compared with the third
	 * field of FormulaBean keys.
	 */
	private String col_id;
	
	// 保存控件的答案map
	private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
	// 保存必填map
	private LinkedHashMap<String, String> mustMap = new LinkedHashMap<String, String>();
	// 保存当前界面的控件Map,方便拿到所有控件
	private LinkedHashMap<String, View> mViews = new LinkedHashMap<String, View>();
	// 判断是否需要改变的标志map
	private LinkedHashMap<String, String> secondMap;

	// 回调方法
	public interface onRequestCallBack {
		/**
		 * Plain callback with no arguments; nothing in this class invokes it.
		 */
		void onHandlerData();
	}

	// 回调方法，关联应用的添加与日程
	public interface onNewTableCallBack {
		/**
		 * Both methods receive the relevance popup so the handler can dismiss it after acting.
		 */
		void onAdd(int position, PopupWindow mPopupWindow);

		void onSchedule(PopupWindow mPopupWindow);
	}

	// 回调方法，为副表中的单个条目处理点击事件
	public interface onListItemCallBack {
		/**
		 * Handed to GappBottomAdapter by showSlaveTablePop with the index of the tapped detail
		 * row.
		 */
		void onClick(int position);
	}
	
	// 二维码ID属性
	private String did;
	private String gapp_id;
	// 经纬度属性
	private String LanLon;

	public String getGapp_id() {
		return gapp_id;
	}

	public void setGapp_id(String gapp_id) {
		this.gapp_id = gapp_id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	// 保存附件信息的集合
	public ArrayList<String> getAttList() {
		return attList;
	}

	// 保存答案信息的复份
	public LinkedHashMap<String, String> getSecondMap() {
		return secondMap;
	}

	public void setSecondMap(LinkedHashMap<String, String> secondMap) {
		this.secondMap = secondMap;
	}

	// 保存图片信息的集合
	public ArrayList<String> getPicList() {
		return picList;
	}

	// 保存答案信息的集合
	public LinkedHashMap<String, String> getMap() {
		return map;
	}

	// 保存必填答案信息的集合
	public LinkedHashMap<String, String> getMustMap() {
		return mustMap;
	}

	// 控件的map
	public LinkedHashMap<String, View> getmViews() {
		return mViews;
	}

	public void setmViews(LinkedHashMap<String, View> mViews) {
		this.mViews = mViews;
	}

	// -------------------------------------------------------------------------
	public CustomViewUtils(Context mContext) {
		this.mContext = mContext;
		activity = (Activity) mContext;
	}

	// 创建动态布局view
	public View createColumn(final NewItemBean bean) {
		LinearLayout ll = new LinearLayout(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		params.setMargins(0, DensityUtil.dip2px(mContext, 5), 0,
				DensityUtil.dip2px(mContext, 5));
		ll.setLayoutParams(params);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		// These three COL_TYPE values get no label here; the picture, attachment and QR builders
		// insert their own label at index 0 inside their inflated layouts.
		if (!(bean.getCOL_TYPE().equals("0701")
				|| bean.getCOL_TYPE().equals("1001") || bean.getCOL_TYPE()
					.equals("0601"))) {
			ll.addView(createTextView(bean.getCOL_NAME(), bean.getIS_MUST(),
					bean.getIS_WRITE()));
		}

		LogUtil.e("dxf", bean.getCOL_NAME() + "===" + bean);
		// 01单行文本/02多行文本/03日期/04选择下拉框/05单选按钮
		switch (bean.getCOL_KTYPE()) {
		case "01":
			ll.addView(createEditText(bean));
			break;
		case "02":
			ll.addView(createEditText(bean));
			break;
		case "03":
			ll.addView(createEditText(bean));
			break;
		case "04":
			ll.addView(createPopupWindow(bean));
			break;
		case "05":
			ll.addView(createRadioGroup(bean));
			break;
		case "06":
			ll.addView(createEditText(bean));
			break;
		case "07":
			// Inside kind "07", COL_TYPE picks the builder; the lists are created on first use
			// because the picture and attachment builders add to them without null checks.
			if (bean.getCOL_TYPE().equals("0701")) {// 图片
				if (picList == null) {
					picList = new ArrayList<String>();
				}
				ll.addView(createPictureView(bean));
			} else if (bean.getCOL_TYPE().equals("0601")) {// 附件
				if (attList == null) {
					attList = new ArrayList<String>();
				}
				ll.addView(createAttachMent(bean));

			} else {
				ll.addView(createEditText(bean));
			}

			break;
		case "10":// 扫描二维码
			ll.addView(createQR(bean));
			break;
		case "11":// 获取位置
			ll.addView(createEditText(bean));
			break;
		}

		return ll;
	}

	/**
	 * Builds a dropdown: a TextView with an arrow icon that opens a PopupWindow listing the
	 * "|"-separated options of COL_STR. A chosen option becomes both the displayed text and the
	 * answer in map.
	 */
	public View createPopupWindow(final NewItemBean bean) {
		final String[] split = bean.getCOL_STR().split("\\|");
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view = layoutInflater.inflate(R.layout.gapp_spinner_main, null);
		final TextView tv = (TextView) view.findViewById(R.id.spinner_tv);
		final ImageView iv = (ImageView) view.findViewById(R.id.spinner_iv);
		View view2 = layoutInflater.inflate(R.layout.gapp_spinner_content, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		// Registered as required at once, with the preset value or null, so isMustFillIn reports
		// the field until an option is picked.
		if (bean.getIS_MUST().equals("1")) {
			mustMap.put(bean.getCOL_NAME(), bean.getCOL_VALUE());
		}
		if (bean.getIS_WRITE().equals("0") || bean.getIS_READONLY().equals("1")) {
			tv.setEnabled(false);
		}
		// Kind "02" tells setDisable and setUsable to toggle only enabled state, and tells
		// callBackData request 4 to set plain text.
		mViews.put("02|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID() + "|"
				+ bean.getCOL_NAME() + "|" + bean.getIS_MUST(), tv);
		if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
			tv.setText(bean.getCOL_VALUE());
			map.put(bean.getCOL_ID(), bean.getCOL_VALUE());
		}
		ListView lv = (ListView) view2.findViewById(R.id.spinner_lv);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, split);
		lv.setAdapter(adapter);
		// Two half-turn rotations about the arrow's center: open turns it 0 to 180 degrees,
		// dismiss turns it back. setFillAfter keeps the final angle, so the arrow stays flipped
		// while the list is open.
		final RotateAnimation animation = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		animation.setFillAfter(true);
		final RotateAnimation animation1 = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation1.setDuration(300);
		animation1.setFillAfter(true);
		// Sized to the 5/7 of screen width that follows the 2/7 label, less 22dp. With widthPixels
		// 1080, integer division gives 1080/7 = 154, times 5 = 770 pixels, minus 22dp.
		final PopupWindow mPopupWindow = new PopupWindow(view2, Info.widthPixels
				/ 7 * 5 - DensityUtil.dip2px(mContext, 22), LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A non-null background drawable lets PopupWindow handle outside touches and the back key,
		// so the list closes when the user taps elsewhere.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(
				mContext.getResources(), (Bitmap) null));
		
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard first so it does not cover the dropdown list.
				closeKeyboard();
				mPopupWindow.showAsDropDown(view, 15, 10);
				iv.startAnimation(animation);
			}
		});
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKeyboard();
				mPopupWindow.showAsDropDown(view, 15, 10);
				iv.startAnimation(animation); // 开始动画
			}
		});
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				iv.startAnimation(animation1); // 开始动画
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position indexes straight into split, because the adapter was built
				// from that same array.
				tv.setText(split[position]);
				map.put(bean.getCOL_ID(), split[position]);
				if (bean.getIS_MUST().equals("1")) {
					mustMap.put(bean.getCOL_NAME(), split[position]);
				}
				mPopupWindow.dismiss();
			}
		});

		return view;
	}

	/**
	 * Label for a row: fixed width of 2/7 of the screen, right-aligned so it sits against the
	 * input. Gray text marks non-writable columns; a star drawable on the left marks required
	 * ones.
	 */
	public TextView createTextView(String name, String is_must, String is_write) {
		TextView tv = new TextView(mContext);
		LayoutParams params = new LayoutParams(Info.widthPixels / 7 * 2,
				LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.RIGHT);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(15);
		tv.setText(name);
		if(is_write.equals("0")){
			tv.setTextColor(mContext.getResources().getColor(R.color.gray1));
		}
		if (is_must.equals("1")) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.start1);
			tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
					null);
		}
		return tv;
	}

	/**
	 * Builds the EditText used by most column kinds. COL_KTYPE sets its shape (lines, enabled
	 * state, mViews kind) and the first two characters of COL_TYPE select its behavior (keyboard,
	 * picker, watchers, formulas). It seeds map and mustMap from COL_VALUE so untouched fields
	 * still count as answered.
	 */
	public EditText createEditText(final NewItemBean bean) {
		final EditText editText = new EditText(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(params);
		editText.setBackgroundResource(R.drawable.im_bg_gappedit);
		if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
			map.put(bean.getCOL_ID(), bean.getCOL_VALUE());
		}
		
		// Non-writable fields are always locked. Readonly locks the rest except kinds "07" and
		// "11", whose text is filled by pickers; those stay enabled, and setUsable skips the
		// readonly test for "07" keys.
		if((bean.getIS_WRITE()).equals("0") ||
				((bean.getIS_READONLY().equals("1")&& !bean.getCOL_KTYPE().equals("07") && !bean.getCOL_KTYPE().equals("11")))){
			editText.setEnabled(false);
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
			editText.setClickable(false);
		}
		// The kind prefix decides how setDisable and setUsable treat the field and how
		// callBackData request 4 fills it; "01" is the generic text case.
		if (bean.getCOL_KTYPE().equals("11")) {
			mViews.put("11|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID()
					+ "|" + bean.getCOL_NAME() + "|" + bean.getIS_MUST(),
					editText);
		} else if (bean.getCOL_KTYPE().equals("07")) {
			mViews.put("07|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID()
					+ "|" + bean.getCOL_NAME() + "|" + bean.getIS_MUST(),
					editText);
		} else {
			mViews.put("01|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID()
					+ "|" + bean.getCOL_NAME() + "|" + bean.getIS_MUST(),
					editText);
		}

		if (bean.getIS_MUST().equals("1")) {
			mustMap.put(bean.getCOL_NAME(), bean.getCOL_VALUE());
		}
		
		// "02" gets four lines with text starting at the top-left; "10" and "11" may wrap to two
		// lines.
		if(bean.getCOL_KTYPE().equals("01")){
			editText.setSingleLine(true);
		}else if(bean.getCOL_KTYPE().equals("02")){
			editText.setLines(4);
			editText.setGravity(Gravity.TOP|Gravity.LEFT);
		}else if(bean.getCOL_KTYPE().equals("03")){
			editText.setSingleLine(true);
		}else if(bean.getCOL_KTYPE().equals("07")){
			editText.setSingleLine(true);
		}else if(bean.getCOL_KTYPE().equals("10")){
			editText.setMaxLines(2);
		}else if(bean.getCOL_KTYPE().equals("11")){
			editText.setMaxLines(2);
		}
		
		// Font code "04" means underline, done with a paint flag because setFont has no case for
		// it. Color "01" keeps the default color.
		if(!bean.getCOL_FONT().equals("04")){
			editText.setTypeface(setFont(bean.getCOL_FONT()));
		}else{
			editText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		if(!bean.getCOL_COLOR().equals("01")){
			editText.setTextColor(Color.parseColor(setFontColor(bean.getCOL_COLOR())));
		}
		// Numeric values are shown formatted by secondProcess, and negatives turn red for four of
		// the currency styles. "09" and "05" values carry "id|name" parts, so the switch below
		// decides what to display.
		if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
			if(bean.getCOL_TYPE().substring(0, 2).equals("02")){//数值类
				if(bean.getCOL_STYLE().equals("020402")||
						bean.getCOL_STYLE().equals("020404")||
						bean.getCOL_STYLE().equals("020502")||
						bean.getCOL_STYLE().equals("020504")){
					if(Double.parseDouble(bean.getCOL_VALUE())<0){
						editText.setTextColor(Color.RED);
					}
				}
				editText.setText(secondProcess(bean.getCOL_STYLE(),bean.getCOL_VALUE()));
			}else if(bean.getCOL_TYPE().substring(0, 2).equals("09")||
					bean.getCOL_TYPE().substring(0, 2).equals("05")){
				//在switch中解决
			}else{
				editText.setText(bean.getCOL_VALUE());
			}
		}

		// Behavior keyed on the COL_TYPE family; each case installs the listener that keeps map
		// and mustMap in step with the text.
		switch (bean.getCOL_TYPE().substring(0, 2)) {
		case "01"://文本
			// The concrete InputType for a text subtype comes from DataFormat.getFieldType.
			int inputtype = DataFormat.getFieldType(bean.getCOL_TYPE());
			editText.setInputType(inputtype);
			// Address fields open the MyAddress dialog on tap; the dialog receives both maps and
			// the bean so it can store the chosen address itself.
			if (bean.getCOL_TYPE().equals("0103")) {// 地址
				this.setOnETClickListener(editText, new onETClickListener() {

					@Override
					public void onClick() {
						MyAddress address = new MyAddress(activity);
						address.ShowAddress(R.layout.dialog_addressdialog,
								editText, mustMap, map, bean);
					}
				});

			} else if (bean.getCOL_TYPE().equals("0104")) {// 电话
				// Phone and bank-card watchers get the maps, COL_ID, must flag and name so they
				// can store the value themselves. Their preset text is applied at the end of this
				// method, after the watcher is attached.
				PhoneNumberTextWatcher pnw = new PhoneNumberTextWatcher(
						editText, bean.getCOL_ID(), map, mustMap,
						bean.getIS_MUST(), bean.getCOL_NAME());
				editText.addTextChangedListener(pnw);
			} else if (bean.getCOL_TYPE().equals("0106")) {// 银行卡号
				BankCardNumberTextWatcher bnw = new BankCardNumberTextWatcher(
						editText, bean.getCOL_ID(), map, mustMap,
						bean.getIS_MUST(), bean.getCOL_NAME());
				editText.addTextChangedListener(bnw);
			} else {
				// "0105" caps input at 6 characters, then uses the generic watcher below.
				if(bean.getCOL_TYPE().equals("0105")){
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
				}
				// Empty text removes the answer from map, so a cleared optional field is absent
				// rather than empty. A required field gets whatever text is present, and an empty
				// string marks it unfilled.
				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.length() == 0) {
							map.remove(bean.getCOL_ID());
						} else {
							map.put(bean.getCOL_ID(), s.toString());
						}
						if (bean.getIS_MUST().equals("1")) {
							mustMap.put(bean.getCOL_NAME(), s.toString());
						}
					}
				});
			}
			break;
		case "02"://数值
			editText.setInputType(3);// 输入数字
			// The key listener limits typed characters to digits, "." and "-"; the pattern checks
			// below decide whether their order makes a valid number.
			editText.setKeyListener(new NumberKeyListener() {

				@Override
				public int getInputType() {
					return 3;
				}

				@Override
				protected char[] getAcceptedChars() {
					// 0-9包括负数字和小数点
					return new char[] { '.', '-', '0', '1', '2', '3', '4', '5',
							'6', '7', '8', '9' };
				}
			});
			// Stores the number through saveNumeric, then recomputes every formula that uses this
			// column as an operand.
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Clearing the field drops the answer and marks a required field unfilled;
					// formulas still run and clear their targets, because this column's operand is
					// now missing.
					if (s.length() == 0) {
						map.remove(bean.getCOL_ID());
						if (bean.getIS_MUST().equals("1")) {
							mustMap.put(bean.getCOL_NAME(), "");
						}
					} else {

						saveNumeric(bean.getCOL_STYLE(), s.toString(),
								bean.getCOL_ID(), bean.getIS_MUST(),
								bean.getCOL_NAME());
					}
					// getFormula holds one FormulaBean per formula that reads this column,
					// attached by formula(). Its key is the target column's mViews key.
					if (bean.getFormula() != null) {
						// When this field was itself just written by a formula and feeds only one
						// formula, the write is not cascaded; the guard is reset and recalculation
						// stops here.
						if (isChange && bean.getFormula().size() == 1) {
							isChange = false;
							col_id = "";
							return;
						}
						List<FormulaBean> list = bean.getFormula();
						// For each formula: copy its text, take its operand list from "a&b&c",
						// find the target EditText, and substitute every operand's value before
						// evaluating.
						for (int j = 0; j < list.size(); j++) {
							String formual = list.get(j).getFormual_text();
							String[] numSplit = list.get(j).getFormual_data()
									.split("&");
							EditText et = (EditText) mViews.get(list.get(j)
									.getKey());
							// Skips the formula whose target is the column that started this
							// chain, so two columns defined in terms of each other do not rewrite
							// each other endlessly.
							if (isChange && col_id.equals(list.get(j).getKey().split("\\|")[2])) {//如果发生改变的是自己,则不进行计算
								continue;
							}
							int i = 0;
							// Every operand token, numeric literals included, must name a column
							// with a parseable answer. A missing or bad value clears the target
							// and breaks out early, leaving i below numSplit.length so nothing is
							// calculated.
							for (i = 0; i < numSplit.length; i++) {
								if (bean.getCOL_ID().equals(
										"COL" + numSplit[i])) {

									try {
										float num = Float.parseFloat(s
												.toString());
										
										// Lookarounds replace only a whole operand. For text
										// "12*3+1" with COL1 = 2.0, the pattern for "1" skips the
										// "1" inside "12" and yields "12*3+2.0".
										formual = formual.replaceAll(
												"(?<![0-9.])" + numSplit[i] + "(?![0-9.])", String.valueOf(num));
									} catch (Exception e) {
										e.printStackTrace();
										isContains(bean,list.get(j).getKey());
										et.setText("");
										break;
									}
								} else {
									if (map.containsKey("COL" + numSplit[i])) {
										try {
											float num = Float.parseFloat(map
													.get("COL" + numSplit[i]));
											formual = formual.replaceAll(
													"(?<![0-9.])" + numSplit[i] + "(?![0-9.])", String.valueOf(num));
										} catch (Exception e) {
											e.printStackTrace();
											isContains(bean,list.get(j).getKey());
											et.setText("");
											break;
										}

									} else {
										// An operand with no answer in map leaves the formula
										// incomplete, so the target is emptied instead of showing
										// a stale result.
										isContains(bean,list.get(j).getKey());
										et.setText("");
										break;
									}
								}
							}
							// 所有变量都已替换时才计算
							if(i==numSplit.length){
								// The substituted text now holds only numbers and operators;
								// isContains runs before setText so the target's watcher sees the
								// guard when the text change fires.
								Calculator calculator = new Calculator();
								double tal = calculator.calculate(formual);
								isContains(bean,list.get(j).getKey());
								et.setText(String.valueOf(tal));
							}
						}
						// Reset after the loop so the next user edit starts with no guard.
						isChange = false;
						col_id = "";
					}

				}

			});
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// On Done or Enter the typed number is rewritten in display form; the watcher fires
			// again on that setText and stores the normalized value.
			editText.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						String msg = v.getText().toString();
						String str = "^\\-?[0-9]+(\\.[0-9]+)?$";
						// These eight styles are formatted by DataFormat.doubleToRMB after
						// checkFormat normalizes the text; red is used for negatives in four of
						// them only, and any other result resets the color to black.
						if (bean.getCOL_STYLE().equals("020401")
								|| bean.getCOL_STYLE().equals("020402")
								|| bean.getCOL_STYLE().equals("020403")
								|| bean.getCOL_STYLE().equals("020404")
								|| bean.getCOL_STYLE().equals("020501")
								|| bean.getCOL_STYLE().equals("020502")
								|| bean.getCOL_STYLE().equals("020503")
								|| bean.getCOL_STYLE().equals("020504")) {
							// The text is normalized first, so a value already shown with
							// separators can be parsed again after further edits.
							String format = DataFormat.checkFormat(msg);
							if (format.matches(str)) {
								String doubleToRMB = DataFormat.doubleToRMB(
										bean.getCOL_STYLE(),
										Double.parseDouble(format));
								editText.setText(doubleToRMB);
								editText.setSelection(editText.length()); // 设置光标在最后
								if (Double.parseDouble(format) < 0) {// 转换格式后
																		// 判断是否负数加颜色
									if (bean.getCOL_STYLE().equals("020402")
											|| bean.getCOL_STYLE().equals(
													"020404")
											|| bean.getCOL_STYLE().equals(
													"020502")
											|| bean.getCOL_STYLE().equals(
													"020504")) {

										editText.setTextColor(Color.RED);
									}

								} else {
									editText.setTextColor(Color.BLACK);
								}
							} else {
								// Input that still fails the signed-decimal pattern is left
								// unchanged; saveNumeric has already marked it in mustMap when the
								// field is required.
								Toast.makeText(activity, "数据格式错误",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							// "020505" accepts only unsigned numbers. The raw digits are kept in
							// upStr before the text is replaced with the uppercase form, so
							// saveNumeric can still store digits.
							if (bean.getCOL_STYLE().equals("020505")) {
								if (msg.matches("^[0-9]+(\\.[0-9]+)?$")) {
									upStr = msg;
									String digitUppercase = DataFormat
											.digitUppercase(Double
													.parseDouble(msg));
									editText.setText(digitUppercase);
									editText.setSelection(editText.length()); // 设置光标在最后

								} else {
									Toast.makeText(activity,
											"数据格式错误" , Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								// Other styles use the DecimalFormat for the style: text the
								// format can parse is reformatted directly.
								DecimalFormat dataFormat = DataFormat
										.getDataFormat(bean.getCOL_STYLE());
								try {
									Number parse = dataFormat.parse(msg);
									editText.setText(dataFormat.format(parse));
									editText.setSelection(editText.length()); // 设置光标在最后

								} catch (ParseException e) {
									// Plain numbers the format cannot parse are reformatted from
									// their double value after commas are stripped; anything else
									// shows an error toast.
									if (msg.matches(str)) {
										msg=msg.replace(",", "");
										editText.setText(dataFormat
												.format(Double
														.parseDouble(msg)));
										editText.setSelection(editText.length()); // 设置光标在最后

									} else {

										Toast.makeText(activity,
												"数据格式错误", Toast.LENGTH_LONG)
												.show();

									}
								}
							}

						}

						// Returning true consumes the action, so the IME does not act on Done as
						// well.
						return true;
					}
					return false;
				}
			});
			break;
		case "03"://日期
			// Date fields take no keyboard input; a calendar icon and a tap on the field open
			// SelectTime with the format for COL_STYLE.
			editText.setInputType(InputType.TYPE_NULL);// 屏蔽掉输入框
			Drawable drawable1 = mContext.getResources().getDrawable(
					R.drawable.calendar);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable1, null);
			final String dateFormat = DataFormat.getDateFormat(bean
					.getCOL_STYLE());
			this.setOnETClickListener(editText, new onETClickListener() {

				@Override
				public void onClick() {
					SelectTime mTime = new SelectTime(activity);
					mTime.showTimerPicker(R.layout.dialog_timepicker,
							editText, dateFormat);
				}
			});

			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Unlike the text watchers, an empty date is kept as an empty string in map.
					map.put(bean.getCOL_ID(), s.toString());
					if (bean.getIS_MUST().equals("1")) {
						mustMap.put(bean.getCOL_NAME(), s.toString());
					}
					// Date formulas have the form "A-B" over column numbers; the target gets the
					// distance between the two dates in the unit chosen by Formual_style.
					if (bean.getFormula() != null) {
						List<FormulaBean> list = bean.getFormula();
						for (int i = 0; i < list.size(); i++) {
							String format = DataFormat.getDateFormat(bean
									.getCOL_STYLE());
							String format1 = DataFormat.getDateFormat(list
									.get(i).getFormual_dateFormat());
							// This column's date format must match the format stored for the other
							// operand; otherwise a toast is shown and the remaining date formulas
							// are skipped.
							if (!format.equals(format1)) {
								Toast.makeText(mContext, "日期格式配置错误",
										Toast.LENGTH_SHORT).show();
								break;
							}
							// Only the first two parts of the split are used; the number of parts
							// only has to be at least 2.
							String[] numSplit = list.get(i).getFormual_text()
									.split("-");
							String formual_style = list.get(i)
									.getFormual_style();
							EditText et = (EditText) mViews.get(list.get(i)
									.getKey());
							if (numSplit.length >= 2) {
								// When this column is operand A, its new text is date2 and B's
								// stored answer is date1. The helpers get (date1, date2), so the
								// order of the two parts is kept whichever side changes.
								if (bean.getCOL_ID().equals(
										"COL" + numSplit[0])) {
									if (map.containsKey("COL" + numSplit[1])) {
										try {
											String num1 = s.toString();
											String num2 = map.get("COL"
													+ numSplit[1]);
											Date date2 = DateUtils
													.stringToDate(num1, format);
											Date date1 = DateUtils
													.stringToDate(num2, format);
											String str = "";
											// Style codes pick the unit: "1" hours, "2" days, "3"
											// months, "4" years. Any other code leaves str empty
											// and clears the target.
											switch (formual_style) {
											case "1":
												str = DateUtils.hoursBetween(
														date1, date2);
												break;
											case "2":
												str = DateUtils.dayBetween(
														date1, date2);
												break;
											case "3":
												str = DateUtils.monthsBetween(
														date1, date2);
												break;
											case "4":
												str = DateUtils.yearBetween(
														date1, date2);
												break;
											}
											et.setText(str);
										} catch (NumberFormatException e) {
											e.printStackTrace();
											et.setText("");
										}
									}
								} else if (bean.getCOL_ID().equals(
										"COL" + numSplit[1])) {
									// Mirror case: this column is operand B, so A's stored answer
									// is date2 and this column's new text is date1.
									if (map.containsKey("COL" + numSplit[0])) {
										try {
											String num1 = map.get("COL"
													+ numSplit[0]);
											String num2 = s.toString();
											Date date2 = DateUtils
													.stringToDate(num1, format);
											Date date1 = DateUtils
													.stringToDate(num2, format);
											String str = "";
											switch (formual_style) {
											case "1":
												str = DateUtils.hoursBetween(
														date1, date2);
												et.setText(str);
												break;
											case "2":
												str = DateUtils.dayBetween(
														date1, date2);
												break;
											case "3":
												str = DateUtils.monthsBetween(
														date1, date2);
												break;
											case "4":
												str = DateUtils.yearBetween(
														date1, date2);
												break;
											}
											et.setText(str);
										} catch (NumberFormatException e) {
											e.printStackTrace();
											et.setText("");
										}

									}
								}
							}
						}

					}
				}
			});
			break;
		// Tapping opens GappQueryActivity with this field's "01" mViews key and the COL_STR
		// options; request code 2 returns the choice to callBackData.
		case "04"://04X非标准的
			editText.setInputType(InputType.TYPE_NULL);// 屏蔽掉输入框
			Drawable drawable2 = mContext.getResources().getDrawable(
					R.drawable.window);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable2, null);
			this.setOnETClickListener(editText, new onETClickListener() {

				@Override
				public void onClick() {
					Intent intent = new Intent(mContext, GappQueryActivity.class);
					// This key must equal the one put into mViews above for callBackData to find
					// the EditText; that holds when COL_KTYPE is not "07" or "11".
					intent.putExtra("col_id", "01" + "|" + bean.getIS_READONLY()
							+ "|" + bean.getCOL_ID() + "|" + bean.getCOL_NAME()
							+ "|" + bean.getIS_MUST());
					intent.putExtra("msg", bean.getCOL_STR());
					activity.startActivityForResult(intent,
							2);
				}
			});
			break;
		// Internal values are "display|rest": only the first part is shown, while map keeps the
		// whole value.
		case "05"://内部使用
			editText.setInputType(InputType.TYPE_NULL);// 屏蔽掉输入框
			editText.setText(bean.getCOL_VALUE().split("\\|")[0]);
			map.put(bean.getCOL_ID(), bean.getCOL_VALUE());
			// Collects every internal column: with two such columns, COL5 then COL9,
			// "automatic_id" ends as "COL5,COL9".
			if(map.containsKey("automatic_id")){
				String str = map.get("automatic_id");
				str+=","+bean.getCOL_ID();
				map.put("automatic_id", str);
			}else{
				map.put("automatic_id", bean.getCOL_ID());
			}
			break;
		// Only "0801" gets a picker, ClientManageActivity with request code 4. The result can fill
		// several columns in a row, starting at this one.
		case "08"://客户关联
			editText.setInputType(InputType.TYPE_NULL);// 屏蔽掉输入框
			Drawable drawable6 = mContext.getResources().getDrawable(
					R.drawable.choose_data);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable6, null);
			// COL_FROM and DATA_FROM are passed through so the client screen knows which data
			// source to list.
			if(bean.getCOL_TYPE().equals("0801")){//客户表处理
				this.setOnETClickListener(editText, new onETClickListener() {
					
					@Override
					public void onClick() {
						Intent intent = new Intent(mContext,
								ClientManageActivity.class);
						intent.putExtra("col_id", "07" + "|"
								+ bean.getIS_READONLY() + "|" + bean.getCOL_ID()
								+ "|" + bean.getCOL_NAME() + "|"
								+ bean.getIS_MUST());
						intent.putExtra("COL_FROM", bean.getCOL_FROM());
						intent.putExtra("gapp_url", bean.getDATA_FROM());
						intent.putExtra("aflag", true);
						activity
						.startActivityForResult(intent, 4);
					}
				});
			}
			break;
		// People, department and role columns. The preset value can be "id|name", in which case
		// map keeps the id and the field shows the name.
		case "09"://人员关联
			editText.setInputType(InputType.TYPE_NULL);// 屏蔽掉输入框
			Drawable drawable5 = null;
			// "0907" and "0908" are display-only: raw value shown and stored, no picker attached.
			if(bean.getCOL_TYPE().equals("0907")){
				editText.setText(bean.getCOL_VALUE());
				map.put(bean.getCOL_ID(), bean.getCOL_VALUE());
				break;
			}else if(bean.getCOL_TYPE().equals("0908")){
				editText.setText(bean.getCOL_VALUE());
				map.put(bean.getCOL_ID(), bean.getCOL_VALUE());
				break;
			}else if(bean.getCOL_TYPE().equals("0904")||
					bean.getCOL_TYPE().equals("0905")||
					bean.getCOL_TYPE().equals("0906")){
				// "0904" to "0906" split "id|name" when both parts exist, otherwise show and store
				// the value as is; no picker attached.
				if(!TextUtils.isEmpty(bean.getCOL_VALUE())
						&& bean.getCOL_VALUE().split("\\|").length>=2){
					editText.setText(bean.getCOL_VALUE().split("\\|")[1]);
					map.put(bean.getCOL_ID(), bean.getCOL_VALUE().split("\\|")[0]);
				}else{
					editText.setText(bean.getCOL_VALUE());
					map.put(bean.getCOL_ID(), bean.getCOL_VALUE());
				}
				break;
			}else if(!(bean.getCOL_TYPE().equals("0901")||
					bean.getCOL_TYPE().equals("0902")||
					bean.getCOL_TYPE().equals("0903"))){
				// Any other "09" subtype leaves the field empty and inert.
				break;
			}

			//0901 人员  0902 部门  0903 角色
			if(!TextUtils.isEmpty(bean.getCOL_VALUE())){
				if(bean.getCOL_VALUE().split("\\|").length>=2){
					editText.setText(bean.getCOL_VALUE().split("\\|")[1]);
					map.put(bean.getCOL_ID(), bean.getCOL_VALUE().split("\\|")[0]);
				}
			}

			if(bean.getCOL_TYPE().equals("0901")){//人员
				drawable5 = mContext.getResources().getDrawable(
						R.drawable.addperson);
			}else if(bean.getCOL_TYPE().equals("0902")){//部门
				drawable5 = mContext.getResources().getDrawable(
						R.drawable.department);
			}else{//角色
				drawable5 = mContext.getResources().getDrawable(
						R.drawable.jiaose);
			}
			
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable5, null);
			// GappSelectActivity gets flag "1", "2" or "3" for person, department or role, and
			// returns the chosen id and name through request code 1.
			this.setOnETClickListener(editText, new onETClickListener() {

				@Override
				public void onClick() {
					Intent intent = new Intent(mContext,
							GappSelectActivity.class);
					if(bean.getCOL_TYPE().equals("0901")){
						intent.putExtra("flag", "1");
					}else if(bean.getCOL_TYPE().equals("0902")){
						intent.putExtra("flag", "2");
					}else{
						intent.putExtra("flag", "3");
					}
					intent.putExtra("col_id", "07" + "|"
							+ bean.getIS_READONLY() + "|" + bean.getCOL_ID()
							+ "|" + bean.getCOL_NAME() + "|"
							+ bean.getIS_MUST());
					activity
					.startActivityForResult(intent, 1);
				}
			});
			break;
		// Location field: the tap opens GpsActivity with request code 11, passing the part of
		// LanLon before "|"; the result comes back as "part1|part2" and the part after "|" is
		// shown.
		case "11"://获取位置
			editText.setInputType(InputType.TYPE_NULL);// 屏蔽掉输入框
			Drawable drawable4 = mContext.getResources().getDrawable(
					R.drawable.form_location);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable4, null);
			// A non-empty preset must contain "|", because index 1 of the split is shown.
			LanLon = bean.getCOL_VALUE();
			if(!TextUtils.isEmpty(LanLon)){
				editText.setText(LanLon.split("\\|")[1]);
			}
			this.setOnETClickListener(editText, new onETClickListener() {

				@Override
				public void onClick() {
					Intent intent = new Intent(mContext, GpsActivity.class);
					intent.putExtra("col_id", "11" + "|" + bean.getIS_READONLY()
							+ "|" + bean.getCOL_ID() + "|" + bean.getCOL_NAME()
							+ "|" + bean.getIS_MUST());
					intent.putExtra("LanLon",LanLon.split("\\|")[0]);
					activity
							.startActivityForResult(intent, 11);
				}
			});
			break;
		// Types without their own case store the text directly, removing the answer when the text
		// is empty.
		default:
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() == 0) {
						map.remove(bean.getCOL_ID());
					} else {
						map.put(bean.getCOL_ID(), s.toString());
					}
					if (bean.getIS_MUST().equals("1")) {
						mustMap.put(bean.getCOL_NAME(), s.toString());
					}
				}
			});
			break;
		}
		editText.setHint(bean.getINPUT_TIPS());
		// Phone and bank-card values are set last, after their watchers are attached, so the
		// watchers run on the preset text and store it.
		if (!TextUtils.isEmpty(bean.getCOL_VALUE())
				&& (bean.getCOL_TYPE().equals("0104") || bean.getCOL_TYPE().equals("0106"))) {
			editText.setText(bean.getCOL_VALUE());
		}
		return editText;
	}

	/**
	 * Horizontal radio group with one button per "|"-separated option of COL_STR; the checked
	 * option's text becomes the answer.
	 */
	public RadioGroup createRadioGroup(NewItemBean bean) {
		RadioGroup radioGroup = new RadioGroup(mContext);
		radioGroup.setBackgroundResource(R.drawable.im_bg_gappedit);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		radioGroup.setLayoutParams(params);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		if (bean.getIS_MUST().equals("1")) {
			mustMap.put(bean.getCOL_NAME(), bean.getCOL_VALUE());
		}

		// With no options a hidden placeholder button keeps the row at a normal height; ss stays
		// empty so no answer can be chosen.
		final String[] ss;
		if (!TextUtils.isEmpty(bean.getCOL_STR())) {
			ss = bean.getCOL_STR().split("\\|");
		} else {
			ss = new String[] {};
			RadioButton rb = new RadioButton(mContext);
			rb.setTextSize(12);
			rb.setVisibility(View.INVISIBLE);
			rb.setText("没用，只是为了界面好看");
			radioGroup.addView(rb);
		}
		for (int i = 0; i < ss.length; i++) {
			RadioButton rb = new RadioButton(mContext);
			
			// Each button gets its own key carrying its option text and the option count, so
			// callBackData request 4 can compare each option with a returned value and know how
			// many consecutive keys belong to this group.
			mViews.put("04|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID()
					+ "|" + bean.getCOL_NAME() + "|" + bean.getIS_MUST() + "|"
					+ ss[i] + "|" + ss.length, rb);

			rb.setTextSize(12);
			rb.setText(ss[i]);
			if(!bean.getCOL_FONT().equals("04")){
				rb.setTypeface(setFont(bean.getCOL_FONT()));
			}else{
				rb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}
			if(!bean.getCOL_COLOR().equals("01")){
				rb.setTextColor(Color.parseColor(setFontColor(bean.getCOL_COLOR())));
			}
			// Readonly or non-writable options are shown disabled but the preset value is still
			// checked below.
			if(bean.getIS_READONLY().equals("1")||bean.getIS_WRITE().equals("0")){
				rb.setClickable(false);
				rb.setEnabled(false);
			}
			// Child index i maps to option ss[i], which holds because buttons are added in option
			// order and no placeholder exists when options are present. Each pass sets a listener
			// with the same behavior.
			radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					for (int i = 0; i < group.getChildCount(); i++) {
						if (group.getChildAt(i).getId() == checkedId) {
							map.put(bean.getCOL_ID(), ss[i]);
							if (bean.getIS_MUST().equals("1")) {
								mustMap.put(bean.getCOL_NAME(), ss[i]);
							}
							break;
						}
					}
				}
			});
			radioGroup.addView(rb);
			// check must follow addView, because RadioGroup gives a child without an id a
			// generated one when the child is added; checking fires the listener, which stores the
			// preset answer.
			if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
				if (bean.getCOL_VALUE().equals(ss[i])) {
					radioGroup.check(rb.getId());
				}
			}

		}

		return radioGroup;
	}

	/**
	 * One-pixel-high full-width divider in the gray2 color.
	 */
	public View createLineView() {
		View view = new View(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(params);
		view.setBackgroundColor(mContext.getResources().getColor(R.color.gray2));
		return view;
	}

	/**
	 * QR row: the answer is fixed to "did|gapp_id" and tapping the read-only field opens
	 * LookQrActivity for viewing.
	 */
	public LinearLayout createQR(final NewItemBean bean) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.gapp_qr, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.qr_ll);
		final EditText editText = (EditText) view.findViewById(R.id.qr_et);

		ll.addView(createTextView(bean.getCOL_NAME(), bean.getIS_MUST(),
				bean.getIS_WRITE()), 0);

		// Written at build time, so did and gapp_id must already be set; null fields become the
		// text "null" in the answer.
		map.put(bean.getCOL_ID(), did + "|" + gapp_id);

		editText.setInputType(InputType.TYPE_NULL);// 屏蔽掉输入框
		this.setOnETClickListener(editText, new onETClickListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(mContext, LookQrActivity.class);
				intent.putExtra("did", did);
				intent.putExtra("gapp_id", gapp_id);
				intent.putExtra("flag", 0);
				activity.startActivity(intent);
			}
		});
		// Returns the inner row that holds the label and field, not the inflated root.
		return ll;
	}

	/**
	 * Picture column: shows thumbnails of existing images with delete buttons and opens
	 * ImageGridActivity, request code 3, to add more. picList holds the paths in row order.
	 */
	public LinearLayout createPictureView(final NewItemBean bean) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.gapp_attachment, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		LinearLayout ll = (LinearLayout) view
				.findViewById(R.id.gapp_attachment_ll);
		final LinearLayout ll_item = (LinearLayout) view
				.findViewById(R.id.gapp_attachment_item);

		ll.addView(createTextView(bean.getCOL_NAME(), bean.getIS_MUST(),
				bean.getIS_WRITE()), 0);

		final EditText editText = (EditText) view
				.findViewById(R.id.gapp_attachment_et);
		editText.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				mContext.getResources().getDrawable(R.drawable.gapp_picture),
				null);

		// An empty answer keeps the key present in map; the image paths themselves are kept in
		// picList.
		map.put(bean.getCOL_ID(), "");

		if (bean.getIS_MUST().equals("1")) {
			// Any non-empty placeholder satisfies isMustFillIn; it is blanked when the last
			// picture is removed.
			mustMap.put(bean.getCOL_NAME(), "图片");
		}
		mViews.put("03|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID() + "|"
				+ bean.getCOL_NAME() + "|" + bean.getIS_MUST(), view);

		if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
			view.findViewById(R.id.gapp_attachment_line).setVisibility(
					View.VISIBLE);

			// Stored value is "|"-separated entries whose first comma field is the path, so
			// "a.jpg,1|b.png,2" gives two rows.
			String[] split = bean.getCOL_VALUE().split("\\|");
			for (int i = 0; i < split.length; i++) {
				View inflate = LayoutInflater.from(mContext).inflate(
						R.layout.gapp_attachment_item, null);
				final ImageView iv = (ImageView) inflate
						.findViewById(R.id.gapp_item_iv);
				ImageView del = (ImageView) inflate
						.findViewById(R.id.gapp_item_del);
				String filePath = split[i].split(",")[0];

				// Each image is loaded asynchronously; on success it is saved to the SD card and
				// that local path joins picList, so entries arrive in load-completion order.
				UtilsTool.imageload(mContext, iv, filePath,
						new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(View arg0, String arg1,
									Bitmap bitmap, BitmapDisplayConfig arg3,
									BitmapLoadFrom arg4) {
								iv.setImageBitmap(bitmap);
								String path = ImageTools.saveBitmapToSDcard(
										mContext, bitmap);
								picList.add(path);
							}

							@Override
							public void onLoadFailed(View arg0, String arg1,
									Drawable arg2) {
							}
						});
				// The tapped delete icon is found by comparing it with child 1 of each row; the
				// same index is removed from picList and from the row container.
				del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int j = 0; j < ll_item.getChildCount(); j++) {
							if (v == ((RelativeLayout) ll_item.getChildAt(j))
									.getChildAt(1)) {
								
								picList.remove(j);
								ll_item.removeViewAt(j);
								
							
							}
						}
						// The separator line is hidden and a required field is marked unfilled
						// once no pictures remain.
						if (picList.size() == 0) {// 这里如果全部删除，就让那一抹看不见
							view.findViewById(R.id.gapp_attachment_line)
									.setVisibility(View.GONE);
						}

						if (bean.getIS_MUST().equals("1") && picList.size()==0) {
								mustMap.put(bean.getCOL_NAME(), "");
						}
					}

				});
				// Tapping a thumbnail (child 0 of its row) opens the full-screen viewer at that
				// index through ShowPic.
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int j = 0; j < ll_item.getChildCount(); j++) {
							if (v == ((RelativeLayout) ll_item.getChildAt(j))
									.getChildAt(0)) {
								ShowPic("图片", j);
							}
						}
					}
				});
				ll_item.addView(inflate);
			}

		}

		// Non-writable columns keep their thumbnails visible but hide the delete icons and ignore
		// taps.
		if (bean.getIS_WRITE().equals("0")) {
			editText.setEnabled(false);
			editText.setFocusable(false);
			editText.setClickable(false);
			editText.setFocusableInTouchMode(false);
			for (int j = 0; j < ll_item.getChildCount(); j++) {
				RelativeLayout rl = ((RelativeLayout) ll_item.getChildAt(j));
				rl.getChildAt(0).setClickable(false);
				rl.getChildAt(1).setVisibility(View.GONE);
			}
		}

		// Tapping opens the gallery picker; request code 3 brings the selection back to
		// callBackData.
		editText.setInputType(InputType.TYPE_NULL);// 屏蔽掉输入框
		this.setOnETClickListener(editText, new onETClickListener() {

			@Override
			public void onClick() {
				// Caps the gallery selection so a column holds at most three pictures: with two
				// already present, max becomes 1.
				BitmapBucket.max = 3 - picList.size();
				Intent intent = new Intent(mContext, ImageGridActivity.class);
				intent.putExtra("col_id",
						"03" + "|" + bean.getIS_READONLY() + "|"
								+ bean.getCOL_ID() + "|" + bean.getCOL_NAME()
								+ "|" + bean.getIS_MUST());
				activity.startActivityForResult(intent,
						3);
			}
		});

		return view;

	}

	/**
	 * Attachment column: one icon per existing file, chosen by extension, with delete buttons;
	 * FileManagerActivity, request code 6, adds more. attList holds the paths in row order.
	 */
	public LinearLayout createAttachMent(final NewItemBean bean) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.gapp_attachment, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		final LinearLayout ll = (LinearLayout) view
				.findViewById(R.id.gapp_attachment_ll);
		final LinearLayout ll_item = (LinearLayout) view
				.findViewById(R.id.gapp_attachment_item);

		ll.addView(createTextView(bean.getCOL_NAME(), bean.getIS_MUST(),
				bean.getIS_WRITE()), 0);

		final EditText editText = (EditText) view
				.findViewById(R.id.gapp_attachment_et);

		map.put(bean.getCOL_ID(), "");

		if (bean.getIS_MUST().equals("1")) {
			mustMap.put(bean.getCOL_NAME(), "附件");
		}
		mViews.put("06|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID() + "|"
				+ bean.getCOL_NAME() + "|" + bean.getIS_MUST(), view);

		if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
			view.findViewById(R.id.gapp_attachment_line).setVisibility(
					View.VISIBLE);

			final String[] split = bean.getCOL_VALUE().split("\\|");
			for (int i = 0; i < split.length; i++) {
				View inflate = LayoutInflater.from(mContext).inflate(
						R.layout.gapp_attachment_item, null);
				ImageView iv = (ImageView) inflate
						.findViewById(R.id.gapp_item_iv);
				ImageView del = (ImageView) inflate
						.findViewById(R.id.gapp_item_del);

				// From an entry "dir/report.pdf,12" the path is "dir/report.pdf", the name
				// "report.pdf" and the type "pdf". A name without "." gives the whole name as its
				// type, since lastIndexOf returns -1 and adding 1 starts at 0.
				final String filePath = split[i].split(",")[0];
				final String fileName = filePath.substring(filePath
						.lastIndexOf("/") + 1);
				final String fileType = fileName.substring(fileName
						.lastIndexOf(".") + 1);

				setDifferentPicture(filePath, fileType, iv);
				// Unlike pictures, attachment paths are added at once, in the same order as their
				// rows.
				attList.add(filePath);

				del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int j = 0; j < ll_item.getChildCount(); j++) {
							if (v == ((RelativeLayout) ll_item.getChildAt(j))
									.getChildAt(1)) {
								attList.remove(j);
								ll_item.removeViewAt(j);
							}
						}

						if (attList.size() == 0) {// 这里如果全部删除，就让那一抹看不见
							view.findViewById(R.id.gapp_attachment_line)
									.setVisibility(View.GONE);
						}
						if (bean.getIS_MUST().equals("1") && attList.size() == 0) {
								mustMap.put(bean.getCOL_NAME(), "");
						}
					}
				});
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a file icon opens the bottom sheet that offers viewing or
						// downloading.
						showpop(filePath, fileName, fileType, "附件");
					}
				});

				ll_item.addView(inflate);
			}

		}

		// Non-writable attachments keep their delete icons visible but not clickable.
		if (bean.getIS_WRITE().equals("0")) {
			editText.setEnabled(false);
			editText.setFocusable(false);
			editText.setClickable(false);
			editText.setFocusableInTouchMode(false);
			for (int j = 0; j < ll_item.getChildCount(); j++) {
				RelativeLayout rl = ((RelativeLayout) ll_item.getChildAt(j));
				rl.getChildAt(0).setClickable(false);
				rl.getChildAt(1).setClickable(false);
			}
		}

		editText.setInputType(InputType.TYPE_NULL);// 屏蔽掉输入框
		this.setOnETClickListener(editText, new onETClickListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(mContext, FileManagerActivity.class);
				intent.putExtra("col_id",
						"06" + "|" + bean.getIS_READONLY() + "|"
								+ bean.getCOL_ID() + "|" + bean.getCOL_NAME()
								+ "|" + bean.getIS_MUST());
				activity.startActivityForResult(intent,
						6);
			}
		});

		return view;

	}

	/**
	 * Plain full-width text row; the tag carries the int argument, and 333 selects the larger
	 * title style with a leading icon.
	 */
	public TextView createNormalTextView(String name, int i) {
		TextView tv = new TextView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, DensityUtil.dip2px(mContext, 5), 0,
				DensityUtil.dip2px(mContext, 5));
		tv.setLayoutParams(params);
		tv.setPadding(0, DensityUtil.dip2px(mContext, 10), 0,
				DensityUtil.dip2px(mContext, 10));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(name);
		if (i == 333) {// 标题样式
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.gapp_detail);
			tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
					null);
			tv.setCompoundDrawablePadding(DensityUtil.dip2px(mContext, 10));
			tv.setTextSize(17);
		} else {
			tv.setTextSize(15);
		}

		tv.setTag(i);
		return tv;
	}

	/**
	 * Centered rounded button-like text with 20dp side margins and padding.
	 */
	public TextView createMoreTV() {
		TextView tv = new TextView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(
				mContext, 5), DensityUtil.dip2px(mContext, 20),
				DensityUtil.dip2px(mContext, 5));
		tv.setLayoutParams(params);
		tv.setPadding(0, DensityUtil.dip2px(mContext, 20), 0,
				DensityUtil.dip2px(mContext, 20));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(17);
		tv.setText("查看流程详情");
		tv.setTextColor(Color.parseColor("#009FE9"));
		tv.setBackgroundResource(R.drawable.bg_round_gray);
		return tv;
	}

	// 让所有控件不可用
	public void setDisable() {
		for (String key : mViews.keySet()) {
			String[] split = key.split("\\|");
			if (split[0].equals("02")) {
				mViews.get(key).setEnabled(false);
			} else if (split[0].equals("04")) {
				mViews.get(key).setClickable(false);
				mViews.get(key).setEnabled(false);
			} else if (split[0].equals("11")) {
				EditText editText = (EditText) mViews.get(key);
				editText.setTextColor(mContext.getResources().getColor(R.color.gray1));
				// Replaces the picker listener so a locked location field still shows where the
				// point is.
				this.setOnETClickListener(editText, new onETClickListener() {
					
					@Override
					public void onClick() {
						Intent intent = new Intent(mContext,LookGpsActivity.class);
						intent.putExtra("LanLon", LanLon.split("\\|")[0]);
						activity.startActivity(intent);
					}
				});
			}else if (split[0].equals("06")||split[0].equals("03")) {
				final View view = mViews.get(key);
				final EditText editText = (EditText) view.findViewById(R.id.gapp_attachment_et);
				final LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.gapp_attachment_item);
				editText.setEnabled(false);
				editText.setFocusable(false);
				editText.setClickable(false);
				editText.setFocusableInTouchMode(false);

					for (int j = 0; j < ll_item.getChildCount(); j++) {
						((RelativeLayout) ll_item.getChildAt(j))
								.getChildAt(1).setVisibility(View.GONE);
					}
				
			} else {
				mViews.get(key).setEnabled(false);
				mViews.get(key).setFocusable(false);
				mViews.get(key).setClickable(false);
				mViews.get(key).setFocusableInTouchMode(false);
			}
		}
	}

	// 让所有控件可用
	public void setUsable() {
		for (String key : mViews.keySet()) {
			String[] split = key.split("\\|");
			if (split[1].equals("1")&&!split[0].equals("07")) {// 只读控件保持不可用
				continue;
			} else if (split[0].equals("02")) {
				mViews.get(key).setEnabled(true);
			} else if (split[0].equals("04")) {
				mViews.get(key).setClickable(true);
				mViews.get(key).setEnabled(true);
			}else if (split[0].equals("06")||split[0].equals("03")) {
				final View view = mViews.get(key);
				final EditText editText = (EditText) view.findViewById(R.id.gapp_attachment_et);
				final LinearLayout ll_item = (LinearLayout) view
						.findViewById(R.id.gapp_attachment_item);
				editText.setEnabled(true);
				editText.setFocusable(true);
				editText.setClickable(true);
				editText.setFocusableInTouchMode(true);
				for (int j = 0; j < ll_item.getChildCount(); j++) {
					RelativeLayout rl = ((RelativeLayout) ll_item
							.getChildAt(j));
					rl.getChildAt(1).setVisibility(View.VISIBLE);
				}
				
			}else if (split[0].equals("11")) {
                EditText editText = (EditText) mViews.get(key);
				editText.setTextColor(Color.BLACK);
				this.setOnETClickListener(editText, new onETClickListener() {
					
					@Override
					public void onClick() {
						Intent intent = new Intent(mContext,GpsActivity.class);
						// GpsActivity gets the full mViews key and state 1; callBackData request
						// 11 uses that key to find the field again.
						intent.putExtra("col_id", key);
						intent.putExtra("LanLon", LanLon.split("\\|")[0]);
						intent.putExtra("state", 1);
						activity.startActivityForResult(intent,11);
					}
				});
			} else {
				mViews.get(key).setEnabled(true);
				mViews.get(key).setFocusable(true);
				mViews.get(key).setClickable(true);
				mViews.get(key).setFocusableInTouchMode(true);
			}
		}
	}

	// 判断是否填写完毕
	public boolean isMustFillIn() {
		boolean flag = true;
		if (mustMap.size() > 0) {
			for (String key : mustMap.keySet()) {
				if (TextUtils.isEmpty(mustMap.get(key))) {
					flag = false;
					Toast.makeText(mContext, "请填写" + key, Toast.LENGTH_SHORT)
							.show();
					return flag;
				}
				if (mustMap.get(key).equals("格式错误")) {
					flag = false;
					Toast.makeText(mContext, key + "格式错误", Toast.LENGTH_SHORT)
							.show();
					return flag;
				}
			}
		}
		return flag;
	}

	// -----------------------------------------------------------------------

	public void callBackData(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {// 返回值处理请求码为1
			if (resultCode == activity.RESULT_OK) {
				String col_id = data.getStringExtra("col_id");
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				String[] split = col_id.split("\\|");
				// The person picker stores the id as the answer while the field and mustMap get
				// the display name.
				map.put(split[2], id);
				if (split[4].equals("1")) {
					mustMap.put(split[3], name);
				}
				EditText editText = (EditText) mViews.get(col_id);
				editText.setText(name);
			}
		} else if (requestCode == 2) {
			if (resultCode == activity.RESULT_OK) {
				// Query results store the chosen name both as answer and as displayed text.
				String col_id = data.getStringExtra("col_id");
				String name = data.getStringExtra("name");
				String[] split = col_id.split("\\|");
				map.put(split[2], name);
				if (split[4].equals("1")) {
					mustMap.put(split[3], name);
				}
				EditText editText = (EditText) mViews.get(col_id);
				editText.setText(name);
			}
		} else if (requestCode == 3) {
			// Pictures arrive either as one path, result code 5, or as a map of selected paths;
			// only rows from index count onward are new and get views built.
			if (resultCode == activity.RESULT_OK
					|| resultCode == 5) {
				String col_id = data.getStringExtra("col_id");
				final String[] split = col_id.split("\\|");
				View view = mViews.get(col_id);
				view.findViewById(R.id.gapp_attachment_line).setVisibility(
						View.VISIBLE);
				final LinearLayout ll_item = (LinearLayout) view
						.findViewById(R.id.gapp_attachment_item);

				int count = picList.size();
				if (resultCode == 5) {
					String path = data.getStringExtra("path");
					picList.add(path);
				} else {
					// Paths are taken from the HashMap's values, whose iteration order is not the
					// selection order.
					HashMap<String, String> imageMap = (HashMap<String, String>) data
							.getSerializableExtra("image_map");
					for (String str : imageMap.values()) {
						picList.add(str);
					}
				}

				if (split[4].equals("1")) {
						if (picList.size() > 0) {
							mustMap.put(split[3], "图片");
						} else {
							mustMap.put(split[3], "");
						}
				}

				// New rows reuse the delete and preview logic of createPictureView, matching the
				// tapped icon to its row index.
				for (int i = count; i < picList.size(); i++) {
					View inflate = LayoutInflater.from(mContext).inflate(
							R.layout.gapp_attachment_item, null);
					ImageView iv = (ImageView) inflate
							.findViewById(R.id.gapp_item_iv);
					ImageView del = (ImageView) inflate
							.findViewById(R.id.gapp_item_del);

					String filePath = picList.get(i);

					UtilsTool.imageloadlittle(mContext, iv, filePath);
					del.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int j = 0; j < ll_item.getChildCount(); j++) {
								if (v == ((RelativeLayout) ll_item
										.getChildAt(j)).getChildAt(1)) {
									picList.remove(j);
									ll_item.removeViewAt(j);
								}
							}
							if (picList.size() == 0) {// 这里如果全部删除，就让那一抹看不见
								view.findViewById(R.id.gapp_attachment_line)
										.setVisibility(View.GONE);
							}

							if (split[4].equals("1") && picList.size()==0) {
									mustMap.put(split[3], "");
							}
						}
					});
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int j = 0; j < ll_item.getChildCount(); j++) {
								if (v == ((RelativeLayout) ll_item
										.getChildAt(j)).getChildAt(0)) {
									ShowPic("图片", j);
								}
							}
						}
					});
					ll_item.addView(inflate);
				}

			}
		} else if (requestCode == 4) {
			// Client result: "data" holds values for several columns that follow each other in
			// mViews, beginning with the first key whose COL_ID equals the returned one.
			if (resultCode == activity.RESULT_OK) {
				String col_id = data.getStringExtra("col_id");
				ArrayList<String> mList = data
						.getStringArrayListExtra("data");
				Set<String> ks = mViews.keySet();
				Iterator<String> it = ks.iterator();
				String[] split = col_id.split("\\|");
				String key = null;
				while(it.hasNext()){
					String nextKey = it.next();
					String[] split2 = nextKey.split("\\|");
					if(split2[2].equals(split[2])){
						key = nextKey;
						break;
					}
				}
				if (key == null) {
					return;
				}
				// Values are matched to keys positionally: each value consumes one key, or all
				// keys of a radio group, and the shared iterator then moves on. Two values for a
				// text column then a dropdown fill them in that order.
				for (int i = 0; i < mList.size(); i++) {
					String[] split1 = key.split("\\|");
					Log.e("dxf", "==" + i + "==" + mList.get(i));
					
					// For text fields a value containing "|" shows only its first part, while map
					// keeps the whole value.
					if (split1[0].equals("01")||split1[0].equals("07")) {
						EditText editText = (EditText) mViews.get(key);
						String[] split3 = mList.get(i).split("\\|");
						if(split3.length>=2){
							editText.setText(split3[0]);
						}else{
							editText.setText(mList.get(i));
						}
						
					} else if (split1[0].equals("02")) {
						TextView tv = (TextView) mViews.get(key);
						tv.setText(mList.get(i));
					} else if (split1[0].equals("04")) {
						// A radio group spans as many keys as its option count, field 6 of its
						// key; the button whose option text equals the value is checked, and the
						// iterator is advanced through the group's remaining keys.
						for (int j = 0; j < Integer.parseInt(split1[6]); j++) {
							String[] split2 = key.split("\\|");
							RadioButton rb = (RadioButton) mViews.get(key);
							if (mList.get(i).equals(split2[5])) {
								rb.setChecked(true);
							}
							if(it.hasNext() && j != Integer.parseInt(split2[6])-1){
								key = it.next();
							}
						}
						
					} 
					
					if (!TextUtils.isEmpty(mList.get(i))) {
						if (split1[4].equals("1")) {
								mustMap.put(split1[3], mList.get(i));
						}	
					}
					
					// Stored under the COL_ID of the first key handled in this pass, whatever its
					// kind.
					map.put(split1[2],mList.get(i));
					if(it.hasNext()){
						key = it.next();
					}
				}
			}
		}else if (requestCode == 11) {// 返回值处理请求码为11
			// The GPS result "data" is saved whole as the answer and becomes the shared LanLon;
			// the part after "|" is shown.
			if (resultCode == activity.RESULT_OK) {
				if(data.hasExtra("data") && data.hasExtra("col_id")){
					String col_id = data.getStringExtra("col_id");
					String msg = data.getStringExtra("data");
					String[] split = col_id.split("\\|");
					map.put(split[2],msg);
					if (split[4].equals("1")) {
						mustMap.put(split[3], msg);
					}
					EditText editText = (EditText) mViews.get(col_id);
					LanLon = msg;
					editText.setText(LanLon.split("\\|")[1]);
				}
			}
		} else if(requestCode == 6){//附件处理
			// One attachment per result: its path joins attList and a new row with a type icon and
			// delete handler is appended.
			if (resultCode == activity.RESULT_OK) {
				if(data.getExtras()!=null){
					Bundle bundle = data.getExtras();
					String col_id = bundle.getString("col_id");
					final String filePath = bundle.getString("file");
					final String fileName = filePath.substring(filePath
							.lastIndexOf("/") + 1);
					final String fileType = fileName.substring(fileName
							.lastIndexOf(".") + 1);
					final String[] split = col_id.split("\\|");
					
					attList.add(filePath);

					final View view = mViews.get(col_id);
					view.findViewById(R.id.gapp_attachment_line).setVisibility(
							View.VISIBLE);
					final LinearLayout ll_item = (LinearLayout) view
							.findViewById(R.id.gapp_attachment_item);

					
					View inflate = LayoutInflater.from(mContext).inflate(
							R.layout.gapp_attachment_item, null);
					ImageView iv = (ImageView) inflate
							.findViewById(R.id.gapp_item_iv);
					ImageView del = (ImageView) inflate
							.findViewById(R.id.gapp_item_del);

					setDifferentPicture(filePath, fileType, iv);
					
					ll_item.addView(inflate);

					// After the add attList is non-empty, so a required column is marked as
					// filled.
					if (split[4].equals("1")) {
							if (attList.size() == 0) {
								mustMap.put(split[3], "");
							} else {
								mustMap.put(split[3], "附件");
							}
					}

					del.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int j = 0; j < ll_item.getChildCount(); j++) {
								if (v == ((RelativeLayout) ll_item.getChildAt(j))
										.getChildAt(1)) {
									attList.remove(j);
									ll_item.removeViewAt(j);
									if (split[4].equals("1") && attList.size()==0) {
											mustMap.put(split[3], "");
									}
								}
							}
							if (attList.size() == 0) {// 这里如果全部删除，就让那一抹看不见
								view.findViewById(R.id.gapp_attachment_line)
										.setVisibility(View.GONE);
							}

							if (split[4].equals("1") && attList.size()==0) {
									mustMap.put(split[3], "");
							}
						}
					});
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showpop(filePath, fileName, fileType, "附件");
						}
					});

				}
			}
		}
	}

	/**
	 * Bottom sheet for an attachment with view, download and cancel buttons; the window behind is
	 * dimmed to half opacity until the sheet closes.
	 */
	private void showpop(final String filePath, final String fileName,
			final String fileType, final String appType) {
		View view = View.inflate(mContext, R.layout.pop_email_file, null);
		final PopupWindow mPopupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
					}
				});
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#00000000")));
		backgroundAlpha(0.5f);
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopupWindow.update();

		Button readButton = (Button) view.findViewById(R.id.button1);
		Button saveButton = (Button) view.findViewById(R.id.button2);
		Button cancelButton = (Button) view.findViewById(R.id.button3);
		View line = (View) view.findViewById(R.id.line1);

		readButton.setText("查看文档");
		// Download is offered only for remote paths; viewing is hidden for remote non-image files
		// and for anything opened as a picture.
		if (!filePath.startsWith("http")) {
			saveButton.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			if (!(fileType.equals("jpg") || fileType.equals("jpeg") || fileType
					.equals("png"))) {
				readButton.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
		}
		if(appType.equals("图片")){
			readButton.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		readButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDocuMent(filePath, fileType, appType);
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				attachshow(filePath, fileName, fileType);
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});

	}

	/**
	 * Types containing mp3, exe or swf open with a generic ACTION_VIEW on their URI; local images
	 * and other files go through openSystemService; remote images are not opened here.
	 */
	private void showDocuMent(String filePath, String fileType, String appType) {
		if (!(fileType.contains("mp3") || fileType.contains("exe") || fileType
				.contains("swf"))) {
			if (fileType.equals("jpg") || fileType.equals("jpeg")
					|| fileType.equals("png")) {
				if (filePath.startsWith("http")) {// 网络图片不在此打开
					
				} else {
					openSystemService(filePath, fileType);
				}
			} else {
				openSystemService(filePath, fileType);
			}
		} else {
			Uri uri = Uri.parse(filePath);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Opens ImageActivity at the given index with the image paths joined by commas. For
	 * attachments only remote jpg, jpeg and png paths are included; for pictures every picList
	 * entry is.
	 */
	public void ShowPic(String appType,int position) {
		Intent intent = new Intent(mContext, ImageActivity.class);
		StringBuilder picUrl = new StringBuilder();
		if (appType.equals("附件")) {
			ArrayList<String> mList = attList;
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).startsWith("http")
						&& (mList.get(i).endsWith("jpg")
								|| mList.get(i).endsWith("jpeg") || mList
								.get(i).endsWith("png"))) {
					picUrl.append(mList.get(i));
					if (i < mList.size() - 1) {
						picUrl.append(",");
					}
				}

			}
		} else {// 图片
			ArrayList<String> mList = picList;
			for (int i = 0; i < mList.size(); i++) {
				picUrl.append(mList.get(i));
				if (i < mList.size() - 1) {
					picUrl.append(",");
				}

			}
		}
		
		intent.putExtra("picurl", picUrl.toString());
		intent.putExtra("position", position);
		intent.putExtra("flag","1");
		mContext.startActivity(intent);
	}

	/**
	 * Downloads to the app's Download folder unless a file with that name is already there, in
	 * which case only a notice dialog is shown.
	 */
	public void attachshow(String filePath, String fileName, String fileType) {
		if (ImageTools.findPhotoFromSDCard(Info.PATH + "Download", fileName)) {
			MyDialogTool.showSigleDialog(mContext, "文件已存在", "取消", false);
		} else {
			Intent intent = new Intent(mContext, DownloadActivity.class);
			intent.putExtra("url", filePath);
			intent.putExtra("filename", fileName);
			intent.putExtra("mime", fileType);
			intent.putExtra("location_folder", "down");
			mContext.startActivity(intent);

		}
	}

	/**
	 * Opens a local file in another app with ACTION_VIEW, using the MIME type looked up from the
	 * extension; FLAG_ACTIVITY_NEW_TASK is added to the intent.
	 */
	public void openSystemService(String filePath, String filetype) {
		File file = new File(filePath);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = getMIMEType(filetype);
		intent.setDataAndType(Uri.fromFile(file), type);
		activity.startActivity(intent);
	}

	/**
	 * Sets the whole activity window's alpha; showpop uses 0.5 to dim the screen behind its sheet
	 * and 1 to restore it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	public String getMIMEType(String fileType) {
		String type = "*/*";
		if (fileType == "") {
			return type;
		}
		for (int i = 0; i < MIME.MIME_MapTable.length; i++) {
			if (fileType.equals(MIME.MIME_MapTable[i][0]))
				type = MIME.MIME_MapTable[i][1];
		}
		return type;
	}

	/**
	 * Picks a thumbnail for an attachment row: fixed icons for office, pdf, text, archive,
	 * mind-map and html types, the loaded image for jpg, jpeg and png, and a default icon
	 * otherwise.
	 */
	private void setDifferentPicture(String filePath, String fileType,
			ImageView iv) {
		// 设置不同类型的图标
		if (fileType.equals("doc") || fileType.equals("docx")) {
			iv.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.filemanager_word));
		} else if (fileType.equals("xls") || fileType.equals("xlsx")) {
			iv.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.filemanager_excel));
		} else if (fileType.equals("ppt") || fileType.equals("pptx")) {
			iv.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.filemanager_powerpoint));
		} else if (fileType.equals("pdf")) {
			iv.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.filemanager_pdf));
		} else if (fileType.equals("jpg") || fileType.equals("jpeg")
				|| fileType.equals("png")) {
			// Local images use the small-thumbnail loader, remote ones the regular loader.
			if (!filePath.startsWith("http")) {

				UtilsTool.imageloadlittle(mContext, iv, filePath);
			} else {
				UtilsTool.imageload(mContext, iv, filePath);
			}
		} else if (fileType.equals("txt")) {
			iv.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.filemanager_txt));
		} else if (fileType.equals("rar")) {
			iv.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.filemanager_rar));
		} else if (fileType.equals("zip")) {
			iv.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.filemanager_zip));
		} else if (fileType.equals("xmind")) {
			iv.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.filemanager_xmind));
		} else if (fileType.equals("html") || fileType.equals("htmls")) {
			iv.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.filemanager_html));
		} else if (fileType.equals("mail")) {
			iv.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.filemanager_html));
		} else {
			iv.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.filemanager_default));
		}
	}

	// 设置不同字体
	public Typeface setFont(String COL_FONT) {
		Typeface defaultFromStyle = null;
		switch (COL_FONT) {
		case "01":
			defaultFromStyle = Typeface.defaultFromStyle(Typeface.NORMAL);
			break;
		case "02":
			defaultFromStyle = Typeface.defaultFromStyle(Typeface.BOLD);
			break;
		case "03":
			defaultFromStyle = Typeface.defaultFromStyle(Typeface.ITALIC);
			break;
		}
		return defaultFromStyle;
	}

	// 设置不同字体颜色
	public String setFontColor(String COL_COLOR) {
		String colorStr = null;
		switch (COL_COLOR) {
		case "02":
			colorStr = "#FF0000";//红色
			break;
		case "03":
			colorStr = "#FFFFFF";//白色
			break;
		case "04":
			colorStr = "#000000";//黑色
			break;
		case "05":
			colorStr = "#008000";//绿色 
			break;
		case "06":
			colorStr = "#0000FF";//蓝色 
			break;
		case "07":
			colorStr = "#800080";//紫色 
			break;
		case "08":
			colorStr = "#00FFFF";//青色 
			break;
		case "09":
			colorStr = "#FFD700";//金色 
			break;
		case "10":
			colorStr = "#A52A2A";//棕色 
			break;		
		case "11":
			colorStr = "#808080";//灰色
			break;
		}
		return colorStr;
	}
	
	
	//主要是查看的格式化展示
	public String secondProcess(String style,String msg){
		String str = "^\\-?[0-9]+(\\.[0-9]+)?$";
		if (style.equals("020401")
				|| style.equals("020402")
				|| style.equals("020403")
				|| style.equals("020404")
				|| style.equals("020501")
				|| style.equals("020502")
				|| style.equals("020503")
				|| style.equals("020504")) {
				msg=DataFormat
						.doubleToRMB(style,
								Double.parseDouble(msg));
		} else {
			if (style.equals("020505")) {
				if (msg.matches("^[0-9]+(\\.[0-9]+)?$")) {
						msg=DataFormat.digitUppercase(Double
										.parseDouble(msg));
				}
			} else {
				if (msg.matches(str)) {
					DecimalFormat dataFormat = DataFormat
							.getDataFormat(style);
					msg=dataFormat.format(Double
							.parseDouble(msg.replace(",", "")));
					
				}
			}
		}
		return msg;
	}

	/**
	 * 
	 * @param style
	 *            格式
	 * @param msg
	 *            数值
	 * @param id
	 *            id
	 * @param bl
	 *            是否必选
	 * @param col_name
	 *            必填项名称
	 */
	public void saveNumeric(String style, String msg, String id, String bl , String col_name) {
		String str = "^\\-?[0-9]+(\\.[0-9]+)?$";
		// Currency styles store the checkFormat result when it is a plain signed number, such as
		// "-12.5". Otherwise the answer is removed and a required field gets either the empty text
		// or the "格式错误" marker.
		if (style.equals("020401") || style.equals("020402")
				|| style.equals("020403") || style.equals("020404")
				|| style.equals("020501") || style.equals("020502")
				|| style.equals("020503") || style.equals("020504")) {
			String format = DataFormat.checkFormat(msg);
			if (format.matches(str)) {
				map.put(id, format);
				if(bl.equals("1")){
					mustMap.put(col_name, format);
				}
			} else {
				map.remove(id);
				if (bl.equals("1")) {
					if (TextUtils.isEmpty(msg)) {
						mustMap.put(col_name, msg);
					} else {
						mustMap.put(col_name, "格式错误");
					}
				}
			}
		} else {
			// "020505" stores unsigned numbers as typed. Text that fails, such as the uppercase
			// form put in by the IME action, is replaced with upStr when it holds digits; upStr is
			// then cleared.
			if (style.equals("020505")) {
				if (msg.matches("^[0-9]+(\\.[0-9]+)?$")) {
					map.put(id, msg);
					if (bl.equals("1")) {
						mustMap.put(col_name, msg); 
					}
				} else {
					if (bl.equals("1")) {
						if (TextUtils.isEmpty(msg)) {
							mustMap.put(col_name, msg);
						} else {
							mustMap.put(col_name, "格式错误");
						}
					}
					if (TextUtils.isEmpty(upStr)) {
						map.remove(id);
					} else {
						if(bl.equals("1")){
							mustMap.put(col_name, upStr);
						}
						map.put(id, upStr);
						upStr = "";
					}

				}
			} else {

				// Other styles store what the style's DecimalFormat parses as a Number's string,
				// so "1,234.5" can become "1234.5"; plain numbers it cannot parse are stored as
				// typed.
				DecimalFormat dataFormat = DataFormat
						.getDataFormat(style);
				try {
					Number parse = dataFormat.parse(msg);
					map.put(id, parse + "");
					if (bl.equals("1")) {
						mustMap.put(col_name, parse + "");
					}
				} catch (ParseException e) {
					if (msg.matches(str)) {
						map.put(id, msg);
						if (bl.equals("1")) {
							mustMap.put(col_name, msg);
						}
					} else {
						map.remove(id);
						if (bl.equals("1")) {
							if (TextUtils.isEmpty(msg)) {
								mustMap.put(col_name, msg);
							} else {
								mustMap.put(col_name, "格式错误");
							}
						}
					}
				}

			}
		}
	}

	/**
	 * 弹出副表中每一个条目详情
	 * 
	 * @param v
	 *            传入需要设置的view
	 */
	public PopupWindow showSlaveTablePop(View v, List<ClientManageDetailBean> detail, final onListItemCallBack listener) {
		View view = View.inflate(mContext, R.layout.pop_gapp_bottom, null);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int statusBarHeight = this.getStatusBarHeight();
		// Height is the anchor's screen y minus the status bar: an anchor at y 1700 with a 60
		// pixel status bar gives a 1640 pixel popup.
		final PopupWindow mPopupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, location[1] - statusBarHeight);
		ListView lv = (ListView) view.findViewById(R.id.pop_gapp_lv);
		ImageView iv = (ImageView) view.findViewById(R.id.pop_gapp_iv);
		TextView tv = (TextView) view.findViewById(R.id.pop_gapp_tv);
		tv.setText("明细详情");
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.slave_table);
		tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		lv.setAdapter(new GappBottomAdapter(mContext, detail, mPopupWindow,
				listener));
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.showAtLocation(v, Gravity.TOP, 0, 0);

		return mPopupWindow;
	}

	/**
	 * Same top popup as showSlaveTablePop but listing related apps, with a visible schedule button
	 * that calls onSchedule. The adapter gets the popup and this instance so its rows can dismiss
	 * it and reuse these helpers.
	 */
	public PopupWindow showRelevancePop(View v, List<ConnectBean> mList, final onNewTableCallBack listener) {
		View view = View.inflate(mContext, R.layout.pop_gapp_bottom, null);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int statusBarHeight = this.getStatusBarHeight();
		final PopupWindow mPopupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, location[1] - statusBarHeight);
		ListView lv = (ListView) view.findViewById(R.id.pop_gapp_lv);
		ImageView iv = (ImageView) view.findViewById(R.id.pop_gapp_iv);
		TextView tv = (TextView) view.findViewById(R.id.pop_gapp_tv);
		tv.setText("关联应用");
		TextView schedule = (TextView) view.findViewById(R.id.pop_gapp_schedule);
		schedule.setVisibility(View.VISIBLE);
		schedule.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onSchedule(mPopupWindow);
			}
		});
		
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.relevance);
		tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		
		GappRelevanceAdapter adapter = new GappRelevanceAdapter(
				mContext, mList, listener);
		adapter.setmPopupWindow(mPopupWindow);
		adapter.setCustomViewUtils(this);
		lv.setAdapter(adapter);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.showAtLocation(v, Gravity.TOP, 0, 0);

		return mPopupWindow;
	}

	/**
	 * Reads the platform's status_bar_height dimension; returns 0 when the resource id is not
	 * found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = mContext.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = mContext.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	
	/**
	 * 关闭软键盘
	 */
	public void closeKeyboard() {
		// peekDecorView returns null before the window has a decor view, in which case there is
		// nothing to hide.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Reports whether the answers changed since secondMap was taken: a missing snapshot or a
	 * different size counts as changed; otherwise each key of map is compared with
	 * TextUtils.equals, which treats two nulls as equal.
	 */
	public boolean isDifferentToMap() {
		boolean saveFlag = false;
		if (secondMap == null) {
			saveFlag = true;
		} else {
			if (map.size() > secondMap.size() || map.size() < secondMap.size()) {
				saveFlag = true;
			} else {
				Set<String> ks = map.keySet();
				Iterator<String> it = ks.iterator();
				while (it.hasNext()) {
					String key = it.next();
					if (!TextUtils.equals(secondMap.get(key), map.get(key))) {
						saveFlag = true;
						break;
					}
				}
			}
		}
		return saveFlag;
	}

	/**
	 * Returns false at once for an empty state or "编辑"; any other state runs the same comparison,
	 * which needs secondMap to be set.
	 */
	public boolean isDifferentToMap(String state) {
		boolean saveFlag = false;
		if (TextUtils.isEmpty(state) || state.equals("编辑")) {
			saveFlag = false;
		} else {
			if (map.size() > secondMap.size() || map.size() < secondMap.size()) {
				saveFlag = true;
			} else {
				Set<String> ks = map.keySet();
				Iterator<String> it = ks.iterator();
				while (it.hasNext()) {
					String key = it.next();
					if (!TextUtils.equals(secondMap.get(key), map.get(key))) {
						saveFlag = true;
						break;
					}
				}
			}
		}

		return saveFlag;
	}

	/**
	 * New forms compare as in the no-argument version. Existing forms compare only when state is
	 * 0, and any other state reports no change.
	 */
	public boolean isDifferentToMap(final Boolean isNew, final int state) {
		boolean saveFlag = false;
		if (isNew) {// 新建的表
			if (secondMap == null) {
				saveFlag = true;
			} else {
				if (map.size() > secondMap.size()
						|| map.size() < secondMap.size()) {
					saveFlag = true;
				} else {
					Set<String> ks = map.keySet();
					Iterator<String> it = ks.iterator();
					while (it.hasNext()) {
						String key = it.next();
						if (!TextUtils.equals(secondMap.get(key), map.get(key))) {
							saveFlag = true;
							break;
						}
					}
				}
			}
		} else {
			if (state == 0) {
				if (map.size() > secondMap.size()
						|| map.size() < secondMap.size()) {
					saveFlag = true;
				} else {
					Set<String> ks = map.keySet();
					Iterator<String> it = ks.iterator();
					while (it.hasNext()) {
						String key = it.next();
						if (!TextUtils.equals(secondMap.get(key), map.get(key))) {
							saveFlag = true;
							break;
						}
					}
				}
			} else if (state == 1) {
				saveFlag = false;
			}
		}
		return saveFlag;
	}

	/**
	 * Action run when the user lifts a finger from a picker-style EditText.
	 */
	public abstract interface onETClickListener {
		public void onClick();
	}

	/**
	 * Replaces normal EditText touch handling: returning true consumes every event, so the field
	 * never takes focus or shows a keyboard from a touch, and the listener fires on each
	 * ACTION_UP.
	 */
	public void setOnETClickListener(EditText et,
			final onETClickListener listener) {
		et.setOnTouchListener(new OnTouchListener() {
			private PointF downP = new PointF();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downP.set(event.getX(), event.getY());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					listener.onClick();
				}
				return true;
			}
		});
	}
	
	
	/**
	 * Links formula target columns to their operands before any rows are built. For each bean with
	 * FORMULA_STYLE "3" (arithmetic) or "4" (date), it splits FORMULA_TEXT into operand tokens and
	 * attaches a FormulaBean to every column whose COL_ID is "COL" plus a token. That bean carries
	 * the target's "01" mViews key, the formula text and the operand list.
	 */
	public void formula(List<NewItemBean> mList) {
		String formula_text = "";
		String formula_style = "2";
		StringBuilder builder = new StringBuilder();
		HashSet<String> mSet = new HashSet<>();
		
		for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getFORMULA_STYLE()!=null && mList.get(i).getFORMULA_TEXT()!=null){
				if (mList.get(i).getFORMULA_STYLE().equals("4")
						|| mList.get(i).getFORMULA_STYLE().equals("3")) {
					// Date formulas may be "unit,A-B"; without a comma the whole text is the
					// expression and the unit defaults to "2".
					if (mList.get(i).getFORMULA_STYLE().equals("4")) {// 时间格式
						String[] split2 = mList.get(i).getFORMULA_TEXT().split(",");
						if (split2.length >= 2) {
							formula_style = split2[0];
							formula_text = split2[1];
						} else {
							formula_style = "2";
							formula_text = split2[0];
						}
					} else {
						formula_text = mList.get(i).getFORMULA_TEXT();
					}
					
					// The set and builder are reused across beans, so both are cleared before each
					// formula is parsed.
					mSet.clear(); 
					builder.delete(0, builder.length());
					// Operators are returned as tokens and discarded, leaving operands.
					// "12*(3+12)" gives the set {12, 3}, and the operand list becomes "12&3&" in
					// the set's iteration order.
					StringTokenizer st = new StringTokenizer(formula_text, "+-*/()",
							true);
					while (st.hasMoreTokens()) {
						String letter = st.nextToken().toString();
						if (letter.equals("+") || letter.equals("-")
								|| letter.equals("*") || letter.equals("/")
								|| letter.equals("(") || letter.equals(")")) {
							
						} else {
							mSet.add(letter);
						}
					}
					Iterator<String> it = mSet.iterator();
					while (it.hasNext()) {
						String str = it.next();
						builder.append(str);
						builder.append("&");
					}
					// String.split drops the trailing empty part, so "12&3&" becomes two operands.
					String[] split = builder.toString().split("&");
					if (split != null) {
						for (int j = 0; j < split.length; j++) {
							for (int k = 0; k < mList.size(); k++) {
								if (("COL" + split[j]).equals(mList.get(k).getCOL_ID())) {
									// The target key starts with "01", matching the key
									// createEditText registers for a non-"07", non-"11" target;
									// the numeric watcher looks the target up by it.
									String vaule = "01" + "|" + mList.get(i).getIS_READONLY() + "|"
											+ mList.get(i).getCOL_ID() + "|" + mList.get(i).getCOL_NAME()
											+ "|" + mList.get(i).getIS_MUST();
									if(mList.get(k).getFormula() == null){
										mList.get(k).setFormula(new ArrayList<FormulaBean>());
									}
									FormulaBean formulaBean = new FormulaBean();
									formulaBean.setKey(vaule);
									formulaBean.setFormual_text(formula_text);
									formulaBean.setFormual_data(builder.toString());
									// For date formulas each operand's bean records the other
									// operand's COL_STYLE; the date watcher requires it to match
									// its own format. The lookup assumes the two operands are at
									// positions 0 and 1 of split.
									if(mList.get(i).getFORMULA_STYLE().equals("4")){
										formulaBean.setFormual_style(formula_style);
										if(j == 0){
											for (int l = 0; l < mList.size(); l++) {
												if(("COL" + split[1]).equals(mList.get(l).getCOL_ID())){
													formulaBean.setFormual_dateFormat(mList.get(l).getCOL_STYLE());
												}
											}
										}else if(j == 1){
											for (int l = 0; l < mList.size(); l++) {
												if(("COL" + split[0]).equals(mList.get(l).getCOL_ID())){
													formulaBean
															.setFormual_dateFormat(mList.get(l).getCOL_STYLE());
												}
											}
										}
									}
									mList.get(k).getFormula().add(formulaBean);
									break;
								}
							}
						}
					}

				}
			}
		}

	}
	
	/**
	 * Called just before a formula writes into the target named by key. If the edited column's own
	 * FORMULA_TEXT contains the target's COL_ID without its first three characters, a plain
	 * substring test, the two columns depend on each other, so the guard is raised with the edited
	 * column's COL_ID.
	 */
	public void isContains(NewItemBean bean,String key){
		String formula_TEXT = bean.getFORMULA_TEXT();
		if(!TextUtils.isEmpty(formula_TEXT)){
			String id = key.split("\\|")[2];
			Log.d("dxf", "--"+id.substring(3));
			if (formula_TEXT.contains(id.substring(3))) {
				isChange = true;
				col_id = bean.getCOL_ID();
			}
		}
	}

}
