/*
 * Button that runs a countdown after each click and shows the seconds left. During the countdown
 * it is disabled, and at the end it restores its original text and clears Info.map. onDestroy
 * saves a running countdown's remaining time and a timestamp in the shared Info.map. onCreate on a
 * later instance subtracts the time elapsed and resumes, so the screen must call these two methods
 * itself.
 */
package com.gartelio.yiqk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.gartelio.yiqk.utils.Info;

import java.util.HashMap;

/**
 * 获取验证码按钮：点击后不可用并倒数秒数，数完恢复原来的文字并清空 Info.map。页面关闭时把剩余时间
 * 记在 Info.map，下次 onCreate 时接着倒数。
 */
public class TimeButton extends Button implements View.OnClickListener {
	private static final String TIME = "time";
	private static final String CTIME = "ctime";

	/**
	 * Countdown length in milliseconds, 60 seconds unless setLenght changes it.
	 */
	private long lenght = 60 * 1000;
	private String textafter = "秒后重新获取";
	private CharSequence textbefore;
	private OnClickListener mOnclickListener;
	private CountDownTimer mTimer;
	private long mRemain;

	public TimeButton(Context context) {
		this(context, null);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Captured once from the layout and restored when a countdown ends.
		textbefore = getText();
		// super is used so this class gets the clicks; the overridden setter only stores the
		// caller's listener, which onClick runs first.
		super.setOnClickListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnclickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mOnclickListener != null) {
			mOnclickListener.onClick(v);
		}
		start(lenght);
	}

	/** 倒计时的总时长，毫秒。 */
	public void setLenght(long lenght) {
		this.lenght = lenght;
	}

	private void start(long millis) {
		// Cancelling first keeps a single timer running.
		if (mTimer != null) {
			mTimer.cancel();
		}
		setEnabled(false);
		mRemain = millis;
		// The label is set at once because the first tick comes only after the timer starts; 60000
		// ms shows 60.
		setText(millis / 1000 + textafter);
		mTimer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Tracked so onDestroy can store how much time is left.
				mRemain = millisUntilFinished;
				setText(millisUntilFinished / 1000 + textafter);
			}

			@Override
			public void onFinish() {
				mTimer = null;
				mRemain = 0;
				if (Info.map != null) {
					Info.map.clear();
				}
				setEnabled(true);
				setText(textbefore);
			}
		}.start();
	}

	/** Resumes a countdown that a closed screen left in Info.map. */
	public void onCreate(Bundle bundle) {
		if (Info.map == null || Info.map.size() == 0) {
			return;
		}
		// A stored 40000 ms saved 15000 ms ago leaves 25000, so the countdown resumes at 25
		// seconds.
		long left = Info.map.get(TIME) - (System.currentTimeMillis() - Info.map.get(CTIME));
		// The entry stays while the countdown runs, so a caller can tell a resumed countdown.
		if (left > 0) {
			start(left);
		} else {
			Info.map.clear();
		}
	}

	/** Keeps a running countdown's remaining time in Info.map and stops the timer. */
	public void onDestroy() {
		if (Info.map == null) {
			Info.map = new HashMap<String, Long>();
		}
		// Only a running countdown is stored; with no timer the map is created but left as it was.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			Info.map.put(TIME, mRemain);
			Info.map.put(CTIME, System.currentTimeMillis());
		}
	}
}
