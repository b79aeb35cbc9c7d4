// Stand-in for the real express API server (which can't be had): Article, GoodsType, Index, Invite, Letter, Suggest and Test.
package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import apiserver.ApiServer.Req;

import static apiserver.ApiServer.err;
import static apiserver.ApiServer.ok;

class SiteApi {
	private final Store store;

	SiteApi(Store store) {
		this.store = store;
	}

	Object handle(String module, String action, Req r) {
		switch (module + "/" + action) {
		case "Article/help":
		case "Article/costTemplate":
		case "Article/copyRight":
		case "Article/trafficMatters":
		case "Article/serviceRule":
		case "Article/priceExplain":
			return one("content", store.articles.get(action));
		case "Article/aboutUs":
			Map<String, Object> about = new LinkedHashMap<String, Object>();
			about.put("site_logo", r.url(store.site.get("site_logo")));
			about.put("comp_name", store.site.get("comp_name"));
			about.put("year", store.site.get("year"));
			about.put("copyright", store.site.get("copyright"));
			return about;
		case "Article/setPage":
			return one("service_phone", store.site.get("service_phone"));
		case "GoodsType/goodsTypeList":
			List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
			for (Store.GoodsType t : store.goodsTypes) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("type_name", t.type_name);
				types.add(map);
			}
			return types;
		case "Index/index":
			List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
			for (Store.Banner b : store.banners) {
				banners.add(one("ad_pic", r.url(b.ad_pic)));
			}
			return banners;
		case "Invite/invite":
		case "Invite/actRulePage":
		case "Invite/invitePage":
			return invite(action, r);
		case "Invite/invitationList":
			return invitationList();
		case "Letter/letterList":
			return letterList(r);
		case "Letter/letterInfo":
			return letterInfo(r);
		case "Letter/deleteLetter":
			return deleteLetter(r);
		case "Suggest/addSuggest":
			return addSuggest(r);
		default:
			return null;
		}
	}

	private static Map<String, Object> one(String key, String value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value == null ? "" : value);
		return map;
	}

	// ---- 邀请 ----

	private Object invite(String action, Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (action.equals("actRulePage")) {
			map.putAll(store.rewards);
		}
		map.put("invitation_code", m.invitation_code);
		map.put("logo", r.url(store.site.get("share_logo")));
		if (action.equals("invitePage")) {
			int rank = 1;
			for (Store.Member other : store.members.values()) {
				if (Store.parseInt(other.invite_num) > Store.parseInt(m.invite_num)) {
					rank++;
				}
			}
			map.put("invite_num", m.invite_num);
			map.put("count", String.valueOf(rank));
		}
		return map;
	}

	// 邀请排行：前 20 名
	private Object invitationList() {
		List<Store.Member> ranked = new ArrayList<Store.Member>();
		for (Store.Member m : store.members.values()) {
			if (Store.parseInt(m.invite_num) > 0) {
				ranked.add(m);
			}
		}
		Collections.sort(ranked, new Comparator<Store.Member>() {
			@Override
			public int compare(Store.Member a, Store.Member b) {
				return Store.parseInt(b.invite_num) - Store.parseInt(a.invite_num);
			}
		});
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Member m : ranked.subList(0, Math.min(20, ranked.size()))) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("really_name", m.really_name);
			map.put("m_account", m.m_account);
			map.put("invite_num", m.invite_num);
			list.add(map);
		}
		return list;
	}

	// ---- 站内信 ----

	private Object letterList(Req r) {
		if (store.member(r.get("m_id")) == null) {
			return err("用户不存在");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Letter l : store.letters.values()) {
			if (l.m_id.equals(r.get("m_id"))) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("letter_id", l.letter_id);
				map.put("title", l.title);
				map.put("ctime", l.ctime);
				map.put("is_read", l.is_read);
				list.add(map);
			}
		}
		Collections.reverse(list);
		return Store.page(list, r.get("p"));
	}

	// 看过即已读
	private Object letterInfo(Req r) {
		Store.Letter l = store.letters.get(r.get("letter_id"));
		if (l == null) {
			return err("消息不存在");
		}
		l.is_read = "1";
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("title", l.title);
		map.put("ctime", l.ctime);
		map.put("content", l.content);
		return map;
	}

	// letter_id_json：[{"letter_id":"3"},...]
	private Object deleteLetter(Req r) {
		List<String> ids = new ArrayList<String>();
		try {
			JsonArray array = JsonParser.parseString(r.get("letter_id_json")).getAsJsonArray();
			for (JsonElement e : array) {
				ids.add(e.getAsJsonObject().get("letter_id").getAsString());
			}
		} catch (RuntimeException e) {
			return err("参数错误");
		}
		if (ids.isEmpty()) {
			return err("请选择消息");
		}
		for (String id : ids) {
			store.letters.remove(id);
		}
		return ok("删除成功");
	}

	// ---- 意见反馈、上传测试 ----

	private Object addSuggest(Req r) {
		if (r.get("content").isEmpty()) {
			return err("请输入您的意见");
		}
		Store.Suggestion s = new Store.Suggestion();
		s.phone = r.get("phone");
		s.content = r.get("content");
		store.suggestions.add(s);
		return ok("提交成功，感谢您的反馈");
	}

}
