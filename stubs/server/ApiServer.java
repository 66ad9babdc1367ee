/*
 * Stand-in for the app's HTTP API server, which can't be had here: a small JDK HttpServer with in-memory state
 * seeded from the seed*.json files beside this file (lists under the same key are joined). Paths are matched without regard to case, as the app
 * spells some of them both ways. Answers: {"status":"1","info":...,"data":...}; "0" with an info for a refused
 * request; "99" for an unknown session. Other GET paths serve uploaded files, then files under files/.
 * Run: java -cp target/classes server.ApiServer [port] (from the project folder).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer
{
	public interface Handler
	{
		Object handle(Req r) throws Exception;
	}

	/** Thrown by Req.user() when the session is unknown: answered with status 99. */
	static class NoSession extends Exception
	{
	}

	static final Map<String, Handler> routes = new HashMap<String, Handler>();
	/** The state: each seed file's top-level keys (users, orders, ...), changed by the requests. */
	public static final Map<String, Object> db = new HashMap<String, Object>();
	static final Map<String, Map<String, Object>> sessions = new HashMap<String, Map<String, Object>>();
	/** Files uploaded by the app, by the path they are served under. */
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	static File dir = new File("stubs/server");
	static HttpServer http;

	public static void main(String[] args) throws Exception
	{
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API stand-in on http://127.0.0.1:" + port + "/");
	}

	@SuppressWarnings("unchecked")
	/** Starts the server on 127.0.0.1 (port 0: any free port) and returns its port. */
	public static synchronized int start(int port) throws IOException
	{
		if (http != null)
			return http.getAddress().getPort();
		File[] seeds = dir.listFiles((d, n) -> n.startsWith("seed") && n.endsWith(".json"));
		for (File f : seeds)
			for (Map.Entry<String, Object> e : Json.object(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).entrySet())
				if (db.get(e.getKey()) instanceof List)
					table(e.getKey()).addAll((List<Map<String, Object>>) e.getValue());
				else
					db.put(e.getKey(), e.getValue());
		UserApi.register();
		OrdersApi.register();
		MyinfoApi.register();
		JoinApi.register();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ApiServer::serve);
		http.setExecutor(null);
		http.start();
		return http.getAddress().getPort();
	}

	static void route(String path, Handler h)
	{
		routes.put(path.toLowerCase(), h);
	}

	static synchronized void serve(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body;
		String type = "application/json; charset=utf-8";
		try
		{
			Req r = new Req(ex, path);
			Handler h = routes.get(path.toLowerCase());
			Object res;
			if (h == null)
			{
				byte[] file = file(path);
				if (file == null)
				{
					send(ex, 404, "text/plain", "not found".getBytes());
					return;
				}
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
				return;
			}
			try
			{
				res = h.handle(r);
			} catch (NoSession e)
			{
				res = answer("99", "登录已过期，请重新登录", null);
			}
			if (res instanceof byte[])
			{
				body = (byte[]) res;
				type = "image/png";
			} else
				body = Json.write(res).getBytes(StandardCharsets.UTF_8);
			send(ex, 200, type, body);
		} catch (Exception e)
		{
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static byte[] file(String path) throws IOException
	{
		if (path.startsWith("Verify/"))
			return UserApi.captcha(path);
		if (uploads.containsKey(path))
			return uploads.get(path);
		File f = new File(new File(dir, "files"), path);
		return path.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, Object> answer(String status, String info, Object data)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		m.put("info", info);
		if (data != null)
			m.put("data", data);
		return m;
	}

	static Map<String, Object> ok(Object data)
	{
		return answer("1", "操作成功", data);
	}

	static Map<String, Object> okInfo(String info)
	{
		return answer("1", info, null);
	}

	static Map<String, Object> fail(String info)
	{
		return answer("0", info, null);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> table(String name)
	{
		Object t = db.get(name);
		if (t == null)
			db.put(name, t = new ArrayList<Object>());
		return (List<Map<String, Object>>) t;
	}

	/** The first row of the table whose field equals the value (compared as text), or null. */
	static Map<String, Object> find(String table, String field, Object value)
	{
		for (Map<String, Object> row : table(table))
			if (String.valueOf(row.get(field)).equals(String.valueOf(value)))
				return row;
		return null;
	}

	static String newSession(Map<String, Object> user)
	{
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, user);
		user.put("sessionid", id);
		return id;
	}

	/** Keeps an uploaded file and returns the path it is served under. */
	static String store(String folder, byte[] data)
	{
		String path = "Uploads/" + folder + "/" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
		uploads.put(path, data);
		return path;
	}

	/** One request: its query, form and multipart fields, and its files. */
	public static class Req
	{
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(HttpExchange ex, String path) throws IOException
		{
			this.path = path;
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9));
			else
				form(new String(body, StandardCharsets.ISO_8859_1));
		}

		/** The named field, or null. */
		public String p(String name)
		{
			return params.get(name);
		}

		/** The user of the request's session. */
		public Map<String, Object> user() throws NoSession
		{
			Map<String, Object> u = sessions.get(p("sessionid"));
			if (u == null)
				throw new NoSession();
			return u;
		}

		void form(String s)
		{
			if (s == null || s.isEmpty())
				return;
			for (String pair : s.split("&"))
			{
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		void multipart(byte[] body, String boundary)
		{
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String sep = "--" + boundary.replace("\"", "");
			for (String part : text.split(sep))
			{
				int end = part.indexOf("\r\n\r\n");
				if (end < 0)
					continue;
				String head = part.substring(0, end);
				String name = attr(head, "name");
				if (name == null)
					continue;
				String value = part.substring(end + 4, part.length() - 2);
				byte[] data = value.getBytes(StandardCharsets.ISO_8859_1);
				if (attr(head, "filename") != null)
					files.put(name, data);
				else
					params.put(name, new String(data, StandardCharsets.UTF_8));
			}
		}

		static String attr(String head, String name)
		{
			int i = head.indexOf("; " + name + "=\"");
			if (i < 0)
				return null;
			i += name.length() + 4;
			return head.substring(i, head.indexOf('"', i));
		}
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
