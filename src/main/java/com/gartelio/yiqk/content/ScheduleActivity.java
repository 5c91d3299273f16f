/*
 * Shows the user's schedule as a list grouped by date, with title bar buttons for search and for a
 * new entry. Each time the screen comes to the front it reloads the list from the server. The JSON
 * reply becomes a list of day beans, which initlist flattens into header rows and entry rows for
 * ScheduleAdapter. Tapping an entry row that has message text opens it in ScheduleNewActivity for
 * editing.
 */
package com.gartelio.yiqk.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.adapter.ScheduleAdapter;
import com.gartelio.yiqk.model.ScheBean;
import com.gartelio.yiqk.model.ScheMegBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ScheduleActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The flattened rows from the last successful load, rebuilt in full on each load.
	 */
	private List<Item> items;
	private TextView toptext, righttext, righttext2;
	private ListView sectionListView;
	private ScheduleAdapter scheduleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sche);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here instead of in onCreate means the list is fetched again whenever the user
		// returns, for example after adding an entry.
		getJson();
	}

	void initView() {

		toptext = (TextView) findViewById(R.id.textTitleName);
		righttext = (TextView) findViewById(R.id.textTitleRight);
		// righttext is the search button and righttext2 the add button; their images are set as
		// backgrounds here.
		righttext2 = (TextView) findViewById(R.id.textTitleRight2);
		sectionListView = (ListView) findViewById(R.id.lv_contact_list);

		toptext.setText(getString(R.string.sche_text_schedule));
		righttext.setBackgroundResource(R.drawable.btn_search);
		righttext2.setBackgroundResource(R.drawable.btn_add);

		righttext.setOnClickListener(this);
		righttext2.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = null;
		switch (arg0.getId()) {
		case R.id.textTitleRight2:
			// A new entry is started with no extras; editing an existing one sends "schedule" and
			// flag 1 from itemClickListener.
			intent = new Intent(this, ScheduleNewActivity.class);
			this.startActivity(intent);
			break;
		case R.id.textTitleRight:
			intent = new Intent(this, ScheduleSearchActivity.class);
			this.startActivity(intent);
			break;
		}
	}

	private void getJson() {
		BaseService httpUtils = new BaseService(ScheduleActivity.this);
		RequestParams params = new RequestParams();
		// Asks the calendar endpoint to refresh and load the list; the reply must be a JSON array
		// of days.
		params.addBodyParameter("ctype", "refresh");
		params.addBodyParameter("flag", "loadlist");
		httpUtils.executePostRequest("/app/calendar/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ScheduleActivity.this,
								getString(R.string.err_msg_upload),
								Toast.LENGTH_SHORT).show();
						dialog.closeProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.d("Sch", arg0.result);
						try {
							// Parsing with JSONArray first means a reply that is not an array
							// throws and gets the error toast. The array is then turned back into
							// text for fastjson to map onto ScheBean.
							JSONArray jas = new JSONArray(arg0.result);
							List<ScheBean> beans = JSON.parseArray(
									jas.toString(), ScheBean.class);
							// A fresh adapter is set on each load instead of updating the old one.
							scheduleAdapter = new ScheduleAdapter(
									ScheduleActivity.this, initlist(beans));
							sectionListView.setAdapter(scheduleAdapter);
							sectionListView
									.setOnItemClickListener(itemClickListener);
						} catch (Exception e) {
							Toast.makeText(ScheduleActivity.this,
									getString(R.string.err_msg_upload),
									Toast.LENGTH_SHORT).show();
						}
						// Runs whether the parse worked or not, so the progress dialog always
						// closes after a reply.
						dialog.closeProgressDialog();
					}
				});
	}

	/**
	 * Flattens each day into a SECTION row carrying the date, followed by one ITEM row per
	 * message. A day with no messages still gets one ITEM row holding an empty ScheMegBean. For
	 * example, day A with 2 messages and day B with none gives 5 rows: A, item, item, B, empty
	 * item.
	 */
	private List<Item> initlist(List<ScheBean> beans) {
		items = new ArrayList<ScheduleActivity.Item>();
		for (int i = 0; i < beans.size(); i++) {
			Item item = new Item(Item.SECTION, beans.get(i).getCal_date(), null);
			items.add(item);
			if (beans.get(i).getCal_message().size() == 0) {
				ScheMegBean bean = new ScheMegBean();
				item = new Item(Item.ITEM, null, bean);
				items.add(item);
			} else {
				for (int j = 0; j < beans.get(i).getCal_message().size(); j++) {
					item = new Item(Item.ITEM, null, (ScheMegBean) beans.get(i)
							.getCal_message().get(j));
					items.add(item);
				}
			}
		}
		return items;
	}

	/**
	 * One list row: a SECTION uses only title and an ITEM uses only message.
	 */
	public class Item {

		public static final int ITEM = 0;
		public static final int SECTION = 1;

		public final int type;
		public final String title;
		public final ScheMegBean message;
		public int sectionPosition;
		public int listPosition;

		public Item(int type, String title, ScheMegBean message) {
			this.type = type;
			this.title = title;
			this.message = message;
		}

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Item item = (Item) ((Adapter) parent.getAdapter())
					.getItem(position);
			// Date header rows ignore taps.
			if (item.type == Item.SECTION) {
			} else {
				// Rows whose message text is null do not open the editor.
				if (item.message.getMessage() != null) {
					Intent intent = new Intent(ScheduleActivity.this,
							ScheduleNewActivity.class);
					intent.putExtra("schedule", item.message);
					intent.putExtra("flag", 1);
					ScheduleActivity.this.startActivity(intent);
				}
			}
		}
	};
}
