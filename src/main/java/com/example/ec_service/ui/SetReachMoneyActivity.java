/*
 * Edits the on-site fee (smprice): shows the locally stored fee, validates the entered value,
 * posts it with the session id, and on success stores the server's confirmed value, broadcasts
 * REFRESH_DATA and closes. loadDialog is shown in onStart and dismissed in both onSuccess and
 * onFailure. Status "1" means saved, "99" means the session expired and sends the user to login
 * while finishing MineActivity and HomeActivity, and any other status shows the server's info
 * text.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.ec_service.R;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen for changing the on-site fee.
 */
public class SetReachMoneyActivity extends Activity implements View.OnClickListener{

	private SetReachMoneyActivity instance;
	private Button btSubmit;
	private EditText etSetMoney;
	private LinearLayout btBack;
	// 加载弹框
	private LoadingDialog loadDialog;
	
	private String TAG = "SetReachMoneyActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_reach_money);
		initView();
	}
	
	
	private void initView() {
		instance = SetReachMoneyActivity.this;
		loadDialog = new LoadingDialog(instance, "拼命加载中...");
		btBack = (LinearLayout) findViewById(R.id.ll_setReachMoney_back);
		etSetMoney = (EditText) findViewById(R.id.et_setReachMoney_reachMoney);
		btSubmit = (Button) findViewById(R.id.bt_setReachMoney_submit);
		// 如果SM存过不为空则显示
		if (FuncUtil.isNotNullNoTrim(FuncUtil.getSmPrice(instance))) {
			// Commas are stripped so that, for example, a stored "1,200" is shown as "1200", a
			// form that the isDecimal and Double.parseDouble checks on submit can handle.
			etSetMoney.setText(FuncUtil.getSmPrice(instance).replaceAll(",", ""));
		}
		
		btBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setReachMoney_back:
			finish();
			break;
		case R.id.bt_setReachMoney_submit:
			submitReachMoney();
			break;
		default:
			break;
		}
	}


	/**
	 * 提交上门费的修改
	 */
	private void submitReachMoney() {
		// 判断上门费的输入
		if (!FuncUtil.isDecimal(FuncUtil.getTextET(etSetMoney))) {
			// Text that isDecimal rejects gets this prompt, and only text it accepts reaches
			// Double.parseDouble below.
			FuncUtil.showToast(instance, "请输入您的上门费再提交吧~");
		}else {
			LogU.i(TAG, "**double解析后的费用为:"+Double.parseDouble(FuncUtil.getTextET(etSetMoney)));
			// 判断用户是否输入的为0  解析double时候如果是字符类型会报错
			if (Double.parseDouble(FuncUtil.getTextET(etSetMoney)) == 0.0) {
				// A value equal to zero, such as "0" or "0.00", is stopped here before any request
				// is sent.
				FuncUtil.showToast(instance, "请输入大于0的上门费吧~");
			}else {
				// 设置提交参数
				AjaxParams params = new AjaxParams();
				params.put("sessionid", FuncUtil.getSessionID(instance));
				// The typed text is sent as entered, not the parsed double.
				params.put("smprice", FuncUtil.getTextET(etSetMoney));
				
				FinalHttp fh = new FinalHttp();
				fh.post(Consts.setSmPrice, params, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// 显示加载弹框
						loadDialog.show();
					}
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// 隐藏加载弹框
						if (loadDialog != null && loadDialog.isShowing()) {
							// 隐藏加载弹框
							loadDialog.dismiss();
						}
						LogU.i(TAG, "/*/*修改上门费返回成功信息t:"+t.toString());
						// 设置Json解析器
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
							// 获取返回状态
							String res = jsonObject.getString("status");
							// 如果不为空并且等于1，则修改成功
							if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
								// 获取修改后的维修价格
								String smPriceStr = jsonObject.getJSONObject("data").getString("smprice");
								// The value saved comes from the nested "data" object in the
								// reply, not from the typed text, so the field shows the server's
								// value next time.
								LogU.i(TAG, "***要存储的维修价格为:"+smPriceStr);
								// 存储修改后的维修价格到手机缓存中
								FuncUtil.saveReachMoney(instance, smPriceStr);
								FuncUtil.showToast(instance, "上门费已修改成功~");
								// 发送刷新数据广播
								Intent intent = new Intent(ApplicationData.instance.REFRESH_DATA);
								sendBroadcast(intent);
								// 关闭此页面
								finish();
							}
							// session过期
							else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
								// Expired-session path: show the message, open LoginActivity, and
								// finish the two main screens and this one.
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
							}
							else {
								// Other statuses keep the screen open with the typed value so the
								// user can retry.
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
						// 隐藏加载弹框
						if (loadDialog != null && loadDialog.isShowing()) {
							// 隐藏加载弹框
							loadDialog.dismiss();
						}
						// Network or server errors show this toast and log the Throwable; the
						// stored fee is left unchanged.
						FuncUtil.showToast(instance, "服务器异常，修改失败！");
						LogU.i(TAG, "返回失败信息t:"+t.toString());
					}
				});
				
			}
		}
		
	}
}
