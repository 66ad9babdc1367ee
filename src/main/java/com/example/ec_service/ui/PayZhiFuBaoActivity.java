/*
 * Shows an order's title, description and amount. It reads them from the serialized
 * PayResultEntity in the "payResult" extra and passes them to an ExternalFragment as the "name",
 * "content" and "money" arguments. The pay button's handler only logs the order ID and shows a
 * notice.
 */
package com.example.ec_service.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.example.ec_service.R;
import com.example.ec_service.entity.PayResultEntity;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;

/**
 * 支付宝支付界面
 */
public class PayZhiFuBaoActivity extends FragmentActivity {
	private PayZhiFuBaoActivity instance;
	private PayResultEntity payResult;
	private String TAG = "PayZhiFuBaoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_zhi_fu_bao);
		instance = this;
		// The extra must be present, because onCreate and pay both dereference payResult.
		payResult = (PayResultEntity) getIntent().getSerializableExtra("payResult");
		LogU.i(TAG, "支付信息:" + payResult);

		Bundle bundle = new Bundle();
		bundle.putString("name", payResult.getPayTitle());
		bundle.putString("content", payResult.getPayContent());
		bundle.putString("money", payResult.getPayMoney());
		ExternalFragment fragment = new ExternalFragment();
		fragment.setArguments(bundle);
		// The arguments are attached before the transaction, so the fragment can read them when it
		// is created.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
	}

	/**
	 * 支付按钮（pay_external中的onClick）：没有可用的支付SDK，订单保持未支付
	 */
	public void pay(View v) {
		LogU.i(TAG, "支付未完成, 订单号:" + payResult.getPayOrderID());
		FuncUtil.showToast(instance, "支付未完成");
	}
}
