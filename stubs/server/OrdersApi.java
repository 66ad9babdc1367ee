/*
 * Part of the API server stand-in (see ApiServer): the Home/Orders paths. Orders (table "orders") are new
 * (status 1, offered on by workers listed in "offers"), taken by "workerid" (2 waiting, 3 serving, 4 served),
 * finished (5 unpaid, 6 and 7 paid with "payment" 0 cash / 1 Alipay / 2 WeChat). Notices: table "notices".
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrdersApi extends ApiServer
{
	static final double MIN_DEPOSIT = 500;

	static void register()
	{
		route("Home/Orders/OrderList", r -> {
			Map<String, Object> u = r.user();
			if (!"1".equals(u.get("isapplyjoin")))
				return fail("您还未加入，暂无订单");
			String step = String.valueOf(r.p("step"));
			if (!step.matches("[012]"))
				return fail("参数错误");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> o : table("orders"))
				if (step.equals("0") && isNew(o, u))
					list.add(pick(o, "id,brand,brand1,address,booktime,createtime,content"));
				else if (step.equals("1") && mine(o, u) && "234".contains(st(o)))
					list.add(pick(o, "id,orderid,realname,avatar,brand,brand1,content,createtime,booktime,address,community,status,tel,image,ismsg"));
				else if (step.equals("2") && mine(o, u) && "567".contains(st(o)))
					list.add(pick(o, "id,orderid,realname,avatar,brand,brand1,total,createtime,finishtime,status,workprice,materialprice,payment"));
			return ok(list);
		});
		route("Home/Orders/RushOrder", r -> {
			Map<String, Object> u = r.user();
			Map<String, Object> o = find("orders", "id", r.p("id"));
			if (o == null || !"1".equals(st(o)))
				return fail("该订单已被抢或已取消");
			Map<String, Object> d = pick(o, "orderid,realname,avatar,createtime,communityaddr,community,address,booktime,content,brand,brand1,image");
			String why = cannotTake(u);
			d.put("percent", percent(u));
			d.put("todaycount", offersLeft(u));
			d.put("receiveorder", why == null ? "1" : "0");
			d.put("button", why == null ? "提交报价" : why);
			return ok(d);
		});
		route("Home/Orders/price", r -> {
			Map<String, Object> u = r.user();
			Map<String, Object> o = find("orders", "id", r.p("id"));
			String why = cannotTake(u);
			if (why != null)
				return fail(why);
			if (o == null || !"1".equals(st(o)))
				return fail("该订单已被抢或已取消");
			if (offers(o).contains(u.get("id")))
				return fail("您已报过价，请等待用户确认");
			if ("0".equals(offersLeft(u)))
				return fail("今日抢单次数已用完");
			offers(o).add(u.get("id"));
			return okInfo("报价成功");
		});
		route("Home/Orders/startService", r -> step(r, "2", "3"));
		route("Home/Orders/finishService", r -> step(r, "3", "4"));
		route("Home/Orders/submitExpense", r -> {
			String why = check(r, "4");
			Map<String, Object> o = find("orders", "id", r.p("id"));
			Object bad = why != null ? fail(why) : setPrices(r, o);
			if (bad != null)
				return bad;
			o.put("status", "5");
			o.put("finishtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return okInfo("提交成功");
		});
		route("Home/Orders/updatePrice", r -> {
			String why = check(r, "5");
			Object bad = why != null ? fail(why) : setPrices(r, find("orders", "id", r.p("id")));
			return bad != null ? bad : okInfo("修改成功");
		});
		route("Home/Orders/Msg2User", r -> {
			String why = check(r, "234");
			Map<String, Object> o = find("orders", "id", r.p("id"));
			if (why != null || !"0".equals(o.get("ismsg")))
				return fail(why != null ? why : "已经通知过客户了");
			o.put("ismsg", "1");
			return okInfo("已通知客户");
		});
		route("Home/Orders/orderNotice", r -> {
			Map<String, Object> u = r.user();
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> n : table("notices"))
				if (String.valueOf(n.get("userid")).equals(String.valueOf(u.get("id"))))
				{
					n.put("isread", "1");
					list.add(pick(n, "id,title,fromid,content,noticetime"));
				}
			return ok(list);
		});
		route("Home/Orders/msgCount", r -> {
			Map<String, Object> u = r.user();
			int n = 0;
			for (Map<String, Object> x : table("notices"))
				if (String.valueOf(x.get("userid")).equals(String.valueOf(u.get("id"))) && !"1".equals(x.get("isread")))
					n++;
			return ok(String.valueOf(n));
		});
		route("Home/Orders/orderCounts", r -> {
			Map<String, Object> u = r.user();
			int n = 0;
			for (Map<String, Object> o : table("orders"))
				if (isNew(o, u))
					n++;
			return ok(String.valueOf(n));
		});
	}

	/** The server's text why the worker can't take orders, or null. */
	static String cannotTake(Map<String, Object> u)
	{
		if (!"3".equals(u.get("buyerstep")))
			return "您还未通过认证，不能抢单";
		if (Double.parseDouble(String.valueOf(u.getOrDefault("deposit", "500"))) < MIN_DEPOSIT)
			return "质保金不足，请先充值";
		if ("0".equals(u.get("isreciveorder")))
			return "您已设置暂停接单";
		return null;
	}

	/** The worker's offers left: the seeded daily number ("dailyoffers"; 99, no limit, where none is given) less the offers made. */
	static String offersLeft(Map<String, Object> u)
	{
		int n = Integer.parseInt(String.valueOf(u.getOrDefault("dailyoffers", "99")));
		if (n == 99)
			return "99";
		for (Map<String, Object> o : table("orders"))
			if (offers(o).contains(u.get("id")))
				n--;
		return String.valueOf(n);
	}

	/** Share of the worker's paid orders paid online. */
	static String percent(Map<String, Object> u)
	{
		int paid = 0, online = 0;
		for (Map<String, Object> o : table("orders"))
			if (mine(o, u) && "67".contains(st(o)))
			{
				paid++;
				if (!"0".equals(o.get("payment")))
					online++;
			}
		return (paid == 0 ? 0 : online * 100 / paid) + "%";
	}

	static Map<String, Object> step(Req r, String from, String to) throws NoSession
	{
		String why = check(r, from);
		if (why != null)
			return fail(why);
		find("orders", "id", r.p("id")).put("status", to);
		return okInfo("操作成功");
	}

	/** Why the session worker may not act on the order named by "id" (null if it is theirs and in one of the states). */
	static String check(Req r, String states) throws NoSession
	{
		Map<String, Object> u = r.user();
		Map<String, Object> o = find("orders", "id", r.p("id"));
		if (o == null || !mine(o, u))
			return "订单不存在或不是您的订单";
		return states.contains(st(o)) ? null : "订单状态已改变，请刷新后再试";
	}

	static Object setPrices(Req r, Map<String, Object> o)
	{
		double w, m;
		try
		{
			w = Double.parseDouble(r.p("workprice"));
			m = Double.parseDouble(r.p("materialprice"));
		} catch (Exception e)
		{
			return fail("请填写正确的金额");
		}
		if (w < 0 || m < 0 || w + m <= 0)
			return fail("请填写正确的金额");
		o.put("workprice", r.p("workprice"));
		o.put("materialprice", r.p("materialprice"));
		o.put("total", String.valueOf(w + m).replaceAll("\\.0$", ""));
		return null;
	}

	static boolean isNew(Map<String, Object> o, Map<String, Object> u)
	{
		return "1".equals(st(o)) && !offers(o).contains(u.get("id"));
	}

	static boolean mine(Map<String, Object> o, Map<String, Object> u)
	{
		return String.valueOf(o.get("workerid")).equals(String.valueOf(u.get("id")));
	}

	static String st(Map<String, Object> o)
	{
		return String.valueOf(o.get("status"));
	}

	@SuppressWarnings("unchecked")
	static List<Object> offers(Map<String, Object> o)
	{
		if (!(o.get("offers") instanceof List))
			o.put("offers", new ArrayList<Object>());
		return (List<Object>) o.get("offers");
	}

	static Map<String, Object> pick(Map<String, Object> row, String fields)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String f : fields.split(","))
			m.put(f, row.get(f) == null ? "" : row.get(f));
		return m;
	}
}
