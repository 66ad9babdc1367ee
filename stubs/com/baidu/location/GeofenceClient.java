/*
 * Stand-in for the location SDK's GeofenceClient (SDK not available here): the app only creates one.
 */
package com.baidu.location;

import android.content.Context;

public class GeofenceClient
{
	public GeofenceClient(Context context)
	{
	}
}
