/*
 * Checks that QR codes the app draws can be scanned back by its own capture screen. The codes come
 * from a customer record and a colleague's card. Plain text and a web address are also checked.
 * scan saves a bitmap as a picture and hands it to the capture screen through the album picker, so
 * no camera is involved. The record's code reopens the record read-only, while other codes show
 * their text in a dialog whose positive button acts on it.
 */
package com.gartelio.yiqk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.gartelio.yiqk.content.ContactInfoActivity;
import com.gartelio.yiqk.gapp.CaptureActivity;
import com.gartelio.yiqk.gapp.ClientDetailActivity;
import com.gartelio.yiqk.gapp.LookQrActivity;
import com.gartelio.yiqk.gapp.QRDetailActivity;
import com.google.zxing.EncodingHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** QR codes. */
public class QrJobTest extends GappJobTest {

	/** Picks the picture in the album (as ImageGridActivity answers) for the scan screen. */
	static void scan(CaptureActivity c, Bitmap picture) throws Exception {
		String path = png(picture);
		// The title's right button opens the album. pickPicture answers that request with the
		// saved picture's path.
		click(c, R.id.textTitleRight);
		pickPicture(c, nextStarted(c), path);
	}

	@Test
	public void aRecordsCodeScansBackIntoTheRecord() throws Exception {
		login("13800000002", "123456");
		ClientDetailActivity d = open(ClientDetailActivity.class, detail(CUSTOM, "客户管理", "11"));
		field(d, "客户名称");
		tap(d.findViewById(R.id.qr_et));
		LookQrActivity q = follow(d, LookQrActivity.class);
		// The bitmap the code screen shows is scanned as it is, so the test covers both drawing
		// and reading.
		Bitmap code = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.look_qr_iv)).getDrawable()).getBitmap();
		CaptureActivity c = open(CaptureActivity.class, null);
		scan(c, code);
		QRDetailActivity r = follow(c, QRDetailActivity.class);
		assertEquals("华光贸易有限公司", text(field(r, "客户名称")));
		// The record reached through its code opens read-only: the field is shown but disabled.
		assertFalse(field(r, "客户名称").isEnabled());
		assertEquals("客户管理", text(r.findViewById(R.id.textTitleName)));
	}

	/** A colleague's card code carries the vCard's UTF-8 bytes: the scan reads the Chinese name back. */
	@Test
	public void aContactCardsCodeScansBackWithItsName() throws Exception {
		login("13800000002", "123456");
		final ContactInfoActivity info = open(ContactInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class).putExtra("uid", "3").putExtra("name", "王强"));
		// Waits until the department has loaded, so the card code is drawn from complete data.
		waitFor(() -> text(info.findViewById(R.id.tv_contact_info_dname)).length() > 0);
		click(info, R.id.iv_zixingCode);
		LookQrActivity q = follow(info, LookQrActivity.class);
		CaptureActivity c = open(CaptureActivity.class, null);
		scan(c, ((BitmapDrawable) ((ImageView) q.findViewById(R.id.look_qr_iv)).getDrawable()).getBitmap());
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("FN:王强"));
	}

	@Test
	public void otherCodesShowTheirTextAndAWebAddressOpensTheBrowser() throws Exception {
		CaptureActivity c = open(CaptureActivity.class, null);
		scan(c, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
		// The text's UTF-8 bytes are turned into one ISO-8859-1 character each, so the code
		// carries those bytes. The scan must decode them back to the Chinese text.
		scan(c, EncodingHandler.createQRCode(new String("会议室A|三楼".getBytes("UTF-8"), "ISO-8859-1"), 300));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("会议室A|三楼", Shadows.shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click, here the toast that repeats the text.
		ShadowLooper.idleMainLooper();
		assertEquals("会议室A|三楼", ShadowToast.getTextOfLatestToast());
		scan(c, EncodingHandler.createQRCode("https://www.example.com/a", 300));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("扫描结果", Shadows.shadowOf(d).getTitle().toString());
		// For a web address the positive button starts an ACTION_VIEW intent with that address as
		// its data.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent view = nextStarted(c);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.example.com/a", view.getDataString());
	}
}
