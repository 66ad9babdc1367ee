package com.example.ec_service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.ec_service.ui.LoginActivity;
import com.example.ec_service.utils.FuncUtil;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/**
 * Base of the app's tests: starts the API stand-in once, points Consts.baseUrl at it (before the app reads it),
 * and waits for HTTP answers, which arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	static
	{
		try
		{
			System.setProperty("ec_service.baseUrl", "http://127.0.0.1:" + ApiServer.start(0) + "/");
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try
			{
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(String text)
	{
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity that the given one started last, or null. */
	public static Intent started(Activity from)
	{
		return shadowOf(from).getNextStartedActivity();
	}

	public static void type(Activity a, int id, String text)
	{
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id)
	{
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Signs in through the login screen, as a user does; the session and user are then saved. */
	public static void signIn(String phone, String password)
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_phonenumber, phone);
		type(login, R.id.et_login_password, password);
		click(login, R.id.bt_login);
		waitFor(() -> FuncUtil.getSessionID(RuntimeEnvironment.getApplication()) != null);
	}
}
