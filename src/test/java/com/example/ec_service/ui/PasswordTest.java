/*
 * Runs the two password recovery flows. In the first, ForgetPwdActivity is opened from the login
 * screen and goes through image code, SMS code and new password, then returns phone and password
 * to LoginActivity by broadcast. In the second, GetPwdActivity is opened with a phone and code in
 * its intent and hands over to SetNewPwdActivity. Tests null the other flow's static instance
 * before starting, so each runs without it set. Changes are confirmed by signing in or by reading
 * the users row.
 */
package com.example.ec_service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.example.ec_service.AppTest;
import com.example.ec_service.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class PasswordTest extends AppTest
{
	static GetPwdActivity getPwd(String phone, String code)
	{
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GetPwdActivity.class);
		// The codeNum extra is the code GetPwdActivity compares the typed one against, so 654321
		// is refused locally against 123456.
		return open(GetPwdActivity.class, in.putExtra("phoneNum", phone).putExtra("codeNum", code));
	}

	@Test
	public void forgotPasswordSetsTheNewOneAndFillsInTheLoginScreen()
	{
		String phone = "13800000401";
		GetPwdActivity.instance = null;
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.tv_login_forgetPwd);
		ForgetPwdActivity a = open(ForgetPwdActivity.class, started(login));
		type(a, R.id.et_forgetPwd_phoneNum, phone);
		// The image code is read from the private registImgCode field rather than from its
		// picture.
		type(a, R.id.et_forgetPwd_registCode, (String) ReflectionHelpers.getField(a, "registImgCode"));
		click(a, R.id.bt_forgetPwd_sendCodeNum);
		// The phone is masked as its first three and last four digits around ****.
		assertEquals("138****0401", text(a, R.id.tv_forgetPwd_phone));
		waitFor(() -> sms(phone) != null);
		type(a, R.id.et_forgetPwd_codeNum, sms(phone));
		click(a, R.id.bt_forgetPwd_setCode);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_forgetPwd_setPwd).getVisibility());
		type(a, R.id.et_forgetPwd_pwd, "12345");
		type(a, R.id.et_forgetPwd_rePwd, "12345");
		// Five characters are refused locally before any request.
		clickFor(a, R.id.bt_forgetPwd_setPwd, "密码长度须在6-16位之间！");
		type(a, R.id.et_forgetPwd_pwd, "newpw1");
		type(a, R.id.et_forgetPwd_rePwd, "newpw1");
		clickAndWait(a, R.id.bt_forgetPwd_setPwd, "密码设置成功");
		assertTrue(a.isFinishing());
		assertEquals(phone, text(login, R.id.et_login_phonenumber));
		assertEquals("newpw1", text(login, R.id.et_login_password));
		// The hand-back broadcast is limited to the app's own package.
		Intent sent = shadowOf(app).getBroadcastIntents().stream().filter(b -> "PASS_PHONENUM_AND_PWD".equals(b.getAction())).findFirst().get();
		assertEquals(app.getPackageName(), sent.getPackage());

		// The old password is refused while the new one signs in, which proves the server changed
		// it.
		type(login, R.id.et_login_password, "111111");
		clickAndWait(login, R.id.bt_login, "登录失败，用户名或密码错误");
		signIn(phone, "newpw1");
	}

	@Test
	public void forgotPasswordForAnUnregisteredPhoneShowsTheRefusal()
	{
		ForgetPwdActivity a = open(ForgetPwdActivity.class);
		type(a, R.id.et_forgetPwd_phoneNum, "13900000498");
		type(a, R.id.et_forgetPwd_registCode, (String) ReflectionHelpers.getField(a, "registImgCode"));
		// An unregistered phone is refused at the send step, before any SMS code.
		clickAndWait(a, R.id.bt_forgetPwd_sendCodeNum, "该手机号尚未注册");
	}

	@Test
	public void getPwdChecksTheCodeThenTheNewPasswordReachesTheServer()
	{
		ForgetPwdActivity.instance = null;
		GetPwdActivity g = getPwd("13800000402", "123456");
		assertEquals("138****0402", text(g, R.id.tv_getPwd_showPhoneNum));
		type(g, R.id.et_getPwd_codeNum, "654321");
		clickFor(g, R.id.bt_getPwd_sure, "验证码错误！");
		type(g, R.id.et_getPwd_codeNum, "123456");
		click(g, R.id.bt_getPwd_sure);
		SetNewPwdActivity s = open(SetNewPwdActivity.class, started(g));
		clickFor(s, R.id.bt_setPwd_sure, "两个密码不能为空！");
		type(s, R.id.et_setPwd_newPwd, "pw2222");
		type(s, R.id.et_setPwd_reNewPwd, "pw2223");
		clickFor(s, R.id.bt_setPwd_sure, "两次密码不一致！");
		type(s, R.id.et_setPwd_reNewPwd, "pw2222");
		clickAndWait(s, R.id.bt_setPwd_sure, "密码设置成功");
		// The new password reaches the users row, and both screens of the flow close.
		assertEquals("pw2222", row("users", "username", "13800000402").get("password"));
		assertTrue(g.isFinishing() && s.isFinishing());
	}

	@Test
	public void aResentCodeReplacesTheFirstOne()
	{
		String phone = "13800000402";
		GetPwdActivity g = getPwd(phone, "123456");
		click(g, R.id.bt_getPwd_btReSend);
		// Waiting at least 300 ms past the click, as well as for an SMS, gives the resend reply
		// time to arrive before the code is read.
		long answered = System.currentTimeMillis() + 300;
		waitFor(() -> sms(phone) != null && System.currentTimeMillis() > answered);
		type(g, R.id.et_getPwd_codeNum, sms(phone));
		click(g, R.id.bt_getPwd_sure);
		assertEquals(phone, started(g).getStringExtra("phoneNum"));
		// The first screen stays open after handing over the phone and closes only once the new
		// password is set.
		assertFalse(g.isFinishing());
	}

	@Test
	public void aNewPasswordForAnUnregisteredPhoneIsRefused()
	{
		// The code matches the extra, so the unregistered phone passes every local check and is
		// refused by the server only at the last step.
		GetPwdActivity g = getPwd("13900000499", "123456");
		type(g, R.id.et_getPwd_codeNum, "123456");
		click(g, R.id.bt_getPwd_sure);
		SetNewPwdActivity s = open(SetNewPwdActivity.class, started(g));
		type(s, R.id.et_setPwd_newPwd, "pw3333");
		type(s, R.id.et_setPwd_reNewPwd, "pw3333");
		clickAndWait(s, R.id.bt_setPwd_sure, "该手机号尚未注册");
	}
}
