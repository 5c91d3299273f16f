/*
 * Edits a note's text and background color and posts the note to the note endpoint. onCreate reads
 * flag and, for an edit, loads the NoteBean from the data extra, taking its message and color. The
 * color button opens a popup whose six swatches set color to their index and change the editor's
 * background. save sends flag, message and color, plus nid when editing, and finishes the activity
 * only when the reply's state is ok.
 */
package com.gartelio.yiqk.content;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.NoteBean;
import com.gartelio.yiqk.utils.AppManager;
import com.gartelio.yiqk.utils.BaseService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建（flag "2"）或编辑（flag "3"，data 为便签）便签，可选六种底色；flag 原样作为请求的 flag
 */
public class NoteNewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * COLORS[i] is the background for color value i, and COLOR_VIEWS[i] is the swatch that selects
	 * it, so both arrays must keep the same order and length.
	 */
	private static final int[] COLORS = { R.drawable.round_color0_note_item, R.drawable.round_color1_note_item,
			R.drawable.round_color2_note_item, R.drawable.round_color3_note_item,
			R.drawable.round_color4_note_item, R.drawable.round_color5_note_item };
	private static final int[] COLOR_VIEWS = { R.id.color_iv1, R.id.color_iv2, R.id.color_iv3, R.id.color_iv4,
			R.id.color_iv5, R.id.color_iv6 };
	private EditText mEdit;
	/**
	 * color holds a decimal string index into COLORS; for example, "3" selects
	 * round_color3_note_item. It starts at "0" for a new note.
	 */
	private String flag, color = "0";
	private NoteBean bean;
	private PopupWindow colorPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_note);
		flag = getIntent().getStringExtra("flag");
		mEdit = (EditText) findViewById(R.id.newnote_edit);
		TextView save = (TextView) findViewById(R.id.textTitleRight);
		TextView colorTV = (TextView) findViewById(R.id.textTitleRight2);
		save.setText("保存");
		colorTV.setText("颜色");
		save.setOnClickListener(this);
		colorTV.setOnClickListener(this);
		((TextView) findViewById(R.id.textTitleName)).setText("3".equals(flag) ? "编辑便签" : "新建便签");
		if ("3".equals(flag)) {
			bean = (NoteBean) getIntent().getSerializableExtra("data");
			mEdit.setText(bean.getMessage());
			color = bean.getColor();
		}
		// The stored color is parsed back into an index, so an edited note must carry a value from
		// 0 to 5.
		mEdit.setBackgroundResource(COLORS[Integer.parseInt(color)]);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textTitleRight) {
			save();
		} else if (v.getId() == R.id.textTitleRight2) {
			View view = LayoutInflater.from(this).inflate(R.layout.pop_color, null);
			for (int id : COLOR_VIEWS) {
				view.findViewById(id).setOnClickListener(this);
			}
			// A focusable popup is built on each tap of the color button and anchored below it,
			// and colorPop keeps the latest one for the swatch handler to dismiss.
			colorPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			colorPop.showAsDropDown(v);
		} else {
			// Any other click that reaches this listener comes from a swatch, which updates color
			// and the background before the popup closes.
			for (int i = 0; i < COLOR_VIEWS.length; i++) {
				if (v.getId() == COLOR_VIEWS[i]) {
					color = i + "";
					mEdit.setBackgroundResource(COLORS[i]);
				}
			}
			colorPop.dismiss();
		}
	}

	private void save() {
		if (TextUtils.isEmpty(mEdit.getText().toString().trim())) {
			Toast.makeText(this, "请输入便签内容", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("message", mEdit.getText().toString());
		params.addBodyParameter("color", color);
		// bean is set only in edit mode, so nid is sent only when an existing note is saved.
		if (bean != null) {
			params.addBodyParameter("nid", bean.getNid());
		}
		new BaseService(this).executePostRequest("/app/note/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				dialog.closeProgressDialog();
				try {
					// Any other state, or a reply that is not a JSON object with a state field,
					// falls through to the failure toast.
					if (new JSONObject(data.result).getString("state").equals("ok")) {
						AppManager.getAppManager().finishActivity(NoteNewActivity.this);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(NoteNewActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(NoteNewActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
