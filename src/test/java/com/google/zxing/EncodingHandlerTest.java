/*
 * Encodes a text into a 300-pixel QR bitmap. It reads the pixels back through zxing's luminance
 * source, binarizer and QRCodeReader, and expects the same text.
 */
package com.google.zxing;

import android.graphics.Bitmap;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncodingHandlerTest {

	@Test
	public void theCodeReadsBackAsItsTextChineseIncluded() throws Exception {
		String text = "1203|88|某某公司 名片";
		// Each UTF-8 byte of the text becomes one ISO-8859-1 char, and the assertion below expects
		// the reader to return the original text, Chinese part included.
		Bitmap bitmap = EncodingHandler.createQRCode(new String(text.getBytes("UTF-8"), "ISO-8859-1"), 300);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		assertEquals(300, w);
		assertEquals(text, new QRCodeReader().decode(image).getText());
	}
}
