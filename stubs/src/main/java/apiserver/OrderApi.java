// Stand-in for the real express API server (which can't be had): Order/*, Bargain/* and Comment/* (the order life cycle).
package apiserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer.Req;

import static apiserver.ApiServer.err;
import static apiserver.ApiServer.ok;

/**
 * 订单状态：0 待付款 1 待接单 2 待议价 3 待取件 4 待签收 5 待评价 6 已完成 7 已取消 8 已拒绝。
 * 不议价的订单发单后待付款，付款（confirmOrder，余额扣款）后待接单；议价的订单发单即待接单，
 * 发单人选中出价（chooseBargain）时扣款。订单完成（confirmPay）时酬劳转入配送员余额，is_pay 变 1。
 */
class OrderApi {
	private static final Pattern TIME = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}");

	private final Store store;

	OrderApi(Store store) {
		this.store = store;
	}

	Object order(String action, Req r) {
		switch (action) {
		case "getDeliveryLocation":
			return getDeliveryLocation(r);
		case "deliveryInfo":
			return deliveryInfo(r);
		case "addOrder":
			return addOrder(r);
		case "confirmOrder":
			return confirmOrder(r);
		case "orderMapList":
			return openOrders(r, true);
		case "orderListList":
			return openOrders(r, false);
		case "myPushOrder":
			return myOrders(r, false);
		case "myAcceptOrder":
			return myOrders(r, true);
		case "orderInfo":
			return orderInfo(r);
		case "cancelOrder":
			return cancelOrder(r);
		case "confirmGetGoods":
			return confirmGetGoods(r);
		case "refuseOrder":
			return refuseOrder(r);
		case "signForOrder":
			return signForOrder(r);
		case "deliveryBySelf":
			return deliveryBySelf(r);
		case "pushOrderContinue":
			return pushOrderContinue(r);
		case "confirmAcceptOrder":
			return confirmAcceptOrder(r);
		case "confirmPay":
			return confirmPay(r);
		default:
			return null;
		}
	}

	Object bargain(String action, Req r) {
		switch (action) {
		case "addBargain":
			return addBargain(r);
		case "bargainList":
			return bargainList(r);
		case "chooseBargain":
			return chooseBargain(r);
		default:
			return null;
		}
	}

	Object comment(String action, Req r) {
		switch (action) {
		case "commentList":
			return commentList(r);
		case "addComment":
			return addComment(r);
		default:
			return null;
		}
	}

	// ---- 配送员 ----

	// 有位置的配送员
	private Object getDeliveryLocation(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Member m : store.members.values()) {
			if (!m.m_type.equals("0") && Store.isNumber(m.lat) && Store.isNumber(m.lng)) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("m_id", m.m_id);
				map.put("m_type", m.m_type);
				map.put("lat", m.lat);
				map.put("lng", m.lng);
				map.put("m_head", r.url(m.m_head));
				map.put("really_name", m.really_name);
				map.put("score", m.score);
				map.put("receive_order_num", m.receive_order_num);
				list.add(map);
			}
		}
		return list;
	}

	private Object deliveryInfo(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null || m.m_type.equals("0")) {
			return err("配送员不存在");
		}
		Map<String, Object> member = new LinkedHashMap<String, Object>();
		member.put("m_head", r.url(m.m_head));
		member.put("really_name", m.really_name);
		member.put("score", m.score);
		member.put("m_type", m.m_type);
		member.put("work_num", m.work_num);
		member.put("car_number", m.car_number);
		member.put("distance", Store.distance(r.get("lat"), r.get("lng"), m.lat, m.lng));
		member.put("receive_order_num", m.receive_order_num);
		member.put("bond", m.bond);
		member.put("comment_num", m.comment_num);
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("member", member);
		map.put("comment", Store.page(comments(m.m_id), "1"));
		return map;
	}

	// ---- 发单、付款 ----

	private Object addOrder(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("请先登录");
		}
		BigDecimal price = Store.money(r.get("order_price"));
		if (price == null || price.signum() <= 0) {
			return err("请输入正确的金额");
		}
		String mType = r.get("m_type");
		if (!mType.equals("1") && !mType.equals("2")) {
			return err("请选择交通工具");
		}
		String isBargain = r.get("is_bargain").equals("1") ? "1" : "0";
		String orType = r.get("or_type").equals("1") ? "1" : "2";
		String delId = "";
		if (orType.equals("1")) {
			Store.Member courier = store.member(r.get("del_id"));
			if (courier == null || courier.m_type.equals("0")) {
				return err("指定的配送员不存在");
			}
			if (courier.m_id.equals(m.m_id)) {
				return err("不能指定自己配送");
			}
			if (mType.equals("2") && !courier.m_type.equals("2")) {
				return err("该配送员不能接货车订单");
			}
			if (isBargain.equals("1")) {
				return err("指定配送员的订单不能议价");
			}
			delId = courier.m_id;
		}
		if (r.get("sender_address").isEmpty()) {
			return err("请选择寄件地址");
		}
		String[] collect = times(r, "collect_time");
		String[] delivery = times(r, "delivery_time");
		if (collect == null) {
			return err("请选择取件时间");
		}
		if (delivery == null) {
			return err("请选择送达时间");
		}
		Store.Order o = new Store.Order();
		o.or_id = store.nextId(store.orders);
		o.or_sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + String.format("%04d", Store.parseInt(o.or_id));
		o.m_id = m.m_id;
		o.del_id = delId;
		o.or_type = orType;
		o.m_type = mType;
		o.transportation = r.get("transportation");
		o.type_name = r.get("type_name");
		o.is_bargain = isBargain;
		o.order_price = Store.money(price);
		o.status = isBargain.equals("1") ? "1" : "0";
		o.order_time = Store.now();
		o.lat = r.get("lat");
		o.lng = r.get("lng");
		o.sender_name = r.get("sender_name");
		o.sender_mobile = r.get("sender_mobile");
		o.sender_province = r.get("sender_province");
		o.sender_city = r.get("sender_city");
		o.sender_county = r.get("sender_county");
		o.sender_address = r.get("sender_address");
		o.consignee_addr_type = r.get("consignee_addr_type").equals("2") ? "2" : "1";
		o.consignee_name = r.get("consignee_name");
		o.consignee_mobile = r.get("consignee_mobile");
		o.consignee_province = r.get("consignee_province");
		o.consignee_city = r.get("consignee_city");
		o.consignee_county = r.get("consignee_county");
		o.consignee_address = r.get("consignee_address");
		o.remark = r.get("remark");
		o.collect_time_flag = collect[0];
		o.collect_time_start = collect[1];
		o.collect_time_end = collect[2];
		o.delivery_time_flag = delivery[0];
		o.delivery_time_start = delivery[1];
		o.delivery_time_end = delivery[2];
		for (int i = 0; r.files.containsKey("consignee_addr_pic" + i); i++) {
			o.consignee_addr_pic.add(store.saveUpload(r.files.get("consignee_addr_pic" + i)));
		}
		for (int i = 0; r.files.containsKey("goods_picture" + i); i++) {
			o.goods_picture.add(store.saveUpload(r.files.get("goods_picture" + i)));
		}
		o.logo = !o.goods_picture.isEmpty() ? o.goods_picture.get(0)
				: !o.consignee_addr_pic.isEmpty() ? o.consignee_addr_pic.get(0) : "";
		store.orders.put(o.or_id, o);
		m.send_order_num = Store.plus(m.send_order_num, 1);
		Map<String, Object> map = ok("发单成功");
		map.put("or_id", o.or_id);
		return map;
	}

	/** 时间：flag 1 立即（时间为 "0"），flag 0 时段（取最后一个 yyyy-MM-dd HH:mm，转 unix 秒）；无法解析时为 null */
	private static String[] times(Req r, String name) {
		if (!r.get(name + "_flag").equals("0")) {
			return new String[] { "1", "0", "0" };
		}
		String start = unix(r.get(name + "_start"));
		String end = unix(r.get(name + "_end"));
		if (start == null || end == null) {
			return null;
		}
		return new String[] { "0", start, end };
	}

	private static String unix(String text) {
		Matcher m = TIME.matcher(text);
		String last = null;
		while (m.find()) {
			last = m.group();
		}
		if (last == null) {
			return text.matches("\\d{9,11}") ? text : null;
		}
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(last).getTime() / 1000L);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	// 付款：只支持余额；不议价的订单扣（酬劳 - 优惠券），0 -> 1；议价的订单记下优惠券，选中出价时扣款
	private Object confirmOrder(Req r) {
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		if (!r.get("pay_type").equals("1")) {
			return err("暂未开通此功能");
		}
		Store.Coupon coupon = null;
		if (r.get("is_use_coupon").equals("1")) {
			coupon = store.coupons.get(r.get("cou_id"));
			if (coupon == null || !coupon.m_id.equals(o.m_id) || !coupon.status.equals("0")
					|| Store.parseDouble(coupon.end_time) <= Store.parseDouble(Store.now())) {
				return err("优惠券不可用");
			}
		}
		if (o.is_bargain.equals("1")) {
			if (!o.status.equals("1") && !o.status.equals("2")) {
				return err("订单当前状态不能付款");
			}
			o.cou_id = coupon == null ? "" : coupon.cou_id;
			return ok("请选择议价");
		}
		if (!o.status.equals("0")) {
			return err("订单已付款");
		}
		if (!pay(o, coupon, Store.money(o.order_price))) {
			return err("余额不足");
		}
		o.status = "1";
		return ok("支付成功");
	}

	/** 从发单人余额扣（price - 优惠券），优惠券用掉；余额不足时返回 false */
	private boolean pay(Store.Order o, Store.Coupon coupon, BigDecimal price) {
		Store.Member publisher = store.member(o.m_id);
		BigDecimal amount = price;
		if (coupon != null) {
			amount = amount.subtract(Store.money(coupon.value)).max(BigDecimal.ZERO);
		}
		BigDecimal balance = Store.money(publisher.balance);
		if (amount.compareTo(balance) > 0) {
			return false;
		}
		publisher.balance = Store.money(balance.subtract(amount));
		if (coupon != null) {
			coupon.status = "1";
			o.cou_id = coupon.cou_id;
		}
		o.pay_status = "1";
		o.pay_money = Store.money(amount);
		if (amount.signum() > 0) {
			store.addPayLog(publisher.m_id, "0", "-" + o.pay_money, o.or_sn, "");
		}
		return true;
	}

	/** 退款：已付的钱退回发单人，优惠券恢复 */
	private void refund(Store.Order o) {
		if (!o.pay_status.equals("1")) {
			return;
		}
		Store.Member publisher = store.member(o.m_id);
		BigDecimal amount = Store.money(o.pay_money);
		publisher.balance = Store.money(Store.money(publisher.balance).add(amount));
		if (amount.signum() > 0) {
			store.addPayLog(publisher.m_id, "0", "+" + o.pay_money, o.or_sn, "");
		}
		Store.Coupon coupon = store.coupons.get(o.cou_id);
		if (coupon != null) {
			coupon.status = "0";
		}
		o.pay_status = "0";
		o.pay_money = "0.00";
	}

	// ---- 列表 ----

	// 可接的订单（无配送员，待接单/待议价），m_type 为交通工具
	private Object openOrders(Req r, boolean map) {
		final String lat = r.get("lat"), lng = r.get("lng"), type = r.get("type");
		List<Store.Order> found = new ArrayList<Store.Order>();
		for (Store.Order o : store.orders.values()) {
			if (!o.del_id.isEmpty() || !(o.status.equals("1") || o.status.equals("2"))) {
				continue;
			}
			if (!r.get("m_type").isEmpty() && !o.m_type.equals(r.get("m_type"))) {
				continue;
			}
			if (map && !(Store.isNumber(o.lat) && Store.isNumber(o.lng))) {
				continue; // 地图上放不下
			}
			if (type.equals("3") && !o.collect_time_flag.equals("0")) {
				continue;
			}
			found.add(o);
		}
		if (type.equals("1")) { // 最近
			Collections.sort(found, new Comparator<Store.Order>() {
				@Override
				public int compare(Store.Order a, Store.Order b) {
					String da = Store.distance(lat, lng, a.lat, a.lng), db = Store.distance(lat, lng, b.lat, b.lng);
					return Double.compare(da.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(da),
							db.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(db));
				}
			});
		} else if (type.equals("3")) { // 预约：按取件时间
			Collections.sort(found, new Comparator<Store.Order>() {
				@Override
				public int compare(Store.Order a, Store.Order b) {
					return Long.compare(Long.parseLong(a.collect_time_start), Long.parseLong(b.collect_time_start));
				}
			});
		} else {
			Collections.reverse(found); // 新的在前
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Order o : found) {
			Map<String, Object> item = item(o, r);
			item.put("distance", Store.distance(lat, lng, o.lat, o.lng));
			list.add(item);
		}
		return list;
	}

	// 我发的单（m_id 为发单人）或我接的单（m_id 为配送员）；status 10 或空为全部
	private Object myOrders(Req r, boolean accepted) {
		String status = r.get("status");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Order o : store.orders.values()) {
			String owner = accepted ? o.del_id : o.m_id;
			if (accepted && o.status.equals("0")) {
				continue; // 未付款的指定订单配送员还看不到
			}
			if (owner.equals(r.get("m_id")) && (status.isEmpty() || status.equals("10") || o.status.equals(status))) {
				list.add(item(o, r));
			}
		}
		Collections.reverse(list);
		return Store.page(list, r.get("p"));
	}

	/** 列表里的一个订单 */
	private Map<String, Object> item(Store.Order o, Req r) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("or_id", o.or_id);
		map.put("or_sn", o.or_sn);
		map.put("del_id", o.del_id);
		map.put("or_type", o.or_type);
		map.put("m_type", o.m_type);
		map.put("status", o.status);
		map.put("is_pay", o.is_pay);
		map.put("is_bargain", o.is_bargain);
		map.put("order_time", o.order_time);
		map.put("order_price", o.order_price);
		map.put("type_name", o.type_name);
		map.put("remark", o.remark);
		map.put("lat", o.lat);
		map.put("lng", o.lng);
		map.put("sender_province", o.sender_province);
		map.put("sender_city", o.sender_city);
		map.put("sender_county", o.sender_county);
		map.put("sender_address", o.sender_address);
		map.put("consignee_addr_type", o.consignee_addr_type);
		map.put("consignee_name", o.consignee_name);
		map.put("consignee_province", o.consignee_province);
		map.put("consignee_city", o.consignee_city);
		map.put("consignee_county", o.consignee_county);
		map.put("consignee_address", o.consignee_address);
		map.put("consignee_addr_pic", pictures(o.consignee_addr_pic, "pic", r));
		map.put("logo", r.url(o.logo));
		return map;
	}

	private static List<Map<String, Object>> pictures(List<String> paths, String key, Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String path : paths) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put(key, r.url(path));
			list.add(map);
		}
		return list;
	}

	private Object orderInfo(Req r) {
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("or_sn", o.or_sn);
		map.put("status", o.status);
		map.put("is_pay", o.is_pay);
		map.put("or_type", o.or_type);
		map.put("m_type", o.m_type);
		map.put("m_id", o.m_id);
		map.put("order_time", o.order_time);
		map.put("order_price", o.order_price);
		map.put("is_bargain", o.is_bargain);
		map.put("type_name", o.type_name);
		map.put("transportation", o.transportation);
		map.put("remark", o.remark);
		map.put("service_phone", store.site.get("service_phone"));
		map.put("collect_time_flag", o.collect_time_flag);
		map.put("collect_time_start", o.collect_time_start);
		map.put("collect_time_end", o.collect_time_end);
		map.put("delivery_time_flag", o.delivery_time_flag);
		map.put("delivery_time_start", o.delivery_time_start);
		map.put("delivery_time_end", o.delivery_time_end);
		map.put("sender_name", o.sender_name);
		map.put("sender_mobile", o.sender_mobile);
		map.put("sender_province", o.sender_province);
		map.put("sender_city", o.sender_city);
		map.put("sender_county", o.sender_county);
		map.put("sender_address", o.sender_address);
		map.put("consignee_addr_type", o.consignee_addr_type);
		map.put("consignee_name", o.consignee_name);
		map.put("consignee_mobile", o.consignee_mobile);
		map.put("consignee_province", o.consignee_province);
		map.put("consignee_city", o.consignee_city);
		map.put("consignee_county", o.consignee_county);
		map.put("consignee_address", o.consignee_address);
		map.put("consignee_addr_pic", pictures(o.consignee_addr_pic, "pic", r));
		map.put("goods_picture", pictures(o.goods_picture, "goods_picture", r));
		// 配送员：没有时不返回（客户端判断 work_num == null）
		Store.Member courier = store.member(o.del_id);
		if (courier != null) {
			map.put("work_num", courier.work_num);
			map.put("contact_phone", courier.contact_phone.isEmpty() ? courier.m_account : courier.contact_phone);
			map.put("really_name", courier.really_name);
		}
		return map;
	}

	// ---- 状态变化 ----

	// 发单人取消：0-4 可取消，已结算的不能；退款，未选中的出价作废
	private Object cancelOrder(Req r) {
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		if (Store.parseInt(o.status) > 4 || o.is_pay.equals("1")) {
			return err("订单当前状态不能取消");
		}
		refund(o);
		for (Store.Bargain b : store.bargains.values()) {
			if (b.or_id.equals(o.or_id) && b.state.equals("0")) {
				b.state = "2";
			}
		}
		o.status = "7";
		return ok("取消成功");
	}

	// 配送员取件：3 -> 4
	private Object confirmGetGoods(Req r) {
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		if (!o.status.equals("3")) {
			return err("订单当前状态不能取件");
		}
		o.status = "4";
		return ok("确认取件成功");
	}

	// 指定的配送员拒绝：1 -> 8
	private Object refuseOrder(Req r) {
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		if (!o.status.equals("1") || !o.or_type.equals("1") || o.del_id.isEmpty()) {
			return err("订单当前状态不能拒绝");
		}
		o.status = "8";
		return ok("已拒绝接单");
	}

	// 配送员送达：4 -> 5
	private Object signForOrder(Req r) {
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		if (!o.status.equals("4")) {
			return err("订单当前状态不能签收");
		}
		o.status = "5";
		Store.Member courier = store.member(o.del_id);
		if (courier != null) {
			courier.receive_order_num = Store.plus(courier.receive_order_num, 1);
		}
		return ok("签收成功");
	}

	// 被拒绝后发单人自己送：8 -> 7，退款
	private Object deliveryBySelf(Req r) {
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		if (!o.status.equals("8")) {
			return err("订单当前状态不能操作");
		}
		refund(o);
		o.status = "7";
		return ok("订单已关闭");
	}

	// 被拒绝后继续找：8 -> 1，变成公开的订单
	private Object pushOrderContinue(Req r) {
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		if (!o.status.equals("8")) {
			return err("订单当前状态不能操作");
		}
		o.status = "1";
		o.del_id = "";
		o.or_type = "2";
		return ok("订单已重新发布");
	}

	// 配送员接单：1 -> 3（公开的不议价订单，或指定给自己的订单）；3 -> 4（待取件页的“确认取件”）
	private Object confirmAcceptOrder(Req r) {
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		Store.Member m = store.member(r.get("m_id"));
		if (m == null || m.m_type.equals("0")) {
			return err("您不是配送员不能接单");
		}
		if (o.m_id.equals(m.m_id)) {
			return err("不能接自己的订单");
		}
		if (o.status.equals("3") && o.del_id.equals(m.m_id)) {
			o.status = "4";
			return ok("确认取件成功");
		}
		if (o.m_type.equals("2") && !m.m_type.equals("2")) {
			return err("普通配送员不能接货车订单");
		}
		if (o.status.equals("0")) {
			return err("订单未付款");
		}
		if (!o.status.equals("1") || !(o.del_id.isEmpty() || o.del_id.equals(m.m_id))) {
			return err("订单已被接");
		}
		if (o.is_bargain.equals("1")) {
			return err("该订单需要议价");
		}
		o.del_id = m.m_id;
		o.status = "3";
		return ok("接单成功");
	}

	// 完成订单：酬劳转给配送员，is_pay -> 1，状态不变
	private Object confirmPay(Req r) {
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		int status = Store.parseInt(o.status);
		if (status < 3 || status > 6 || o.del_id.isEmpty()) {
			return err("订单当前状态不能完成");
		}
		if (o.is_pay.equals("1")) {
			return err("订单已完成支付");
		}
		Store.Member courier = store.member(o.del_id);
		courier.balance = Store.money(Store.money(courier.balance).add(Store.money(o.order_price)));
		store.addPayLog(courier.m_id, "0", "+" + o.order_price, o.or_sn, "");
		o.is_pay = "1";
		return ok("操作成功");
	}

	// ---- 议价 ----

	private Object addBargain(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null || m.m_type.equals("0")) {
			return err("您不是配送员不能议价");
		}
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		if (o.m_id.equals(m.m_id)) {
			return err("自己的单子不能参与议价");
		}
		if (!o.is_bargain.equals("1")) {
			return err("该订单不接受议价");
		}
		if (!o.del_id.isEmpty() || !(o.status.equals("1") || o.status.equals("2"))) {
			return err("订单已被接");
		}
		if (o.m_type.equals("2") && !m.m_type.equals("2")) {
			return err("普通配送员不能接货车订单");
		}
		BigDecimal price = Store.money(r.get("price"));
		if (price == null || price.signum() <= 0) {
			return err("请输入正确的价格");
		}
		Store.Bargain bargain = null;
		for (Store.Bargain b : store.bargains.values()) {
			if (b.or_id.equals(o.or_id) && b.m_id.equals(m.m_id) && b.state.equals("0")) {
				bargain = b; // 再出价时改价
			}
		}
		if (bargain == null) {
			bargain = new Store.Bargain();
			bargain.bargain_id = store.nextId(store.bargains);
			bargain.or_id = o.or_id;
			bargain.m_id = m.m_id;
			store.bargains.put(bargain.bargain_id, bargain);
		}
		bargain.price = Store.money(price);
		o.status = "2";
		return ok("议价成功");
	}

	private Object bargainList(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Bargain b : store.bargains.values()) {
			if (b.or_id.equals(r.get("or_id")) && b.state.equals("0")) {
				Store.Member m = store.member(b.m_id);
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("bargain_id", b.bargain_id);
				map.put("price", b.price);
				map.put("really_name", m.really_name);
				map.put("m_head", r.url(m.m_head));
				map.put("score", m.score);
				list.add(map);
			}
		}
		return list;
	}

	// 选中出价：扣款（出价 - 付款时选的优惠券），配送员定下，-> 3
	private Object chooseBargain(Req r) {
		Store.Bargain b = store.bargains.get(r.get("bargain_id"));
		if (b == null) {
			return err("议价不存在");
		}
		Store.Order o = store.orders.get(b.or_id);
		if (!b.state.equals("0") || !o.status.equals("2") || !o.del_id.isEmpty()) {
			return err("订单当前状态不能选择议价");
		}
		if (!r.get("pay_type").isEmpty() && !r.get("pay_type").equals("1")) {
			return err("暂未开通此功能");
		}
		Store.Coupon coupon = null;
		if (r.get("is_use_coupon").equals("1")) {
			coupon = store.coupons.get(o.cou_id);
			if (coupon == null || !coupon.status.equals("0")) {
				return err("优惠券不可用");
			}
		}
		if (!pay(o, coupon, Store.money(b.price))) {
			return err("余额不足");
		}
		for (Store.Bargain other : store.bargains.values()) {
			if (other.or_id.equals(o.or_id) && other.state.equals("0")) {
				other.state = "2";
			}
		}
		b.state = "1";
		o.order_price = b.price;
		o.del_id = b.m_id;
		o.status = "3";
		return ok("议价成功");
	}

	// ---- 评价 ----

	/** 配送员收到的评价，新的在前 */
	private List<Map<String, Object>> comments(String delId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Comment c : store.comments.values()) {
			if (c.del_id.equals(delId)) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("is_anonymous", c.is_anonymous);
				map.put("m_account", c.m_account);
				map.put("ctime", c.ctime);
				map.put("content", c.content);
				map.put("service_score", c.service_score);
				map.put("speed_score", c.speed_score);
				list.add(map);
			}
		}
		Collections.reverse(list);
		return list;
	}

	private Object commentList(Req r) {
		Store.Member m = store.member(r.get("del_id"));
		if (m == null) {
			return err("配送员不存在");
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("service_score", m.service_score);
		map.put("comment_num", m.comment_num);
		map.put("comment_list", Store.page(comments(m.m_id), r.get("p")));
		return map;
	}

	// 发单人评价配送员：5 -> 6，重算配送员评分
	private Object addComment(Req r) {
		Store.Order o = store.orders.get(r.get("or_id"));
		if (o == null) {
			return err("订单不存在");
		}
		if (!o.status.equals("5")) {
			return err("订单当前状态不能评价");
		}
		double service = Store.parseDouble(r.get("service_score")), speed = Store.parseDouble(r.get("speed_score"));
		if (!Store.isNumber(r.get("service_score")) || !Store.isNumber(r.get("speed_score")) || service < 0
				|| service > 5 || speed < 0 || speed > 5) {
			return err("请选择评分");
		}
		Store.Member author = store.member(o.m_id);
		Store.Comment c = new Store.Comment();
		c.comment_id = store.nextId(store.comments);
		c.or_id = o.or_id;
		c.del_id = o.del_id;
		c.m_id = author.m_id;
		c.m_account = author.m_account;
		c.service_score = r.get("service_score");
		c.speed_score = r.get("speed_score");
		c.content = r.get("content");
		c.is_anonymous = r.get("is_anonymous").equals("1") ? "1" : "2";
		c.ctime = Store.now();
		store.comments.put(c.comment_id, c);
		Store.Member courier = store.member(o.del_id);
		if (courier != null) {
			store.recalcScore(courier);
		}
		o.status = "6";
		return ok("评价成功");
	}
}
