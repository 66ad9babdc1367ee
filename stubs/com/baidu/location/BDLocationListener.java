/*
 * Stand-in for the location SDK's BDLocationListener (SDK not available here): receives each fix from LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener
{
	void onReceiveLocation(BDLocation location);
}
