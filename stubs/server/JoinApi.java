/*
 * Part of the API server stand-in (see ApiServer): joining (work card, apply) and skills paths, and location reports.
 * A worker's skill items are the rows of "myskills" with their userid; the user's "good" is the name of the skill
 * type and "goodlist" is "typeid,itemid,itemid..." as the app reads them.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class JoinApi extends ApiServer
{
	static final String[] CARD = {"realname", "sex", "birth", "idcard", "address", "worktime", "good", "goodlist",
			"headimage", "image", "imageback", "paper", "papermore"};
	static final String[] PICS = {"headimage", "image", "imageback", "paper", "papermore"};

	static void register()
	{
		for (Map<String, Object> u : table("users"))
			card(u);
		route("Common/Index/getType", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (r.p("id") == null)
				for (Map<String, Object> t : table("skilltypes"))
					list.add(row(t, "id", "name", "icon"));
			else if (find("skilltypes", "id", r.p("id")) == null)
				return fail("技能类型不存在");
			else
				for (Map<String, Object> i : table("skillitems"))
					if (i.get("catid").equals(r.p("id")))
						list.add(row(i, "id", "name"));
			return ok(list);
		});
		route("Home/Myinfo/WorkerCard", r -> ok(row(card(r.user()), CARD)));
		route("Home/Myinfo/WorkerCardComplete", r -> {
			Map<String, Object> u = card(r.user());
			if ("3".equals(u.get("buyerstep")))
				return fail("您已通过认证，无需重复申请");
			for (String f : new String[] {"realname", "idcard", "address", "worktime"})
				if (r.p(f) == null || r.p(f).trim().isEmpty())
					return fail("请填写完整的申请资料");
			Map<String, Object> type = find("skilltypes", "id", r.p("good[0]"));
			if (type == null)
				return fail("请选择擅长类型");
			List<Map<String, Object>> picked = new ArrayList<Map<String, Object>>();
			for (int i = 1; r.p("good[" + i + "]") != null; i++)
			{
				String id = r.p("good[" + i + "]").trim();
				Map<String, Object> item = mySkill(u, id) != null ? mySkill(u, id) : find("skillitems", "id", id);
				if (item != null && !item.get("catid").equals(type.get("id")))
					item = null;
				if (item == null && !id.isEmpty())
					return fail("技能小项有误");
				if (item != null)
					picked.add(item);
			}
			if (picked.isEmpty())
				return fail("请至少选择一个技能小项");
			for (String p : new String[] {"headimage", "image", "imageback"})
				if (!r.files.containsKey("imglist[" + p + "]") && "".equals(u.get(p)))
					return fail("请上传三张身份证照片");
			for (String p : PICS)
				if (r.files.containsKey("imglist[" + p + "]"))
					u.put(p, store("worker", r.files.get("imglist[" + p + "]")));
			for (String f : new String[] {"realname", "sex", "birth", "idcard", "address", "worktime"})
				u.put(f, r.p(f) == null ? "" : r.p(f).trim());
			u.put("good", type.get("name"));
			table("myskills").removeIf(s -> s.get("userid").equals(u.get("id")));
			for (Map<String, Object> item : picked)
				addSkill(u, item.get("id"), type.get("id"), item.get("name"));
			u.put("isapplyjoin", "1");
			u.put("buyerstep", "1");
			return okInfo("提交成功，请等待审核");
		});
		route("Home/Myinfo/getNewInfo", r -> {
			Map<String, Object> d = new LinkedHashMap<String, Object>(card(r.user()));
			d.remove("password");
			d.remove("sessionid");
			return ok(d);
		});
		route("Home/Myinfo/Skill", r -> {
			Map<String, Object> u = card(r.user());
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : table("myskills"))
				if (s.get("userid").equals(u.get("id")))
					list.add(row(s, "id", "name"));
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("cat", u.get("good"));
			d.put("skill", list);
			return ok(d);
		});
		route("Home/Myinfo/SkillAdd", r -> {
			Map<String, Object> u = card(r.user());
			String name = r.p("name") == null ? "" : r.p("name").trim();
			if (name.isEmpty())
				return fail("技能名称不能为空");
			if (!String.valueOf(r.p("catid")).equals(typeId(u)))
				return fail("只能添加您擅长类型下的技能");
			for (Map<String, Object> s : table("myskills"))
				if (s.get("userid").equals(u.get("id")) && s.get("name").equals(name))
					return fail("该技能已存在");
			int id = 100;
			for (String t : new String[] {"myskills", "skillitems"})
				for (Map<String, Object> s : table(t))
					id = Math.max(id, Integer.parseInt(String.valueOf(s.get("id"))) + 1);
			addSkill(u, String.valueOf(id), r.p("catid"), name);
			return okInfo("添加成功");
		});
		route("Home/Myinfo/SkillUpate", r -> {
			Map<String, Object> u = card(r.user());
			Map<String, Object> s = mySkill(u, r.p("id"));
			if (s == null)
				return fail("该技能不存在");
			table("myskills").remove(s);
			goodlist(u);
			return okInfo("删除成功");
		});
		route("Home/Myinfo/report", r -> {
			Map<String, Object> u = r.user();
			String dot = r.p("dot");
			if (dot == null || !dot.matches("-?[0-9.]+,-?[0-9.]+"))
				return fail("位置信息有误");
			u.put("dot", dot);
			return okInfo("上报成功");
		});
	}

	/** The user with the work card's fields present (defaults for a user that never applied). */
	static Map<String, Object> card(Map<String, Object> u)
	{
		for (String f : CARD)
			u.putIfAbsent(f, f.equals("sex") ? "1" : "");
		if ("".equals(u.get("goodlist")))
			goodlist(u);
		return u;
	}

	static Map<String, Object> row(Map<String, Object> from, String... fields)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String f : fields)
			m.put(f, from.get(f));
		return m;
	}

	static Map<String, Object> mySkill(Map<String, Object> u, String id)
	{
		for (Map<String, Object> s : table("myskills"))
			if (s.get("userid").equals(u.get("id")) && s.get("id").equals(id))
				return s;
		return null;
	}

	static void addSkill(Map<String, Object> u, Object id, Object catid, Object name)
	{
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("id", id);
		s.put("userid", u.get("id"));
		s.put("catid", catid);
		s.put("name", name);
		table("myskills").add(s);
		goodlist(u);
	}

	/** The id of the worker's skill type (from its name), or null. */
	static String typeId(Map<String, Object> u)
	{
		Map<String, Object> t = find("skilltypes", "name", u.get("good"));
		return t == null ? null : String.valueOf(t.get("id"));
	}

	/** Sets "goodlist" from the worker's type and skill rows: "typeid,itemid,...", or "" without a type. */
	static void goodlist(Map<String, Object> u)
	{
		String type = typeId(u);
		StringBuilder b = new StringBuilder(type == null ? "" : type + ",");
		for (Map<String, Object> s : table("myskills"))
			if (type != null && s.get("userid").equals(u.get("id")))
				b.append(b.charAt(b.length() - 1) == ',' ? "" : ",").append(s.get("id"));
		u.put("goodlist", b.toString());
	}
}
