/*
 * Walks RegistActivity through its stages of phone and image code, SMS code, then password. Each
 * local refusal toast is checked before the server creates the worker and HomeActivity opens. A
 * second test checks the server's refusal for a phone already registered. The image code is read
 * from the private registImgCode field, and the SMS code comes from sms(phone) after it is sent.
 */
package com.example.ec_service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.example.ec_service.AppTest;
import com.example.ec_service.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class RegistTest extends AppTest
{
	/**
	 * Fills the phone and the current image code and asks for the SMS. Callers then wait for the
	 * sent toast.
	 */
	static void sendPhone(RegistActivity a, String phone)
	{
		type(a, R.id.et_register_phoneNum, phone);
		type(a, R.id.et_register_registCode, (String) ReflectionHelpers.getField(a, "registImgCode"));
		click(a, R.id.bt_register_sendCode);
	}

	@Test
	public void registerChecksEachStepThenCreatesTheWorkerAndOpensHome()
	{
		String phone = "13904110411";
		RegistActivity a = open(RegistActivity.class);
		ImageView captcha = a.findViewById(R.id.iv_register_registCode);
		waitForPicture(captcha, null);
		Drawable first = captcha.getDrawable();
		String digits = ReflectionHelpers.getField(a, "registImgCode");
		// Tapping the picture draws a new code. waitForPicture with first waits until the drawable
		// differs from the old one.
		click(a, R.id.iv_register_registCode);
		assertNotEquals(digits, ReflectionHelpers.getField(a, "registImgCode"));
		waitForPicture(captcha, first);
		assertEquals(12 + 4 * 26, ((BitmapDrawable) captcha.getDrawable()).getBitmap().getWidth());

		type(a, R.id.et_register_phoneNum, "1390000041");
		// Ten digits are refused before the image code is checked.
		clickFor(a, R.id.bt_register_sendCode, "亲~请输入11位手机号吧~");
		type(a, R.id.et_register_phoneNum, phone);
		type(a, R.id.et_register_registCode, "99999");
		clickFor(a, R.id.bt_register_sendCode, "图片验证码错误~");
		sendPhone(a, phone);
		waitForToast("验证码已发送，请注意查收短信");
		assertEquals("139****0411", text(a, R.id.tv_register_phone));
		// Once the code is sent, the phone part is hidden and a countdown label replaces the send
		// button.
		assertEquals(View.GONE, a.findViewById(R.id.rl_register_registPart).getVisibility());
		assertEquals(true, text(a, R.id.tv_register_time).endsWith("秒后重新发送"));

		String code = sms(phone);
		// A code surely different from the sent one: 111111 if the SMS was 000000, otherwise
		// 000000.
		type(a, R.id.et_register_codeNum, code.equals("000000") ? "111111" : "000000");
		clickFor(a, R.id.bt_register_setCode, "验证码错误！");
		type(a, R.id.et_register_codeNum, code);
		click(a, R.id.bt_register_setCode);
		// A correct code reveals the password fields. Their length and equality checks then run
		// locally in that order.
		assertEquals(View.VISIBLE, a.findViewById(R.id.et_register_rePwd).getVisibility());
		type(a, R.id.et_register_pwd, "12345");
		type(a, R.id.et_register_rePwd, "12345");
		clickFor(a, R.id.bt_register_setPwd, "密码长度须在6-16位之间！");
		type(a, R.id.et_register_pwd, "abcdef");
		type(a, R.id.et_register_rePwd, "abcdeg");
		clickFor(a, R.id.bt_register_setPwd, "两次密码不一致！");
		type(a, R.id.et_register_rePwd, "abcdef");
		click(a, R.id.bt_register_setPwd);
		// On success the next activity is HomeActivity, and the new users row holds the password
		// and buyerstep "0".
		assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("abcdef", row("users", "username", phone).get("password"));
		assertEquals("0", row("users", "username", phone).get("buyerstep"));
	}

	@Test
	public void registeringARegisteredPhoneShowsTheServersRefusal()
	{
		// This phone is already in users. Every local step passes, and only the final request is
		// refused by the server.
		String phone = "13800000402";
		RegistActivity a = open(RegistActivity.class);
		sendPhone(a, phone);
		waitForToast("验证码已发送，请注意查收短信");
		type(a, R.id.et_register_codeNum, sms(phone));
		click(a, R.id.bt_register_setCode);
		type(a, R.id.et_register_pwd, "abcdef");
		type(a, R.id.et_register_rePwd, "abcdef");
		clickAndWait(a, R.id.bt_register_setPwd, "注册失败，该手机号已注册");
	}
}
