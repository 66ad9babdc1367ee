/*
 * Lists the worker's finished orders, loading them only when the stored join flag is "1". initView
 * registers a broadcast receiver for two refresh actions, sets up pull-to-refresh and, if the
 * worker has joined, shows the loading dialog and fetches at once. getDataFromService requests the
 * order list with step=2, turns each element of the "data" array into an Order and installs a
 * FinishedOrderAdapter. Every error path installs an empty adapter so stale rows disappear. The
 * receiver registered in initView is unregistered in onDestroy, and pull-to-refresh and broadcasts
 * both reload through getDataFromService.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.ec_service.R;
import com.example.ec_service.adapter.FinishedOrderAdapter;
import com.example.ec_service.entity.Order;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;

import java.util.ArrayList;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 已完成订单页面
 */
public class CompleteOrdersActivity extends Activity {
	/** TAG */
	private String TAG = "FinishedOrderFragment";

	/** 当前实例 */
	private CompleteOrdersActivity instance;

	/** 下拉刷新控件 */
	private WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;

	/** 已完成订单列表的adapter */
	private FinishedOrderAdapter finishedOrderAdapter;

	/**
	 * Its adapter is replaced by a new FinishedOrderAdapter on each load rather than updated in
	 * place.
	 */
	private ListView mListview;

	/** 加载数据时要显示的圆形动画 */
	private LoadingDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_orders);
		initView();
	}

	/** 初始化界面 */
	private void initView() {
		instance = this;

		dialog = new LoadingDialog(instance);
		dialog.setText("拼命加载中...");

		// Registered here and unregistered in onDestroy; either broadcast action triggers a reload
		// while this screen exists.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
		filter.addAction(ApplicationData.instance.REFRESH_FINISHED_ORDERS_LIST);
		instance.registerReceiver(myReceiver, filter);

		findViewById(R.id.rl_completeOrder_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListview = (ListView) findViewById(R.id.lv_completeOrders);

		mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) findViewById(R.id.jp_completeOrders_swipe);
		mWaveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE);
		mWaveSwipeRefreshLayout.setWaveColor(0xff00ff33);
		mWaveSwipeRefreshLayout.setMaxDropHeight(400);
		mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When the worker has not joined, the spinner is stopped right away, since no
				// request would otherwise end it.
				if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
					getDataFromService();
				} else {
					mWaveSwipeRefreshLayout.setRefreshing(false);
					FuncUtil.showToast(instance, "暂无数据，您还未加入马里奥！");
					LogU.i(TAG, "已完成订单, 还未申请加入!");
				}
			}
		});
		// An exception thrown by the join check during setup is caught and printed, leaving the
		// list empty.
		try {
			if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
				LogU.i(TAG, "已完成订单, 已加入!");
				// The dialog appears only for this first load; pull-to-refresh and broadcast
				// reloads rely on the wave spinner or show nothing.
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
				getDataFromService();
			} else {
				FuncUtil.showToast(instance, "暂无数据，您还未加入马里奥！");
				LogU.i(TAG, "已完成订单, 还未申请加入！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 从服务器获取已完成订单并刷新列表 */
	private void getDataFromService() {
		FinalHttp fh = new FinalHttp();
		// Session id and step=2 are sent in the query string, not as post parameters; step=2 is
		// the list filter this screen sends.
		fh.post(Consts.getOrdersList + "?sessionid=" + FuncUtil.getSessionID(instance)
				+ "&step=2", new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The spinner is stopped in both onSuccess and onFailure so a refresh never stays
				// stuck.
				mWaveSwipeRefreshLayout.setRefreshing(false);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "已完成订单t:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				JSONObject jsonObject;
				JSONArray jsonArr;
				ArrayList<Order> myOrderList = new ArrayList<Order>();
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String status = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(status) && status.equals("1")) {
						String dataStr = jsonObject.getString("data");
						// An empty "data" string shows an empty list and the "暂无数据" toast instead
						// of parsing.
						if (FuncUtil.isNotNullNoTrim(dataStr)) {
							JSONTokener dataTokener = new JSONTokener(dataStr);
							// A "data" value that is not a JSON array makes this cast throw, which
							// the outer catch turns into an empty list and a toast.
							jsonArr = (JSONArray) dataTokener.nextValue();
							try {
								for (int j = 0; j < jsonArr.length(); j++) {
									Order myOrder = new Order();
									JSONObject dataObj = jsonArr.getJSONObject(j);
									myOrder.setOrderID(dataObj.getInt("id"));
									myOrder.setOrderNum(dataObj.getString("orderid"));
									myOrder.setOrderCustomerName(dataObj.getString("realname"));
									myOrder.setOrderCusHeaderUrl(dataObj.getString("avatar"));
									// The repair type joins two brand fields with two spaces, e.g.
									// "A" and "B" become "A  B".
									myOrder.setOrderRepairType(dataObj.getString("brand") + "  " + dataObj.getString("brand1"));
									myOrder.setOrderTotalMoney(dataObj.getString("total"));
									myOrder.setOrderCreateTime(dataObj.getString("createtime"));
									myOrder.setOrderFinishedTime(dataObj.getString("finishtime"));
									myOrder.setOrderStatus(dataObj.getString("status"));
									myOrder.setOrderWorkPrice(dataObj.getString("workprice"));
									myOrder.setOrderMaterialPrice(dataObj.getString("materialprice"));
									myOrder.setOrderPayment(dataObj.getString("payment"));

									myOrderList.add(myOrder);
									// A new adapter over the growing list is set after every
									// element, so with three orders the last adapter set shows all
									// three.
									finishedOrderAdapter = new FinishedOrderAdapter(myOrderList, instance);
									mListview.setAdapter(finishedOrderAdapter);
								}
							} catch (Exception e) {
								// One malformed entry drops every order parsed so far: the list is
								// reset to empty.
								LogU.i(TAG, "--------解析出错, catch中");
								FuncUtil.showToast(instance, "数据异常，请稍后重试...");
								mListview.setAdapter(new FinishedOrderAdapter(new ArrayList<Order>(), instance));
								e.printStackTrace();
							}
						} else {
							mListview.setAdapter(new FinishedOrderAdapter(new ArrayList<Order>(), instance));
							FuncUtil.showToast(instance, "暂无数据");
						}
					} else if (!FuncUtil.isNullOrEmpty(status) && status.equals("99")) {
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						// Only Home is closed here; this screen stays beneath the login screen.
						startActivity(new Intent(instance, LoginActivity.class));
						if (null != HomeActivity.instance) {
							HomeActivity.instance.finish();
						}
					} else {
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						// Any other status shows the server's info text and clears the list.
						mListview.setAdapter(new FinishedOrderAdapter(new ArrayList<Order>(), instance));
					}
				} catch (Exception e) {
					FuncUtil.showToast(instance, "数据异常，请稍后重试...");
					mListview.setAdapter(new FinishedOrderAdapter(new ArrayList<Order>(), instance));
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mWaveSwipeRefreshLayout.setRefreshing(false);
				// A network failure clears the list and logs the message without a toast.
				mListview.setAdapter(new FinishedOrderAdapter(new ArrayList<Order>(), instance));
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "已完成订单t:" + t.toString() + ",strMsg:" + strMsg);
			}
		});
	}

	// /////////////////////////////////下面接收广播来刷新列表////////////////////////////////////

	private MyReceiver myReceiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			// unregisterReceiver pairs with the registerReceiver call in initView; the null check
			// skips it if initView never created the receiver.
			instance.unregisterReceiver(myReceiver);
		}
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ApplicationData.instance.REFRESH_FINISHED_ORDERS_LIST)
					|| intent.getAction().equals(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST)) {
				LogU.i(TAG, "已完成订单已接受刷新界面广播");
				// Broadcast-triggered reloads skip the join prompt and the loading dialog, only
				// logging when the worker has not joined.
				if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
					getDataFromService();
				} else {
					LogU.i(TAG, "已完成订单, 还未申请加入!");
				}
			}
		}
	}
}
