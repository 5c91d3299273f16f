/*
 * Lists the business cards saved on the server and lets the user scan a new one with the camera.
 * onResume fetches the list into mCardBeans, and baseAdapter renders it as swipeable rows. Tapping
 * a row or finishing a scan opens CamCardResultActivity with the card and a type extra: "3" for a
 * saved card and "1" for a new scan. A scan runs testRecognizeCapture, then onActivityResult,
 * which shrinks and Base64-encodes the photo; SendPicture posts it for recognition and showResult
 * turns the reply into a CamCardBean. Deleting a row posts flag "2", and back1 removes the
 * matching bean.
 */
package com.gartelio.yiqk.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.CamCardBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.ImageTools;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.view.swipe.BaseSwipeAdapter;
import com.gartelio.yiqk.view.swipe.ZSwipeItem;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CamCardActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private TextView mTitle, mCamCard;
	
	/**
	 * fillValues reassigns these for every row it binds, so they point at the views of the row
	 * filled most recently.
	 */
	private TextView name, dept, company;
	
	
	/**
	 * Backing list for baseAdapter. The list reply refills it in place and back1 removes from it,
	 * so the adapter must be notified after each change.
	 */
	private List<CamCardBean> mCardBeans;
	
	private LinearLayout ll_nodata;

	private ListView mListView;

	/**
	 * Attached to the title-bar camera button; each tap starts a new capture.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			testRecognizeCapture();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		// The activity can be destroyed while the camera app runs. Restoring FileName here lets
		// onActivityResult find the file the camera was asked to write.
		if (savedInstanceState != null) {
			FileName = savedInstanceState.getString("FileName");
		}

		// Created before setAdapter because the adapter's getCount reads this list.
		mCardBeans = new ArrayList<CamCardBean>();
		
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mCamCard = (TextView) findViewById(R.id.textTitleRight2);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		mListView = (ListView) findViewById(R.id.lv_favadd_listview);
		mListView.setAdapter(baseAdapter);
		mListView.setOnItemClickListener(this);
		mTitle.setText("名片扫描");
		mCamCard.setBackgroundResource(R.drawable.camcard_camera);
		mCamCard.setOnClickListener(clickListener);

		// Replaced with a fresh bean for every scan. showResult fills it and then passes it on.
		vCardBean = new CamCardBean();

		// Either branch of back closes this dialog when the list request made in onResume
		// finishes.
		dialog.showProgressDialog();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to this screen, so edits and saves made in CamCardResultActivity
		// appear in the list; flag "5" is sent with a null cid.
		getJson("5", null, back);
	}
	
	RequestCallBack<String> back = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			LogUtil.d("Cam", arg0.result);
			try {
				// The reply must be a JSON array; its text is then mapped to CamCardBean objects.
				// A reply that is not an array is only logged, the old rows stay, and the dialog
				// is still closed below.
				JSONArray array = new JSONArray(arg0.result);
				mCardBeans.clear();
				mCardBeans.addAll(JSON.parseArray(array.toString(), CamCardBean.class));
				baseAdapter.notifyDataSetChanged();
				
				// An empty reply such as [] hides the list and shows the no-data layout instead.
				if(mCardBeans.size() == 0){
					mListView.setVisibility(View.GONE);
					ll_nodata.setVisibility(View.VISIBLE);
				}else{
					mListView.setVisibility(View.VISIBLE);
					ll_nodata.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dialog.closeProgressDialog();
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			dialog.closeProgressDialog();
		}
	};



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Takes the item from the adapter, so the bean is the one bound to the tapped row; type
		// "3" tells the result screen that the card is already saved.
		CamCardBean v = (CamCardBean) arg0.getAdapter().getItem(arg2);

		Intent intent = new Intent(this, CamCardResultActivity.class);
		intent.putExtra("result_vcf", v);
		intent.putExtra("type", "3");
		startActivity(intent);
	}

	/**
	 * Every list and delete request from this screen goes to the same endpoint; flag selects the
	 * operation and cid identifies the card.
	 */
	private void getJson(String flag, String cid,RequestCallBack<String> back){
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("cid", cid);
		httpUtils.executePostRequest("/app/card_scan/data.php", params, back);
	}
	
	/**
	 * Name of the photo file inside Info.PHOTO_DIR for the capture in progress. It is set before
	 * the camera starts and read back in onActivityResult.
	 */
	private String FileName;

	public void testRecognizeCapture() {
		// The photo is written to external storage, so when no media is mounted only a toast is
		// shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				if (!Info.PHOTO_DIR.exists()) {
					Info.PHOTO_DIR.mkdirs();
				}
				// Naming the file after the current time in milliseconds gives each capture its
				// own file.
				FileName = System.currentTimeMillis() + ".jpg";
				Intent intent = new Intent(
						"android.media.action.IMAGE_CAPTURE", null);
				// With EXTRA_OUTPUT the camera writes the full photo to this file, so
				// onActivityResult reads the file and ignores the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Info.PHOTO_DIR, FileName)));
				startActivityForResult(intent, 1001);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "photoPickerNotFound", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this, getString(R.string.no_sdcard),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("FileName", FileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code, such as a cancelled capture, does nothing.
		if (resultCode == Activity.RESULT_OK) {
			File f = new File(Info.PHOTO_DIR, FileName);
			// If the file is missing, a toast is shown and nothing is uploaded.
			if (f.exists()) {
				try {
					// The photo is loaded through ImageTools.getSmallBitmap with 640 and 960 and
					// recompressed as JPEG at quality 60 to keep the upload small. Flag 0 is
					// Base64.DEFAULT, which breaks the text into lines. Any failure, including a
					// null bitmap, is caught and only logged.
					Bitmap bitmap = ImageTools.getSmallBitmap(Info.PHOTO_DIR
							+ "/" + FileName, 640, 960);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
					SendPicture(Base64.encodeToString(baos.toByteArray(), 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, getString(R.string.file_not_exist),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts the encoded image with a plain HttpUtils to the full recognition URL held in
	 * resources, not through BaseService. The dialog opens in onStart, and both onSuccess and
	 * onFailure close it.
	 */
	private void SendPicture(String base64) {
		HttpUtils baseService = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("image", base64);
		params.addBodyParameter("key", "YOUR_JUHE_API_KEY");
		baseService.send(HttpRequest.HttpMethod.POST,
				getString(R.string.card_scan_url), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(CamCardActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.e("result", arg0.result);
						dialog.closeProgressDialog();
						JSONObject j;
						try {
							j = new JSONObject(arg0.result);
							// Only a reason of "successed" counts as recognised. Any other reason
							// text is shown to the user as it is, and a reply without reason or
							// result is only logged.
							if (j.getString("reason").equals("successed")) // 成功
							{
								showResult(j.getString("result").toString());
							} else {
								Toast.makeText(CamCardActivity.this,
										j.getString("reason"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private CamCardBean vCardBean;

	/**
	 * Takes only the first entry of each field array. For example, {"name":["A","B"],"tel":[]}
	 * sets N to "A" and leaves TELCELL unset. Every listed key must be present: a missing one
	 * throws JSONException, skips the rest and opens no screen.
	 */
	private void showResult(String vcf) {
		try {
			JSONObject result = new JSONObject(vcf);
			vCardBean = new CamCardBean();
			if (result.getJSONArray("name").length() != 0)
				vCardBean.setN(result.getJSONArray("name").getString(0)
						.toString());

			if (result.getJSONArray("title").length() != 0)
				vCardBean.setTITLE(result.getJSONArray("title").getString(0)
						.toString());

			// tel fills TELCELL and mobile fills TELWORK; the result screen shows these in its
			// phone and mobile fields.
			if (result.getJSONArray("tel").length() != 0)
				vCardBean.setTELCELL(result.getJSONArray("tel").getString(0)
						.toString());

			if (result.getJSONArray("mobile").length() != 0)
				vCardBean.setTELWORK(result.getJSONArray("mobile").getString(0)
						.toString());

			if (result.getJSONArray("fax").length() != 0)
				vCardBean.setTELWORKFAX(result.getJSONArray("fax").getString(0)
						.toString());

			if (result.getJSONArray("email").length() != 0)
				vCardBean.setEMAILWORK(result.getJSONArray("email")
						.getString(0).toString());

			if (result.getJSONArray("comp").length() != 0)
				vCardBean.setORGWORK(result.getJSONArray("comp").getString(0)
						.toString());

			if (result.getJSONArray("addr").length() != 0)
				vCardBean.setADRWORK(result.getJSONArray("addr").getString(0)
						.toString());

			if (result.getJSONArray("web").length() != 0)
				vCardBean.setURLHOMEPAGE(result.getJSONArray("web")
						.getString(0).toString());

			if (result.getJSONArray("im").length() != 0)
				vCardBean.setX_IS_IMQQWORK(result.getJSONArray("im")
						.getString(0).toString());

			Intent intent = new Intent(this, CamCardResultActivity.class);
			intent.putExtra("result_vcf", vCardBean);
			// Type "1" marks an unsaved scan, so the result screen's popup saves it as a new card.
			intent.putExtra("type", "1");
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows come from mCardBeans by position. Item ids are just positions, so they change whenever
	 * the list changes.
	 */
	BaseAdapter baseAdapter = new BaseSwipeAdapter() {

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int arg0) {
			return mCardBeans.get(arg0);
		}

		@Override
		public int getCount() {
			return mCardBeans.size();
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			// This must be the id of the ZSwipeItem inside item_camcard_list, because fillValues
			// casts that view.
			return R.id.swipe;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			return getLayoutInflater().inflate(R.layout.item_camcard_list,
					parent, false);
		}

		@Override
		public void fillValues(final int position,  View convertView) {
			final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe);
			
			// Captured here so that the delete click acts on this row's card even when it fires
			// later.
			final CamCardBean bean = mCardBeans.get(position);

			convertView.findViewById(R.id.ll_del).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						// The row closes at once but stays in the list until back1 sees the
						// server's confirmation.
						swipeItem.close();
						getJson("2", bean.getCID(), new back1(position));
						}
					});
			
			name = (TextView) convertView.findViewById(R.id.tv_camcrad_name);
			dept = (TextView) convertView.findViewById(R.id.tv_camcrad_dept);
			company = (TextView) convertView.findViewById(R.id.tv_camcrad_company);
			
			name.setText(bean.getN());
			dept.setText(bean.getTITLE());
			company.setText(bean.getORGWORK());
		}
	};
	
	
	/**
	 * Handles a delete reply for the card at pos when the delete was sent. The row is removed only
	 * when state is "1".
	 */
	class back1 extends RequestCallBack<String>{

		/**
		 * Used only to pick bean. The removal later searches by bean, because onResume may have
		 * reloaded mCardBeans with new objects and shifted positions before the reply arrives.
		 */
		int pos;
		CamCardBean bean;
		
		public back1(int pos) {
			super();
			this.pos = pos;
			// Read when the delete is tapped, while pos still points at the tapped card.
			this.bean = mCardBeans.get(pos);
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			LogUtil.d("Cam", arg0.result);
			try {
				JSONObject j = new JSONObject(arg0.result);
				if(j.getString("state").equals("1")){
					for (int i = 0; i < mCardBeans.size(); i++) {
						CamCardBean b = mCardBeans.get(i);
						// Matches the same object first, then the same CID, so a card that was
						// reloaded as a new object is still found. With a null CID only the
						// identical object matches, and if nothing matches the list stays as it
						// is.
						if (b == bean || (bean.getCID() != null && bean.getCID().equals(b.getCID()))) {
							mCardBeans.remove(i);
							break;
						}
					}
					baseAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(CamCardActivity.this, "未删除成功", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(CamCardActivity.this,R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
		}
		
	}
}
