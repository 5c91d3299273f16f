/*
 * Builds modal dialogs from one shared layout, view_mydialog, which holds a title, a left and a
 * right button with a divider line, a button row and a container. Each method inflates that
 * layout, fills in text, creates an AlertDialog, shows it and only then installs the inflated view
 * as its content, since an AlertDialog puts its own layout in place the first time it is shown.
 * Button dialogs report through DialogCallBack, the left button meaning confirm and the right
 * meaning cancel; the list dialog hides the buttons and reports through an OnItemClickListener
 * instead.
 */
package com.gartelio.yiqk.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.R;

/**
 * The layout is inflated with no parent because the dialog window becomes its container; the
 * suppression silences lint's warning about that.
 */
@SuppressLint("InflateParams")
public class MyDialogTool {

	/**
	 * Two-button dialog using the layout's own button labels; it cannot be closed by back key or
	 * outside touch, so one button must be pressed. callback must be non-null, as both clicks call
	 * it without a check.
	 */
	public static void showCustomDialog(Context context,String text,final DialogCallBack callback){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_mydialog, null);
		TextView left = (TextView) view.findViewById(R.id.view_dialog_left);
		TextView right = (TextView) view.findViewById(R.id.view_dialog_right);
		TextView title = (TextView) view.findViewById(R.id.view_dialog_title);
		title.setText(text);
		
		final AlertDialog mDialog = builder.create();
		mDialog.show();
		// Must follow show(): set earlier, this content would be replaced when the dialog builds
		// its own layout on first show.
		mDialog.setContentView(view);
		mDialog.setCancelable(false);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs before the callback, so the callback can open another dialog
				// without this one still on screen.
				mDialog.dismiss();
				callback.setOnConfrimListener();
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.setOnCancelListener();
			}
		});
		
	}
	/**
	 * Same as the overload above, but the left (confirm) and right (cancel) labels come from the
	 * arguments.
	 */
	public static void showCustomDialog(Context context,String text,String leftText,String rightText,final DialogCallBack callback){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_mydialog, null);
		TextView left = (TextView) view.findViewById(R.id.view_dialog_left);
		TextView right = (TextView) view.findViewById(R.id.view_dialog_right);
		TextView title = (TextView) view.findViewById(R.id.view_dialog_title);
		title.setText(text);
		right.setText(rightText);
		left.setText(leftText);
		final AlertDialog mDialog = builder.create();
		mDialog.show();
		mDialog.setContentView(view);
		mDialog.setCancelable(false);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.setOnConfrimListener();
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.setOnCancelListener();
			}
		});
		
	}
	
	/**
	 * List picker: hides the button row and appends a ListView of strings under the title; unlike
	 * the button dialogs it can be cancelled by back key or outside touch, and then callback is
	 * never called.
	 */
	public static void showCustomDialog(Context context,String title,String[] strings,final AdapterView.OnItemClickListener callback){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_mydialog, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.my_dialog_ll);
		TextView text = (TextView) view.findViewById(R.id.view_dialog_title);
		// Padding is in pixels: 5 above the title and 15 below it.
		text.setPadding(0,5,0,15);
		text.setText(title);
		view.findViewById(R.id.button_set_ll).setVisibility(View.GONE);
		ListView listView = new ListView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, strings));
		listView.setLayoutParams(params);
		listView.setSelector(R.drawable.select_item);
		layout.addView(listView);
		
		final AlertDialog mDialog = builder.create();
		mDialog.show();
		mDialog.setContentView(view);
		mDialog.setCancelable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener runs before dismiss, the reverse of the button dialogs; position
				// indexes into strings, so tapping the second entry passes 1.
				callback.onItemClick(parent, view, position, id);
				mDialog.dismiss();
			}
		});
	}
	/**
	 * Single-button notice: the divider and right button are hidden, the left button shows
	 * confrimtext and only dismisses, and flag decides whether back key and outside touch can
	 * close it. Lint's CutPasteId warning about the repeated findViewById calls is suppressed.
	 */
	@SuppressLint("CutPasteId")
	public static void showSigleDialog(Context context,String message,String confrimtext,boolean flag){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_mydialog, null);
		TextView left = (TextView) view.findViewById(R.id.view_dialog_left);
		TextView right = (TextView) view.findViewById(R.id.view_dialog_right);
		TextView title = (TextView) view.findViewById(R.id.view_dialog_title);
		View line = (View) view.findViewById(R.id.veiw_dialog_line);
		line.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		title.setText(message);
		left.setText(confrimtext);
		final AlertDialog mDialog = builder.create();
		mDialog.show();
		mDialog.setContentView(view);
		mDialog.setCancelable(flag);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
	/**
	 * Single-button variant whose button shows R.string.text_right and calls setOnConfrimListener
	 * after dismissing; setOnCancelListener is never called from here, even when flag lets the
	 * user cancel.
	 */
	public static void showSigleDialog(Context context,String message,boolean flag,final DialogCallBack callBack){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_mydialog, null);
		TextView left = (TextView) view.findViewById(R.id.view_dialog_left);
		TextView right = (TextView) view.findViewById(R.id.view_dialog_right);
		TextView title = (TextView) view.findViewById(R.id.view_dialog_title);
		View line = (View) view.findViewById(R.id.veiw_dialog_line);
		line.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		title.setText(message);
		left.setText(R.string.text_right);
		final AlertDialog mDialog = builder.create();
		mDialog.show();
		mDialog.setContentView(view);
		mDialog.setCancelable(flag);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callBack.setOnConfrimListener();
			}
		});
	}
	
	
	/**
	 * Button callback pair: setOnConfrimListener fires from the left button, setOnCancelListener
	 * from the right one.
	 */
	public interface DialogCallBack {
		void setOnCancelListener();
		void setOnConfrimListener();
	}
	
}
