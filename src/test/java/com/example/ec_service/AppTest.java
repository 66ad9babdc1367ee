/*
 * Base class for Robolectric tests that drive the app's screens against a local ApiServer and
 * inspect that server's in-memory tables. The static block runs once per JVM, before any test
 * instance exists. Each test then uses the static helpers to open activities, type and click, and
 * blocks in waitFor until asynchronous answers have been delivered on the main looper. dropPicasso
 * runs after every test, so image loads do not carry over from one test to the next.
 */
package com.example.ec_service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ec_service.ui.LoginActivity;
import com.example.ec_service.utils.FuncUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
			// Port 0 lets the system pick a free port; the port that start returns goes into the
			// URL, which ends with a slash so relative paths can be appended to it.
			System.setProperty("ec_service.baseUrl", "http://127.0.0.1:" + ApiServer.start(0) + "/");
		} catch (Exception e)
		{
			// Rethrown unchecked, so a server that fails to start makes class initialisation fail,
			// and with it every test.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The application Robolectric created for the current test.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Picasso's singleton would outlive the test's Application, and Robolectric empties every looper's queue at the
	 * test's end: a download whose completion message was still queued stays pending for ever, and a later test's
	 * request for the same picture is attached to it and never shows. Each test gets its own Picasso.
	 */
	@After
	public void dropPicasso()
	{
		// The field is private, so it is read and cleared by reflection; clearing it before
		// shutdown means the next request builds a new instance.
		Picasso p = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		if (p != null)
			p.shutdown();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition)
	{
		// The deadline is in wall-clock time because the HTTP answers come from real threads.
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			// Idling first runs any callbacks the network threads have posted, so the condition
			// sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Checked after the condition, so a condition that holds on the final pass still
			// succeeds.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try
			{
				// Short sleeps give the background threads time to work without busy-spinning.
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
		// Only the latest toast is compared. An earlier toast with the same text in this test
		// satisfies the wait at once, and a matching toast that a later one has replaced is
		// missed.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets time pass (Picasso hands its pictures over in timed batches) until Picasso has put a picture other than old into the view. */
	public static void waitForPicture(ImageView v, Drawable old)
	{
		waitFor(() -> {
			// Each pass advances the main looper's clock by 250 ms, so timed deliveries become
			// due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			// Requires a new, non-null drawable whose class is named PicassoDrawable, compared by
			// simple name rather than by type.
			return v.getDrawable() != old && v.getDrawable() != null && v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
		});
	}

	/** The activity that the given one started last, or null. */
	public static Intent started(Activity from)
	{
		// Takes the intent off Robolectric's queue of started activities, so a second call returns
		// the next one, or null.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits until the activity has started another one, and returns its intent. */
	public static Intent next(Activity a)
	{
		Intent[] i = new Intent[1];
		// A one-element array carries the intent out of the lambda, which may only capture
		// effectively final locals.
		waitFor(() -> (i[0] = started(a)) != null);
		return i[0];
	}

	/** Starts the activity through to resumed, from the intent (which must name it) if one is given. */
	public static <T extends Activity> T open(Class<T> c, Intent i)
	{
		// Guards against opening a different activity from the one the intent names.
		if (i != null)
			assertEquals(c.getName(), i.getComponent().getClassName());
		// setup drives the activity through create, start and resume and makes it visible; a null
		// intent gives it a default one.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	public static <T extends Activity> T open(Class<T> c)
	{
		return open(c, null);
	}

	public static String text(Activity a, int id)
	{
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id)
	{
		// Throws if the id is absent or the view is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events or an input method.
	 */
	public static void type(Activity a, int id, String text)
	{
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id)
	{
		// performClick runs the click listener synchronously, so any immediate effect is visible
		// on return.
		a.findViewById(id).performClick();
	}

	/** Clicks and checks the toast that the click showed at once. */
	public static void clickFor(Activity a, int id, String toast)
	{
		click(a, id);
		// Only a toast shown during the click itself, or a leftover toast with the same text, lets
		// this pass; toasts that follow network replies need clickAndWait.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Clicks and waits for the toast that follows. */
	public static void clickAndWait(Activity a, int id, String toast)
	{
		click(a, id);
		waitForToast(toast);
	}

	/** Clicks a view of the dialog shown last. */
	public static void dialogClick(int id)
	{
		// Uses the dialog that Robolectric recorded as shown last.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Signs in through the login screen, as a user does, after forgetting any saved login; the session and user are
	 * then saved, and the screens that login started are forgotten. */
	public static void signIn(String phone, String password)
	{
		Application app = RuntimeEnvironment.getApplication();
		FuncUtil.setSPtoNULL(app);
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_login_phonenumber, phone);
		type(login, R.id.et_login_password, password);
		click(login, R.id.bt_login);
		// A saved session ID is the sign that the login reply has been handled.
		waitFor(() -> FuncUtil.getSessionID(app) != null);
		// Forgets the activities that login started, so later next or started calls see only what
		// the test triggers.
		shadowOf(app).clearNextStartedActivities();
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name)
	{
		// ApiServer.db maps table names to lists of rows; the unchecked cast relies on that shape.
		return (List<Map<String, Object>>) ApiServer.db.get(name);
	}

	/** The stand-in's first row of the table whose field has this value, or null. */
	public static Map<String, Object> row(String table, String field, String value)
	{
		// Linear scan where the first match wins. value must not be null, and a field stored as
		// anything other than a string never equals it.
		for (Map<String, Object> r : table(table))
			if (value.equals(r.get(field)))
				return r;
		return null;
	}

	public static Map<String, Object> user(String id)
	{
		// Looks up a user row by its id field.
		return row("users", "id", id);
	}

	/** The SMS code the stand-in got for the phone (it keeps the code instead of sending it), or null. */
	public static String sms(String phone)
	{
		Map<?, ?> codes = (Map<?, ?>) ApiServer.db.get("codes");
		// Codes map phone numbers to codes; the result is null when the map or the phone's entry
		// is absent.
		return codes == null ? null : (String) codes.get(phone);
	}

	/** Stands in for the media provider, which Android asks to scan the camera's output file (old target SDK). */
	public static class Media extends ContentProvider
	{
		public boolean onCreate()
		{
			return true;
		}

		/**
		 * Answers every call with a file Uri of the path argument under EXTRA_STREAM, whatever the
		 * method name.
		 */
		public Bundle call(String method, String path, Bundle extras)
		{
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return b;
		}

		/**
		 * The remaining operations do nothing: queries return null and writes report no rows
		 * changed.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o)
		{
			return null;
		}

		public String getType(Uri u)
		{
			return null;
		}

		public Uri insert(Uri u, ContentValues v)
		{
			return null;
		}

		public int delete(Uri u, String s, String[] a)
		{
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a)
		{
			return 0;
		}
	}
}
