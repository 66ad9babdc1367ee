/*
 * Binds a list of Order objects to non-selectable rows built from finished_order_fragment_item,
 * caching each row's child views in a ViewHolder stored as the row's tag so recycled rows skip the
 * lookups. Each bind fills the text fields and loads the customer header with Picasso from
 * Consts.baseUrl plus the order's relative path. Orders with status "6" or "7" show a payment
 * label in place of the change-charge button. Other orders show the button, whose listener opens
 * ChangeChargeActivity2 carrying the serialized order.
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
import com.example.ec_service.ui.ChangeChargeActivity2;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FinishedOrderAdapter extends BaseAdapter {
	private ArrayList<Order> list;
	Context context;
	ViewHolder holder;

	public FinishedOrderAdapter(ArrayList<Order> list, Context context) {
		this.context = context;
		// A null list becomes an empty one so getCount returns 0. A non-null list is kept as
		// given, so removeItem also shrinks the caller's list.
		if (list == null) {
			this.list = new ArrayList<Order>();
		} else
			this.list = list;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Returning false disables row clicks and selection, while the change-charge button inside a
	 * row still receives its own clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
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
		// Ids are plain positions, so they shift after removeItem.
		return position;
	}
	
	/**
	 * The position must be in range, or ArrayList.remove throws. notifyDataSetChanged then redraws
	 * the rows from the shortened list.
	 */
	public void removeItem(int position){
		list.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.finished_order_fragment_item, null);
			holder.ivHeader = (RoundImageView) convertView
					.findViewById(R.id.iv_finished_order_item_header);
			holder.tvCompleteMoney = (TextView) convertView
					.findViewById(R.id.tv_finished_order_item_completeMoney);
			holder.tvNumber = (TextView) convertView
					.findViewById(R.id.tv_finished_order_item_number);
			holder.tvCreateTime = (TextView) convertView
					.findViewById(R.id.tv_finished_order_item_createTime);
			holder.tvFinishedTime = (TextView) convertView
					.findViewById(R.id.tv_finished_order_item_finishTime);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_finished_order_item_name);
			holder.tvRepairType = (TextView) convertView
					.findViewById(R.id.tv_finished_order_item_kind);
			holder.tvMoney = (TextView) convertView
					.findViewById(R.id.tv_finished_order_item_totalMoney);
			holder.tvWorkPrice = (TextView) convertView
					.findViewById(R.id.tv_finished_order_item_workPrice);
			holder.tvMaterialPrice = (TextView) convertView
					.findViewById(R.id.tv_finished_order_item_materialPrice);
			holder.btChangeCharge = (Button) convertView
					.findViewById(R.id.bt_finished_order_item_changeCharge);
			holder.viewLine = convertView
					.findViewById(R.id.tv_finished_order_item_line);
			holder.btChangeCharge.setTag(position);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its old holder, so every field below must be reset on each
			// bind.
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the last row hides the divider; with 3 orders, position 2 hides it. The else branch
		// restores the divider on a recycled row that was previously last.
		if(position == list.size()-1){
			holder.viewLine.setVisibility(View.GONE);
		} else {
			holder.viewLine.setVisibility(View.VISIBLE);
		}
		if (list.get(position).getOrderStatus().equals("6")||list.get(position).getOrderStatus().equals("7")) {
			holder.btChangeCharge.setVisibility(View.GONE);
			// Payment code "0" shows cash, "1" shows Alipay, and any other value falls through to
			// the WeChat label.
			if(list.get(position).getOrderPayment().equals("0")){
				holder.tvCompleteMoney.setText("已现金支付");
			}else if(list.get(position).getOrderPayment().equals("1")){
				holder.tvCompleteMoney.setText("已支付宝支付");
			}else{
				holder.tvCompleteMoney.setText("已微信支付");
			}
			holder.tvCompleteMoney.setVisibility(View.VISIBLE);
		} else {
			// The button and the label are toggled together so a recycled row never shows both.
			holder.btChangeCharge.setVisibility(View.VISIBLE);
			holder.tvCompleteMoney.setVisibility(View.GONE);
		}
		holder.tvNumber.setText(list.get(position).getOrderNum());
		holder.tvFinishedTime.setText(list.get(position).getOrderFinishedTime());
		holder.tvCreateTime.setText(list.get(position).getOrderCreateTime());
		holder.tvName.setText(list.get(position).getOrderCustomerName());
		holder.tvRepairType.setText(list.get(position).getOrderRepairType());
		// The yuan sign is prepended to the raw value, so a total of "120" shows as "¥120".
		holder.tvMoney.setText("¥" + list.get(position).getOrderTotalMoney());
		holder.tvWorkPrice.setText("¥" + list.get(position).getOrderWorkPrice());
		holder.tvMaterialPrice.setText("¥"
				+ list.get(position).getOrderMaterialPrice());
		Picasso.with(context)
				.load(Consts.baseUrl
						+ list.get(position).getOrderCusHeaderUrl())
				.into(holder.ivHeader);
		// A new listener is attached on each bind, capturing the current position so a recycled
		// button opens the order it now shows.
		holder.btChangeCharge
				.setOnClickListener(new FinishedOrderItemButtonListener(position));
		return convertView;
	}

	private class FinishedOrderItemButtonListener implements View.OnClickListener {

		private int position;

		public FinishedOrderItemButtonListener(int pos) {
			position = pos;
		}

		// 重写onClick事件
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (v.getId()) {
			case R.id.bt_finished_order_item_changeCharge:
				// The holder field points at the last bound row, but every row's button comes from
				// the same layout id, so this check matches any change-charge button.
				if (vid == holder.btChangeCharge.getId()) {
					Intent i = new Intent(context,
							ChangeChargeActivity2.class);
					Bundle b = new Bundle();
					// ChangeChargeActivity2 reads the order back under the key "finishedOrder".
					b.putSerializable("finishedOrder", list.get(position));
					i.putExtras(b);
					context.startActivity(i);
				}
				break;
			}
		}
	}

	private class ViewHolder {
		private RoundImageView ivHeader;
		private TextView tvCompleteMoney;
		private TextView tvNumber;
		private TextView tvCreateTime;
		private TextView tvFinishedTime;
		private TextView tvName;
		private TextView tvRepairType;
		private TextView tvMoney;
		private TextView tvWorkPrice;
		private TextView tvMaterialPrice;
		private Button btChangeCharge;
		private View viewLine;
	}
}
