/*
 * Starts the app the way the launcher would and prints the name of each screen it reaches. The
 * manifest's launch intent opens the first screen. Idling the main looper for three seconds lets
 * that screen's delayed start run. The screen it started is then opened and must be shown.
 */
package com.example.ec_service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

/**
 * The README's start command: starts the app from the launcher activity that the manifest names, lets the splash
 * delay pass, and prints each screen the user sees.
 */
public class StartApp extends AppTest
{
	@Test
	public void start() throws Exception
	{
		Activity screen = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		screen = show(started(screen));
		assertTrue(screen.getWindow().getDecorView().isShown());
	}

	@SuppressWarnings("unchecked")
	static Activity show(Intent intent) throws ClassNotFoundException
	{
		// The intent must name an explicit component. Class.forName throws ClassNotFoundException
		// when that class cannot be loaded, and the cast is unchecked.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = open(c, intent);
		System.out.println("Screen: " + c.getSimpleName());
		return a;
	}
}
