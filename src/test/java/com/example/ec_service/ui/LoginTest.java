/*
 * Checks the start of the app and signing in. The splash goes to the guide on the first launch and
 * straight on afterwards. A back press during the splash stops it. A saved login signs in again,
 * with a new session, and the login form refuses bad input. afterSplash drives the splash by
 * moving the main looper three seconds ahead and returns the intent it started. The tests set the
 * first_pref and user_info shared preferences before opening screens, to choose the path taken.
 */
package com.example.ec_service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.example.ec_service.AppTest;
import com.example.ec_service.R;
import com.example.ec_service.utils.FuncUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTest
{
	private Intent afterSplash()
	{
		SplashActivity splash = open(SplashActivity.class);
		// The splash's delayed move runs only once main-looper time passes. Three seconds is the
		// time the tests allow for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> splash.isFinishing());
		return started(splash);
	}

	@Test
	public void firstLaunchShowsTheGuideWhoseEndOpensLogin()
	{
		assertEquals(GuideActivity.class.getName(), afterSplash().getComponent().getClassName());
		GuideActivity guide = open(GuideActivity.class);
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		click(guide, R.id.bt_start);
		assertEquals(LoginActivity.class.getName(), started(guide).getComponent().getClassName());
		// Leaving the guide records that the first launch is over, so the next splash skips the
		// guide.
		assertFalse(app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
	}

	@Test
	public void backDuringTheSplashOpensNothing()
	{
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Once the splash is closed by back and destroyed, its delayed move must start nothing.
		assertNull(started(c.get()));
	}

	@Test
	public void laterLaunchSignsInAgainWithTheSavedLogin()
	{
		// Marking the first launch as done makes the splash take the sign-in path instead of the
		// guide.
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		// A known old session id lets the test see that signing in again replaced it.
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("sessionID", "old").commit();
		FuncUtil.saveUserLoginInfoStr(app, "13800000001", "123456");
		assertEquals(HomeActivity.class.getName(), afterSplash().getComponent().getClassName());
		assertTrue(!"old".equals(FuncUtil.getSessionID(app)));

		// With a wrong saved password, the splash must send the worker to the login screen.
		FuncUtil.saveUserLoginInfoStr(app, "13800000001", "wrong");
		assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheRefusal()
	{
		LoginActivity login = open(LoginActivity.class);
		clickFor(login, R.id.bt_login, "用户名不能为空！");
		type(login, R.id.et_login_phonenumber, "13800000001");
		clickFor(login, R.id.bt_login, "密码不能为空！");
		type(login, R.id.et_login_password, "000000");
		clickAndWait(login, R.id.bt_login, "登录失败，用户名或密码错误");
		// A refused login must store no session id.
		assertNull(FuncUtil.getSessionID(app));
	}

	@Test
	public void loginOpensHomeWhoseWorkCardShowsTheWorker()
	{
		signIn("13800000001", "123456");
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.iv_home_workCardInfo);
		PopupWindow card = shadowOf(app).getLatestPopupWindow();
		assertTrue(card.isShowing());
		View v = card.getContentView();
		assertEquals("张师傅", text(v, R.id.tv_workCard_realName));
		assertEquals("1001", text(v, R.id.tv_workCard_workID));
		assertEquals("12", text(v, R.id.tv_workCard_gotOrderNum));
		assertEquals("已认证", text(v, R.id.tv_workCard_authStatus));
		// For a verified worker, the card shows its name, worker id, order count and verified
		// status, and the fourth part of the card is visible.
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_home_wordCard_okPart04).getVisibility());
	}
}
