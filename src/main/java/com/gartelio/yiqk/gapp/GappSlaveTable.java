/*
 * Keeps a detail table's rows in mRows and mirrors them in a GridLayout whose column count equals
 * the number of form columns. onCreate draws one header cell per column, then one cell per column
 * for each saved row. A tap on the add button or on a cell opens GappNewRow, and onActivityResult
 * adds, rewrites or removes the matching cells by child index. Leaving by either back control
 * always returns RESULT_OK with the current rows.
 */
package com.gartelio.yiqk.gapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.NewItemBean;
import com.gartelio.yiqk.model.TableRowBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 未保存的主记录的从表：行只记在本地。表头一行列名，下面每行一条记录；右上角新建一行、点格子
 * 编辑或删除那一行（都在 GappNewRow 里）。返回时带回 tableid、各行（savedata，列 id 到值）和
 * 各行填好值的列（data）。
 */
public class GappSlaveTable extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes telling onActivityResult whether a reply adds a row or edits or deletes one.
	 */
	private static final int NEW_ROW = 1;
	private static final int EDIT_ROW = 2;

	private Context mContext;
	private GridLayout mGridLayout;
	private TextView mTitle;
	private String tableid;
	/** The table's columns, as the form defines them. */
	private ArrayList<NewItemBean> mList;
	/**
	 * For each row, column id to value, kept in the same order as the grid's data rows.
	 */
	private ArrayList<TableRowBean> mRows;
	/**
	 * Column count of the grid; all the child index arithmetic below divides or multiplies by it.
	 */
	private int col;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slavetable);
		mContext = this;
		tableid = getIntent().getStringExtra("tableid");
		mList = (ArrayList<NewItemBean>) getIntent().getSerializableExtra("data");
		mRows = (ArrayList<TableRowBean>) getIntent().getSerializableExtra("savedata");
		// Without a savedata extra the table starts with no rows.
		if (mRows == null) {
			mRows = new ArrayList<TableRowBean>();
		}
		col = mList.size();

		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText(getIntent().getStringExtra("title"));
		TextView mNew = (TextView) findViewById(R.id.textTitleRight);
		mNew.setBackgroundResource(R.drawable.btn_add);
		mNew.setOnClickListener(this);
		ImageView mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mBack.setOnClickListener(this);

		mGridLayout = (GridLayout) findViewById(R.id.gl);
		mGridLayout.setColumnCount(col);
		for (NewItemBean bean : mList) {
			TextView tv = newCell(bean.getCOL_NAME());
			tv.setBackgroundColor(getResources().getColor(R.color.gray2));
			tv.setTextSize(18);
		}
		for (TableRowBean row : mRows) {
			addRowCells(row);
		}
	}

	private TextView newCell(String text) {
		TextView tv = new TextView(this);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams(new LinearLayout.LayoutParams(
				DensityUtil.dip2px(mContext, 120), LinearLayout.LayoutParams.WRAP_CONTENT));
		// Cells are 120dp wide and fill their grid cell, so the cells of a row share the height of
		// its tallest text.
		params.setGravity(Gravity.TOP | Gravity.FILL);
		tv.setLayoutParams(params);
		tv.setPadding(10, 10, 10, 10);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		mGridLayout.addView(tv);
		return tv;
	}

	private void addRowCells(TableRowBean row) {
		for (NewItemBean bean : mList) {
			// Cells follow mList order, not the row's own key order, so each value lands under its
			// header; a missing key shows empty text.
			TextView tv = newCell(row.get(bean.getCOL_ID()));
			tv.setBackgroundResource(R.drawable.bg_city_search_normal);
			tv.setTextSize(17);
			tv.setOnClickListener(cellClick);
		}
	}

	/** Opens the tapped cell's row in GappNewRow for editing or deleting. */
	private final View.OnClickListener cellClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row r holds children (r+1)*col to (r+1)*col+col-1; the header takes the first col.
			int row = mGridLayout.indexOfChild(v) / col - 1;
			// Example with 3 columns: tapped child 7 gives 7 / 3 - 1 = 1, the second data row.
			Intent intent = new Intent(mContext, GappNewRow.class);
			intent.putExtra("data", filledColumns(mRows.get(row)));
			intent.putExtra("flag", "2");
			// The row index goes out with the request and comes back in the reply, where
			// onActivityResult uses it to find the row.
			intent.putExtra("row", row);
			intent.putExtra("name", mTitle.getText().toString());
			startActivityForResult(intent, EDIT_ROW);
		}
	};

	/** A copy of the columns carrying the row's values; no row gives the columns as defined. */
	private ArrayList<NewItemBean> filledColumns(TableRowBean row) {
		ArrayList<NewItemBean> copy = new ArrayList<NewItemBean>(
				JSON.parseArray(JSON.toJSONString(mList), NewItemBean.class));
		if (row != null) {
			for (NewItemBean bean : copy) {
				bean.setCOL_VALUE(row.get(bean.getCOL_ID()));
			}
		}
		return copy;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == NEW_ROW) {
			TableRowBean row = new TableRowBean();
			row.putAll((Map<String, String>) data.getSerializableExtra("data"));
			mRows.add(row);
			addRowCells(row);
		} else if (requestCode == EDIT_ROW) {
			// A reply without a row extra falls back to 0, the first row.
			int row = data.getIntExtra("row", 0);
			// flag true: the row was edited; false: it was deleted.
			if (data.getBooleanExtra("flag", true)) {
				TableRowBean bean = mRows.get(row);
				bean.clear();
				bean.putAll((Map<String, String>) data.getSerializableExtra("data"));
				// Only the cell texts are rewritten. The views stay, so the indexes of later rows
				// are unchanged.
				for (int i = 0; i < col; i++) {
					((TextView) mGridLayout.getChildAt((row + 1) * col + i)).setText(bean.get(mList.get(i).getCOL_ID()));
				}
			} else {
				mRows.remove(row);
				// Removing the row's col views shifts later rows up by one grid row. Child
				// (r+1)*col stays the first cell of row r, in step with mRows.
				mGridLayout.removeViews((row + 1) * col, col);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageTitleBack:
			finishWithRows();
			break;
		case R.id.textTitleRight:
			Intent intent = new Intent(this, GappNewRow.class);
			intent.putExtra("data", filledColumns(null));
			intent.putExtra("flag", "1");
			intent.putExtra("name", mTitle.getText().toString());
			startActivityForResult(intent, NEW_ROW);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishWithRows();
	}

	/** Hands the rows back to the form that opened this table. */
	private void finishWithRows() {
		ArrayList<ArrayList<NewItemBean>> filled = new ArrayList<ArrayList<NewItemBean>>();
		for (TableRowBean row : mRows) {
			filled.add(filledColumns(row));
		}
		Intent data = new Intent();
		data.putExtra("tableid", tableid);
		// savedata is the same extra onCreate reads, so passing it back in restores these rows.
		// data carries each row as filled column beans.
		data.putExtra("savedata", (Serializable) mRows);
		data.putExtra("data", filled);
		setResult(RESULT_OK, data);
		AppManager.getAppManager().finishActivity(this);
	}
}
