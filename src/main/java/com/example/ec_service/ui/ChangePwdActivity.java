/*
 * Changes the signed-in user's password. The submit handler checks the fields in a fixed order and
 * shows the first failing rule as a toast. Only when every check passes does changePwd post the
 * old password, new password and session id to Consts.changePwd. The reply's "status" then either
 * closes the screen, sends the user to LoginActivity, or shows the server's "info" text.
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
 * 修改密码界面
 */
public class ChangePwdActivity extends Activity implements View.OnClickListener{
	private LinearLayout btBack;
	private Button btSubmit;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etRePwd;
	
	private ChangePwdActivity instance;
	private String TAG = "ChangePwdActivity";
	//VIEW
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_change_pwd);
		initView();
	}

	private void initView() {
		// instance must be set before the LoadingDialog is built, because the dialog and the later
		// callbacks use it as their Context.
		instance = this;
		
		//VIEW
		dialog = new LoadingDialog(instance);
		dialog.setText("正在修改密码，请稍后...");
		
		etOldPwd = (EditText) findViewById(R.id.et_changePwd_oldPwd);
		etNewPwd = (EditText) findViewById(R.id.et_changePwd_newPwd);
		etRePwd = (EditText) findViewById(R.id.et_changePwd_rePwd);
		btBack = (LinearLayout) findViewById(R.id.ll_changePwd_back);
		btSubmit = (Button) findViewById(R.id.bt_changePwd_submit);
		
		btBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_changePwd_back:
			finish();
			break;
		case R.id.bt_changePwd_submit:
			// Check order: the old password is filled in, both new fields are filled in,
			// FuncUtil.conStrLength accepts the new password, both new entries match, and the new
			// password differs from the old one. Only the first failure is reported.
			if(!FuncUtil.isNullOrEmpty(etOldPwd)){
				if(!FuncUtil.isNullOrEmpty(etNewPwd) && !FuncUtil.isNullOrEmpty(etRePwd)){
					if(FuncUtil.conStrLength(FuncUtil.getTextET(etNewPwd))){
						if(FuncUtil.getTextET(etNewPwd).equals(FuncUtil.getTextET(etRePwd))){
							// Comparison is exact and case-sensitive, so "abc123" to "ABC123"
							// counts as a change and is sent.
							if(!FuncUtil.getTextET(etOldPwd).equals(FuncUtil.getTextET(etNewPwd))){
								changePwd();
							}else {
								FuncUtil.showToast(instance, "新密码和旧密码一样，无需修改！");
							}
						}else {
							FuncUtil.showToast(instance, "两次新密码不一致！");
						}
					}else {
						FuncUtil.showToast(instance, "密码长度须在6-16位之间！");
					}
				}else {
					FuncUtil.showToast(instance, "请输入两次新密码！");
				}
			}else {
				FuncUtil.showToast(instance, "请输入原始密码！");
			}
			break;
		default:
			break;
		}
	}
	
	/*
	 * 更改密码
	 */
	private void changePwd(){
		AjaxParams params = new AjaxParams();
		params.put("newPassword", FuncUtil.getTextET(etNewPwd));//更改后
		params.put("password", FuncUtil.getTextET(etOldPwd));//原来的密码
		params.put("sessionid", FuncUtil.getSessionID(instance));
		FinalHttp http = new FinalHttp();
		http.post(Consts.changePwd, params, new AjaxCallBack<Object>(){

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				LogU.i(TAG, "更改密码返回的成功信息:" + t.toString());
				 JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject  jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					// On status "1" the screen closes right after the toast. Nothing else is
					// stored on the device.
					if(!FuncUtil.isNullOrEmpty(res) && res.equals("1")){
						FuncUtil.showToast(instance, "更改密码成功！");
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
				LogU.i(TAG, "更改密码返回的失败信息:" + t.toString() + ",strMsg" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
			}
			
		});
	}
}
