/*
 * Shows the list of finished orders in an XListView, fetched by POST from the orders-list endpoint
 * with step=2 and rebuilt into a new FinishedOrderAdapter on every successful response. Data is
 * loaded when the view is built, again whenever either refresh broadcast arrives, and on
 * pull-to-refresh, but only while FuncUtil.getIsApplyJoin returns "1". The receiver is registered
 * on the host activity in onCreate and unregistered from the same context in onDestroy, so those
 * two calls must stay paired. The pull-to-refresh path parses responses the same way as the
 * initial load and differs only in closing the refresh header through onLoad and in its toasts.
 */
package com.example.ec_service.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ec_service.R;
import com.example.ec_service.adapter.FinishedOrderAdapter;
import com.example.ec_service.entity.Order;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.TimeUtil;
import com.example.ec_service.view.XListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 已完成订单Fragment
 */
public class FinishedOrderFragment extends Fragment implements XListView.IXListViewListener{

	private String TAG = "FinishedOrderFragment";
	/**
	 * Host activity captured in onCreate; used as the context for the receiver, adapters, toasts
	 * and the session lookup.
	 */
	private Context instance;
	private XListView lvFinishedOrder;//已完成订单_列表
	private MyReceiver myReceiver;//定义广播接受器

	private FinishedOrderAdapter finishedOrderAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = getActivity();

		//注册刷新列表的广播
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("REFRESH_GOT_ORDERS_LIST");
		filter.addAction("REFRESH_FINISHED_ORDERS_LIST");
		// Registered on the activity rather than the fragment, so onDestroy must unregister
		// through the same context.
		instance.registerReceiver(myReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = null;
		// If inflation or initView throws, the exception is only printed and null is returned,
		// leaving the fragment without a view.
		try {
			view = inflater.inflate(R.layout.finished_order_fragment, null);
			initView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 初始化控件
	 * @param viewPar
	 */
	private void initView(View viewPar) {
		lvFinishedOrder = (XListView) viewPar.findViewById(R.id.lv_finished_order);
		lvFinishedOrder.setXListViewListener(FinishedOrderFragment.this);
		// The load-more footer is off and onLoadMore is empty, so the list is only ever replaced
		// as a whole.
		lvFinishedOrder.setPullLoadEnable(false);

		/**
		 * 判断是否已加入，isApplyJoin == 1,已发出加入申请
		 */
		try {
			// equals is called on the returned value, so a null result throws and lands in the
			// catch below, and nothing is loaded.
			if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
				LogU.i(TAG, "已完成订单, 已加入!");
				getDataFromService();//获得数据,并显示到列表中

			} else {
				LogU.i(TAG, "已完成订单, 还未申请加入!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获得网络数据
	 */
	private void getDataFromService() {
		FinalHttp fh = new FinalHttp();

		// Same URL and step=2 as refreshList; the session id is appended as a query parameter
		// rather than posted as a form field.
		fh.post(Consts.getOrdersList + "?sessionid=" + FuncUtil.getSessionID(instance) + "&step=2",
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "已完成订单t:" + t.toString());

						// The response is parsed from its toString form; if the top-level value is
						// not a JSON object the cast throws and the outer catch shows the
						// data-error toast.
						JSONTokener jsonTokener = new JSONTokener(t.toString());//整体数据

						ArrayList<Order> myOrderList = new ArrayList<Order>();
						Order myOrder = null;

						try {
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

							String status = jsonObject.getString("status");

							// Status "1" means success, "99" sends the user back to login, and any
							// other status shows the server's info text.
							if (!FuncUtil.isNullOrEmpty(status) && status.equals("1")) {
								String dataStr = jsonObject.getString("data");

								if (FuncUtil.isNotNull(dataStr)){

									JSONTokener dataTokener = new JSONTokener(dataStr);
									JSONArray jsonArr = (JSONArray) dataTokener.nextValue();//data数据的数组

									try {
										// Each entry must carry all nine keys; getInt and
										// getString throw on a missing key, which stops the loop
										// at that entry.
										for (int j = 0; j < jsonArr.length(); j++) {
											myOrder = new Order();
											JSONObject dataObj = jsonArr.getJSONObject(j);
											myOrder.setOrderID(dataObj.getInt("id"));//订单ID
											myOrder.setOrderNum(dataObj.getString("orderId"));//订单号
											myOrder.setOrderCustomerName(dataObj.getString("realName"));//用户姓名
											myOrder.setOrderCusHeaderUrl(dataObj.getString("avatar"));//客户头像url
											myOrder.setOrderRepairType(dataObj.getString("model"));//修复型号
											myOrder.setOrderTotalMoney(dataObj.getString("total"));//总金额
											myOrder.setOrderFinishedTime(dataObj.getString("finishTime"));//完成时间
											myOrder.setOrderStatus(dataObj.getString("status"));//订单状态
											myOrder.setOrderPayment(dataObj.getString("payment"));//付款
											myOrderList.add(myOrder);
										}
									} catch (Exception e) {
										LogU.i(TAG, "--------解析出错, catch中");
										lvFinishedOrder.setAdapter(new FinishedOrderAdapter(myOrderList, instance));

										e.printStackTrace();
									}
								}

								// A fresh adapter is created on each response instead of updating
								// the old one; the field only keeps the latest.
								finishedOrderAdapter = new FinishedOrderAdapter(myOrderList, instance);
								lvFinishedOrder.setAdapter(finishedOrderAdapter);

							} else if (!FuncUtil.isNullOrEmpty(status) && status.equals("99")) {
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								// Opens the login screen and closes HomeActivity through its
								// static reference when one exists.
								startActivity(new Intent(instance, LoginActivity.class));
								if (HomeActivity.instance != null) {
									HomeActivity.instance.finish();
								}
							} else {
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
							}
						} catch (Exception e) {
							// Reached for a missing status, data or info key, a non-array data
							// value, or an unparseable body.
							FuncUtil.showToast(instance, "数据异常，请稍后重试...");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The initial load only logs a failure; no toast is shown.
						LogU.i(TAG, "已完成订单t:" + t.toString() + ",strMsg:" + strMsg);


					}
				});

	}

	/**
	 * 注销广播接收器
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (myReceiver != null) {
			instance.unregisterReceiver(myReceiver);
		}
	}

	@Override
	public void onRefresh() {
		/**
		 * 判断是否已加入，isApplyJoin == 1,已发出加入申请
		 */
		try {
			// Same gate as initView; when not joined, onLoad still runs so the pull-to-refresh
			// header does not stay spinning.
			if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
				LogU.i(TAG, "已接订单___刷新, 已加入!");
				refreshList();
			} else {
				LogU.i(TAG, "已接订单___刷新, 还未申请加入!");
				onLoad();
			}
		} catch (Exception e) {
			// An exception in the check also closes the header.
			onLoad();
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 刷新后，恢复顶部状态
	 */
	private void onLoad() {
		// Stops the refresh animation and stamps the header with the current time; called on every
		// refresh outcome.
		lvFinishedOrder.stopRefresh();
		lvFinishedOrder.setRefreshTime(TimeUtil.getCurrentTime());
	}



	/**
	 * 刷新列表
	 */
	private void refreshList() {
		FinalHttp fh = new FinalHttp();

		fh.post(Consts.getOrdersList + "?sessionid=" + FuncUtil.getSessionID(instance) + "&step=2",
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The header is closed first, so it stops whatever the parsing below does.
						onLoad();
						LogU.i(TAG, "刷新已完成订单t:" + t.toString());

						JSONTokener jsonTokener = new JSONTokener(t.toString());//整体数据

						ArrayList<Order> myOrderList = new ArrayList<Order>();
						Order myOrder = null;

						try {
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

							String status = jsonObject.getString("status");//{"status":"1"}

							if (!FuncUtil.isNullOrEmpty(status) && status.equals("1")) {
								String dataStr = jsonObject.getString("data");

								if (FuncUtil.isNotNull(dataStr)){

									JSONTokener dataTokener = new JSONTokener(dataStr);
									JSONArray jsonArr = (JSONArray) dataTokener.nextValue();//data数据的数组

									try {
										for (int j = 0; j < jsonArr.length(); j++) {
											myOrder = new Order();

											JSONObject dataObj = jsonArr.getJSONObject(j);

											myOrder.setOrderID(dataObj.getInt("id"));//订单ID
											myOrder.setOrderNum(dataObj.getString("orderId"));//订单号
											myOrder.setOrderCustomerName(dataObj.getString("realName"));//用户姓名
											myOrder.setOrderCusHeaderUrl(dataObj.getString("avatar"));//客户头像url
											myOrder.setOrderRepairType(dataObj.getString("model"));//修复型号
											myOrder.setOrderTotalMoney(dataObj.getString("total"));//总金额
											myOrder.setOrderFinishedTime(dataObj.getString("finishTime"));//完成时间
											myOrder.setOrderStatus(dataObj.getString("status"));//订单状态
											myOrder.setOrderPayment(dataObj.getString("payment"));//付款

											myOrderList.add(myOrder);
										}
									} catch (Exception e) {
										LogU.i(TAG, "------刷新解析出错, catch中");
										lvFinishedOrder.setAdapter(new FinishedOrderAdapter(myOrderList, instance));
										e.printStackTrace();
									}
								}
								finishedOrderAdapter = new FinishedOrderAdapter(myOrderList, instance);
								lvFinishedOrder.setAdapter(finishedOrderAdapter);

							} else if (!FuncUtil.isNullOrEmpty(status) && status.equals("99")) {
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance, LoginActivity.class));
								if (HomeActivity.instance != null) {
									HomeActivity.instance.finish();
								}
							} else {
								// Unlike the initial load, other statuses show a fixed message
								// instead of the server's info text.
								FuncUtil.showToast(instance, "刷新失败！");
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
						// A network failure also closes the header before the toast.
						onLoad();
						FuncUtil.showToast(instance, "服务器异常，刷新失败！");
						LogU.i(TAG, "刷新已完成订单t:" + t.toString() + ",strMsg:" + strMsg);

					}
				});

	}

	/**
	 * 接收刷新广播
	 *
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both registered actions lead to getDataFromService rather than refreshList, so the
			// refresh header is not touched and failures are only logged.
			if (intent.getAction().equals("REFRESH_FINISHED_ORDERS_LIST")
					|| intent.getAction().equals("REFRESH_GOT_ORDERS_LIST")) {
				LogU.i(TAG, "已完成订单已接受刷新界面广播");
				getDataFromService();
			}
		}
	}
}
