/*
 * Lets the worker bind a withdrawal account. The worker enters a phone number, requests an SMS
 * code, enters the holder's name, picks one of two payout methods (and a bank for the second),
 * enters the account number and submits. All three server calls post via FinalHttp and parse a
 * JSON object whose "status" of "1" means success; otherwise "info" is shown. The bank list is
 * fetched lazily on the first tap of the bank selector and cached in bankList. payType, set from
 * the method popup, gates both validation and the bank value sent.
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
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.AbstractSpinerAdapter;
import com.example.ec_service.view.MyTimeCount;
import com.example.ec_service.view.SpinerPopWindow;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 绑定提现账户界面
 */
public class AccountActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to this in initView. It is the Context for the dialog, popups and toasts, including
	 * inside the HTTP callbacks.
	 */
	private AccountActivity instance;
	private String TAG = "AccountActivity";
	private LinearLayout btBack;
	private EditText etPhoneNum, etCodeNum, etName, etAccountNum;
	private Button btGetCode, btSubmit;
	private TextView tvPayMethod, tvBank;
	/**
	 * Built with 60000 ms total and 1000 ms ticks, tied to btGetCode.
	 */
	private MyTimeCount myTimeCount;
	private LoadingDialog dialog;
	private SpinerPopWindow spPayMethod, spBank;
	/** 提现方式：1为支付宝，2为银行卡 */
	private ArrayList<String> payMethodList = new ArrayList<String>();
	/**
	 * Stays empty until getBankList succeeds. Whether it is empty decides if a tap on the bank
	 * selector fetches the list or just shows it.
	 */
	private ArrayList<String> bankList = new ArrayList<String>();
	/**
	 * Empty means no method chosen yet. Otherwise it holds "1" or "2", the chosen popup position
	 * plus one, matching payMethodList's order.
	 */
	private String payType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initView();
	}

	private void initView() {
		instance = this;
		dialog = new LoadingDialog(instance);
		dialog.setText("正在连接服务器，请稍候...");

		btBack = (LinearLayout) findViewById(R.id.ll_account_back);
		etPhoneNum = (EditText) findViewById(R.id.et_account_phoneNumber);
		btGetCode = (Button) findViewById(R.id.bt_account_getCodeNumber);
		etCodeNum = (EditText) findViewById(R.id.et_account_codeNumber);
		etName = (EditText) findViewById(R.id.et_account_phoneName);
		tvPayMethod = (TextView) findViewById(R.id.tv_account_selectorPayMethod);
		tvBank = (TextView) findViewById(R.id.tv_account_selectorBank);
		etAccountNum = (EditText) findViewById(R.id.et_account_accountNumber);
		btSubmit = (Button) findViewById(R.id.bt_account_submit);

		// Prefills the phone field only when the caller passed a non-empty "userName" extra.
		String userName = getIntent().getStringExtra("userName");
		if (FuncUtil.isNotNullNoTrim(userName)) {
			etPhoneNum.setText(userName);
		}

		payMethodList.add("支付宝");
		payMethodList.add("银行卡");
		spPayMethod = new SpinerPopWindow(instance);
		spPayMethod.refreshData(payMethodList, 0);
		spPayMethod.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				tvPayMethod.setText(payMethodList.get(pos));
				// Example: tapping the second entry gives pos 1, so payType becomes "2" and a bank
				// becomes required on submit.
				payType = String.valueOf(pos + 1);
			}
		});
		spBank = new SpinerPopWindow(instance);
		// This popup gets its data only after getBankList, so pos always indexes the names
		// currently in bankList.
		spBank.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				tvBank.setText(bankList.get(pos));
			}
		});

		myTimeCount = new MyTimeCount(60000, 1000, btGetCode);

		btBack.setOnClickListener(this);
		btGetCode.setOnClickListener(this);
		tvPayMethod.setOnClickListener(this);
		tvBank.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_account_back:
			finish();
			break;
		case R.id.bt_account_getCodeNumber:
			if (FuncUtil.isNullOrEmpty(etPhoneNum)) {
				FuncUtil.showToast(instance, "亲，请输入手机号码！");
			} else {
				getCode();
			}
			break;
		case R.id.tv_account_selectorPayMethod:
			// Sizing the popup to the text view makes the dropdown line up beneath it.
			spPayMethod.setWidth(tvPayMethod.getWidth());
			spPayMethod.showAsDropDown(tvPayMethod);
			break;
		case R.id.tv_account_selectorBank:
			// The first tap fetches, and the success callback opens the popup. Later taps reuse
			// the cached list with no request.
			if (bankList.isEmpty()) {
				getBankList();
			} else {
				showBankList();
			}
			break;
		case R.id.bt_account_submit:
			// Checks run in order and stop at the first failure, so one tap shows at most one
			// toast. The bank is required only when payType is "2".
			if (FuncUtil.isNullOrEmpty(etPhoneNum)) {
				FuncUtil.showToast(instance, "亲，请输入手机号码！");
			} else if (FuncUtil.isNullOrEmpty(etCodeNum)) {
				FuncUtil.showToast(instance, "验证码不能为空！");
			} else if (FuncUtil.isNullOrEmpty(etName)) {
				FuncUtil.showToast(instance, "请输入账户姓名！");
			} else if (FuncUtil.isNullOrEmpty(payType)) {
				FuncUtil.showToast(instance, "请选择提现方式！");
			} else if (payType.equals("2") && FuncUtil.isNullOrEmpty(FuncUtil.getTextTV(tvBank))) {
				FuncUtil.showToast(instance, "请选择开户银行！");
			} else if (FuncUtil.isNullOrEmpty(etAccountNum)) {
				FuncUtil.showToast(instance, "请输入账号！");
			} else {
				submitAccount();
			}
			break;
		default:
			break;
		}
	}

	private void showBankList() {
		spBank.setWidth(tvBank.getWidth());
		spBank.showAsDropDown(tvBank);
	}

	/**
	 * 发送验证码
	 */
	private void getCode() {
		// The countdown starts before the request is sent, so it runs whether or not the code is
		// delivered.
		myTimeCount.start();
		AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		params.put("phoneNum", FuncUtil.getTextET(etPhoneNum));
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.getChangeAccountCode, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "验证码返回的数据t:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					// A reply that is not a JSON object fails this cast and lands in the catch
					// with the generic data-error toast. A missing "status" or "info" key does the
					// same.
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						FuncUtil.showToast(instance, "亲，验证码已发送，注意查收短信！");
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
				LogU.i(TAG, "验证码返回的失败信息:" + t.toString() + ",strMsg" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
			}
		});
	}

	/**
	 * 获取银行列表
	 */
	private void getBankList() {
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.getBankList, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "银行列表t:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						JSONArray jsonArr = jsonObject.getJSONArray("data");
						// Clearing first keeps entries from doubling if the fetch runs again.
						bankList.clear();
						for (int i = 0; i < jsonArr.length(); i++) {
							bankList.add(jsonArr.getJSONObject(i).getString("name"));
						}
						spBank.refreshData(bankList, 0);
						// Opens the popup right after refreshing it, so the tap that triggered the
						// fetch still shows the selector.
						showBankList();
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
				LogU.i(TAG, "银行列表失败信息:" + t.toString() + ",strMsg" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
			}
		});
	}

	/**
	 * 提交账户信息
	 */
	private void submitAccount() {
		AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		params.put("phoneNum", FuncUtil.getTextET(etPhoneNum));
		params.put("code", FuncUtil.getTextET(etCodeNum));
		params.put("name", FuncUtil.getTextET(etName));
		params.put("account", FuncUtil.getTextET(etAccountNum));
		params.put("paytype", payType);
		// For payType "1" an empty bank is sent, even if a bank was picked before switching
		// methods.
		params.put("bank", payType.equals("2") ? FuncUtil.getTextTV(tvBank) : "");
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.submitAccountCode, params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// Shown when the request starts and dismissed at the top of both onSuccess and
				// onFailure, so it does not outlive the request.
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "绑定账户返回t:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						FuncUtil.showToast(instance, "账户绑定成功！");
						sendBroadcast(new Intent(ApplicationData.instance.REFRESH_DATA));
						// The REFRESH_DATA broadcast is sent before this screen closes.
						finish();
					} else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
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
				LogU.i(TAG, "绑定账户失败信息:" + t.toString() + ",strMsg" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
			}
		});
	}
}
