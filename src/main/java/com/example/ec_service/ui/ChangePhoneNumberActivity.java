/*
 * Changes the account's phone number in two steps. "Get code" checks the number's length, creates
 * a six-digit code on the device, starts the button timer and posts the number and code to
 * Consts.getCodeNum. Submit checks the number with FuncUtil.isMobileNO and compares the typed code
 * with the stored codeCreatedNum. If both pass and the password is filled in, it posts the session
 * id, mobile and password to Consts.changePhoneNum. Replies use the same "status" handling as the
 * other account screens.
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
import com.example.ec_service.view.MyTimeCount;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.security.SecureRandom;

/**
 * 更换手机号界面
 */
public class ChangePhoneNumberActivity extends Activity implements
		View.OnClickListener {
	private Button btSubmit;
	private Button btGetCodeNum;
	private LinearLayout btBack;
	private EditText etNewPhoneNum;
	private EditText etCodeNum;
	private EditText etPwd;
	
	/**
	 * Created once in initView with 60000 and 1000 (milliseconds) and the get-code button; getCode
	 * starts it on every accepted request.
	 */
	private MyTimeCount myTimeCount; // 验证码计时器
	/**
	 * Holds "nothing" until getCode runs, so a code typed before any request never matches on
	 * submit.
	 */
	private String codeCreatedNum = "nothing"; // 生成的验证码
	private ChangePhoneNumberActivity instance;	
	private LoadingDialog dialog;
	private String TAG = "ChangePhoneNumberActivity";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_number);
		initView();
	}

	private void initView() {
		instance = this;
		
		dialog = new LoadingDialog(instance);
		dialog.setText("正在连接服务器，请稍候...");
		
		etNewPhoneNum = (EditText) findViewById(R.id.et_changePhNum_newPhNum);
		etCodeNum = (EditText) findViewById(R.id.et_changePhNum_codeNum);
		etPwd = (EditText) findViewById(R.id.et_changePhNum_pwd);
		btBack = (LinearLayout) findViewById(R.id.bt_changePhNum_back);
		btSubmit = (Button) findViewById(R.id.bt_changePhNum_submit);
		btGetCodeNum = (Button) findViewById(R.id.bt_changePhNum_getCodeNum);
	
		btBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btGetCodeNum.setOnClickListener(this);
		
		// The timer is bound to btGetCodeNum, so the button must be found before this line.
		myTimeCount = new MyTimeCount(60000, 1000, btGetCodeNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_changePhNum_back:
			finish();
			break;
		case R.id.bt_changePhNum_getCodeNum:
			// The trimmed number must be longer than 10 characters: "1380013800" (10) is rejected,
			// while an 11-character entry reaches getCode.
			if (!FuncUtil.isNullOrEmpty(etNewPhoneNum)) {
				if (etNewPhoneNum.getText().toString().trim().length() <= 10) {
					FuncUtil.showToast(instance, "亲，请检查手机号码的位数是否正确！");
				} else {
					if (!FuncUtil.isNullOrEmpty(etNewPhoneNum)) {
						if (etNewPhoneNum.getText().toString().trim().length() <= 10) {
							FuncUtil.showToast(instance, "亲，请检查手机号码的位数是否正确！");
						} else {
							getCode();
						}
					} else
						FuncUtil.showToast(instance, "亲，请输入手机号码！");
				}
			} else {
				FuncUtil.showToast(instance, "亲，请输入手机号码！");
			}
			break;
		case R.id.bt_changePhNum_submit:
			if(!FuncUtil.isNullOrEmpty(etNewPhoneNum)){
				if(FuncUtil.isMobileNO(etNewPhoneNum.getText().toString())){
					if(!FuncUtil.isNullOrEmpty(etCodeNum)){
						// The code is checked only on the device against the last value getCode
						// stored. Asking again replaces it, so only the newest code matches.
						if(!codeCreatedNum.equals(FuncUtil.getTextET(etCodeNum))){
							FuncUtil.showToast(instance, "验证码错误！");
						}else if(!FuncUtil.isNullOrEmpty(etPwd)){
							FuncUtil.showToast(instance, "提交修改手机号码");
							changePhNum();
						}else 
							FuncUtil.showToast(instance, "密码不能为空！");
					}else 
						FuncUtil.showToast(instance, "验证码不能为空！");
				}else 
					FuncUtil.showToast(instance, "请检查手机号码格式是否正确！");
			}else {
				FuncUtil.showToast(instance, "请输入新的手机号！");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 更改手机号码
	 */
	private void changePhNum(){
		AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		params.put("mobile", FuncUtil.getTextET(etNewPhoneNum));
		params.put("password", FuncUtil.getTextET(etPwd));
		FinalHttp http = new FinalHttp();
		http.post(Consts.changePhoneNum, params, new AjaxCallBack<Object>(){

			// The dialog appears in onStart, so it shows only once the HTTP call begins, not when
			// validation fails.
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
				LogU.i(TAG, "更换电话返回的成功信息:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject  jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					// Status "1" only shows a toast and leaves the screen open. "0" adds the
					// server's "info" text after a failure prefix, and "99" routes to login as in
					// the other account screens.
					if(!FuncUtil.isNullOrEmpty(res) && res.equals("1")){
						FuncUtil.showToast(instance, "电话修改成功！");
					}else if(!FuncUtil.isNullOrEmpty(res) && res.equals("0")){
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, "修改失败，" + infoStr);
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
	/**
	 * 向服务器发送请求
	 */
	private void getCode() {
		FuncUtil.showToast(instance,"亲，请求已发送，注意查收短信！");
		myTimeCount.start();
		AjaxParams params = new AjaxParams();
		// The new code is stored in codeCreatedNum before it is posted, so a submit made while the
		// SMS request is still in flight already compares against it.
		codeCreatedNum = getCodeNum();
		params.put("phoneNum", FuncUtil.getTextET(etNewPhoneNum));// 手机号码
		params.put("codeNum", codeCreatedNum);
		FinalHttp fh = new FinalHttp();
		// The success reply is only logged and not parsed. A failure shows a toast, but the timer
		// keeps running and the stored code stays in place.
		fh.post(Consts.getCodeNum, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "验证码返回的数据t:" + t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo
						+ ",strMsg:" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
			}
		});
	}

	/**
	 * 生成6位数字验证码
	 */
	private String getCodeNum() {
		SecureRandom random = new SecureRandom();
		int num = 0;
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			num = random.nextInt(10);
			str.append(num);
		}
		return str.toString();
	}
}
