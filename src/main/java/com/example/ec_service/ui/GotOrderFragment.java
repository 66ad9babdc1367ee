/*
 * Shows the signed-in worker's accepted orders, fetched from Consts.getOrdersList with the session
 * id and step=1. A load starts when the view is created, on pull-to-refresh, and when a
 * REFRESH_GOT_ORDERS_LIST broadcast arrives, but each only when FuncUtil.getIsApplyJoin returns
 * "1". getDataFromService parses the JSON reply into Order objects and replaces the ListView
 * adapter. Every error path installs an adapter over an empty list, so old rows do not stay on
 * screen. myOrderList is rebuilt on each reply and backs item clicks, which open StartSerActivity
 * for the chosen order. The broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.example.ec_service.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.ec_service.R;
import com.example.ec_service.adapter.GotOrderAdapter;
import com.example.ec_service.entity.Order;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LogU;

import java.util.ArrayList;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GotOrderFragment extends Fragment {
	private String TAG = "GotOrderFragment";
	/**
	 * The hosting Activity, taken in onCreate; it is the Context for receiver registration,
	 * toasts, adapters and intents.
	 */
	private Context instance;
	// ListView数据声明list-adapter
	private ListView lvGotOrder;
	/**
	 * Replaced by a new list on each successful reply; item clicks index into it, and on success
	 * the adapter is built from this same list, so positions match.
	 */
	private ArrayList<Order> myOrderList;
	private GotOrderAdapter gotOrderAdapter;
	// 下拉刷新控件声明
	private WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;

	private MyReceiver myReceiver;

	/*---------------------- onCreate ----------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = getActivity();

		myReceiver = new MyReceiver();
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("REFRESH_GOT_ORDERS_LIST");
		// Registered in onCreate against the Activity, paired with the unregister in onDestroy on
		// the same Context.
		instance.registerReceiver(myReceiver, filter);
	}

	/*----------------------- onCreateView ----------------------*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.got_order_fragment, null);
			// 页面初始化函数
			initView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/*------------------------ 页面初始化函数 ----------------------*/
	private void initView(View viewPar) {
		// 连接listview
		lvGotOrder = (ListView) viewPar.findViewById(R.id.lv_gotOrder);
		// 设置ListView背景
		lvGotOrder.setBackgroundDrawable(new BitmapDrawable());
		// List的item的点击事件监听器
		lvGotOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 页面跳转
				Intent intent = new Intent(getActivity(), StartSerActivity.class);
				Bundle b = new Bundle();
				// The Order is passed as a Serializable extra under "gotOrderInfo"; position comes
				// from the adapter built over myOrderList.
				b.putSerializable("gotOrderInfo", myOrderList.get(position));
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		// 连接下拉刷新控件
		mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) viewPar
				.findViewById(R.id.jp_gotOrders_swipe);
		// 设置刷新旋转图标和背景颜色
		mWaveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE);
		// 设置刷新波纹颜色
		mWaveSwipeRefreshLayout.setWaveColor(0xFF00FF33);
		// 设置下拉距离
		mWaveSwipeRefreshLayout.setMaxDropHeight(400);
		// When the user is not joined, no request is made, so the spinner must be stopped here or
		// it would keep spinning.
		mWaveSwipeRefreshLayout
				.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 判断是否已申请加入
						if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
							getDataFromService();
						} else {
							mWaveSwipeRefreshLayout.setRefreshing(false);
							FuncUtil.showToast(instance, "暂无数据，您还未加入家修通！");
							LogU.i(TAG, "已完成订单, 还未申请加入!");
						}
					}
				});
		// 判断是否已申请加入
		if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
			LogU.i(TAG, "已接订单, 已加入!");
			// 调用获取数据函数
			getDataFromService();
		} else {
			LogU.i(TAG, "已接订单, 还未申请加入!");
		}
	}

	/**
	 * [定义一个访问服务器获取数据的函数]
	 */
	private void getDataFromService() {
		// 获取数据
		FinalHttp fh = new FinalHttp();
		// The session id and step are appended to the URL as a query string; no body parameters
		// are sent.
		fh.post(Consts.getOrdersList + "?sessionid=" +
				FuncUtil.getSessionID(instance)+"&step=1",
				new AjaxCallBack<Object>() {
					// 访问数据成功后,返回数据
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// 刷新图标停止
						mWaveSwipeRefreshLayout.setRefreshing(false);
						// 记录返回的数据
						LogU.i(TAG, "已接订单:" + t.toString());
						// JSON解析
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						// A fresh list for every reply, so results never pile up across refreshes.
						myOrderList = new ArrayList<Order>();
						try {
							// JSONObject对象
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							// status "1" parses data; "99" toasts the info text, opens
							// LoginActivity and finishes HomeActivity; any other value shows an
							// empty list and the info text. A missing key makes getString throw,
							// and the outer catch handles it.
							String status = jsonObject.getString("status");
							// 判断status的值是否为空
							if (!FuncUtil.isNullOrEmpty(status)
									&& status.equals("1")) {
								// 解析出data
								String dataStr = jsonObject.getString("data");
								// 记录结果
								LogU.i(TAG, "data的数据为dataStr:" + dataStr);
								// 检查数据是否有值
								if (FuncUtil.isNotNullNoTrim(dataStr)) {
									// JSON解析array数据
									JSONTokener dataTokener = new JSONTokener(
											dataStr);
									// JSON数组对象(循环显示)
									JSONArray jsonArr = (JSONArray) dataTokener
											.nextValue();
									// 解析JSON数组中的数据
									try {
										for (int j = 0; j < jsonArr.length(); j++) {
											Order myOrder = new Order();
											// 连接服务器数据

											JSONObject dataObj = jsonArr
													.getJSONObject(j);
											// getInt accepts a JSON number or a numeric string for
											// the order id.
											myOrder.setOrderID(dataObj
													.getInt("id"));
											myOrder.setOrderNum(dataObj
													.getString("orderid"));
											myOrder.setOrderCustomerName(dataObj
													.getString("realname"));//客户姓名
											myOrder.setOrderCusHeaderUrl(dataObj
													.getString("avatar"));//客户头像
											// brand and brand1 are joined with two spaces, so "A"
											// and "B" give "A  B".
											myOrder.setOrderRepairType(dataObj
													.getString("brand")
													+"  "+ //空格
													dataObj.getString("brand1"));//品牌名
											myOrder.setOrderRemark(dataObj
													.getString("content"));//备注
											myOrder.setOrderDate(dataObj
													.getString("createtime"));//下单时间
											myOrder.setOrderReachTime(dataObj
													.getString("booktime"));//要求到达时间
											myOrder.setOrderAddress(dataObj
													.getString("address"));//客户地址
											myOrder.setOrderDistrictName(dataObj.getString("community"));//所在小区
											myOrder.setOrderStatus(dataObj
													.getString("status"));//订单状态
											myOrder.setOrderCusPhoneNum(dataObj
													.getString("tel"));//客户手机号
											myOrder.setOrderDesPics(dataObj.getString("image"));//服务图片
											myOrder.setOrderIsMsged(dataObj.getString("ismsg"));//是否留言
											myOrderList.add(myOrder);
										}
										gotOrderAdapter = new GotOrderAdapter(
												myOrderList, instance);
										// 加载ListView数据
										lvGotOrder.setAdapter(gotOrderAdapter);
									} catch (Exception e) {
										LogU.i(TAG, "--------解析出错, catch中");
										FuncUtil.showToast(instance, "数据异常，请稍后重试...");
										// 显示空列表
										lvGotOrder
												.setAdapter(new GotOrderAdapter(
														new ArrayList<Order>(),
														instance));
										e.printStackTrace();
									}
								} else {
									// 显示空列表
									lvGotOrder.setAdapter(new GotOrderAdapter(
											new ArrayList<Order>(), instance));
								}
							} else if (!FuncUtil.isNullOrEmpty(status)
									&& status.equals("99")) {
								// 服务器返回的提示信息
								String infoStr = jsonObject.getString("info");
								// toast提示
								FuncUtil.showToast(instance, infoStr);
								// 页面跳转,登录页
								startActivity(new Intent(instance,
										LoginActivity.class));
								// 主页销毁
								if (HomeActivity.instance != null) {
									HomeActivity.instance.finish();
								}
							} else {
								//数据错误, 显示空列表
								lvGotOrder.setAdapter(new GotOrderAdapter(
										new ArrayList<Order>(), instance));
								// 服务器返回的提示信息
								String infoStr = jsonObject.getString("info");
								// toast提示
								FuncUtil.showToast(instance, infoStr);
							}
						} catch (Exception e) {
							// toast提示
							FuncUtil.showToast(instance, "数据异常，请稍后重试...");
							// 显示空列表
							lvGotOrder.setAdapter(new GotOrderAdapter(
									new ArrayList<Order>(), instance));
							e.printStackTrace();
						}
					}

					// 访问数据失败后, 返回结果
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On network failure the spinner stops and an empty list is shown; the
						// error is only logged, with no toast.
						super.onFailure(t, errorNo, strMsg);
						// 刷新图标停止
						mWaveSwipeRefreshLayout.setRefreshing(false);
						// 显示空列表
						lvGotOrder.setAdapter(new GotOrderAdapter(
								new ArrayList<Order>(), instance));
						// 数据读取异常提示
						LogU.i(TAG, "已接订单失败, 返回数据:" + t.toString() + ",strMsg:"
								+ strMsg);
					}
				});
	}
	
	@Override
	public void onDestroy() {
		// 取消注册广播
		super.onDestroy();
		if (null != myReceiver) {
			// Unregisters from the same Activity Context the receiver was registered on in
			// onCreate.
			instance.unregisterReceiver(myReceiver);
		}
	}

	/**
	 * [定义广播接收器MyReceiver]
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the refresh action registered in onCreate triggers a reload.
			if (action.equals("REFRESH_GOT_ORDERS_LIST")) {
				// 判断是否已申请加入
				if (FuncUtil.getIsApplyJoin(instance).equals("1")) {
					LogU.i(TAG, "已完成订单接受刷新界面广播");
					getDataFromService();
				} else {
					LogU.i(TAG, "刷新界面, 还未申请加入!");
				}
			}
		}
	}

}
