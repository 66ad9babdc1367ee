/*
 * Part of the API server stand-in (see ApiServer): the User/Service paths (sign-in, registration, passwords)
 * and the Common/Index paths, and the captcha picture Verify/<digits>.png.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class UserApi extends ApiServer
{
	static void register()
	{
		route("User/Service/Login", r -> {
			Map<String, Object> u = find("users", "username", r.p("phoneNum"));
			if (u == null || !String.valueOf(u.get("password")).equals(r.p("password")))
				return fail("用户名或密码错误");
			newSession(u);
			Map<String, Object> d = new LinkedHashMap<String, Object>(u);
			d.remove("password");
			return ok(d);
		});
		route("User/Service/Verify", r -> keepCode(r, false));
		route("User/Service/forgetPwd", r -> keepCode(r, true));
		route("User/Service/Insert", r -> {
			String phone = r.p("phoneNum");
			if (find("users", "username", phone) != null)
				return fail("该手机号已注册");
			if (r.p("codeNum") == null || !r.p("codeNum").equals(codes().get(phone)))
				return fail("验证码错误");
			int id = 1000;
			for (Map<String, Object> row : table("users"))
				id = Math.max(id, Integer.parseInt(String.valueOf(row.get("id"))));
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("id", String.valueOf(id + 1));
			u.put("username", phone);
			u.put("password", r.p("password"));
			for (String f : new String[] {"isapplyjoin", "buyerstep", "smprice", "tradenum", "zonghe", "manyidu", "shangmen", "shuipin", "taidu"})
				u.put(f, "0");
			for (String f : new String[] {"realname", "avatar", "good"})
				u.put(f, "");
			table("users").add(u);
			codes().remove(phone);
			return answer("1", "注册成功", u.get("id"));
		});
		route("User/Service/updatePwd", r -> {
			Map<String, Object> u = find("users", "username", r.p("phoneNum"));
			if (u == null)
				return fail("该手机号尚未注册");
			u.put("password", r.p("password"));
			return okInfo("密码设置成功");
		});
	}

	/** The codes the app made, by phone: the stand-in for the SMS gateway keeps them (it sends nothing). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> codes()
	{
		return (Map<String, Object>) db.computeIfAbsent("codes", k -> new HashMap<String, Object>());
	}

	static Object keepCode(Req r, boolean registered)
	{
		String phone = r.p("phoneNum");
		if (phone == null || !phone.matches("[0-9]{11}") || r.p("codeNum") == null || r.p("codeNum").isEmpty())
			return fail("手机号码或验证码有误");
		if (registered && find("users", "username", phone) == null)
			return fail("该手机号尚未注册");
		codes().put(phone, r.p("codeNum"));
		return okInfo("验证码已发送，请注意查收短信");
	}

	/** The picture Verify/<digits>.png: its digits drawn as seven-segment strokes (no fonts), or null. */
	static byte[] captcha(String path) throws IOException
	{
		if (!path.matches("Verify/[0-9]+\\.png"))
			return null;
		String digits = path.substring(7, path.length() - 4);
		int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		int[][] seg = {{4, 0, 12, 4}, {16, 4, 4, 14}, {16, 18, 4, 14}, {4, 32, 12, 4}, {0, 18, 4, 14}, {0, 4, 4, 14}, {4, 16, 12, 4}};
		BufferedImage img = new BufferedImage(12 + digits.length() * 26, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xE3F2FD));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(new Color(0x0D47A1));
		for (int i = 0; i < digits.length(); i++)
			for (int s = 0; s < 7; s++)
				if ((masks[digits.charAt(i) - '0'] >> s & 1) != 0)
					g.fillRect(8 + i * 26 + seg[s][0], 6 + seg[s][1], seg[s][2], seg[s][3]);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
