/*
 * Lists new orders in a ListView and lets the worker grab one. Each row shows the repair type,
 * address, creation time, arrival time and remark. Its button opens OfferActivity with the whole
 * Order in the extras under "newOrderInfo". Rows are reused through a ViewHolder held in the view
 * tag.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.Order;
import com.example.ec_service.ui.OfferActivity;

import java.util.ArrayList;

/** 新订单ListView的适配器 */
public class NewOrderAdapter extends BaseAdapter {
	private ArrayList<Order> list;
	private Context context;
	private ViewHolder holder;

	public NewOrderAdapter(ArrayList<Order> list, Context context) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing; a non-null
		// list is used directly.
		this.list = list == null ? new ArrayList<Order>() : list;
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
			convertView = View.inflate(context, R.layout.new_order_fragment_item, null);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_newOrder_item_type);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_newOrder_item_address);
			holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_newOrder_item_createTime);
			holder.tvReachTime = (TextView) convertView.findViewById(R.id.tv_newOrder_item_reachTime);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tv_newOrder_item_remark);
			holder.btRob = (Button) convertView.findViewById(R.id.bt_newOrder_item_rob);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvType.setText(list.get(position).getOrderRepairType());
		holder.tvAddress.setText(list.get(position).getOrderAddress());
		holder.tvCreateTime.setText(list.get(position).getOrderCreateTime());
		holder.tvReachTime.setText(list.get(position).getOrderReachTime());
		holder.tvRemark.setText(list.get(position).getOrderRemark());
		// A recycled row keeps its button, so a fresh listener is attached on every bind. This
		// makes a click act on the order now at this position, not the one the row showed before.
		holder.btRob.setOnClickListener(new NewOrderItemButtonListener(position));
		return convertView;
	}

	/**
	 * Stores only the index captured at bind time and looks the order up when clicked. The order
	 * sent is therefore whatever sits at that index at click time.
	 */
	private class NewOrderItemButtonListener implements View.OnClickListener {
		private int position;

		public NewOrderItemButtonListener(int pos) {
			position = pos;
		}

		// 抢单：进入报价页面
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, OfferActivity.class);
			Bundle b = new Bundle();
			// Accepted by putSerializable because Order is Serializable. The extras are serialized
			// when the activity starts, so OfferActivity works on a copy rather than this list's
			// instance.
			b.putSerializable("newOrderInfo", list.get(position));
			i.putExtras(b);
			context.startActivity(i);
		}
	}

	private class ViewHolder {
		private TextView tvType;
		private TextView tvAddress;
		private TextView tvCreateTime;
		private TextView tvReachTime;
		private TextView tvRemark;
		private Button btRob;
	}
}
