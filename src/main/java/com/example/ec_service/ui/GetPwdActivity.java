/*
 * Lets the user confirm a password-reset code for the phone number passed in, then opens
 * SetNewPwdActivity for that number. initView reads the phoneNum and codeNum extras, shows the
 * masked number and starts a 60-second MyTimeCount on the resend button. Confirming compares the
 * typed text with codeNum. Resending creates a new six-digit code on the device and stores it in
 * codeNum, so later confirmations check against it, then posts it with the phone number to
 * Consts.forgetPwd. The static instance field points at the live activity and is cleared in
 * onDestroy.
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
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.MyTimeCount;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.security.SecureRandom;

public class GetPwdActivity extends Activity implements View.OnClickListener {
	private String TAG = "GetPwdActivity";
	//上层页面传入的数据
	private String phoneNum, codeNum;
	//生成的验证码
	private String codeCreatedNum;
	private TextView tvShowPhoneNum;
	private EditText etCodeNum;
	private LinearLayout btBack;
	private Button btSure, btReSend;
	/**
	 * Static reference used as the Context for toasts and intents, including inside the HTTP
	 * callbacks; onDestroy clears it only while it still points at this activity, so a newer
	 * instance keeps its own reference.
	 */
	static GetPwdActivity instance;
	
	private MyTimeCount myTimeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_pwd);
		//调用初始化布局函数
		initView();
	}
	
	/**
	 * [布局初始化函数]
	 */
	private void initView() {
		instance = this;
		//获取传入的数据
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phoneNum");
		codeNum = intent.getStringExtra("codeNum");
		//绑定按钮,输入框
		btBack = (LinearLayout) findViewById(R.id.ll_getPwd_back);
		tvShowPhoneNum = (TextView) findViewById(R.id.tv_getPwd_showPhoneNum);
		etCodeNum = (EditText) findViewById(R.id.et_getPwd_codeNum);
		btSure = (Button) findViewById(R.id.bt_getPwd_sure);
		btReSend = (Button) findViewById(R.id.bt_getPwd_btReSend);
		//显示加密手机号
		tvShowPhoneNum.setText(FuncUtil.encryptPhoneNum(phoneNum));
		//注册监听器
		btBack.setOnClickListener(this);
		btSure.setOnClickListener(this);
		btReSend.setOnClickListener(this);
		//开始倒计时,设置为1分钟
		myTimeCount = new MyTimeCount(60000, 1000,btReSend);
		myTimeCount.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回按钮
		case R.id.ll_getPwd_back:
			GetPwdActivity.this.finish();
			break;
		case R.id.bt_getPwd_btReSend:
			getGetPwdCode();
			break;
		//点击"确认"按钮
		case R.id.bt_getPwd_sure:
			//判断接收框中的验证码是否输入正确
			if (codeNum.equals(FuncUtil.getTextET(etCodeNum))){
				Intent intent = new Intent(instance, SetNewPwdActivity.class);
				intent.putExtra("phoneNum", phoneNum);
				//toast提示
				FuncUtil.showToast(instance, "验证码正确，请设置密码！");
				//页面跳转
				startActivity(intent);
			}else{
				//toast提示
				FuncUtil.showToast(instance, "验证码错误！");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * [定义方法,发送服务器获取验证码请求]
	 */
	private void getGetPwdCode(){
		//toast提示
		FuncUtil.showToast(instance, "亲，请求已发送，注意查收短信！");
		//开始倒计时
		myTimeCount.start();
		//向服务器发送数据请求获取验证码
		AjaxParams params = new AjaxParams();
		//生成验证码
		codeNum = codeCreatedNum = getCodeNum();
		//向服务器请求密码
		params.put("phoneNum", phoneNum);
		params.put("codeNum", codeCreatedNum);
		LogU.i(TAG, "2获取密码获取验证码发送的信息, phoneNum:" +phoneNum);
		FinalHttp fh = new FinalHttp();
		// The callback leaves the user on the page when status is "1" and toasts the server's info
		// text for any other status. A reply that is not a JSON object, or that lacks a key, is
		// caught and shown as a generic error.
		fh.post(Consts.forgetPwd, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						//记录返回的数据
						LogU.i(TAG, "验证码返回的数据t:"+t.toString());
						//判断返回数据是否有值
						if (FuncUtil.isNotNull(t.toString())) {
							//JSON解析
							JSONTokener jsonTokener = new JSONTokener(t.toString());
							try {
								// JSONObject对象
								JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
								//记录返回的结果
								LogU.i(TAG, "JSONObj结果为:"+jsonObject.toString());
								//解析出status
								String statusRes = jsonObject.getString("status");
								LogU.i(TAG, "myResult的结果为:"+statusRes);
								//判断status的值,根据值进行操作
								if (statusRes.equals("1")){
									//验证码已重发，留在本页输入新的验证码
								}else{
									//服务器返回的提示信息
									String infoStr = jsonObject.getString("info");
									//toast提示
									FuncUtil.showToast(instance, infoStr);
								}
							} catch (Exception e) {
								//toast提示
								FuncUtil.showToast(instance, "数据异常，请稍后重试...");
								e.printStackTrace();
							}
						}else {
							//toast提示服务器异常
							FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						//提示错误信息
						LogU.i(TAG, "错误信息:Throwable:"+t+",errorNo:"+errorNo+",strMsg:"+strMsg);
						FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
					}
		});
	}
	
	/**
	 * [定义6个随机数函数, 作为验证码返回]
	 */
	private String getCodeNum(){
		StringBuilder numStr = new StringBuilder();
		SecureRandom random = new SecureRandom();
		// Each pass draws a digit from 0 to 9, so the result always has exactly six characters and
		// may start with 0, for example "045123".
		for (int i = 0; i < 6; i++) {
			int digit = random.nextInt(10);
			numStr.append(digit);
		}
		return numStr.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so it stops ticking once the activity is gone.
		myTimeCount.cancel();
		if (instance == this) instance = null;
	}
}
