/*
 * Shows one approval flow fetched from the server as two swipeable pages: a message timeline that
 * mixes step rows with voice-clip rows, and a plain numbered step chart. onCreate builds both
 * ListViews, attaches two inner adapters that read the shared lists mList and chartBeans, and
 * sends one request. The response fills both lists and refreshes the adapters. A RadioGroup and
 * the ViewPager mirror each other's selection. The message adapter owns a MediaPlayer, a Timer and
 * a Handler that animate the playing clip's icon, and onDestroy stops and releases them.
 */
package com.gartelio.yiqk.gapp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.FlowChartBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 流程详情
 */
public class ApplyForMoreActivity extends BaseActivity {
	protected static final String TAG = ApplyForMoreActivity.class.getSimpleName();
	/**
	 * Filled from intent extras in initView and sent to the server as gapp_id and mdid.
	 */
	private String gapp_id = "";
	private String did = "";
	private TextView mTitle;
	private ViewPager vp;
	private ArrayList<View> views;
	private RadioGroup rg;
	/**
	 * Steps exactly as parsed from the response; read by the step-chart adapter.
	 */
	private ArrayList<FlowChartBean> mList;
	/**
	 * Derived timeline: a step that has audio is stored with its audio cleared, followed by one
	 * extra entry per clip whose audio is "path|seconds". The message adapter picks the row type
	 * from whether audio is empty.
	 */
	private ArrayList<FlowChartBean> chartBeans;
	private MyAdapter adapter2;
	private MyProgressDialog myProgressDialog;
	private Context mContext;
	private MyMesgAdapter adapter1;
	private ListView lv2;
	private ListView lv1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyfor_more);
		// Must run before the lines below, because it assigns mContext, which the progress dialog
		// and the inflaters use.
		initView();
		setlistener();
		mList = new ArrayList<FlowChartBean>();
		chartBeans = new ArrayList<FlowChartBean>();
		myProgressDialog = new MyProgressDialog(mContext, getString(R.string.loading));
		adapter1 = new MyMesgAdapter();
		adapter2 = new MyAdapter();
		views = new ArrayList<View>();

		View view = LayoutInflater.from(mContext).inflate(R.layout.item_applyfor_more, null);
		lv1 = (ListView) view.findViewById(R.id.applyfor_more_lv);
		lv1.setAdapter(adapter1);
		views.add(lv1);

		View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_applyfor_more, null);
		lv2 = (ListView) view1.findViewById(R.id.applyfor_more_lv);
		lv2.setAdapter(adapter2);
		views.add(lv2);

		// The request is asynchronous, so the lists and adapters are created first and the
		// callback only needs to add data and notify.
		requestData();

		// Fixed two pages: index 0 is the message list, index 1 is the step chart. The same
		// prebuilt views are added and removed rather than recreated.
		PagerAdapter pAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position), position);
				return views.get(position);
			}
		};
		// Keeps the radio buttons in step with swipes; any page other than 0 checks the chart
		// button.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					rg.check(R.id.rb_flow_message);
				} else {
					rg.check(R.id.rb_flowchart);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		vp.setAdapter(pAdapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter1 != null) {
			if (adapter1.timer != null) {
				adapter1.timer.cancel();
			}
			adapter1.handler.removeCallbacksAndMessages(null);
			adapter1.mediaPlayer.release();
		}
	}

	private void setlistener() {
		// Mirrors the page listener: any checked id other than the message button shows page 1.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_flow_message) {
					vp.setCurrentItem(0);
				} else {
					vp.setCurrentItem(1);
				}
			}
		});
	}

	private void initView() {
		// Set here because onCreate reads mContext right after this method returns.
		mContext = this;
		gapp_id = this.getIntent().getStringExtra("gapp_id");
		did = this.getIntent().getStringExtra("did");
		rg = (RadioGroup) findViewById(R.id.applyfor_rg);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("流程详情");
		vp = (ViewPager) findViewById(R.id.applyfor_vp);
	}

	/**
	 * 请求
	 */
	private void requestData() {
		// Posts the two ids plus fixed flag and ktype values. The progress dialog opens in onStart
		// and closes on either success or failure.
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mdid", did);
		params.addBodyParameter("flag", "9");
		params.addBodyParameter("gapp_id", gapp_id);
		params.addBodyParameter("ktype", "2");
		Log.e("dxf", "=mdid=" + did + "-gapp_id-" + gapp_id);
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				myProgressDialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				myProgressDialog.closeProgressDialog();
				LogUtil.e(TAG, "---result---" + data.result);
				// The body is parsed as a JSON array of steps. Each step's audio is expected to be
				// "paths|durations", with at least as many comma-separated durations as paths. For
				// example, "a.amr,b.amr|5,8" adds the step with empty audio, then entries
				// "a.amr|5" and "b.amr|8".
				ArrayList<FlowChartBean> list = (ArrayList<FlowChartBean>) JSONArray.parseArray(data.result,
						FlowChartBean.class);
				// mList holds the same objects, so clearing a bean's audio below also clears it in
				// mList; the chart adapter does not read audio.
				mList.addAll(list);
				for (int i = 0; i < list.size(); i++) {
					if (TextUtils.isEmpty(list.get(i).getAudio())) {
						chartBeans.add(list.get(i));
					} else {
						FlowChartBean bean = list.get(i);
						String[] split = bean.getAudio().split("\\|");
						String[] path = split[0].split(",");
						String[] time = split[1].split(",");
						bean.setAudio("");
						chartBeans.add(bean);
						for (int j = 0; j < path.length; j++) {
							FlowChartBean bean1 = new FlowChartBean();
							bean1.setAudio(path[j] + "|" + time[j]);
							chartBeans.add(bean1);
						}
					}
				}
				// Both pages read from the lists filled above, so both are refreshed.
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException e, String arg1) {
				myProgressDialog.closeProgressDialog();
				Toast.makeText(ApplyForMoreActivity.this, "连接服务器失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * One row per server step, numbered from position + 1, with the connector arrow hidden on the
	 * last row.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flowchart, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.step.setText("第" + (position + 1) + "步:");
			// cur_app may carry a "prefix|label" pair. The part after the first "|" is shown if
			// present; otherwise the whole value is shown, so "12|Review" shows "Review".
			String[] split = mList.get(position).getCur_app().split("\\|");
			if (split.length >= 2) {
				holder.process.setText(mList.get(position).getCur_app().split("\\|")[1]);
			} else {
				holder.process.setText(mList.get(position).getCur_app());
			}
			if (position == mList.size() - 1) {
				holder.iv.setVisibility(View.GONE);
			} else {
				holder.iv.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			private TextView step;
			private TextView process;
			private ImageView iv;

			public ViewHolder(View view) {
				step = (TextView) view.findViewById(R.id.flowchart_step);
				process = (TextView) view.findViewById(R.id.flowchart_process);
				iv = (ImageView) view.findViewById(R.id.flowchart_iv);
				view.setTag(this);
			}
		}
	}

	/**
	 * Shared playback state: curll is the clip row whose icon animates, j is the current animation
	 * frame, and timer drives the frames while a clip plays.
	 */
	class MyMesgAdapter extends BaseAdapter {
		private Timer timer;
		private int j = 0;
		private LinearLayout curll = null;
		private MediaPlayer mediaPlayer = null;
		private Handler handler;

		public MyMesgAdapter() {
			mediaPlayer = new MediaPlayer();
			// When a clip ends, frame ticks stop and frame 0 is sent so the icon returns to its
			// idle image.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.pause();
					mediaPlayer.stop();
					timer.cancel();
					j = 0;
					handler.sendEmptyMessage(j);
				}

			});
			// Built during onCreate, so it runs on the main thread; timer ticks from a background
			// thread reach the icon through it. Frames 1 to 3 select ad1 to ad3; any other value
			// selects ad0. The icon is taken as the first child of curll.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					ImageView iv = (ImageView) curll.getChildAt(0);
					if (msg.what == 1) {
						iv.setImageResource(R.drawable.ad1);
					} else if (msg.what == 2) {
						iv.setImageResource(R.drawable.ad2);
					} else if (msg.what == 3) {
						iv.setImageResource(R.drawable.ad3);
					} else {
						iv.setImageResource(R.drawable.ad0);
					}
				}

			};
		}

		@Override
		public int getCount() {
			return chartBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return super.areAllItemsEnabled();
		}

		/**
		 * Two types let the list recycle step rows and clip rows separately, so each convertView
		 * carries the matching holder.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return TextUtils.isEmpty(chartBeans.get(position).getAudio()) ? 0 : 1;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flowchart_meassage, null);
					holder = new ViewHolder(convertView);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The step number counts entries without audio up to and including this position.
				// In [step, clip, clip, step], position 3 is shown as step 2.
				int stepNo = 0;
				for (int k = 0; k <= position; k++) {
					if (TextUtils.isEmpty(chartBeans.get(k).getAudio())) {
						stepNo++;
					}
				}
				holder.step.setText("第" + stepNo + "步:");
				String[] split = chartBeans.get(position).getCur_app().split("\\|");
				if (split.length >= 2) {
					holder.process.setText(chartBeans.get(position).getCur_app().split("\\|")[1]);
				} else {
					holder.process.setText(chartBeans.get(position).getCur_app());
				}
				String[] namesplit = chartBeans.get(position).getCur_app_user().split("\\|");
				if (namesplit.length >= 2) {
					holder.name.setText(chartBeans.get(position).getCur_app_user().split("\\|")[1]);
				} else {
					holder.name.setText(chartBeans.get(position).getCur_app_user());
				}
				// State "0" is shown as in progress with no time; any other state is shown as
				// handed over, with the time in parentheses.
				if (chartBeans.get(position).getState().equals("0")) {
					holder.state.setText("处理中");
					holder.time.setText("");
				} else {
					holder.state.setText("已转交");
					String[] timeSplit = chartBeans.get(position).getUtime().split("\\|");
					if (timeSplit.length >= 2) {
						holder.time.setText("(" + chartBeans.get(position).getUtime().split("\\|")[1] + ")");
					} else {
						holder.time.setText("(" +chartBeans.get(position).getUtime()+")");
					}
				}

				// The opinion block is shown only when the step has view text.
				if (!TextUtils.isEmpty(chartBeans.get(position).getView())) {
					holder.idea_ll.setVisibility(View.VISIBLE);
					holder.idea_tv.setText(chartBeans.get(position).getView());
				} else {
					holder.idea_ll.setVisibility(View.GONE);
				}
			} else if (getItemViewType(position) == 1) {
				ViewHolder1 holder1;
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flowchart_voice, null);
					holder1 = new ViewHolder1(convertView);
				} else {
					holder1 = (ViewHolder1) convertView.getTag();
				}
				// Clip entries hold "path|seconds"; the seconds are shown followed by a closing
				// quote mark.
				holder1.record_tv.setText(chartBeans.get(position).getAudio().split("\\|")[1] + "”");
				// A new listener is bound on every getView so the click uses this row's position
				// for the data source.
				holder1.record_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Switching to a different row resets the old row's icon and stops its
							// playback before curll moves to the new row.
							if (curll == null) {
								curll = (LinearLayout) v;
							} else if (curll != (LinearLayout) v) {
								ImageView iv = (ImageView) curll.getChildAt(0);
								iv.setImageResource(R.drawable.ad0);
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.pause();
									mediaPlayer.stop();
									timer.cancel();
								}
								curll = (LinearLayout) v;
							}
							// Clicking the row that is currently playing stops it and resets its
							// icon. Otherwise the player is reset, prepared synchronously from the
							// clip path, started, and a fresh timer begins animating.
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
								mediaPlayer.stop();
								timer.cancel();
								j = 0;
								handler.sendEmptyMessage(j);
							} else {
								mediaPlayer.reset();
								mediaPlayer.setDataSource(chartBeans.get(position).getAudio().split("\\|")[0]);
								mediaPlayer.prepare();
								mediaPlayer.start();
								timer = new Timer();
								j = 0;

								// Ticks every 200 ms starting at once, cycling j through 1, 2, 3,
								// 1 and so on: at 3 it drops to 0 and then becomes 1.
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										if (j == 3) {
											j = 0;
										}
										j = j + 1;
										handler.sendEmptyMessage(j);
									}
								}, 0, 200);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Widgets of a step row; the constructor stores itself as the view tag for reuse.
		 */
		class ViewHolder {
			private TextView name;
			private TextView step;
			private TextView time;
			private TextView state;
			private TextView process;
			private LinearLayout idea_ll;
			private TextView idea_tv;

			public ViewHolder(View view) {
				name = (TextView) view.findViewById(R.id.flowchart_msg_name);
				step = (TextView) view.findViewById(R.id.flowchart_msg_step);
				time = (TextView) view.findViewById(R.id.flowchart_msg_time);
				state = (TextView) view.findViewById(R.id.flowchart_msg_state);
				process = (TextView) view.findViewById(R.id.flowchart_msg_process);
				idea_ll = (LinearLayout) view.findViewById(R.id.flowchart_msg_ll_idea);
				idea_tv = (TextView) view.findViewById(R.id.flowchart_msg_idea);
				view.setTag(this);
			}
		}

		/**
		 * Widgets of a voice-clip row: record_ll is the clickable area, whose first child is the
		 * animated icon.
		 */
		class ViewHolder1 {
			private LinearLayout record_ll;
			private TextView record_tv;

			public ViewHolder1(View view) {
				record_ll = (LinearLayout) view.findViewById(R.id.flowchart_msg_record_ll);
				record_tv = (TextView) view.findViewById(R.id.flowchart_msg_record_tv);
				view.setTag(this);
			}
		}
	}
}
