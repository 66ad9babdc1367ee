/*
 * Lets the signed-in user change their nickname. The field is prefilled from FuncUtil.getRealName.
 * Submit shows the loading dialog and posts the session id and new name to Consts.changeNickName.
 * The reply's "status" field picks the outcome: "1" saves the name, broadcasts it and closes the
 * screen; "99" goes to LoginActivity and closes MineActivity and HomeActivity; anything else shows
 * the server's "info" text.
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
 * 更改昵称界面
 */
public class ChangeNickNameActivity extends Activity implements View.OnClickListener{
	private LinearLayout btBack;
	private Button btSubmit;
	private EditText etNickName;
	
	private ChangeNickNameActivity instance;
	private String TAG = "ChangeNickNameActivity";
	//VIEW
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_nick_name);

		// initView has to run after setContentView, because findViewById returns null until the
		// layout is inflated and every listener setup below would then throw.
		initView();
	}

	private void initView() {
		// instance is assigned first because the dialog, the FuncUtil calls and the anonymous HTTP
		// callback all use it as their Context.
		instance = this;
		
		dialog = new LoadingDialog(instance);
		dialog.setText("正在修改信息，请稍候...");
		
		etNickName = (EditText) findViewById(R.id.et_changNickName_nickName);
		btBack = (LinearLayout) findViewById(R.id.ll_change_nickName_back);
		btSubmit = (Button) findViewById(R.id.bt_changNickName_submit);
		
		
		etNickName.setText(FuncUtil.getRealName(instance));
		
		btBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_nickName_back:
			finish();
			break;
		case R.id.bt_changNickName_submit:
			// The dialog is shown here, before the request is built, so it covers the whole round
			// trip; both callbacks dismiss it.
			if(!FuncUtil.isNullOrEmpty(etNickName)){
				dialog.show();
				changeNickName();
			}else {
				FuncUtil.showToast(instance, "请输入要修改的昵称！");
			}
			break;
		default:
			break;
		}
	}
	/*
	 * 修改昵称
	 */
	private void changeNickName(){
		AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		params.put("newNickName", FuncUtil.getTextET(etNickName));
		FinalHttp http = new FinalHttp();
		http.post(Consts.changeNickName, params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				// Dismissing before parsing means every branch below, including the exception
				// path, leaves no dialog on screen.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				LogU.i(TAG, "更换昵称返回的成功信息:" + t.toString());
				 JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject  jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					// Status is compared as a string, so a reply of "1" succeeds and any other
					// value, such as "0", falls through to the later branches.
					if(!FuncUtil.isNullOrEmpty(res) && res.equals("1")){
						FuncUtil.showToast(instance, "昵称修改成功！");
						FuncUtil.saveUserName(instance, FuncUtil.getETContent(etNickName));
						// Receivers registered for the ApplicationData.instance.CHANGE_NIKENAME
						// action get the new name in the "newNickName" extra, which is read from
						// the field again at this point.
						Intent intent = new Intent(ApplicationData.instance.CHANGE_NIKENAME);  
						intent.putExtra("newNickName", FuncUtil.getTextET(etNickName));
						sendBroadcast(intent);
						finish();
					}else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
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
					}else {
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
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				LogU.i(TAG, "更换昵称返回的失败信息:" + t.toString() + ",strMsg" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
			}
			
		});
	}
}
