/*
 * Checks that a signed-in worker's position reaches the server while DotTimerService runs, and
 * that a failed fix sends nothing. Opening HomeActivity queues a start of the service. The test
 * builds the service itself from that queued intent, so it controls when the service is created
 * and destroyed. Positions come from the GPS last-known location, which fix sets. The test reads
 * the server's "dot" field, stored as "longitude,latitude".
 */
package com.example.ec_service.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.example.ec_service.AppTest;
import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.Consts;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class LocationReportTest extends AppTest
{
	@Test
	public void joinedWorkersPositionReachesTheServerEachHeartbeat()
	{
		signIn("13800000061", "123456");
		HomeActivity home = open(HomeActivity.class);
		// Creating the service from the intent Home queued proves that Home asked for this
		// service.
		Intent start = shadowOf(home).getNextStartedService();
		assertEquals(DotTimerService.class.getName(), start.getComponent().getClassName());
		fix(home, 39.908, 116.397);
		ServiceController<DotTimerService> service = Robolectric.buildService(DotTimerService.class, start).create();
		// The first report follows creation. Latitude 39.908 and longitude 116.397 are expected
		// back as "116.397,39.908".
		waitFor(() -> "116.397,39.908".equals(user("1061").get("dot")));
		fix(home, 31.23, 121.47);
		// After the fix changes, one HEARTBEAT_INTERVAL of main-looper time must pass before the
		// next report carries the new position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Consts.HEARTBEAT_INTERVAL));
		waitFor(() -> "121.47,31.23".equals(user("1061").get("dot")));
		service.destroy();
		// Destroying the service must also stop the shared location client.
		assertFalse(ApplicationData.instance.mLocationClient.isStarted());
	}

	@Test
	public void failedLocationReportsNoPosition() throws InterruptedException
	{
		signIn("13800000061", "123456");
		HomeActivity home = open(HomeActivity.class);
		// This value is preset so that any report would replace it. No fix is set in this test, so
		// the location it receives is a failed one.
		user("1061").put("dot", "none");
		BDLocation[] result = new BDLocation[1];
		ApplicationData.instance.mLocationClient.registerLocationListener(l -> result[0] = l);
		Robolectric.buildService(DotTimerService.class, shadowOf(home).getNextStartedService()).create();
		// The listener only shows that a location result arrived. The half-second sleep gives a
		// report time to reach the server before the field is checked.
		waitFor(() -> result[0] != null);
		Thread.sleep(500);
		assertEquals("none", user("1061").get("dot"));
	}

	static void fix(Context c, double lat, double lng)
	{
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The shadow LocationManager returns this as the GPS provider's last known location.
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}
}
