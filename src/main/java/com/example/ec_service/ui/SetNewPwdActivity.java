/*
 * Final step of a password reset: takes a new password twice, validates it, posts it with the
 * phone number from the launching Intent, and on success hands both to the login screen by
 * broadcast. setPwd and sendSetPwd are static and take the Activity and fields as arguments, so
 * another screen can call them with its own views. After a successful reply sendSetPwd finishes
 * ForgetPwdActivity, GetPwdActivity and the calling activity.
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
import com.example.ec_service.utils.LogU;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 设置新密码页面
 */
public class SetNewPwdActivity extends Activity implements View.OnClickListener{

	private SetNewPwdActivity instance;
	// 返回按钮以及确定按钮
	private LinearLayout btBack;
	private Button btSure;
	// 设置密码以及重复密码
	private EditText etNewPwd,etReNewPwd;
	/**
	 * Read from the "phoneNum" extra; getStringExtra gives null when the extra is absent, and the
	 * value is sent as it is.
	 */
	private String phoneNum;
	
	/**
	 * Static because the static setPwd and sendSetPwd log with it.
	 */
	private static String TAG = "SetNewPwdActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_pwd);
		initView();
	}

	private void initView() {
		instance = SetNewPwdActivity.this;
		// 接收电话号码
		phoneNum = getIntent().getStringExtra("phoneNum");
		
		btBack = (LinearLayout) findViewById(R.id.ll_setPwd_back);
		btSure = (Button) findViewById(R.id.bt_setPwd_sure);
		etNewPwd = (EditText) findViewById(R.id.et_setPwd_newPwd);
		etReNewPwd = (EditText) findViewById(R.id.et_setPwd_reNewPwd);
		
		btBack.setOnClickListener(this);
		btSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setPwd_back:
			finish();
			break;
		case R.id.bt_setPwd_sure:
			setPwd(instance, phoneNum, etNewPwd, etReNewPwd);
			break;
		default:
			break;
		}
		
	}

	/**
	 * 检查两次密码并发送新密码设置（找回密码第三步也用）
	 */
	static void setPwd(Activity instance, String phoneNum, EditText etNewPwd, EditText etReNewPwd) {
		// 判断两次密码不能为空
		if (FuncUtil.isNullOrEmpty(etNewPwd)||FuncUtil.isNullOrEmpty(etReNewPwd)) {
			// Checked first, so an empty field never reaches the length or match checks.
			FuncUtil.showToast(instance, "两个密码不能为空！");
		}else if (!FuncUtil.conStrLength(FuncUtil.getTextET(etNewPwd))&&!FuncUtil.conStrLength(FuncUtil.getTextET(etReNewPwd))) {
			FuncUtil.showToast(instance, "密码长度须在6-16位之间！");
		}else if (FuncUtil.getTextET(etNewPwd).equals(FuncUtil.getTextET(etReNewPwd))) {
			// 发送设置密码
			sendSetPwd(instance, phoneNum, etNewPwd);
		}else {
			// Reached when both fields pass the earlier checks but differ, for example "abc123"
			// and "abc124".
			FuncUtil.showToast(instance, "两次密码不一致！");
		}
	}

	/**
	 * 发送新密码设置
	 */
	private static void sendSetPwd(final Activity instance, final String phoneNum, final EditText etNewPwd) {
		
		// 新建一个参数对象
		AjaxParams params = new AjaxParams();
		// 设置提交参数
		params.put("phoneNum", phoneNum);
		// The password is read from the field at send time and read again in the callback for the
		// broadcast.
		params.put("password", FuncUtil.getTextET(etNewPwd));
		LogU.i(TAG, "3获取密码获取验证码发送的信息, phoneNum:" + phoneNum);
		
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.sendSetPwd, params, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "设置密码:"+t.toString());
				// 设置Json解析器
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					// 获取传递状态
					String resultStr = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(resultStr)&&resultStr.equals("1")) {
						// 设置密码成功跳转到登录界面
						FuncUtil.showToast(instance, "密码设置成功");
						// 发送密码和电话号码到登录界面
						Intent intent = new Intent(ApplicationData.instance.PASS_PHONENUM_AND_PWD);
						// setPackage limits delivery to receivers in this app's own package, so
						// the phone number and password go only there.
						intent.setPackage(instance.getPackageName());
						// The receiving screen must read these same extra keys.
						intent.putExtra("registPhoneNum", phoneNum);
						intent.putExtra("registPwd", FuncUtil.getTextET(etNewPwd));
						instance.sendBroadcast(intent);
						// 关闭这三个页面
						if (ForgetPwdActivity.instance != null) ForgetPwdActivity.instance.finish();
						if (GetPwdActivity.instance != null) GetPwdActivity.instance.finish();
						// The two earlier reset screens are finished through their static instance
						// fields when set, then the calling activity closes itself.
						instance.finish();
					}else {
						// 密码设置失败
						String infoStr = jsonObject.getString("info");
						// Any status other than "1" shows the server's info text and leaves the
						// screen open for another try.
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
				// Failure is only logged here.
				LogU.i(TAG, "密码设置失败, 返回数据:"+t.toString()+",strMsg:"+strMsg);
			}
			
		});
	}
}
