/*
 * A progress dialog with the loadingDialogStyle theme; its message is set at construction and can
 * be changed later with setText.
 */
package com.example.ec_service.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.ec_service.R;

public class LoadingDialog extends Dialog {
	private TextView tvText;

	public LoadingDialog(Context context) {
		this(context, "正在加载，请稍候...");
	}

	public LoadingDialog(Context context, String text) {
		super(context, R.style.loadingDialogStyle);
		setContentView(R.layout.dialog_loading);
		// The layout has to be set before this lookup, or findViewById finds nothing.
		tvText = (TextView) findViewById(R.id.tv_dialog);
		tvText.setText(text);
	}

	public void setText(String text) {
		tvText.setText(text);
	}
}
