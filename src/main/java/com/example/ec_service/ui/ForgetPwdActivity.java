/*
 * Runs a three-step password reset on one screen: step one takes a phone number and a four-digit
 * image code, step two takes the SMS code, step three takes the new password twice. Steps are
 * switched by toggling view visibility and the colours of the three step labels, while progress is
 * held in the codeCreatedNum and registImgCode fields and the edit texts. The image code is
 * generated on the device and its picture loaded from a server URL containing it; the six-digit
 * SMS code is also generated on the device, posted with the phone number to the forgetPwd
 * endpoint, and compared locally in step two. The last step hands the phone number and both
 * password fields to SetNewPwdActivity.setPwd.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.NetworkUtil;
import com.example.ec_service.view.MyTimeCount;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ForgetPwdActivity extends Activity implements OnClickListener{
	private String TAG = "ForgetPwdActivity";
	/**
	 * Set in initView and cleared in onDestroy only while it still points to this activity, so a
	 * newer instance is not cleared by an older one.
	 */
	static ForgetPwdActivity instance;
	private RelativeLayout rlInfoPart;//展示信息栏
	private RelativeLayout rlRegistPart;//注册用登陆用
	private Button btSetCode;//设置验证码
	private Button btSetPwd;//设置密码
	private LinearLayout btBack;//返回
	private Button btSendCodeNum;//发送验证码
	private EditText etPhoneNum;//手机号码
	private EditText etRegistCode;//注册验证码
	private EditText etCodeNum;//短信验证码
	private EditText etPwd;//设置的密码
	private EditText etRePwd;//再次输入密码
	private TextView tvStep1;//输入手机号码，第一步
	private TextView tvStep2;//输入短信验证码，第二步
	private TextView tvStep3;//重设密码，第三步
	private TextView tvPhoneNum;//输入的手机号码，显示用
	private TextView tvTimer;//倒计时显示

	private ImageView ivRegistCode;//注册使用，图片验证码

	private MyTimeCount myTimeCount;//计时器

	/**
	 * Replaced by getCodeNum each time step two is entered; the step-two button compares the typed
	 * code against this value.
	 */
	private String codeCreatedNum = "nothing";//随机产生的验证码
	private String codeGetMsgNum;//获得短信的验证码
	/**
	 * Replaced on each successful getRegistImgCode call; without network it keeps its previous
	 * value.
	 */
	private String registImgCode = "NULL";//图形验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);

		initView();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		instance = this;
		rlInfoPart = (RelativeLayout) findViewById(R.id.rl_forgetPwd_showInfo);//展示信息栏
		rlRegistPart = (RelativeLayout) findViewById(R.id.rl_forgetPwd_registPart);//注册用登陆用

		btSetCode = (Button) findViewById(R.id.bt_forgetPwd_setCode);//设置验证码
		btSetPwd = (Button) findViewById(R.id.bt_forgetPwd_setPwd);//设置密码
		btBack = (LinearLayout) findViewById(R.id.ll_forgetPwd_back);//返回
		btSendCodeNum = (Button) findViewById(R.id.bt_forgetPwd_sendCodeNum);//发送验证码

		etPhoneNum = (EditText) findViewById(R.id.et_forgetPwd_phoneNum);//手机号码
		etRegistCode = (EditText) findViewById(R.id.et_forgetPwd_registCode);//注册验证码
		etCodeNum = (EditText) findViewById(R.id.et_forgetPwd_codeNum);//短信验证码
		etPwd = (EditText) findViewById(R.id.et_forgetPwd_pwd);//设置的密码
		etRePwd = (EditText) findViewById(R.id.et_forgetPwd_rePwd);//再次输入密码

		tvStep1 = (TextView) findViewById(R.id.tv_forgetPwd_step1);//输入手机号码，第一步
		tvStep2 = (TextView) findViewById(R.id.tv_forgetPwd_step2);//输入短信验证码，第二步
		tvStep3 = (TextView) findViewById(R.id.tv_forgetPwd_step3);//重设密码，第三步

		tvPhoneNum = (TextView) findViewById(R.id.tv_forgetPwd_phone);//输入的手机号码，显示用
		tvTimer = (TextView) findViewById(R.id.tv_forgetPwd_time);//倒计时显示

		ivRegistCode = (ImageView) findViewById(R.id.iv_forgetPwd_registCode);//注册使用，图片验证码

		btBack.setOnClickListener(this);
		btSetCode.setOnClickListener(this);
		btSetPwd.setOnClickListener(this);
		btSendCodeNum.setOnClickListener(this);
		ivRegistCode.setOnClickListener(this);
		tvTimer.setOnClickListener(this);

		//倒计时总长60秒，每秒更新一次
		myTimeCount = new MyTimeCount(60000, 1000, tvTimer);

		//获取注册使用图片验证码
		getRegistImgCode();
	}

	/**
	 * 注册使用图形验证码
	 */
	private void getRegistImgCode(){
		// Without network the send button is disabled and greyed, and no new image code is made.
		if (!NetworkUtil.checkNetState(instance)) {
			FuncUtil.showToast(instance, "无可用网络！");
			btSendCodeNum.setClickable(false);
			btSendCodeNum.setBackgroundColor(0xff999999);
		} else {
			btSendCodeNum.setClickable(true);
			btSendCodeNum.setBackgroundResource(R.drawable.bt_blue_selector);
			// A new code is made on every tap of the image, so the image and the expected value
			// always change together.
			registImgCode = createRegistImgCode();
			//注册使用，图片验证码
			Picasso.with(instance).load(Consts.baseUrl + "Verify/" + registImgCode + ".png")
					.into(ivRegistCode);
		}
	}

	/**
	 * 生成注册用图片验证码
	 * @return
	 */
	private String createRegistImgCode(){
		StringBuilder strBuilder = new StringBuilder();
		int numLong = 4;

		for (int i = 0; i < numLong; i++) {
			// Math.random() times 10 truncated gives 0 to 9; digits are appended as text, so
			// leading zeros stay, e.g. "0371".
			int num = (int) (Math.random() * 10);
			strBuilder.append(num);
		}

		return strBuilder.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_forgetPwd_back:
			finish();
			break;
		case R.id.iv_forgetPwd_registCode:
			getRegistImgCode();
			break;
		// Tapping the countdown text reruns step two: a new code is generated and sent, and the
		// timer is started again.
		case R.id.tv_forgetPwd_time:
			gotoStep02();
			break;
		case R.id.bt_forgetPwd_sendCodeNum://发送验证码
			if (!FuncUtil.isNullOrEmpty(etPhoneNum)) {
				// The trimmed number must be longer than ten characters: an eleven-digit number
				// passes, a ten-digit one is rejected.
				if (etPhoneNum.getText().toString().trim().length() <= 10) {
					FuncUtil.showToast(instance, "亲，请检查手机号码的位数是否正确！");
					return;
				}

				if (!FuncUtil.isNullOrEmpty(FuncUtil.getETContent(etRegistCode))) {

					// Exact string match, so every digit of the image code must agree.
					if (registImgCode.equals(FuncUtil.getETContent(etRegistCode))){
						gotoStep02();
					} else {
						FuncUtil.showToast(instance, "图片验证码错误~");
					}
				} else {
					FuncUtil.showToast(instance, "请输入右侧验证码吧~");
				}
			} else {
				FuncUtil.showToast(instance, "亲，请输入手机号码！");
				return;
			}

			break;
		case R.id.bt_forgetPwd_setCode://验证码设置
			if (!FuncUtil.isNullOrEmpty(etCodeNum)) {

				codeGetMsgNum = FuncUtil.getTextET(etCodeNum);

				// Compared with the code made by the most recent step-two entry; an earlier SMS
				// code no longer matches after a resend.
				if (codeCreatedNum.equals(codeGetMsgNum)) {
					gotoStep03();
				} else {
					FuncUtil.showToast(instance, "验证码错误！");
				}
			} else {
				FuncUtil.showToast(instance, "验证码不能为空！");
				return;
			}

			break;
		case R.id.bt_forgetPwd_setPwd://设置新密码
			// Password rules and the server call for step three are handled by
			// SetNewPwdActivity.setPwd.
			SetNewPwdActivity.setPwd(instance, FuncUtil.getTextET(etPhoneNum), etPwd, etRePwd);
			break;

		default:
			break;
		}
	}

	/**
	 * 第三步，重设密码
	 */
	private void gotoStep03() {
		// Step three hides the phone and code fields and shows only the two password fields and
		// the set-password button.
		tvStep1.setTextColor(0xff9e9e9e);
		tvStep2.setTextColor(0xff9e9e9e);
		tvStep3.setTextColor(0xffff6666);//这一步标红
		btSendCodeNum.setVisibility(View.GONE);
		btSetCode.setVisibility(View.GONE);
		btSetPwd.setVisibility(View.VISIBLE);
		rlInfoPart.setVisibility(View.GONE);

		etPhoneNum.setVisibility(View.GONE);
		etCodeNum.setVisibility(View.GONE);
		etPwd.setVisibility(View.VISIBLE);
		etRePwd.setVisibility(View.VISIBLE);
	}

	/**
	 * 第二步，输入短信验证码
	 */
	private void gotoStep02() {
		/**发送验证码给对应手机*/
		getForgetPwdCode();

		// The phone number shown is the FuncUtil.encryptPhoneNum form of the typed number.
		tvPhoneNum.setText(FuncUtil.encryptPhoneNum(FuncUtil.getETContent(etPhoneNum)));//展示出手机号码
		tvStep1.setTextColor(0xff9e9e9e);
		tvStep2.setTextColor(0xffff6666);//这一步标红
		tvStep3.setTextColor(0xff9e9e9e);
		btSendCodeNum.setVisibility(View.GONE);
		btSetCode.setVisibility(View.VISIBLE);
		btSetPwd.setVisibility(View.GONE);
		rlInfoPart.setVisibility(View.VISIBLE);

		etPhoneNum.setVisibility(View.GONE);
		// The image-code row is hidden, so a new image code cannot be requested from step two.
		rlRegistPart.setVisibility(View.GONE);
		etCodeNum.setVisibility(View.VISIBLE);

		myTimeCount.start();
	}

	/**
	 * 获取验证码
	 */
	private void getForgetPwdCode() {
		// The toast appears before any response arrives, whether or not the request later
		// succeeds.
		FuncUtil.showToast(instance, "亲，请求已发送，注意查收短信！");

		AjaxParams params = new AjaxParams();
		// Regenerated before the request so each send carries a new code and the earlier one stops
		// matching.
		codeCreatedNum = getCodeNum();

		params.put("phoneNum", FuncUtil.getTextET(etPhoneNum));
		params.put("codeNum", codeCreatedNum);

		LogU.i(TAG, "1忘记密码获取验证码发送的信息, phoneNum:" + FuncUtil.getTextET(etPhoneNum));

		FinalHttp fh = new FinalHttp();
		fh.post(Consts.forgetPwd, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "验证码返回的数据t:" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// Only a status other than "1" is reported; success is silent.
					if (!"1".equals(jsonObject.getString("status"))) {
						FuncUtil.showToast(instance, jsonObject.getString("info"));
					}
				} catch (Exception e) {
					// Also reached when the body is not JSON or lacks a status or info key.
					FuncUtil.showToast(instance, "数据异常，请稍后重试...");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
			}
		});
	}

	/**
	 * 生成验证码
	 *
	 * @return
	 */
	private String getCodeNum() {
		SecureRandom random = new SecureRandom();
		StringBuilder strBuilder = new StringBuilder();
		int numLong = 6;

		for (int i = 0; i < numLong; i++) {
			// nextInt(10) yields 0 to 9; six draws give a code such as "048213", leading zeros
			// kept.
			int num = random.nextInt(10);
			strBuilder.append(num);
		}

		return strBuilder.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myTimeCount is created in initView, which onCreate always runs, so it is set by the time
		// this runs.
		myTimeCount.cancel();
		if (instance == this) instance = null;
	}
}
