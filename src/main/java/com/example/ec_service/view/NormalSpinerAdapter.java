/*
 * Shows each string of the list in a spiner_item_layout row.
 */
package com.example.ec_service.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ec_service.R;

/**
 * 文字列表的下拉选择框适配器
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list has no view to recycle; a recycled row just has
			// its text replaced.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_item_layout, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.textView);
		tv.setText(mObjects.get(pos));
		return convertView;
	}
}
