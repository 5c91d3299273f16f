/*
 * Manages one MyLoadingDialog that shows the given loading text: it is created lazily when shown
 * and dropped when closed.
 */
package com.gartelio.yiqk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 加载loading
 *
 */
public class MyProgressDialog  {
	private Context context;
	private boolean isCancelable = false;
	private MyLoadingDialog mProgressDialog = null;
	private String loadText;

	public MyProgressDialog(Context context,String loadText) {
		this.context = context;
		this.loadText = loadText;
	}

	public boolean isCancelable() {
		return isCancelable;
	}

	public void setCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	/**
	 * There are three cases. With no dialog, one is created that ignores outside touches. If a
	 * dialog is already showing, it is replaced by a new one that Back can cancel and that has
	 * keylistener attached. A dialog that exists but is hidden is shown again as it is.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new MyLoadingDialog(context);
			mProgressDialog.show(loadText);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
				mProgressDialog = new MyLoadingDialog(context);
				mProgressDialog.show(loadText);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnKeyListener(keylistener);
				mProgressDialog.show();
			} else {
				mProgressDialog.show();
			}
		}
	}

	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
				mProgressDialog.dismiss();
			}
		}
		// The reference is always cleared, so the next showProgressDialog builds a fresh dialog.
		mProgressDialog = null;
	}

	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			}
			// Always returns false, so every key, Back included, goes on to the dialog's default
			// handling.
			return false;
		}

	};

}
