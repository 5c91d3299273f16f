/*
 * TextWatcher that groups a bank card number into blocks of four digits split by spaces, and
 * copies the value without spaces into shared maps. beforeTextChanged saves the old text,
 * onTextChanged rewrites the field and places the cursor, and afterTextChanged stores the digits
 * in map under col_id and, when is_must is "1", in mustMap under key. The flag field is cleared
 * around each of the watcher's own setText calls, so the nested onTextChanged only records the
 * text instead of formatting it again.
 */
package com.gartelio.yiqk.gapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Map;

/**
 * 银行卡号 格式化
 */
public class BankCardNumberTextWatcher implements TextWatcher {

    private EditText mEtInput;
    //定义空格字符串
    private final String ch = " ";
    /**
     * While false, the current change came from this watcher's own setText.
     */
    private boolean flag = true;
    /**
     * 1 when the text got shorter; this chooses between the typing and deleting paths.
     */
    private int keyDel = 0;
    //格式化字符串
    private String formattedText;
    //存储之前的字符串
    private String previousText;
    private String col_id;
    private Map<String, String> map;
    private Map<String, String> mustMap;
    private String is_must;
    private String key;

    //构造函数
    public BankCardNumberTextWatcher(EditText etInput, String col_id, Map<String, String> map, Map<String, String> mustmap, String is_must, String key) {
        this.mEtInput = etInput;
        this.col_id = col_id;
        this.map = map;
        this.mustMap = mustmap;
        this.is_must = is_must;
        this.key = key;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nineteen digits in five groups take exactly 23 characters. Longer text is not stored
        // here because onTextChanged puts the previous text back.
        if (s.length() > 23) {
            return;
        } else {
            // Empty input removes col_id from map, but a required field still stores "" in
            // mustMap. For example, "6222 0212" is stored as "62220212".
            if (s.length() == 0) {
                map.remove(col_id);
            } else {
                map.put(col_id, s.toString().replaceAll(" ",""));
            }
            if (is_must.equals("1")) {
                mustMap.put(key, s.toString().replaceAll(" ",""));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Used to restore overlong input and, by length, to tell deletion from typing.
        previousText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //判断输入的字符串的长度是否超过23个字符
        if (s.length() > 23) {
            flag = false;
            mEtInput.setText(previousText);
            flag = true;
            //设置文本的光标
            mEtInput.setSelection(mEtInput.getText().length());
        } else {
            // Only lengths are compared, so replacing a selection with shorter text also counts as
            // deletion.
            if (previousText.length() > s.toString().length()) {
                keyDel = 1;// 删除标示
            } else {
                keyDel = 0;
            }
            String str = s.toString();
            if (flag) {
                //输入
                if (keyDel == 0) {
                    //去除空格
                    str = str.replace(ch, "");
                    //每4位数字后插入一个空格
                    if (str.length() >= 4) {
                        if (str.length() != 4 && str.length() >= 8) {
                            if (str.length() != 8 && str.length() >= 12) {
                                if (str.length() != 12 && str.length() >= 16) {
                                    if (str.length() != 16 && str.length() >= 20) {
                                        if (str.length() >= 20) {
                                            str = str.substring(0, 4) + ch + str.substring(4, 8) + ch + str.substring(8, 12) + ch + str.substring(12, 16) + ch + str.substring(16, 20) + ch + str.substring(20, str.length());
                                        }
                                    } else {
                                        str = str.substring(0, 4) + ch + str.substring(4, 8) + ch + str.substring(8, 12) + ch + str.substring(12, 16) + ch + str.substring(16, str.length());
                                    }
                                } else {
                                    str = str.substring(0, 4) + ch + str.substring(4, 8) + ch + str.substring(8, 12) + ch + str.substring(12, str.length());
                                }
                            } else {
                                str = str.substring(0, 4) + ch + str.substring(4, 8) + ch + str.substring(8, str.length());
                            }
                        } else {
                            str = str.substring(0, 4) + ch + str.substring(4, str.length());
                        }
                    }

                    //计算选中的位置
                    // The cursor goes after the last inserted character, counted in digits and
                    // mapped onto the regrouped text. Typing at index 4 of "1234" gives "1234
                    // 5", so the cursor skips the inserted space to 6.
                    int digits = 0;
                    for (int i = 0; i < start + count; i++) {
                        if (s.charAt(i) != ' ') {
                            digits++;
                        }
                    }
                    // After typing a fourth digit into "123", digits is 4 and selectIndex is 4, so
                    // the cursor sits before the new trailing space.
                    int selectIndex = digits + (digits > 0 ? (digits - 1) / 4 : 0);
                    formattedText = str;
                    flag = false;
                    mEtInput.setText(formattedText);
                    flag = true;
                    mEtInput.setSelection(selectIndex);
                } else {
                    // Deleting inside the text regroups everything and keeps the cursor at the
                    // deletion point, or at the end if that point is 0.
                    int selectIndex = start;
                    if (mEtInput.length() != selectIndex) {
                        str = str.replace(ch, "");
                        if (str.length() >= 4) {
                            if (str.length() != 4 && str.length() >= 8) {
                                if (str.length() != 8 && str.length() >= 12) {
                                    if (str.length() != 12 && str.length() >= 16) {
                                        if (str.length() != 16 && str.length() >= 20) {
                                            if (str.length() >= 20) {
                                                str = str.substring(0, 4) + ch + str.substring(4, 8) + ch + str.substring(8, 12) + ch + str.substring(12, 16) + ch + str.substring(16, 20) + ch + str.substring(20, str.length());
                                            }
                                        } else {
                                            str = str.substring(0, 4) + ch + str.substring(4, 8) + ch + str.substring(8, 12) + ch + str.substring(12, 16) + ch + str.substring(16, str.length());
                                        }
                                    } else {
                                        str = str.substring(0, 4) + ch + str.substring(4, 8) + ch + str.substring(8, 12) + ch + str.substring(12, str.length());
                                    }
                                } else {
                                    str = str.substring(0, 4) + ch + str.substring(4, 8) + ch + str.substring(8, str.length());
                                }
                            } else {
                                str = str.substring(0, 4) + ch + str.substring(4, str.length());
                            }
                        }
                        formattedText = str;
                        flag = false;
                        mEtInput.setText(formattedText);
                        flag = true;
                        if (selectIndex == 0) {
                            selectIndex = mEtInput.length();
                        }
                        mEtInput.setSelection(selectIndex);
                    } else {
                        // Deleting at the end only drops a dangling space, e.g. "1234 5"
                        // backspaced to "1234 " becomes "1234".
                        if (str.length() > 0 && str.lastIndexOf(ch) == str.length() - 1) {
                            str = str.substring(0, str.lastIndexOf(ch));
                            flag = false;
                            mEtInput.setText(str);
                            flag = true;
                            mEtInput.setSelection(mEtInput.getText().length());
                        }
                    }
                }
            } else {
                // Nested call from this watcher's own setText: the text is only recorded.
                formattedText = mEtInput.getText().toString();
            }
        }
    }
}
