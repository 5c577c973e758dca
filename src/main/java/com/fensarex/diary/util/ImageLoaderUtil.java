/*
 * Decodes bitmaps shrunk by a power of two toward a requested size, from a file through ImageUtil
 * or from a byte range. The byte path decodes twice: a bounds-only pass fills outWidth and
 * outHeight without allocating pixels, then the real decode uses the computed factor.
 */
package com.fensarex.diary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageLoaderUtil {

	public static Bitmap decodeSampleBitmapFromFile(String path, int reqWidth, int reqHeight) {
		return ImageUtil.decodeSampledBitmapFromFileName(path, reqWidth, reqHeight);
	}

	public static Bitmap decodeSampleBitmapFromByteArray(byte[] data, int offset, int length, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, offset, length, options);
		options.inSampleSize = ImageUtil.calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, offset, length, options);
	}
}
