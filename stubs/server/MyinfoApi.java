/*
 * Part of the API server stand-in (see ApiServer): the Home/Myinfo paths of the "Mine" screens (money, switches,
 * profile, account, service numbers) and Common/Index/BankList. Money comes from the worker's finished orders
 * (table "orders"): paid ones (status 6, 7) make the total profit, less what was applied for ("apply") is withdrawable.
 * Pay orders (table "payorders") stay unpaid: nothing here marks money as paid.
 */
package server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class MyinfoApi extends ApiServer
{
	static final Random random = new Random();

	static void register()
	{
		route("Home/Myinfo/MemberInfo", r -> {
			Map<String, Object> u = me(r);
			Map<String, Object> d = OrdersApi.pick(u, "realname,avatar,username,deposit,isreciveorder,distance,smprice,account,apply,good,goodlist");
			String month = new SimpleDateFormat("yyyy-MM").format(new Date());
			double monthMoney = 0;
			int monthOrders = 0;
			for (Map<String, Object> o : table("orders"))
				if (OrdersApi.mine(o, u) && "567".contains(OrdersApi.st(o)) && String.valueOf(o.get("finishtime")).startsWith(month))
				{
					monthOrders++;
					monthMoney += num(o.get("total"));
				}
			d.put("thismonthorder", String.valueOf(monthOrders));
			d.put("thismonthmoney", text(monthMoney));
			d.put("totalprofit", text(profit(u)));
			d.put("ownprofit", text(profit(u) - num(u.get("apply"))));
			return ok(d);
		});
		route("Home/Myinfo/ReceiveOrder", r -> {
			Map<String, Object> u = me(r);
			if (!"0".equals(r.p("stat")) && !"1".equals(r.p("stat")))
				return fail("参数错误");
			u.put("isreciveorder", r.p("stat"));
			return ok(OrdersApi.pick(u, "isreciveorder"));
		});
		route("Home/Myinfo/Apply", r -> {
			Map<String, Object> u = me(r);
			double fee = num(r.p("fee"));
			if (!(fee > 0))
				return fail("请输入正确的提现金额");
			if (fee > profit(u) - num(u.get("apply")))
				return fail("提现金额不能超过可提现金额");
			u.put("apply", text(num(u.get("apply")) + fee));
			return okInfo("申请提现成功");
		});
		route("Home/Myinfo/Predeposit", r -> {
			Map<String, Object> u = me(r);
			double fee = num(r.p("fee"));
			if (!(fee > 0))
				return fail("请选择充值金额");
			if (!"1".equals(r.p("payment")) && !"2".equals(r.p("payment")) || !"1".equals(r.p("type")) && !"2".equals(r.p("type")))
				return fail("参数错误");
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("type", r.p("type"));
			p.put("title", "1".equals(r.p("type")) ? "缴纳质保金" : "账户充值");
			p.put("content", ("1".equals(r.p("type")) ? "质保金" : "充值") + text(fee) + "元");
			p.put("money", text(fee));
			p.put("userid", u.get("id"));
			p.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			p.put("payment", r.p("payment"));
			p.put("orderid", "PD" + System.currentTimeMillis() + table("payorders").size());
			p.put("status", "0");
			table("payorders").add(p);
			if ("1".equals(r.p("payment")))
				return ok(p);
			Map<String, Object> wx = new LinkedHashMap<String, Object>();
			wx.put("prepayid", "wx" + p.get("orderid"));
			wx.put("noncestr", Long.toHexString(random.nextLong()));
			wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			wx.put("packageValue", "Sign=WXPay");
			// The sign is an uppercase MD5 over noncestr, package, prepayid and timestamp only,
			// with no appid, partnerid or merchant key, unlike WeChat Pay's app signature, which
			// also covers appid and partnerid and appends the merchant key before hashing. The
			// prepayid is built here from the order number and is not one WeChat issued.
			wx.put("sign", md5("noncestr=" + wx.get("noncestr") + "&package=Sign=WXPay&prepayid=" + wx.get("prepayid") + "&timestamp=" + wx.get("timestamp")));
			p.put("wxinfo", wx);
			return ok(OrdersApi.pick(p, "orderid,money,wxinfo"));
		});
		route("Home/Myinfo/getDeposit", r -> {
			Map<String, Object> u = me(r);
			Map<String, Object> d = OrdersApi.pick(u, "deposit");
			d.put("skill", u.get("good"));
			return ok(d);
		});
		route("Home/Myinfo/SmPrice", r -> {
			Map<String, Object> u = me(r);
			if (!(num(r.p("smprice")) > 0))
				return fail("请输入大于0的上门费");
			u.put("smprice", r.p("smprice"));
			return ok(OrdersApi.pick(u, "smprice"));
		});
		route("Home/Myinfo/Distance", r -> {
			Map<String, Object> u = me(r);
			if (!String.valueOf(r.p("distance")).matches("[3-6]"))
				return fail("接单距离须为3-6公里");
			u.put("distance", r.p("distance"));
			return ok(r.p("distance"));
		});
		route("Home/Myinfo", r -> {
			Map<String, Object> u = me(r);
			Map<String, Object> d = OrdersApi.pick(u, "realname,avatar,tradenum");
			d.put("satisfaction", u.get("manyidu"));
			d.put("speed", u.get("shangmen"));
			d.put("service", u.get("shuipin"));
			d.put("manners", u.get("taidu"));
			return ok(d);
		});
		route("Home/Myinfo/EditAvatar", r -> {
			Map<String, Object> u = me(r);
			byte[] file = r.files.get("avatar");
			if (file == null || file.length == 0)
				return fail("请选择头像");
			u.put("avatar", store("avatar", file));
			Map<String, Object> a = answer("1", "头像修改成功", null);
			a.put("avatar", u.get("avatar"));
			return a;
		});
		route("Home/Myinfo/EditName", r -> {
			Map<String, Object> u = me(r);
			if (r.p("newNickName") == null || r.p("newNickName").trim().isEmpty())
				return fail("昵称不能为空");
			u.put("realname", r.p("newNickName").trim());
			return okInfo("昵称修改成功");
		});
		route("Home/Myinfo/EditPassword", r -> {
			Map<String, Object> u = me(r);
			String pwd = String.valueOf(r.p("newPassword"));
			if (!String.valueOf(u.get("password")).equals(r.p("password")))
				return fail("原密码错误");
			if (pwd.length() < 6 || pwd.length() > 16 || pwd.equals(r.p("password")))
				return fail("新密码须为6-16位且不同于原密码");
			u.put("password", pwd);
			return okInfo("密码修改成功");
		});
		route("Home/Myinfo/EditMobile", r -> {
			Map<String, Object> u = me(r);
			String mobile = String.valueOf(r.p("mobile"));
			if (!mobile.matches("1[0-9]{10}"))
				return fail("手机号码格式不正确");
			if (!String.valueOf(u.get("password")).equals(r.p("password")))
				return fail("密码错误");
			if (find("users", "username", mobile) != null)
				return fail("该手机号已被使用");
			u.put("username", mobile);
			return okInfo("手机号修改成功");
		});
		route("Home/Myinfo/KeFu", r -> {
			me(r);
			return ok(table("kefu"));
		});
		route("Home/Myinfo/sendCode", r -> {
			me(r);
			String phone = r.p("phoneNum");
			if (phone == null || !phone.matches("[0-9]{11}"))
				return fail("手机号码有误");
			UserApi.codes().put(phone, String.format("%06d", random.nextInt(1000000)));
			return okInfo("验证码已发送，请注意查收短信");
		});
		route("Common/Index/BankList", r -> ok(table("banks")));
		route("Home/Myinfo/Acount", r -> {
			Map<String, Object> u = me(r);
			String phone = r.p("phoneNum");
			if (phone == null || r.p("code") == null || !r.p("code").equals(UserApi.codes().get(phone)))
				return fail("验证码错误");
			if (!"1".equals(r.p("paytype")) && !"2".equals(r.p("paytype")))
				return fail("请选择提现方式");
			if (empty(r.p("name")) || empty(r.p("account")) || "2".equals(r.p("paytype")) && find("banks", "name", r.p("bank")) == null)
				return fail("账户信息不完整");
			UserApi.codes().remove(phone);
			u.put("account", r.p("account"));
			u.put("accountname", r.p("name"));
			u.put("paytype", r.p("paytype"));
			u.put("bank", "2".equals(r.p("paytype")) ? r.p("bank") : "");
			return okInfo("账户绑定成功");
		});
	}

	/** The session's worker, with this area's fields set to their defaults when missing. */
	static Map<String, Object> me(Req r) throws NoSession
	{
		Map<String, Object> u = r.user();
		u.putIfAbsent("deposit", "500");
		u.putIfAbsent("isreciveorder", "1");
		u.putIfAbsent("distance", "0");
		u.putIfAbsent("account", "");
		u.putIfAbsent("apply", "0");
		return u;
	}

	/** What the worker's paid orders came to. */
	static double profit(Map<String, Object> u)
	{
		double sum = 0;
		for (Map<String, Object> o : table("orders"))
			if (OrdersApi.mine(o, u) && "67".contains(OrdersApi.st(o)))
				sum += num(o.get("total"));
		return sum;
	}

	static double num(Object v)
	{
		try
		{
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e)
		{
			return 0;
		}
	}

	static String text(double v)
	{
		return String.valueOf(v).replaceAll("\\.0$", "");
	}

	static boolean empty(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	static String md5(String s) throws Exception
	{
		return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}
}
