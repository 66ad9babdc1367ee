/*
 * Opens a dialog whose DatePicker is preset from a date text in the 年月日 form and, on confirm,
 * writes the chosen date back into a TextView in that same form. The constructor fixes the
 * Activity used for inflation and the initial text. Each dateTimePicKDialog call parses that text
 * afresh.
 */
package com.example.ec_service.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.ec_service.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimePickDialogUtil {
	private Activity activity;
	private String initText;

	public DateTimePickDialogUtil(Activity activity, String initText) {
		this.activity = activity;
		this.initText = initText;
	}

	/** 弹出日期选择框，确定后把"1970年5月20日"格式的日期写入textView */
	public void dateTimePicKDialog(final TextView textView) {
		View layout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		Calendar calendar = Calendar.getInstance();
		try {
			// If initText does not match the pattern, the exception is printed and the calendar
			// keeps the current date, which then seeds the picker.
			calendar.setTime(new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).parse(initText));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar months and DatePicker months are both zero-based, so they pass through
		// unchanged; no change listener is needed because the value is read only on confirm.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		new AlertDialog.Builder(activity).setTitle("选择日期").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getMonth is zero-based, so picking 20 May gives 4, which is written as 5
						// and produces "…年5月20日" with no zero padding, the form the parse pattern
						// accepts.
						textView.setText(datePicker.getYear() + "年" + (datePicker.getMonth() + 1) + "月" + datePicker.getDayOfMonth() + "日");
					}
				}).setNegativeButton("取消", null).show();
	}
}
