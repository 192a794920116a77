package com.zaldetra.myit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang3.ArrayUtils;

public class BitmapUtils {

	public static Bitmap resizeBitmap(Bitmap bitmap, int towidth, int toheight)
			throws OutOfMemoryError {
		return resizeBitmap(bitmap, towidth, toheight, 0);
	}

	/**
	 * Only shrinks to fit: a 2000x1000 bitmap bound to 800x800 becomes 800x400. A bitmap already
	 * within bounds with rotation 0 is returned as the same instance.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int towidth, int toheight,
			int rotation) throws OutOfMemoryError {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// For 90 or 270 degrees the bounds are swapped, because rotation exchanges the output's
		// width and height.
		boolean swap = (rotation == 90 || rotation == 270);
		if (swap) {
			int tmp = toheight;
			toheight = towidth;
			towidth = tmp;
		}

		boolean shouldResize = width > towidth || height > toheight;

		if (shouldResize) {
			boolean shouldFitByWidth;
			// Fits by width when the width bound gives the smaller scale; otherwise the height
			// bound sets the scale.
			shouldFitByWidth = (long) towidth * height <= (long) toheight * width;
			if (shouldFitByWidth) {
				float ratio = (float) towidth / width;
				toheight = (int) (height * ratio);
			} else {
				float ratio = (float) toheight / height;
				towidth = (int) (width * ratio);
			}
		} else {
			towidth = width;
			toheight = height;
		}

		boolean shouldApplyMatrix = shouldResize || rotation != 0;
		if (shouldApplyMatrix) {
			if (rotation == 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, towidth, toheight,
						true);
			} else {
				Matrix m = new Matrix();
				m.postScale((float) towidth / width, (float) toheight / height);
				// Scaling runs before rotation, so towidth and toheight apply to the unrotated
				// bitmap.
				m.postRotate(rotation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m,
						true);
			}
		}

		return bitmap;
	}

	/**
	 * If the full string does not decode to an image, this retries with the text after the first
	 * comma, dropping a "data:image/...;base64," header. With no comma, the whole string is used
	 * again.
	 */
	public static Bitmap decodeImageFromBase64(String base64String) {

		Bitmap bitmap;
		byte[] data = null;

		data = convertBase64ToByteArr(base64String);

		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			data = convertBase64ToByteArr(TextUtils.substring(base64String,
					base64String.indexOf(',') + 1, base64String.length()));
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}

		return bitmap;
	}

    /**
     * If the stripped text is not Base64 either, no bytes are returned, so no image is decoded.
     */
    private static byte[] convertBase64ToByteArr(String str) {
        byte[] bytes;
        try {
            bytes = Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Remove data header adding(for example, if the photo chosen from galery and after that this photo uploaded to server,
            // we will receive image data as
            //data:image/jpeg;base64,/9j/4AAQSk......
            // cut all data in the beginning including comma
            try {
                bytes = Base64.decode(TextUtils.substring(str,
                        str.indexOf(',') + 1, str.length()), Base64.DEFAULT);
            } catch (IllegalArgumentException e2) {
                bytes = new byte[0];
            }
        }
        return bytes;
    }

	public static byte[] convertToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 50; transparency is not kept.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
		return stream.toByteArray();
	}

    /**
     * Null or empty data gives null.
     */
    public static Bitmap createBitmap(byte[] data) {
        return ArrayUtils.isEmpty(data) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

}
