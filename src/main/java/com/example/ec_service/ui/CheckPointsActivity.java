/*
 * Shows the logged-in worker's performance summary: name, number of accepted orders, avatar and
 * four half-star ratings. onCreate inflates the layout and calls initView, which binds the views,
 * wires the back button and then calls setData. setData posts the session id to the points
 * endpoint, and the callback fills the views from the "data" object when status is "1". Status
 * "99" sends the user to the login screen and closes this, Mine and Home screens; any other status
 * or a parse error only shows a toast.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 【查看绩效页面】
 */
public class CheckPointsActivity extends Activity {
	/** TAG */
	private String TAG = "CheckPointsActivity";

	/** 实例 */
	private CheckPointsActivity instance;

	/** 用户头像 */
	private RoundImageView ivHeader;

	/** 名字 */
	private TextView tvName;
	/** 完成订单数量 */
	private TextView tvFinishedOrdersNum;
	/** 满意度等级 */
	private RatingBar rbSatisfiedLevel;
	/** 到场速度 */
	private RatingBar rbReachSpeed;
	/** 服务水平 */
	private RatingBar rbServiceLevel;
	/** 服务态度 */
	private RatingBar rbServiceAttitude;

	/** 返回按钮 */
	private LinearLayout btBack;

	/** 加载数据时要显示的圆形动画 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_points);
		initView();
	}

	/** 初始化界面 */
	private void initView() {
		instance = this;

		dialog = new LoadingDialog(instance);
		dialog.setText("正在获取信息，请稍候...");

		ivHeader = (RoundImageView) findViewById(R.id.iv_checkPoints_header);
		tvName = (TextView) findViewById(R.id.tv_checkPoints_name);
		tvFinishedOrdersNum = (TextView) findViewById(R.id.tv_checkPoints_finishedOrdersNum);

		rbSatisfiedLevel = (RatingBar) findViewById(R.id.rb_checkPoints_satisfiedLevel);
		// With a 0.5 step each bar snaps the server value to the nearest half star, so a
		// satisfaction of "4.3" shows as 4.5.
		rbSatisfiedLevel.setStepSize(0.5f);
		rbReachSpeed = (RatingBar) findViewById(R.id.rb_checkPoints_reachSpeed);
		rbReachSpeed.setStepSize(0.5f);
		rbServiceLevel = (RatingBar) findViewById(R.id.rb_checkPoints_serviceLevel);
		rbServiceLevel.setStepSize(0.5f);
		rbServiceAttitude = (RatingBar) findViewById(R.id.rb_checkPoints_serviceAttitude);
		rbServiceAttitude.setStepSize(0.5f);

		btBack = (LinearLayout) findViewById(R.id.ll_checkPoints_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Runs last because the callbacks write into the views found above, which would still be
		// null if the request started earlier.
		setData();
	}

	/** 获取信息并进行显示 */
	private void setData() {
		AjaxParams params = new AjaxParams();
		// The session id is the only parameter; the server answers with status "99" when it no
		// longer accepts it, which the success branch treats as a forced re-login.
		params.put("sessionid", FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.checkPoints, params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog shown here is dismissed in both onSuccess and onFailure, so every
				// request path closes it.
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "返回成功信息t:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				JSONObject jsonObject;
				try {
					// If the body is not a JSON object the cast throws, and the outer catch shows
					// the generic data-error toast.
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						JSONObject jsonDataObj = jsonObject.getJSONObject("data");
						tvName.setText(jsonDataObj.getString("realname"));
						// The count is wrapped into a sentence, e.g. tradenum "12" becomes
						// "已接12单".
						tvFinishedOrdersNum.setText("已接" + jsonDataObj.getString("tradenum") + "单");
						String headerUrl = jsonDataObj.getString("avatar");
						LogU.i(TAG, "头像地址为:" + headerUrl);
						if (FuncUtil.isNotNull(headerUrl)) {
							LogU.i(TAG, "头像if中！");
							// The avatar field holds a path relative to Consts.baseUrl; an empty
							// value leaves the default header image in place.
							Picasso.with(instance).load(Consts.baseUrl + headerUrl).into(ivHeader);
						} else {
							LogU.i(TAG, "头像无地址！");
						}

						// Ratings arrive as strings; a non-numeric value throws
						// NumberFormatException, and the catch shows a toast after the name, count
						// and avatar have already been set.
						float satisfiedLevel = Float.parseFloat(jsonDataObj.getString("satisfaction"));
						LogU.i(TAG, "satisfiedLevel:" + satisfiedLevel);
						rbSatisfiedLevel.setRating(satisfiedLevel);
						rbReachSpeed.setRating(Float.parseFloat(jsonDataObj.getString("speed")));
						rbServiceLevel.setRating(Float.parseFloat(jsonDataObj.getString("service")));
						rbServiceAttitude.setRating(Float.parseFloat(jsonDataObj.getString("manners")));
					} else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						// Mine and Home are closed through their static instance fields when set,
						// then this screen, leaving the login screen in front.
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
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				FuncUtil.showToast(instance, "服务器异常，信息获取失败！");
				LogU.i(TAG, "返回失败信息t:" + t.toString());
			}
		});
	}
}
