/*
 * Saves a Bitmap as a lossless PNG in the root of external storage under a fresh name and returns
 * that File.
 */
package com.example.ec_service.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ToPng {
	private static int count = 0;

	/** 将Bitmap存成SD卡上的png文件（每次一个新文件），返回该文件 */
	public static File toPng(Bitmap bitmap) throws FileNotFoundException {
		// The counter is appended to the millisecond timestamp, so two calls in the same
		// millisecond still get different names.
		File file = new File(Environment.getExternalStorageDirectory(), "upload_" + System.currentTimeMillis() + "_" + (count++) + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			// A failed close is only printed, and the file is returned regardless.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
