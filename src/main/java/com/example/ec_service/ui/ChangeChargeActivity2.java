/*
 * Lets the worker change the labour and material charges of a finished order. The Order arrives as
 * the Serializable extra "finishedOrder"; its number and creation time are shown and its current
 * prices prefill the two fields. Submit requires both fields to be non-empty, then posts the order
 * id and new prices with the session id. Status "1" broadcasts REFRESH_FINISHED_ORDERS_LIST and
 * closes, "99" goes to LoginActivity, and any other status shows the server's "info".
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.Order;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 已完成订单_修改费用界面
 */
public class ChangeChargeActivity2 extends Activity implements View.OnClickListener {
	private ChangeChargeActivity2 instance;
	private String TAG = "ChangeChargeActivity2";
	private LinearLayout btBack;
	private TextView tvOrderNum, tvCreateTime;
	private EditText etManualMoney, etMaterialMoney;
	private Button btSubmit;
	private Order finishedOrder;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_charge2);
		initView();
	}

	private void initView() {
		instance = this;
		dialog = new LoadingDialog(instance);
		dialog.setText("正在提交，请稍候...");
		// Precondition: the starting intent must carry this extra. Without it finishedOrder is
		// null and the setText calls below throw.
		finishedOrder = (Order) getIntent().getSerializableExtra("finishedOrder");

		btBack = (LinearLayout) findViewById(R.id.ll_change_charge2_back);
		tvOrderNum = (TextView) findViewById(R.id.tv_changeCharge2_orderNum);
		tvCreateTime = (TextView) findViewById(R.id.tv_changeCharge2_createTime);
		etManualMoney = (EditText) findViewById(R.id.tv_changeCharge2_manualMoney);
		etMaterialMoney = (EditText) findViewById(R.id.tv_changeCharge2_materialMoney);
		btSubmit = (Button) findViewById(R.id.bt_chargeCharge2_submitMoney);

		tvOrderNum.setText(finishedOrder.getOrderNum());
		tvCreateTime.setText(finishedOrder.getOrderCreateTime());
		etManualMoney.setText(finishedOrder.getOrderWorkPrice());
		etMaterialMoney.setText(finishedOrder.getOrderMaterialPrice());

		btBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_charge2_back:
			finish();
			break;
		case R.id.bt_chargeCharge2_submitMoney:
			// Only emptiness is checked here. Number format and range are not validated in this
			// class.
			if (FuncUtil.isNullOrEmpty(etManualMoney)) {
				FuncUtil.showToast(instance, "亲，请输入人工费用吧~");
			} else if (FuncUtil.isNullOrEmpty(etMaterialMoney)) {
				FuncUtil.showToast(instance, "亲，请输入材料费用吧~");
			} else {
				reSubmitMoney();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 重新提交费用
	 */
	private void reSubmitMoney() {
		AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		// The order is sent by its id, not by the order number shown on screen.
		params.put("id", String.valueOf(finishedOrder.getOrderID()));
		params.put("workprice", FuncUtil.getTextET(etManualMoney));
		params.put("materialprice", FuncUtil.getTextET(etMaterialMoney));
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.reSubmitMoney, params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// Shown at request start and dismissed in both the success and failure callbacks.
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "重新提交费用返回t:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						FuncUtil.showToast(instance, "费用已修改成功~");
						// The broadcast goes out before finish, so the list refresh is signalled
						// even though this screen closes.
						sendBroadcast(new Intent(ApplicationData.instance.REFRESH_FINISHED_ORDERS_LIST));
						finish();
					} else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						if (HomeActivity.instance != null) {
							HomeActivity.instance.finish();
						}
						finish();
					} else {
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
					}
				} catch (Exception e) {
					FuncUtil.showToast(instance, "数据异常，请稍后重试...");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "重新提交费用失败t:" + t.toString() + ",strMsg:" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
			}
		});
	}
}
