/*
 * Lists the orders the server returns for step=0 to a user whose stored join flag is "1". Loading
 * happens in three ways: when the view is created, on pull-to-refresh, and whenever a
 * REFRESH_GOT_ORDERS_LIST broadcast arrives. Each path checks the join flag first and then calls
 * getDataFromService. Its callbacks stop the refresh wave, dismiss the shared loading dialog and
 * always install a fresh NewOrderAdapter, passing a null or empty list on errors, so stale rows
 * never remain. The receiver is registered in onCreate on the host activity and unregistered in
 * onDestroy.
 */
package com.example.ec_service.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.ec_service.R;
import com.example.ec_service.adapter.NewOrderAdapter;
import com.example.ec_service.entity.Order;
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

public class NewOrderFragment extends Fragment {
	private String TAG = "NewOrderFragment";
	/**
	 * The host activity, captured in onCreate; it is the Context for the dialog, toasts, receiver
	 * registration and adapters, so getActivity must be non-null at that point.
	 */
	private Context instance;
	private LoadingDialog loadDialog;
	/**
	 * Lives from onCreate to onDestroy; registration and unregistration must stay paired in those
	 * two callbacks.
	 */
	private MyReceiver myReceiver;
	
	private ListView lvNewOrder;
	private NewOrderAdapter newOrderAdapter;
	private WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = getActivity();
		loadDialog = new LoadingDialog(instance);
		loadDialog.setText("拼命加载中...");
		
		// 广播------开始
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("REFRESH_GOT_ORDERS_LIST");
		instance.registerReceiver(myReceiver, filter);
		// 广播------结束		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			// Inflating with a null parent ignores the layout root's own layout parameters. An
			// exception here or in initView is only printed, and a failure after inflation still
			// returns the view, possibly without listeners or data.
			view = inflater.inflate(R.layout.new_order_fragment, null);
			initView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 初始化View
	 * @param viewPar
	 */
	private void initView(View viewPar) {
		lvNewOrder = (ListView) viewPar.findViewById(R.id.lv_newOrder);
		// 下拉刷新
		mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) viewPar.findViewById(R.id.jp_newOrders_swipe);
		mWaveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE);
		mWaveSwipeRefreshLayout.setWaveColor(0xff00ff33);
        mWaveSwipeRefreshLayout.setMaxDropHeight(400);
     // 设置下拉刷新监听事件
		mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The join flag is read again on every pull, so joining while this fragment is
				// open enables refresh without recreating it.
				if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
					getDataFromService();
				} else {
					// Nothing is fetched in this branch, so the wave is stopped here; otherwise it
					// would keep spinning, since only the fetch callbacks stop it.
					mWaveSwipeRefreshLayout.setRefreshing(false);
					FuncUtil.showToast(instance, "暂无数据，您还未加入马里奥！");
					LogU.i(TAG, "已完成订单, 还未申请加入!");
				}
			}
		});
		if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
			LogU.i(TAG, "新订单, 已加入!");
			//显示等待圈
			if (loadDialog != null && !loadDialog.isShowing()) {
				// Only the first load and broadcast-triggered loads show the dialog;
				// pull-to-refresh relies on the wave instead.
				loadDialog.show();
			}
			 getDataFromService();//获取订单列表信息
		} else {
			FuncUtil.showToast(instance, "暂无数据，您还未加入马里奥！");
			LogU.i(TAG, "新订单, 还未申请加入!");
		}
	}
	
	private void getDataFromService() {
		FinalHttp fh = new FinalHttp();
		// The logged URL masks the session id, while the real request puts it in the query string,
		// e.g. getOrdersList?sessionid=abc&step=0, with no POST body.
		LogU.i(TAG, "访问路径为:" + Consts.getOrdersList + "?sessionid=***&step=0");
		fh.post(Consts.getOrdersList + "?sessionid="
				+ FuncUtil.getSessionID(instance) + "&step=0",
				new AjaxCallBack<Object>() {
 			
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// Both indicators are cleared before parsing, so a parse error cannot
						// leave either one running.
						mWaveSwipeRefreshLayout.setRefreshing(false);
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						LogU.i(TAG, "新订单:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
							String status = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(status) && status.equals("1")) {
								String dataStr = jsonObject.getString("data");
								LogU.i(TAG, "data的____数据为dataStr:" + dataStr);
								if (FuncUtil.isNotNullNoTrim(dataStr)) {
									ArrayList<Order> myOrderList = new ArrayList<Order>();
									JSONTokener dataTokener = new JSONTokener(dataStr);
									JSONArray jsonArr = (JSONArray) dataTokener.nextValue();
									// This inner catch covers element errors such as a non-numeric
									// id or a missing field: one bad order discards the whole list
									// and shows an empty list with no toast, unlike the outer
									// catch.
									try {
										for (int i = 0; i < jsonArr.length(); i++) {
											Order myOrder = new Order();
											JSONObject jsonObj = jsonArr.getJSONObject(i);
											myOrder.setOrderID(jsonObj.getInt("id"));
											// The repair type joins two fields with two spaces,
											// e.g. brand "A" and brand1 "B" give "A  B".
											myOrder.setOrderRepairType(jsonObj.getString("brand") + "  " + jsonObj.getString("brand1"));
											myOrder.setOrderAddress(jsonObj.getString("address"));
											myOrder.setOrderReachTime(jsonObj.getString("booktime"));
											myOrder.setOrderCreateTime(jsonObj.getString("createtime"));
											myOrder.setOrderRemark(jsonObj.getString("content"));
											myOrderList.add(myOrder);
										}
										LogU.i(TAG, "首次获取数据的大小为:" + myOrderList.size());
										newOrderAdapter = new NewOrderAdapter(myOrderList, instance);
										lvNewOrder.setAdapter(newOrderAdapter);
									} catch (Exception e) {
										e.printStackTrace();
										LogU.i(TAG, "--------解析出错, catch中");
										// Replacing the adapter clears whatever orders an earlier
										// load showed.
										lvNewOrder.setAdapter(new NewOrderAdapter(null, instance));
									}
								} else {
									// An empty data string gets an empty list rather than null,
									// plus a no-data toast.
									lvNewOrder.setAdapter(new NewOrderAdapter(new ArrayList<Order>(), instance));
									FuncUtil.showToast(instance, "暂无数据！");
								}
							} else if (!FuncUtil.isNullOrEmpty(status) && status.equals("99")) {//99--需要重新登录
								// The list is cleared before redirecting to login; only
								// HomeActivity is finished here, through its static instance
								// field.
								lvNewOrder.setAdapter(new NewOrderAdapter(null, instance));
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance,LoginActivity.class));
								if (HomeActivity.instance != null) {
									HomeActivity.instance.finish();
								}
							} else {
								lvNewOrder.setAdapter(new NewOrderAdapter(null, instance));
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
							}
						} catch (Exception e) {
 							e.printStackTrace();
 							lvNewOrder.setAdapter(new NewOrderAdapter(null, instance));
							FuncUtil.showToast(instance, "数据异常，请稍后重试...");
						}
					}
 
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On network failure both indicators stop and the list is emptied, so a
						// failed refresh does not keep showing the previous orders.
						mWaveSwipeRefreshLayout.setRefreshing(false);
						lvNewOrder.setAdapter(new NewOrderAdapter(null, instance));
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						FuncUtil.showToast(instance, "服务器异常，数据获取失败！");
						LogU.i(TAG, "获取新订单失败, 返回数据:" + t.toString() + ",strMsg:" + strMsg);
					}
 
				});
	}
	
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered without a handler runs onReceive on the main thread, so
			// fetching and touching the dialog directly is allowed.
			String action = intent.getAction();
			//获取状态改变之后的广播
			if (action.equals("REFRESH_GOT_ORDERS_LIST")) {
				// Broadcasts that arrive before the user has joined are only logged; nothing is
				// fetched or cleared.
				if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
					//显示等待圈
					if (loadDialog != null && !loadDialog.isShowing()) {
						loadDialog.show();
					}
					getDataFromService();
				} else {
					LogU.i(TAG, "刷新界面, 还未申请加入!");
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			// instance is the same activity the receiver was registered on in onCreate, which
			// unregisterReceiver requires.
			instance.unregisterReceiver(myReceiver);
		}
	}
}
