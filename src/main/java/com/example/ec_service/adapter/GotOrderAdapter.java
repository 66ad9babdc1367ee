/*
 * Renders accepted orders in a ListView. Each row shows the customer name, repair type, address
 * and arrival time, plus the customer's header image loaded by Picasso. Rows are inflated once
 * from got_order_fragment_item and reused through a ViewHolder stored in the view tag. All fields,
 * the image included, are rebound on every call.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.Order;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** 已接订单ListView的适配器 */
public class GotOrderAdapter extends BaseAdapter {
	private ArrayList<Order> list;
	private Context context;
	/**
	 * Shared across calls and overwritten on each bind; only the holder stored in a row's tag
	 * belongs to that row.
	 */
	private ViewHolder holder;

	public GotOrderAdapter(ArrayList<Order> list, Context context) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Order getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.got_order_fragment_item, null);
			holder.ivHeader = (RoundImageView) convertView.findViewById(R.id.iv_gotOrder_item_header);
			holder.tvCusName = (TextView) convertView.findViewById(R.id.tv_gotOrder_item_cusName);
			holder.tvRepairType = (TextView) convertView.findViewById(R.id.tv_gotOrder_item_repairType);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_got_order_item_address);
			holder.tvReachTime = (TextView) convertView.findViewById(R.id.tv_got_order_item_reachTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvCusName.setText(list.get(position).getOrderCustomerName());
		holder.tvRepairType.setText(list.get(position).getOrderRepairType());
		holder.tvAddress.setText(list.get(position).getOrderAddress());
		holder.tvReachTime.setText(list.get(position).getOrderReachTime());
		// The image URL is Consts.baseUrl followed by the order's header path, so that path must
		// be relative to the base. The load is issued on every bind, including recycled rows.
		// Picasso drops an earlier request aimed at the same ImageView, so the row shows the image
		// for its current position.
		Picasso.with(context)
				.load(Consts.baseUrl + list.get(position).getOrderCusHeaderUrl())
				.into(holder.ivHeader);
		return convertView;
	}

	private class ViewHolder {
		private RoundImageView ivHeader;
		private TextView tvCusName;
		private TextView tvRepairType;
		private TextView tvAddress;
		private TextView tvReachTime;
	}
}
