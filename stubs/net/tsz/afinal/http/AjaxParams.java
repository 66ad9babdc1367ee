/*
 * Stand-in for afinal's AjaxParams (not served by any registry): the named fields of a request,
 * texts and files (a file makes FinalHttp send multipart/form-data).
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams
{
	public final Map<String, String> texts = new LinkedHashMap<String, String>();
	public final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value)
	{
		texts.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException
	{
		if (file == null || !file.isFile())
			throw new FileNotFoundException(String.valueOf(file));
		files.put(key, file);
	}

	/** The text fields as an application/x-www-form-urlencoded UTF-8 string. */
	public String encoded()
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			for (Map.Entry<String, String> e : texts.entrySet())
			{
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null)
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
