/*
 * Formats a phone EditText as groups of 3, 4 and the rest, such as 138 1234 5678, and copies the
 * value without spaces into shared maps. beforeTextChanged saves the old text, onTextChanged puts
 * that text back when the new text is over 13 characters and otherwise regroups the digits and
 * moves the cursor, and afterTextChanged stores the result. Each programmatic setText is wrapped
 * by setting flag to false and back, so the watcher calls that setText triggers only record the
 * text and do no regrouping.
 */
package com.gartelio.yiqk.gapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Map;

/**
 * 手机号码中间空格分割
 */
public class PhoneNumberTextWatcher implements TextWatcher {
	private EditText mEtPhone;
	private String formattedText;
	/**
	 * True while the user is editing; false only during this watcher's own setText calls.
	 */
	private boolean flag = true;
	private int keyDel = 0;
	private final String ch = " ";// 中间的分隔符
	private String previousText;// 记录改变前的字符串
	private Map<String, String> map;
	private String col_id;
	private Map<String, String> mustMap;
	private String key;
	private String is_must;

	public PhoneNumberTextWatcher(EditText etPhone, String col_id, Map<String, String> map,
			Map<String, String> mustMap, String is_must, String key) {
		this.mEtPhone = etPhone;
		this.col_id = col_id;
		this.map = map;
		this.mustMap = mustMap;
		this.is_must = is_must;
		this.key = key;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 13 is 11 digits plus two spaces. Longer text is skipped here because onTextChanged has
		// already restored the shorter previous text.
		if (s.length() <= 13) {
			if (s.length() == 0) {
				// Empty input removes the col_id entry instead of storing "", but a required field
				// still gets "" in mustMap.
				map.remove(col_id);
			} else {
				map.put(col_id, s.toString().replaceAll(" ", ""));
			}
			if (is_must.equals("1")) {
				mustMap.put(key, s.toString().replaceAll(" ", ""));
			}

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 不能超过13位
		if (s.length() > 13) {
			flag = false;
			// Restoring previousText calls back into this watcher; with flag false that nested
			// call does not regroup.
			mEtPhone.setText(previousText);
			flag = true;
			mEtPhone.setSelection(mEtPhone.getText().length());
		} else {
			// 如果输入的长度大于已输入的长度，则正在输入，否则为删除
			if (previousText.length() > s.toString().length()) {
				keyDel = 1;// 代表删除
			} else {
				keyDel = 0;// 代表添加
			}

			formattedText = s.toString();

			// 如果是true说明不是编辑状态。为了setText的的对字符串处理
			if (flag) {
				// 如果keydel == 0 说明是增加，
				if (keyDel == 0) {
					formattedText = s.toString().replace(" ", "");
					// Regrouping the digits: "1381" becomes "138 1", "13812345678" becomes "138
					// 1234 5678", while exactly 3 or 7 digits get a trailing space, as in "138 "
					// and "138 1234 ".
					if (formattedText.length() >= 3) {
						if (formattedText.length() == 3 || formattedText.length() < 7) {
							formattedText = formattedText.substring(0, 3) + " "
									+ formattedText.substring(3, formattedText.length());
						} else if (formattedText.length() >= 7) {
							formattedText = formattedText.substring(0, 3) + " " + formattedText.substring(3, 7) + " "
									+ formattedText.substring(7, formattedText.length());
						}
					}
					// start is where the insertion began; at 3 or 8, where a space is placed, the
					// cursor moves two past it, otherwise one, and it is then clamped to 0 through
					// the text length.
					int primary = start;
					if (start == 3 || start == 8) {
						primary += 2;
					} else {
						if (formattedText.length() != 0) {
							primary += 1;
						}
					}
					flag = false;
					mEtPhone.setText(formattedText);
					flag = true;

					// 定位光标
					if (primary < 0) {
						primary = 0;
					}
					if (primary > mEtPhone.length()) {
						primary = mEtPhone.length();
					}
					mEtPhone.setSelection(primary);
				} else {
					// keyDel = 1 代表删除 判断光标，如果光标在尾部而且最后一个字符为空格，直接删除
					int primary = start;
					// Deleting at the end also drops a trailing space: removing the last digit of
					// "138 1234 5" leaves "138 1234 ", which becomes "138 1234".
					if (mEtPhone.length() == primary) {
						if (formattedText.length() > 0 && formattedText.lastIndexOf(" ") == formattedText.length() - 1) {
							formattedText = formattedText.substring(0, formattedText.lastIndexOf(" "));
							flag = false;
							mEtPhone.setText(formattedText);
							flag = true;
							mEtPhone.setSelection(mEtPhone.getText().length());
						}
					} else {
						// A deletion inside the text regroups all digits; the cursor stays at
						// start, or goes to the end when start is 0.
						formattedText = s.toString().replace(" ", "");
						if (formattedText.length() >= 3) {
							if (formattedText.length() == 3 || formattedText.length() < 7) {
								formattedText = formattedText.substring(0, 3) + " "
										+ formattedText.substring(3, formattedText.length());
							} else if (formattedText.length() >= 7) {
								formattedText = formattedText.substring(0, 3) + " "
										+ formattedText.substring(3, 7) + " "
										+ formattedText.substring(7, formattedText.length());
							}
						}
						flag = false;
						mEtPhone.setText(formattedText);
						flag = true;
						if (start == 0) {
							primary = mEtPhone.length();
						} else {
							primary = start;
						}
						mEtPhone.setSelection(primary);// 调整光标位置
					}
				}
			} else {
				// Nested call from this watcher's own setText: only record the current text.
				formattedText = mEtPhone.getText().toString();
			}

		}
	}

}
