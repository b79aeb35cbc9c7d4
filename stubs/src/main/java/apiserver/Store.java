// Stand-in for the real express API server (which can't be had): its in-memory data, seeded from seed.json.
package apiserver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import com.google.gson.Gson;

/**
 * 内存数据。种子（seed.json）：
 * m_id "1" 发单用户 13800000001（m_type 0，余额 100.00，默认地址 address_id 1，优惠券 cou_id 1 面值 5.00，3 封站内信）；
 * m_id "2" 普通配送员 13800000002（m_type 1，工号 PS0002，保证金 200.00）；
 * m_id "3" 货车配送员 13800000003（m_type 2，工号 PS0003，保证金 500.00）。
 * 所有字段都是字符串；金额两位小数，时间为 unix 秒。
 */
public class Store {
	public static final String SENDER_ID = "1";
	public static final String COURIER_ID = "2";
	public static final String TRUCK_ID = "3";
	public static final int PAGE_SIZE = 10;

	public static class Member {
		public String m_id = "", m_account = "", m_type = "0", m_head = "", really_name = "", sex = "", birthday = "",
				id_card = "", province = "", city = "", county = "", work_num = "", score = "0.0",
				service_score = "0.0", comment_num = "0", receive_order_num = "0", send_order_num = "0",
				bond = "0.00", balance = "0.00", lat = "", lng = "", invitation_code = "", invite_num = "0",
				contact_phone = "", car_number = "", range_chinese = "",
				range_number = "", hand_id_card = "", front_id_card = "", back_id_card = "",
				driving_license_pic = "", registration_license_pic = "";
	}

	public static class Order {
		public String or_id = "", or_sn = "", m_id = "", del_id = "", or_type = "2", m_type = "1",
				transportation = "", type_name = "", is_bargain = "0", order_price = "0.00", is_pay = "0",
				pay_status = "0", pay_money = "0.00", cou_id = "", status = "0", order_time = "",
				lat = "", lng = "", sender_name = "", sender_mobile = "", sender_province = "", sender_city = "",
				sender_county = "", sender_address = "",
				consignee_addr_type = "1", consignee_name = "", consignee_mobile = "", consignee_province = "",
				consignee_city = "", consignee_county = "", consignee_address = "", remark = "",
				collect_time_flag = "1", collect_time_start = "0", collect_time_end = "0", delivery_time_flag = "1",
				delivery_time_start = "0", delivery_time_end = "0", logo = "";
		public List<String> consignee_addr_pic = new ArrayList<String>();
		public List<String> goods_picture = new ArrayList<String>();
	}

	/** 议价 state：0 待选 1 选中 2 未选中 */
	public static class Bargain {
		public String bargain_id = "", or_id = "", m_id = "", price = "", state = "0";
	}

	/** 优惠券 status：0 未使用 1 已使用 */
	public static class Coupon {
		public String cou_id = "", m_id = "", value = "", title = "", status = "0", end_time = "";
	}

	public static class Comment {
		public String comment_id = "", or_id = "", del_id = "", m_id = "", m_account = "", service_score = "",
				speed_score = "", content = "", is_anonymous = "2", ctime = "";
	}

	public static class Address {
		public String address_id = "", m_id = "", consignee = "", mobile = "", province = "", city = "", county = "",
				county_id = "", address = "", supplement_address = "", lat = "", lng = "", is_default = "0";
	}

	public static class CommonAddress {
		public String com_ad_id = "", m_id = "", consignee = "", mobile = "", province = "", city = "", county = "",
				address = "";
	}

	public static class Area {
		public String area_id = "", area_name = "", parent_id = "";
	}

	public static class GoodsType {
		public String type_id = "", type_name = "";
	}

	public static class Bank {
		public String bank_id = "", bank_name = "", bank_pic = "";
	}

	/** 会员银行卡：bank_name 是持卡人，bank_company 是银行 */
	public static class Card {
		public String m_b_id = "", m_id = "", bank_name = "", bank_number = "", bank_company = "",
				bank_pic = "";
	}

	/** 资金记录 type：0 订单交易 1 充值 2 提现到银行卡 */
	public static class PayLog {
		public String log_id = "", m_id = "", type = "", money = "", number = "", picture = "";
	}

	public static class Letter {
		public String letter_id = "", m_id = "", title = "", content = "", ctime = "", is_read = "0";
	}

	public static class Banner {
		public String ad_pic = "";
	}

	public static class Suggestion {
		public String phone = "", content = "";
	}

	public static class Upload {
		public final String filename;
		public final byte[] data;

		public Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	// 种子文件的结构
	private static class Seed {
		Map<String, String> site, rewards, articles;
		List<Member> members;
		List<Address> addresses;
		List<Coupon> coupons;
		List<Letter> letters;
		List<Comment> comments;
		List<Bank> banks;
		List<Area> areas;
		List<GoodsType> goods_types;
		List<Banner> banners;
	}

	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final Map<String, Bargain> bargains = new LinkedHashMap<String, Bargain>();
	public final Map<String, Coupon> coupons = new LinkedHashMap<String, Coupon>();
	public final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
	public final Map<String, Address> addresses = new LinkedHashMap<String, Address>();
	public final Map<String, CommonAddress> commonAddresses = new LinkedHashMap<String, CommonAddress>();
	public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	public final Map<String, PayLog> payLogs = new LinkedHashMap<String, PayLog>();
	public final Map<String, Letter> letters = new LinkedHashMap<String, Letter>();
	public final List<Area> areas = new ArrayList<Area>();
	public final List<GoodsType> goodsTypes = new ArrayList<GoodsType>();
	public final List<Bank> banks = new ArrayList<Bank>();
	public final List<Banner> banners = new ArrayList<Banner>();
	public final List<Suggestion> suggestions = new ArrayList<Suggestion>();
	/** service_phone, site_logo, comp_name, year, copyright, share_logo */
	public final Map<String, String> site = new LinkedHashMap<String, String>();
	/** 邀请排行奖励（actRulePage） */
	public final Map<String, String> rewards = new LinkedHashMap<String, String>();
	/** 文章：help, costTemplate, copyRight, trafficMatters, serviceRule, priceExplain */
	public final Map<String, String> articles = new LinkedHashMap<String, String>();
	/** 手机号 -> 最近发出的验证码（短信替身） */
	public final Map<String, String> verifyCodes = new LinkedHashMap<String, String>();
	public final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();

	private final Map<Object, Integer> seq = new IdentityHashMap<Object, Integer>();
	private final Random random = new Random();

	public Store() {
		InputStream in = Store.class.getResourceAsStream("/apiserver/seed.json");
		if (in == null) {
			throw new IllegalStateException("apiserver/seed.json not on the classpath");
		}
		Seed seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		site.putAll(seed.site);
		rewards.putAll(seed.rewards);
		articles.putAll(seed.articles);
		for (Member m : seed.members) {
			members.put(m.m_id, m);
		}
		for (Address a : seed.addresses) {
			addresses.put(a.address_id, a);
		}
		for (Coupon c : seed.coupons) {
			coupons.put(c.cou_id, c);
		}
		for (Letter l : seed.letters) {
			letters.put(l.letter_id, l);
		}
		for (Comment c : seed.comments) {
			comments.put(c.comment_id, c);
		}
		banks.addAll(seed.banks);
		areas.addAll(seed.areas);
		goodsTypes.addAll(seed.goods_types);
		banners.addAll(seed.banners);
		for (Map<String, ?> table : Arrays.<Map<String, ?>> asList(members, orders, bargains, coupons, comments,
				addresses, commonAddresses, cards, payLogs, letters, uploads)) {
			int max = 0;
			for (String key : table.keySet()) {
				if (key.matches("\\d{1,9}")) {
					max = Math.max(max, Integer.parseInt(key));
				}
			}
			seq.put(table, max);
		}
		for (Member m : members.values()) {
			recalcScore(m);
		}
	}

	/** 表的下一个 id */
	public String nextId(Map<String, ?> table) {
		int id = seq.get(table) + 1;
		seq.put(table, id);
		return String.valueOf(id);
	}

	public Member member(String m_id) {
		return members.get(m_id);
	}

	public Member memberByPhone(String phone) {
		for (Member m : members.values()) {
			if (m.m_account.equals(phone)) {
				return m;
			}
		}
		return null;
	}

	public Member memberByCode(String code) {
		for (Member m : members.values()) {
			if (m.invitation_code.equalsIgnoreCase(code)) {
				return m;
			}
		}
		return null;
	}

	/** 新会员（发单用户），带邀请码 */
	public Member newMember(String phone) {
		Member m = new Member();
		m.m_id = nextId(members);
		m.m_account = phone;
		String code;
		do {
			code = "EX" + (1000 + random.nextInt(9000));
		} while (memberByCode(code) != null);
		m.invitation_code = code;
		members.put(m.m_id, m);
		return m;
	}

	/** 随机 6 位验证码 */
	public String newVerifyCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		verifyCodes.put(phone, code);
		return code;
	}

	/** 保存上传文件，返回服务器上的路径（/uploads/..），没有文件时返回 "" */
	public String saveUpload(Upload upload) {
		if (upload == null || upload.data.length == 0) {
			return "";
		}
		String ext = "";
		int dot = upload.filename.lastIndexOf('.');
		if (dot >= 0 && upload.filename.substring(dot).matches("\\.\\w{1,5}")) {
			ext = upload.filename.substring(dot).toLowerCase();
		}
		String name = "u" + nextId(uploads) + ext;
		uploads.put(name, upload);
		return "/uploads/" + name;
	}

	/** 记一笔资金流水 */
	public PayLog addPayLog(String m_id, String type, String money, String number, String picture) {
		PayLog log = new PayLog();
		log.log_id = nextId(payLogs);
		log.m_id = m_id;
		log.type = type;
		log.money = money;
		log.number = number;
		log.picture = picture;
		payLogs.put(log.log_id, log);
		return log;
	}

	public void addLetter(String m_id, String title, String content) {
		Letter l = new Letter();
		l.letter_id = nextId(letters);
		l.m_id = m_id;
		l.title = title;
		l.content = content;
		l.ctime = now();
		letters.put(l.letter_id, l);
	}

	/** 按配送员的全部评价重算评分：service_score 服务均分，score 服务与速度的均分 */
	public void recalcScore(Member m) {
		int n = 0;
		double service = 0, speed = 0;
		for (Comment c : comments.values()) {
			if (c.del_id.equals(m.m_id)) {
				n++;
				service += parseDouble(c.service_score);
				speed += parseDouble(c.speed_score);
			}
		}
		if (n > 0) {
			m.service_score = String.format(Locale.ROOT, "%.1f", service / n);
			m.score = String.format(Locale.ROOT, "%.1f", (service + speed) / 2 / n);
			m.comment_num = String.valueOf(n);
		}
	}

	// ---- 小工具 ----

	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000L);
	}

	/** 金额：不是数字时为 null */
	public static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String money(BigDecimal d) {
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String plus(String a, int n) {
		return String.valueOf(parseInt(a) + n);
	}

	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static boolean isNumber(String s) {
		try {
			Double.parseDouble(s.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** 分页：p 从 1 开始，每页 PAGE_SIZE 条 */
	public static <T> List<T> page(List<T> list, String p) {
		int page = Math.max(1, parseInt(p));
		int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
	}

	/** 两点距离（公里，两位小数）；坐标不全时为 "" */
	public static String distance(String lat1, String lng1, String lat2, String lng2) {
		if (!isNumber(lat1) || !isNumber(lng1) || !isNumber(lat2) || !isNumber(lng2)) {
			return "";
		}
		double la1 = Math.toRadians(parseDouble(lat1)), la2 = Math.toRadians(parseDouble(lat2));
		double dLat = la2 - la1, dLng = Math.toRadians(parseDouble(lng2) - parseDouble(lng1));
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return String.format(Locale.ROOT, "%.2f", 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}
}
