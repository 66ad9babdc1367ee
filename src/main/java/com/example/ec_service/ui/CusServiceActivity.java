/*
 * Shows a list of customer-service contacts fetched from the server and lets the user phone one of
 * them. onCreate inflates the layout, and initView wires the back button and the list, then calls
 * setData. setData posts the session id to Consts.getCSList, and on status "1" builds csList from
 * the "data" array and installs a CusServiceAdapter over it. Tapping a row copies that contact's
 * name and number into csName and phoneNum, then showMyDialog opens a confirmation dialog whose
 * buttons route back through this activity's onClick. Status "99" sends the user to LoginActivity
 * and closes this screen together with any open MineActivity and HomeActivity.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.adapter.CusServiceAdapter;
import com.example.ec_service.entity.CusService;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LogU;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CusServiceActivity extends Activity implements OnClickListener {
	private LinearLayout btBack;
	private ListView lvCusService;
	/**
	 * Context used by the dialog and the network callbacks; assigned at the start of initView.
	 */
	private Context instance;
	/**
	 * Null until the first successful response, and replaced on each one; row positions line up
	 * with it because the adapter is built from this same list.
	 */
	private ArrayList<CusService> csList;
	private String TAG = "CusServiceActivity";
	private CusServiceAdapter adapter;
	/**
	 * phoneNum and csName hold the most recently tapped row; the call button reads phoneNum when
	 * it is pressed.
	 */
	private String phoneNum;
	private String csName;
	/**
	 * Replaced on every row tap, so onClick only ever dismisses the latest dialog.
	 */
	private Dialog dialog;
	private Button btCall;
	private Button btCancel;
	private TextView tvPhoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cus_service);
		initView();
	}

	private void initView() {
		// Must be set first, because setData and the item listener both use it.
		instance = this;
		lvCusService = (ListView) findViewById(R.id.lv_cusService_list);
		// A transparent selector removes the default pressed highlight from rows.
		lvCusService.setSelector(new ColorDrawable(Color.TRANSPARENT));
		btBack = (LinearLayout) findViewById(R.id.ll_cs_back);
		btBack.setOnClickListener(this);
		lvCusService.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes csList directly, which works because the adapter is built
				// from csList and this code adds no header rows.
				phoneNum = csList.get(position).getCsPhoneNum();
				csName = csList.get(position).getCsName();
				showMyDialog();
			}
		});
		// The request is asynchronous, so the list stays empty until the response arrives.
		setData();
	}

	private void showMyDialog() {
		// A new dialog is built for each tap, and initDialogView rebinds the button and text
		// fields to its views.
		dialog = new Dialog(instance);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pop_call_phone_dialog);
		// This must follow setContentView, because the dialog's findViewById searches only the
		// content that has just been set.
		initDialogView(dialog);
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// WRAP_CONTENT sizes the window to its layout; the change only takes effect once
		// setAttributes is called.
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.show();

	}

	private void initDialogView(Dialog myDialog) {
		btCall = (Button) myDialog.findViewById(R.id.bt_pop_cs_dialog_call);
		btCancel = (Button) myDialog.findViewById(R.id.bt_pop_cs_dialog_cancel);
		tvPhoneNum = (TextView) myDialog.findViewById(R.id.tv_cs_phoneNum);
		btCall.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		// Produces text such as "name : number" from the fields set in onItemClick.
		tvPhoneNum.setText(csName + " : " + phoneNum);
		tvPhoneNum.setVisibility(View.VISIBLE);
	}

	private void setData() {
		AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.getCSList, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogU.i(TAG, "获取客服的结果为:" + t.toString());
						// A response that is not a JSON object fails the cast, and the catch below
						// handles it with the generic toast.
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String statusRes = jsonObject.getString("status");
							LogU.i(TAG, "myResult的结果为:" + statusRes);
							// 返回成功，解析数据
							if (statusRes.equals("1")) {
								// getString turns a nested array back into JSON text, so "data"
								// parses here whether it arrives as an array or as a string
								// holding one.
								String dataStr = jsonObject.getString("data");
								JSONTokener dataTokener = new JSONTokener(
										dataStr);
								JSONArray csArr = (JSONArray) dataTokener
										.nextValue();
								csList = new ArrayList<CusService>();
								// Each element needs both "name" and "tel"; a missing key throws
								// JSONException, setAdapter is skipped and the catch shows the
								// toast.
								for (int i = 0; i < csArr.length(); i++) {
									JSONObject csObj = csArr.getJSONObject(i);
									CusService cs = new CusService();
									cs.setCsName(csObj.getString("name"));
									cs.setCsPhoneNum(csObj.getString("tel"));
									csList.add(cs);
								}
								adapter = new CusServiceAdapter(csList, instance);
								lvCusService.setAdapter(adapter);
							} else if (!FuncUtil.isNullOrEmpty(statusRes)
									&& statusRes.equals("99")) {// 用户token失效，重新登录后再操作数据
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance,
										LoginActivity.class));
								// Null checks are needed because either screen may not be open
								// when the session expires.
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
							// Catches both parse errors and cast failures from the response.
							FuncUtil.showToast(instance, "数据异常，请稍后重试...");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The back layout and both dialog buttons all register this listener, so their view ids
		// select the action.
		switch (v.getId()) {
		case R.id.ll_cs_back:
			finish();
			break;
		case R.id.bt_pop_cs_dialog_call:
			// ACTION_CALL starts the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));
			startActivity(phoneIntent);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		case R.id.bt_pop_cs_dialog_cancel:// dismiss弹出框
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

}
