/*
 * Manages roles on one screen: it fetches the role list from the server, shows it through
 * RoleAdapter, and lets the user add, edit, delete or open a role's details. Every operation is a
 * POST to the same data.php path, told apart by its flag parameter, and shows the inherited
 * progress dialog while it runs. All rows live in the shared listRole, which getJsonData appends
 * to; after an add, edit or delete the list is cleared and setRoleList runs again. The adapter
 * reaches back through roleDataItemCallBack to fill the edit dialog and to ask for delete
 * confirmation, and onPause empties the list that onRestart refills.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.RoleAdapter;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class RoleActivity extends BaseActivity {

	private static final String TAG = "RoleActivity";
	private TableLayout editLayout, addLayout;
	/**
	 * Tags passed to setdialog so that one builder method can tell the edit dialog's buttons from
	 * the add dialog's.
	 */
	private static int EDIT_ROLE = 1, ADD_ROLE = 2;
	private BaseService baseService;
	/**
	 * Backing rows for the list view, each map holding priv_id, pname, count and pno as strings;
	 * every adapter gets this same list object, so clearing it empties the visible list.
	 */
	private List<Map<String, Object>> listRole = new ArrayList<Map<String, Object>>();
	private RoleAdapter adapter;
	private ListView listview;
	private TextView textTitleRight, textTitleName;
	private EditText et_editNumber, et_editName, et_addName, et_addNumber;
	private AlertDialog addAlertDialog, editAlertDialog;
	/**
	 * Points at the last row map built by getJsonData, which is also the last element of listRole.
	 */
	private Map<String, Object> map;
	private RoleAdapter.RoleDataItemCallBack roleDataItemCallBack;
	private String roleData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_manage);
		init();
		baseService = new BaseService(RoleActivity.this);
		setRoleList();
		// Handed to the adapter in setRoleList; it remembers which row is being edited so that
		// editRoleData can later find that row's priv_id.
		roleDataItemCallBack = new RoleAdapter.RoleDataItemCallBack() {
			int editPosition;

			@Override
			public void getEditDataCB(int position) {
				// Stored because editRoleData runs later from a dialog button and receives no
				// position of its own.
				editPosition = position;
				et_editName.setText(listRole.get(position).get("pname") + "");
				et_editNumber.setText(listRole.get(position).get("pno") + "");
			}

			@Override
			public int getEditPosition() {
				return editPosition;
			}

			@Override
			public void getDeletePosition(final int position) {
				// The position is captured now, so the row deleted is whichever row sits at that
				// index when the user confirms.
				MyDialogTool.showCustomDialog(RoleActivity.this, "确认删除？", new MyDialogTool.DialogCallBack() {

					@Override
					public void setOnConfrimListener() {
						emphasisDeleteData(position);
					}

					@Override
					public void setOnCancelListener() {

					}
				});
			}
		};
	}

	@SuppressLint("NewApi")
	public void init() {
		textTitleName = (TextView) findViewById(R.id.textTitleName);
		textTitleName.setText("角色管理");
		textTitleRight = (TextView) findViewById(R.id.textTitleRight);
		textTitleRight.setBackgroundResource(R.drawable.btn_add);
		// Both dialogs inflate the same layout separately, so each has its own name and number
		// fields.
		editLayout = (TableLayout) getLayoutInflater().inflate(R.layout.dialog_priv, null);
		et_editName = (EditText) editLayout.findViewById(R.id.et_name);
		et_editNumber = (EditText) editLayout.findViewById(R.id.et_number);
		addLayout = (TableLayout) getLayoutInflater().inflate(R.layout.dialog_priv, null);
		et_addName = (EditText) addLayout.findViewById(R.id.et_name);
		et_addNumber = (EditText) addLayout.findViewById(R.id.et_number);

		editAlertDialog = setdialog("修改信息", "确定", "取消", editLayout, EDIT_ROLE);
		addAlertDialog = setdialog("添加角色", "确定", "取消", addLayout, ADD_ROLE);

		listview = (ListView) findViewById(R.id.listViewRole);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				detailsData(position);
			}
		});
		// 标题栏右侧按钮弹出添加角色对话框
		textTitleRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addAlertDialog.show();
			}
		});
	}

	@SuppressLint("InflateParams")
	public AlertDialog setdialog(String title, String leftButton, String rightButton, View view, final int style) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setView(view);
		builder.setPositiveButton(rightButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if (style == EDIT_ROLE) {
					editAlertDialog.dismiss();
				} else if (style == ADD_ROLE) {
					// Sets the Dialog superclass's private mShowing back to true so that the
					// dismiss below closes the add dialog, even if an earlier empty submit had set
					// it to false.
					try {
						Field field = addAlertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(addAlertDialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					addAlertDialog.dismiss();
				}
			}
		});

		builder.setNegativeButton(leftButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if (style == EDIT_ROLE) {
					// 提交修改
					editRoleData();
				} else if (style == ADD_ROLE) {
					// 需要手工管理关闭此Dialog
					if (et_addName.getText() != null && et_addName.getText().length() > 0 && et_addNumber.getText() != null
							&& et_addNumber.getText().length() > 0) {
						// Restores mShowing so that the dialog closes normally after a valid
						// submit.
						try {
							Field field = addAlertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(addAlertDialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 增加数据
						addRoleData();
					} else {
						// With mShowing set to false, the dismiss that follows a button click
						// finds the dialog not showing and does nothing. The add dialog therefore
						// stays open with its text for correction; a failing reflection call is
						// only printed.
						try {
							Field field = addAlertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(addAlertDialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(RoleActivity.this, "请检查内容,不能为空!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		// 点击对话框外部不关闭
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	/**
	 * 获取角色列表
	 */
	public void setRoleList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "5");
		baseService.executePostRequest("/app/priv/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onFailure(HttpException exception, String arg1) {
				dialog.closeProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.closeProgressDialog();
				// An empty response leaves the current adapter in place and only shows a toast.
				if (responseInfo.result != null && responseInfo.result.length() > 0) {
					LogUtil.d(TAG, responseInfo.result.toString());
					// getJsonData appends to listRole, so callers must clear it first or rows
					// repeat. For example, two rows already present plus a two-row response yields
					// four.
					adapter = new RoleAdapter(RoleActivity.this, getJsonData(responseInfo.result), editAlertDialog, roleDataItemCallBack);
					listview.setAdapter(adapter);
				} else {
					Toast.makeText(RoleActivity.this, "未获取到数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 编辑角色数据
	 */
	public void editRoleData() {
		RequestParams params = new RequestParams();
		// Uses the position stored by getEditDataCB; the name and number are sent as typed,
		// without the empty check that the add path makes.
		params.addBodyParameter("pid", listRole.get(roleDataItemCallBack.getEditPosition()).get("priv_id") + "");
		params.addBodyParameter("flag", "3");
		params.addBodyParameter("pno", et_editNumber.getText() + "");
		params.addBodyParameter("pname", et_editName.getText() + "");
		baseService.executePostRequest("/app/priv/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(RoleActivity.this, "网络不佳，上传修改失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.closeProgressDialog();
				LogUtil.d(TAG, "改3" + responseInfo.result);
				// Only a non-empty reply refreshes the list; an empty one leaves the old rows.
				if (responseInfo.result != null && responseInfo.result.length() > 0) {
					listRole.clear();
					setRoleList();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 增加数据
	 */
	public void addRoleData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("pno", et_addNumber.getText().toString());
		params.addBodyParameter("pname", et_addName.getText().toString());
		baseService.executePostRequest("/app/priv/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.closeProgressDialog();
				// Cleared before the re-fetch because getJsonData appends; this refresh runs
				// whatever the reply contains.
				listRole.clear();
				setRoleList();
				adapter.notifyDataSetChanged();
				LogUtil.d(TAG, "flag 1" + responseInfo.result);
			}
		});
	}

	/**
	 * 删除数据
	 */
	public void emphasisDeleteData(final int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "2");
		params.addBodyParameter("pid", listRole.get(position).get("priv_id").toString());
		baseService.executePostRequest("/app/priv/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.closeProgressDialog();
				listRole.clear();
				setRoleList();
				adapter.notifyDataSetChanged();
				LogUtil.d(TAG, "flag 2" + responseInfo.result);

			}
		});
	}

	/**
	 * 解析jsonArray
	 */
	public List<Map<String, Object>> getJsonData(String result) {
		try {
			JSONArray jsonArray = new JSONArray(result);
			// A JSONException at any element stops the loop but keeps the rows already appended; a
			// reply that is not an array adds nothing, and the list is returned unchanged.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objJson = jsonArray.getJSONObject(i);
				map = new HashMap<String, Object>();
				map.put("priv_id", objJson.getString("priv_id"));
				map.put("pname", objJson.getString("pname"));
				map.put("count", objJson.getString("count"));
				map.put("pno", objJson.getString("pno"));
				listRole.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listRole;
	}

	@Override
	protected void onRestart() {
		// Refetches the rows that onPause cleared; onPause always runs before onRestart, so
		// listRole is already empty here.
		setRoleList();
		super.onRestart();
	}

	@Override
	protected void onPause() {
		LogUtil.d(TAG, "------------------------------------------");
		// map is the same object as the last row, so clearing it empties that row before the list
		// itself is cleared.
		if (map != null) {
			map.clear();
		}
		listRole.clear();
		// adapter stays null until the first fetch that returns data.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onPause();
	}

	public void detailsData(int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "6");
		// The reply must be an object holding a names string, which is passed unparsed to
		// RoleDetailsActivity under the roleData key; a parse failure is only printed, and no
		// screen opens.
		params.addBodyParameter("pid", listRole.get(position).get("priv_id").toString());
		baseService.executePostRequest("/app/priv/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.closeProgressDialog();
				try {
					if (responseInfo.result != null && responseInfo.result.length() > 0) {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						roleData = jsonObject.getString("names");
						startActivity(new Intent(RoleActivity.this, RoleDetailsActivity.class).putExtra("roleData", roleData));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
			}
		});
	}
}
