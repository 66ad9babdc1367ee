/*
 * Stand-in for afinal's AjaxCallBack (not served by any registry): the answer of one FinalHttp request,
 * each method called on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T>
{
	public void onStart()
	{
	}

	public void onSuccess(T t)
	{
	}

	public void onFailure(Throwable t, int errorNo, String strMsg)
	{
	}
}
