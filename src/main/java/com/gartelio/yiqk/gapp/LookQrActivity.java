/*
 * Shows one of three screens chosen by the integer "flag" extra: 0 draws a QR code from the "did"
 * and "gapp_id" extras, 1 shows a scanned result string passed as "data", and 10 shows a contact's
 * name, sign, avatar and a QR code holding vCard-style card text. Any other flag value leaves the
 * layout with its views found but no text or image set. The card text is built by getQRCode, which
 * also keeps the latest copy in contactCode.
 */
package com.gartelio.yiqk.gapp;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.EncodingHandler;
import com.google.zxing.WriterException;
import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.LoginBean;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.UtilsTool;

import java.io.UnsupportedEncodingException;

/**
 * 查看二维码
 */
@SuppressLint("ResourceAsColor")
public class LookQrActivity extends BaseActivity {

	private TextView mTitle;
	private TextView tv;
	private TextView result;
	private ImageView iv;
	private TextView tv_gapp_look_qr_name;
	private TextView tv_gapp_look_qr_sign;
	private ImageView iv_gapp_look_qr;
	/**
	 * Defaults to 0 when the extra is missing, so an intent without "flag" opens the form QR mode.
	 */
	private int flag = 0;
	private String did;
	private String gapp_id;
	/**
	 * Holds the last card text built by getQRCode, before its charset conversion; null until that
	 * method runs with a non-null bean.
	 */
	private String contactCode =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_look_qr);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		tv = (TextView) findViewById(R.id.look_qr_tv);
		result = (TextView) findViewById(R.id.look_qr_result);
		iv = (ImageView) findViewById(R.id.look_qr_iv);
		tv_gapp_look_qr_name = (TextView) findViewById(R.id.tv_gapp_look_qr_name);
		tv_gapp_look_qr_sign = (TextView) findViewById(R.id.tv_gapp_look_qr_sign);
		iv_gapp_look_qr = (ImageView) findViewById(R.id.iv_gapp_look_qr);
		flag = getIntent().getIntExtra("flag", 0);
		if (flag == 0) {
			did = getIntent().getStringExtra("did");
			gapp_id = getIntent().getStringExtra("gapp_id");
			mTitle.setText("查看二维码");
			result.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText("扫描二维码查找相应表单");
			iv.setVisibility(View.VISIBLE);
			Bitmap qrCodeBitmap;
			try {
				// The payload is did, gapp_id and a fixed suffix joined by "|"; a missing extra
				// shows up as the text "null". If encoding fails the error is only logged and iv
				// stays without an image.
				qrCodeBitmap = EncodingHandler.createQRCode(did + "|" + gapp_id + "|Acme Inc", 700);
				iv.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		} else if (flag == 1) {
			mTitle.setText("二维码结果");
			result.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
			String data = getIntent().getStringExtra("data");// 二维码扫描结果
			result.setText(data);
		} else if (flag == 10) {
			// Mode 10 needs a LoginBean under "contactData"; without it the getName call below
			// throws.
			LoginBean contactData = (LoginBean) getIntent().getSerializableExtra("contactData");
			tv_gapp_look_qr_name.setText(contactData.getName());
			tv_gapp_look_qr_sign.setText(contactData.getSign());
			tv_gapp_look_qr_sign.setVisibility(View.VISIBLE);
			tv_gapp_look_qr_sign.setTextColor(getResources().getColor(R.color.gray2));
			iv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			mTitle.setText(contactData.getName() + "的二维码名片");
			UtilsTool.imageload(this, iv_gapp_look_qr, contactData.getAvatar());
			tv.setText(R.string.text_lookqr_tip);
			tv.setTextColor(getResources().getColor(R.color.gray2));
			Bitmap qrCodeBitmap;
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(getQRCode(contactData), 700);
				iv.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 组织已经初始拼接好的编码二维码的字符串数据
	 * 
	 * @param qr 联系人信息
	 * @return 名片字符串，qr为null时返回null
	 */
	public String getQRCode(LoginBean qr) {
		String qrCode = null;
		if (qr != null) {
			String name = qr.getName();
			String division = qr.getDname();
			String job = qr.getPname();
			String email = qr.getEmail();
			// getBirth() and getDname() must be non-null, since toString is called on both.
			String brithday = qr.getBirth().toString();
			// Concatenating with "" turns the phone value into a string, so a null value becomes
			// "null" rather than failing.
			String telePhone = qr.getPhone() + "";// 需要注意TelePhone的类型 手机是mobile，座机是work
			String homePhone = (qr.getTel_work() + "");
			String nickName = qr.getNname();
			// The uid and a fixed card marker come before BEGIN:VCARD with no separator, and each
			// card field ends in CRLF.
			contactCode = qr.getUid() + "|Acme Inc_PersonBusinessCard" + "BEGIN:VCARD" + "\r\n"
					+ "FN:" + name + "\r\n" + "NICKNAME" + nickName + "\r\n" + "TITLE:" + division.toString() + "\r\n"
					+ "ORG:" + Cfg.loadStr(this, "ename", null) + "\r\n" + "ROLE:" + job + "\r\n" + "TEL;CELL,VOICE:"
					+ telePhone + "\r\n" +

					"TEL;HOME,VOICE:" + homePhone + "\r\n" + "EMAIL;INTERNET,HOME:" + email + "\r\n" + "BDAY:"
					+ brithday + "\r\n" + "END:VCARD";
			try {
				// Each UTF-8 byte becomes one char from 0 to 255, so a three-byte Chinese
				// character turns into three chars; encoding this string back as ISO-8859-1 gives
				// the original UTF-8 bytes exactly.
				qrCode = new String(contactCode.getBytes("UTF-8"), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return qrCode;
	}
}
