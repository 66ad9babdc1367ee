/*
 * Stand-in for the location SDK's LocationClient (SDK not available here): on start() and requestLocation(),
 * while started, reads Android's last known location (GPS first, then network) off the main thread and hands it
 * to the registered listeners on the main thread. No fix: a result of neither type, as the SDK reports a failure.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationClient
{
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "LocationClient");
		t.setDaemon(true);
		return t;
	});
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private volatile boolean started;

	public LocationClient(Context context)
	{
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		listeners.add(listener);
	}

	public void start()
	{
		started = true;
		requestLocation();
	}

	public void stop()
	{
		started = false;
	}

	public boolean isStarted()
	{
		return started;
	}

	public void requestLocation()
	{
		if (!started)
			return;
		executor.execute(() -> {
			final BDLocation fix = lastFix();
			if (fix != null)
				handler.post(() -> {
					if (started)
						for (BDLocationListener l : listeners)
							l.onReceiveLocation(fix);
				});
		});
	}

	private BDLocation lastFix()
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		int type = BDLocation.TypeGpsLocation;
		Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null)
		{
			type = BDLocation.TypeNetWorkLocation;
			loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (loc == null)
			return new BDLocation(0, 0, 0, null);
		return new BDLocation(type, loc.getLatitude(), loc.getLongitude(), address(loc));
	}

	private String address(Location loc)
	{
		if (!Geocoder.isPresent())
			return null;
		try
		{
			List<Address> list = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			return list == null || list.isEmpty() ? null : list.get(0).getAddressLine(0);
		} catch (IOException e)
		{
			return null;
		}
	}
}
