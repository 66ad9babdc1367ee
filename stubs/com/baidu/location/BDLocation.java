/*
 * Stand-in for the location SDK's BDLocation (SDK not available here): one fix as LocationClient builds it
 * from Android's LocationManager, or a failed result (type 0).
 */
package com.baidu.location;

public class BDLocation
{
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr)
	{
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public int getLocType()
	{
		return locType;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public String getAddrStr()
	{
		return addrStr;
	}
}
