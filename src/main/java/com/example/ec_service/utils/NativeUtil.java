/*
 * Writes a Bitmap as a JPEG at the given quality, from 0 to 100, to the file at path, creating the
 * file or overwriting it.
 */
package com.example.ec_service.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

	/** 按quality压成JPEG写到path（optimize在纯Java实现中无作用） */
	public static void compressBitmap(Bitmap bitmap, int quality, String path, boolean optimize) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		out.close();
	}
}
