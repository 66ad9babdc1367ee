/*
 * Displays a product's name, description and price, all passed in by the hosting activity through
 * the fragment arguments. onCreateView inflates the layout without attaching it to the container,
 * and setView fills the three text views.
 */
package com.example.ec_service.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ec_service.R;

public class ExternalFragment extends Fragment {
	private TextView tv_name;
	private TextView tv_content;
	private TextView tv_money;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 创建视图
		View view = inflater.inflate(R.layout.pay_external, container, false);
		setView(view);
		return view;
	}

	private void setView(View view) {
		// 初始化界面
		tv_name = (TextView) view.findViewById(R.id.product_subject);
		tv_content = (TextView) view.findViewById(R.id.product_content);
		tv_money = (TextView) view.findViewById(R.id.product_price);
		// The host must set arguments before the fragment is shown, or the getString calls below
		// throw. A missing "money" key makes the concatenation show "null元".
		Bundle bundle = getArguments();// 从activity传过来的Bundle
		tv_name.setText(bundle.getString("name"));
		tv_content.setText(bundle.getString("content"));
		tv_money.setText(bundle.getString("money") + "元");
	}

}
