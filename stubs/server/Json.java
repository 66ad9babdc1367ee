/*
 * Part of the API server stand-in (see ApiServer): reads the seed files and writes the answers as JSON.
 * Objects are LinkedHashMaps, arrays ArrayLists, numbers and strings are kept as text, so the app reads
 * every field as it would from the real server.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json
{
	private final String s;
	private int i;

	private Json(String s)
	{
		this.s = s;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> object(String text)
	{
		return (Map<String, Object>) new Json(text).value();
	}

	private Object value()
	{
		skip();
		char c = s.charAt(i);
		if (c == '{')
		{
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			skip();
			while (s.charAt(i) != '}')
			{
				String k = (String) value();
				skip();
				i++; // ':'
				m.put(k, value());
				skip();
				if (s.charAt(i) == ',')
					i++;
				skip();
			}
			i++;
			return m;
		}
		if (c == '[')
		{
			List<Object> l = new ArrayList<Object>();
			i++;
			skip();
			while (s.charAt(i) != ']')
			{
				l.add(value());
				skip();
				if (s.charAt(i) == ',')
					i++;
				skip();
			}
			i++;
			return l;
		}
		if (c == '"')
		{
			StringBuilder b = new StringBuilder();
			for (i++; s.charAt(i) != '"'; i++)
			{
				char ch = s.charAt(i);
				if (ch == '\\')
				{
					ch = s.charAt(++i);
					if (ch == 'u')
					{
						ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
						i += 4;
					} else if (ch == 'n')
						ch = '\n';
				}
				b.append(ch);
			}
			i++;
			return b.toString();
		}
		int start = i;
		while (i < s.length() && ",}] \r\n\t".indexOf(s.charAt(i)) < 0)
			i++;
		String word = s.substring(start, i);
		// Bare words other than null, true and false among them, come back as strings, where a
		// standard JSON reader gives booleans.
		return word.equals("null") ? null : word;
	}

	private void skip()
	{
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	public static String write(Object v)
	{
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v)
	{
		if (v == null)
			b.append("null");
		else if (v instanceof Map)
		{
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
			{
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof List)
		{
			b.append('[');
			String sep = "";
			for (Object o : (List<?>) v)
			{
				b.append(sep);
				write(b, o);
				sep = ",";
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean)
			b.append(v);
		else
		{
			b.append('"');
			for (char c : v.toString().toCharArray())
			{
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}
}
