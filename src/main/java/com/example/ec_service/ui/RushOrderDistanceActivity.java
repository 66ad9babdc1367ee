/*
 * Lets the user pick an order-taking distance of 3, 4, 5 or 6 and posts the choice to the server.
 * initView reads the current distance from the launching Intent's "distance" extra, highlights the
 * matching icon and label, and fills ivList and tvList in the same order so clearAllSel can reset
 * them by index. Each icon tap clears every highlight, marks the tapped pair and calls
 * setOrderDistance. Its callback shows and hides loadDialog and branches on the server's status
 * code. onWindowFocusChanged sizes the bottom line once the icons have been measured.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 接单距离设置界面
 */
public class RushOrderDistanceActivity extends Activity implements View.OnClickListener{

	/**
	 * Set to this activity in initView and used as the Context for the dialog, toasts, intents and
	 * session lookup, including inside the HTTP callback.
	 */
	private RushOrderDistanceActivity instance;
	// 图标
	private ImageView iv3,iv4,iv5,iv6;
	// 文字提示
	private TextView tv3,tv4,tv5,tv6;
	// 返回按钮
	private LinearLayout btBack;
	// 提交加载框
	private LoadingDialog loadDialog;
	// 底部的小横线
	private View viewLine;
	
	// 存放图标和文字的集合
	private ArrayList<ImageView> ivList = new ArrayList<ImageView>();
	/**
	 * Index i of tvList pairs with index i of ivList; clearAllSel relies on both lists having the
	 * same order.
	 */
	private ArrayList<TextView> tvList = new ArrayList<TextView>();
	
	private String TAG = "RushOrderDistanceActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rush_order_distance);
		initView();
	}

	private void initView() {
		instance = RushOrderDistanceActivity.this;
		// The extra is parsed as an integer just below, and a value outside 3 to 6 leaves every
		// option unhighlighted.
		String orderDisStr = getIntent().getStringExtra("distance");
		loadDialog = new LoadingDialog(instance, "正在提交，请稍后...");
		viewLine = findViewById(R.id.view_orderDistance_line);
		iv3 = (ImageView) findViewById(R.id.iv_rushOrderDistance_3miles);
		iv4 = (ImageView) findViewById(R.id.iv_rushOrderDistance_4miles);
		iv5 = (ImageView) findViewById(R.id.iv_rushOrderDistance_5miles);
		iv6 = (ImageView) findViewById(R.id.iv_rushOrderDistance_6miles);
		tv3 = (TextView) findViewById(R.id.tv_rushOrderDistance_3miles);
		tv4 = (TextView) findViewById(R.id.tv_rushOrderDistance_4miles);
		tv5 = (TextView) findViewById(R.id.tv_rushOrderDistance_5miles);
		tv6 = (TextView) findViewById(R.id.tv_rushOrderDistance_6miles);
		btBack = (LinearLayout) findViewById(R.id.ll_rushOrderDistance_back);
		// 判断加载设置距离
		switch (Integer.parseInt(orderDisStr)) {
		// For example, an extra of "5" selects iv5 and colours tv5, the same state a tap on iv5
		// produces.
		case 3:
			iv3.setSelected(true);
			tv3.setTextColor(0xFFFE6664);
			break;
		case 4:
			iv4.setSelected(true);
			tv4.setTextColor(0xFFFE6664);
			break;
		case 5:
			iv5.setSelected(true);
			tv5.setTextColor(0xFFFE6664);
			break;
		case 6:
			iv6.setSelected(true);
			tv6.setTextColor(0xFFFE6664);
			break;
		default:
			break;
		}
		// Filled in 3-4-5-6 order for both icons and labels, which keeps the pairwise reset in
		// clearAllSel lined up.
		ivList.add(iv3);
		ivList.add(iv4);
		ivList.add(iv5);
		ivList.add(iv6);
		tvList.add(tv3);
		tvList.add(tv4);
		tvList.add(tv5);
		tvList.add(tv6);
		// The labels get no listener, so only the icons and the back area reach onClick.
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);
		iv5.setOnClickListener(this);
		iv6.setOnClickListener(this);
		btBack.setOnClickListener(this);
	}

	/**
	 * Widths are still zero before layout runs, so the margin is computed here rather than in
	 * onCreate; it runs on every focus change and recomputes the same value. Example: a
	 * 60-pixel-wide iv3 gives 30-pixel left and right margins, insetting the line by half an icon
	 * width at each end.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 设置底部横线的动态长度
		int leftDistance = iv3.getWidth()/2;
		LogU.i(TAG, "=====leftMargin:" + leftDistance);
		// The cast assumes viewLine sits inside a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewLine.getLayoutParams();
		// 设置外边距
		layoutParams.setMargins(leftDistance, 0, leftDistance, 0);
		viewLine.setLayoutParams(layoutParams);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_rushOrderDistance_back:
			finish();
			break;
		case R.id.iv_rushOrderDistance_3miles:
			// Clearing first keeps exactly one option highlighted; the new highlight shows at
			// once, before the server answers.
			clearAllSel();
			iv3.setSelected(true);
			tv3.setTextColor(0xFFFE6664);
			setOrderDistance(3);
			break;
		case R.id.iv_rushOrderDistance_4miles:
			clearAllSel();
			iv4.setSelected(true);
			tv4.setTextColor(0xFFFE6664);
			setOrderDistance(4);
			break;
		case R.id.iv_rushOrderDistance_5miles:
			clearAllSel();
			iv5.setSelected(true);
			tv5.setTextColor(0xFFFE6664);
			setOrderDistance(5);
			break;
		case R.id.iv_rushOrderDistance_6miles:
			clearAllSel();
			iv6.setSelected(true);
			tv6.setTextColor(0xFFFE6664);
			setOrderDistance(6);
			break;
		default:
			break;
		}
	}

	
	/**
	 * 设置接单距离
	 * 
	 * @param orderDis 接单距离(公里)
	 */
	private void setOrderDistance(int orderDis) {
		// Every tap sends its own request carrying the chosen distance and the session id.
		AjaxParams params = new AjaxParams();
		// 设置提交参数
		params.put("distance", String.valueOf(orderDis));
		params.put("sessionid", FuncUtil.getSessionID(instance));

		FinalHttp fh = new FinalHttp();
		fh.post(Consts.setOrderDistance, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// 显示正在加载
						loadDialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The dialog is dismissed in both onSuccess and onFailure, so it is closed
						// whichever way the request ends.
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						LogU.i(TAG, "返回成功信息t:" + t.toString());
						// 设置Json解析器
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							// The cast, the getString calls for "status", "data" or "info", and a
							// non-object body all throw into the catch below, which shows the
							// generic data-error toast.
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							// 获取返回状态
							String res = jsonObject.getString("status");
							// 如果不为空并且等于1，则设置成功
							if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
								// The toast echoes the server's "data" value rather than orderDis;
								// the REFRESH_DATA broadcast lets other screens reload while this
								// one stays open.
								FuncUtil.showToast(instance, "已成功设置接单距离为 "+jsonObject.getString("data")+" 公里");
								// 发送刷新数据广播
								Intent intent = new Intent(ApplicationData.instance.REFRESH_DATA);
								sendBroadcast(intent);
							}
							// session过期
							else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
								// Status "99" is treated as an expired session: show the server's
								// message, open LoginActivity, and finish MineActivity,
								// HomeActivity (through their static instance fields when set) and
								// this screen.
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								// 跳转到登录界面
								startActivity(new Intent(instance, LoginActivity.class));
								// 清除其他界面
								if (MineActivity.instance != null) {
									MineActivity.instance.finish();
								}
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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						FuncUtil.showToast(instance, "服务器异常，信息获取失败！");
						LogU.i(TAG, "返回失败信息t:" + t.toString());
					}
				});

	}

	/**
	 * 清除所有选中状态图标和字体都置灰
	 */
	private void clearAllSel() {
		// Turns every icon unselected and every label back to the default text colour before a new
		// option is marked.
		for (int i = 0; i < ivList.size(); i++) {
			ivList.get(i).setSelected(false);
			tvList.get(i).setTextColor(0xFF333333);
		}
	}
}
