/*
 * Binds a list of CusService entries to ListView rows, one row per entry showing its name and
 * phone number. A row is inflated from cus_service_item only when no recycled view is offered, and
 * its two TextViews are cached in a ViewHolder kept as the row's tag.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.CusService;

import java.util.ArrayList;

/** 客服ListView的适配器 */
public class CusServiceAdapter extends BaseAdapter {
	private ArrayList<CusService> list;
	private Context context;
	/**
	 * Reassigned on every getView call, so it only ever points at the holder of the row bound
	 * last.
	 */
	private ViewHolder holder;

	public CusServiceAdapter(ArrayList<CusService> list, Context context) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The caller's list is used as is, with no null check, so a null list makes this throw.
		return list.size();
	}

	@Override
	public CusService getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.cus_service_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_cs_item_name);
			holder.tvPhoneNum = (TextView) convertView.findViewById(R.id.tv_cs_item_phoneNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(list.get(position).getCsName());
		holder.tvPhoneNum.setText(list.get(position).getCsPhoneNum());
		return convertView;
	}

	private class ViewHolder {
		private TextView tvName;
		private TextView tvPhoneNum;
	}
}
