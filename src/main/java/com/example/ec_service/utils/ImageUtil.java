/*
 * Helpers that decode an image file into a Bitmap and turn an image Uri into a filesystem path.
 */
package com.example.ec_service.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** content://或file://的Uri转为文件路径 */
	public static String GetPathFromUri(Context context, Uri uri) {
		// A file Uri already holds the path, so no lookup is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Other Uris are looked up in the content resolver's DATA column; the result is null when
		// the provider returns no cursor or no rows.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}
}
