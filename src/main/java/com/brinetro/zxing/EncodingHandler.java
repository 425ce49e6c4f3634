/*
 * Encodes a string as a QR code with ZXing and turns the module matrix into an ARGB_8888 bitmap,
 * black for set modules and white elsewhere.
 */
package com.brinetro.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 生成二维码图片
 */
public class EncodingHandler {

	/**
	 * @param str 二维码内容（UTF-8）
	 * @param widthAndHeight 边长（像素）
	 * @param margin 四周空白，以模块计
	 */
	public static Bitmap createQRCode(String str, int widthAndHeight, int margin) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, margin);
		// ZXing scales to the requested size but may return a larger matrix when the code needs
		// more room, so the bitmap takes the matrix's size.
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE,
				widthAndHeight, widthAndHeight, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major: pixel (x, y) sits at y * width + x, the layout setPixels reads with
				// stride width.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
