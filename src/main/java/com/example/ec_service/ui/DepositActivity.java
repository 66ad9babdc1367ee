/*
 * Shows the user's deposit amount and skill type, and starts a fixed deposit payment of 500
 * through PayZhiFuBaoActivity or the WeChat SDK. initView registers the WeChat API and a broadcast
 * receiver for REFRESH_DEPOSIT, then setData fetches the balance. Any later broadcast runs setData
 * again, so the screen refreshes after a payment. The pay button opens a dialog whose two buttons
 * call the same recharge endpoint with different "payment" codes. Every response follows one
 * status convention: "1" means success, "99" means an expired session and redirects to
 * LoginActivity, and any other value shows "info" as a toast.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.PayResultEntity;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.JsonUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 购买质保金
 */
public class DepositActivity extends Activity implements OnClickListener {
	/**
	 * Self reference, used as the Context in callbacks and as the target of finish.
	 */
	private DepositActivity instance;
	private String TAG = "DepositActivity";
	private LinearLayout btBack;
	private TextView tvSkillType;
	private TextView tvInfo01;
	private TextView tvMoneyNum;
	private TextView tvInfo02;
	private Button btPay;
	/**
	 * Shown in onStart and dismissed in both onSuccess and onFailure, so it never outlives a
	 * balance request.
	 */
	private LoadingDialog loadDialog;
	private MyReceiver myReceiver;
	/**
	 * Rebuilt each time the pay button is pressed; both payment handlers dismiss it.
	 */
	private Dialog rechargeDialog;
	private Button btWxPay;
	private Button btAliPay;
	private TextView tvPopMoneyNum;
	/**
	 * Created and registered in initView, before any wxPayToTencent call can use it.
	 */
	private IWXAPI wxAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit);
		initView();
	}

	private void initView() {
		instance = this;
		// The app must be registered with this API object before sendReq is called on it.
		wxAPI = WXAPIFactory.createWXAPI(instance, null);
		wxAPI.registerApp("YOUR_WX_APP_ID");
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Only REFRESH_DEPOSIT broadcasts reach MyReceiver, and each one triggers setData.
		filter.addAction(ApplicationData.instance.REFRESH_DEPOSIT);
		registerReceiver(myReceiver, filter);
		// Created once and reused for every refresh, including those triggered by the receiver.
		loadDialog = new LoadingDialog(instance);
		loadDialog.setText("拼命加载中...");
		tvSkillType = (TextView) findViewById(R.id.tv_deposit_skillType);
		tvInfo01 = (TextView) findViewById(R.id.tv_deposit_info01);
		tvMoneyNum = (TextView) findViewById(R.id.tv_deposit_moneyNum);
		tvInfo02 = (TextView) findViewById(R.id.tv_deposit_info02);
		btBack = (LinearLayout) findViewById(R.id.ll_deposit_back);
		btPay = (Button) findViewById(R.id.bt_deposit_pay);
		btBack.setOnClickListener(this);
		btPay.setOnClickListener(this);
		setData();
	}

	/**
	 * 获取个人信息的接口运用sessionID
	 */
	private void setData() {
		AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		LogU.i(TAG, "获取个人信息的方法中sessionid:"
				+ FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		// The balance is fetched with GET, while the recharge calls use POST.
		fh.get(Consts.getDeposit, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// The isShowing check avoids a second show when a broadcast refresh starts
						// while the dialog is already up.
						if (loadDialog != null && !loadDialog.isShowing()) {
							loadDialog.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						LogU.i(TAG, "质保金返回成功信息t:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						JSONObject jsonObject;
						try {
							jsonObject = (JSONObject) jsonTokener.nextValue();
							String res = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("1")) {// 获取成功
								// The inner "data" object replaces jsonObject, so "deposit" and
								// "skill" below are read from it and not from the outer response.
								String dataStr = jsonObject.getString("data");
								JSONTokener dataTokener = new JSONTokener(
										dataStr);
								jsonObject = (JSONObject) dataTokener
										.nextValue();

								String depositStr = jsonObject
										.getString("deposit");
								tvMoneyNum.setText(depositStr + "元");
								// For example, "300.00" parses to 300, which is below 500, so the
								// warning and the pay button appear, while "500" hides both.
								// Non-numeric text throws NumberFormatException into the catch,
								// after the amount text has already been set.
								if (Double.parseDouble(depositStr) < 500) {
									tvInfo01.setText("您缴纳质保金不足");
									tvInfo02.setVisibility(View.VISIBLE);
									btPay.setVisibility(View.VISIBLE);
								} else {
									tvInfo01.setText("您已缴纳质保金");
									tvInfo02.setVisibility(View.GONE);
									btPay.setVisibility(View.GONE);
								}
								tvSkillType.setText("您的技能类型  "
										+ jsonObject.getString("skill"));
							} else if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("99")) {// 用户token失效，重新登录后再操作数据
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance,
										LoginActivity.class));
								HomeActivity.instance.finish();
								MineActivity.instance.finish();
								instance.finish();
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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						FuncUtil.showToast(instance, "服务器异常，数据获取失败！");
						// Here t is the Throwable from the failed request, not a response body.
						LogU.i(TAG, "返回失败信息t:" + t.toString());
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_deposit_back://返回
			finish();
			break;
		case R.id.bt_deposit_pay://缴纳质保金
			showRechargeDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 缴纳质保金dialog
	 */
	private void showRechargeDialog() {
		// Width of the default display in pixels, used to size the dialog.
		int dialogWidth = getWindowManager().getDefaultDisplay().getWidth();
		rechargeDialog = new Dialog(instance);
		rechargeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rechargeDialog.setContentView(R.layout.pop_deposit_recharge_dialog);
		initRechargeView(rechargeDialog);
		Window dialogWindow = rechargeDialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Multiplying before dividing keeps precision in integer arithmetic: 1080 * 9 / 10 gives
		// 972 pixels.
		lp.width = dialogWidth * 9 / 10;
		lp.height = LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		rechargeDialog.show();

	}
	
	private void initRechargeView(Dialog reDialog) {
		btWxPay = (Button) reDialog
				.findViewById(R.id.bt_item_deposit_popRecharge_wxpay);
		btAliPay = (Button) reDialog
				.findViewById(R.id.bt_item_deposit_popRecharge_alipay);
		tvPopMoneyNum = (TextView) reDialog
				.findViewById(R.id.tv_item_deposit_popRecharge_money);
		// The request is asynchronous, so dismissing the dialog right after starting it does not
		// cancel the payment call.
		btWxPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 微信充值
				wxPayFunction();
				if (rechargeDialog != null && rechargeDialog.isShowing()) {
					rechargeDialog.dismiss();
				}
			}
		});
		btAliPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 支付宝充值
				aliPayFunction();
				if (rechargeDialog != null && rechargeDialog.isShowing()) {
					rechargeDialog.dismiss();
				}
			}
		});
	}

	protected void aliPayFunction() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The fee is fixed at "500", the same threshold setData uses to show the pay button; the
		// "payment" code selects the provider.
		params.put("fee", "500");// 金额
		params.put("type", "1");// 充值类型
		params.put("payment", "1");// 1支付宝，2微信
		params.put("sessionid", FuncUtil.getSessionID(instance));
		fh.post(Consts.recharge, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {

						LogU.i(TAG, "阿里充值接口返回的结果为:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String res = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("1")) {// 获取成功
								String dataStr = jsonObject.getString("data");
								// If a key is absent from this map, get returns null and toString
								// throws; the catch then shows the generic toast.
								Map<String, Object> resMap = JsonUtil
										.getMap(dataStr);
								PayResultEntity payResult = new PayResultEntity();
								payResult.setPayType(resMap.get("type")
										.toString());
								payResult.setPayTitle(resMap.get("title")
										.toString());
								payResult.setPayContent(resMap.get("content")
										.toString());
								payResult.setPayMoney(resMap.get("money")
										.toString());
								payResult.setPayUserID(resMap.get("userid")
										.toString());
								payResult.setPayCreateTime(resMap.get(
										"createtime").toString());
								payResult.setPayPayment(resMap.get("payment")
										.toString());
								payResult.setPayOrderID(resMap.get("orderid")
										.toString());
								payResult
										.setPayStatus(resMap.get("status").toString());
								Intent intent = new Intent(instance,
										PayZhiFuBaoActivity.class);
								Bundle b = new Bundle();
								// The entity travels to PayZhiFuBaoActivity as a Serializable
								// extra under the key "payResult".
								b.putSerializable("payResult", payResult);
								intent.putExtras(b);
								startActivity(intent);
							} else if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("99")) {// 用户token失效，重新登录后再操作数据
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance,
										LoginActivity.class));
								HomeActivity.instance.finish();
								MineActivity.instance.finish();
								instance.finish();
							} else {
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
							}
						} catch (Exception e) {
							FuncUtil.showToast(instance, "数据异常，请稍后重试...");
							e.printStackTrace();
						}
					}

				});
	}

	protected void wxPayFunction() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("fee", "500");// 金额
		params.put("type", "1");// 充值类型
		params.put("payment", "2");// 1支付宝，2微信
		params.put("sessionid", FuncUtil.getSessionID(instance));
		fh.post(Consts.recharge, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {

						LogU.i(TAG, "微信充值接口返回的结果为:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String res = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("1")) {// 获取成功
								String dataStr = jsonObject.getString("data");
								Map<String, Object> dataMap = JsonUtil
										.getMap(dataStr);
								// The "wxinfo" value is itself JSON text, so it is parsed a second
								// time to reach the prepay fields.
								String wxInfoStr = dataMap.get("wxinfo")
										.toString();
								Map<String, Object> resDataMap = JsonUtil
										.getMap(wxInfoStr);
								// The arguments follow wxPayToTencent's parameter order; the key
								// read for the fourth one is "packageValue".
								wxPayToTencent(resDataMap.get("prepayid")
										.toString(), resDataMap.get("noncestr")
										.toString(), resDataMap.get("timestamp")
										.toString(), resDataMap.get(
										"packageValue").toString(), resDataMap
										.get("sign").toString());
							} else if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("99")) {// 用户token失效，重新登录后再操作数据
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance,
										LoginActivity.class));
								HomeActivity.instance.finish();
								MineActivity.instance.finish();
								instance.finish();
							} else {
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
							}
						} catch (Exception e) {
							FuncUtil.showToast(instance, "数据异常，请稍后重试...");
							e.printStackTrace();
						} 

					}

				});
	}
	
	private void wxPayToTencent(String prepayid, String noncestr,
			String timestamp, String packageValue, String sign) {
		// The server supplies the prepay id, nonce, timestamp, package and sign unchanged. App id
		// and partner id are fixed literals, and the app id is the same literal registered in
		// initView.
		PayReq req = new PayReq();
		LogU.i(TAG, "appId:YOUR_WX_APP_ID");
		LogU.i(TAG, "partnerId:YOUR_WX_PARTNER_ID");
		LogU.i(TAG, "prepayid:" + prepayid);
		LogU.i(TAG, "noncestr:" + noncestr);
		LogU.i(TAG, "timestamp:" + timestamp);
		LogU.i(TAG, "packageValue:" + packageValue);
		LogU.i(TAG, "sign:" + sign);
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = prepayid;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.packageValue = packageValue;
		req.sign = sign;
		// The payment result does not come back to this method; the balance refreshes only when a
		// REFRESH_DEPOSIT broadcast arrives.
		wxAPI.sendReq(req);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with registerReceiver in initView, so the receiver is not kept after
		// the activity is destroyed.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}
	
	/**
	 * A non-static inner class, so it can call this activity's setData directly.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ApplicationData.instance.REFRESH_DEPOSIT)) {
				setData();
			}
		}
	}
}
