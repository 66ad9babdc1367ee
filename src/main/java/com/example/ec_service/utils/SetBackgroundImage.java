/*
 * Stores the chosen background key in the "background" preferences and applies it to a view. bg2
 * and bg3 map to bundled drawables and bg4 to home_bg.jpg in external storage; anything else,
 * including no saved choice, maps to bg01.
 */
package com.example.ec_service.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

import com.example.ec_service.R;

public class SetBackgroundImage {

	/** 保存所选背景：bg1~bg3为自带图片，bg4为BgSettingActivity保存的home_bg.jpg */
	public static void saveBackground(Context context, String bg) {
		context.getSharedPreferences("background", Context.MODE_PRIVATE).edit().putString("bg", bg).commit();
	}

	public static void setBackGround(Context context, View view) {
		String bg = context.getSharedPreferences("background", Context.MODE_PRIVATE).getString("bg", "bg1");
		if (bg.equals("bg4")) {
			// createFromPath yields null when the file is missing or cannot be decoded, which
			// leaves the view with no background.
			view.setBackgroundDrawable(Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/home_bg.jpg"));
		} else if (bg.equals("bg3")) {
			view.setBackgroundResource(R.drawable.bg03);
		} else if (bg.equals("bg2")) {
			view.setBackgroundResource(R.drawable.bg02);
		} else {
			view.setBackgroundResource(R.drawable.bg01);
		}
	}
}
