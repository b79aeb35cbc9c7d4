// Stand-in for the real express API server (which can't be had): Member/* (login, profile, wallet, cards, deposit, courier application).
package apiserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer.Req;

import static apiserver.ApiServer.err;
import static apiserver.ApiServer.ok;

class MemberApi {
	private final Store store;

	MemberApi(Store store) {
		this.store = store;
	}

	Object member(String action, Req r) {
		switch (action) {
		case "sendVerify":
			return sendVerify(r);
		case "login":
			return login(r);
		case "refreshPosition":
			return refreshPosition(r);
		case "memberCenter":
			return memberCenter(r);
		case "editHead":
			return editHead(r);
		case "memberCouponList":
			return memberCouponList(r);
		case "myWallet":
			return myWallet(r);
		case "myBalance":
			return myBalance(r);
		case "bankList":
			return bankList(r);
		case "myBank":
			return myBank(r);
		case "addBank":
			return addBank(r);
		case "deleteBank":
			return deleteBank(r);
		case "withdraw":
			return withdraw(r);
		case "recharge":
			return recharge(r);
		case "myBond":
			return myBond(r);
		case "returnBond":
			return returnBond(r);
		case "check":
			return check(r);
		default:
			return null;
		}
	}

	// 发送验证码：打印到控制台代替短信
	private Object sendVerify(Req r) {
		String phone = r.get("phone");
		if (!phone.matches("1\\d{10}")) {
			return err("请输入正确的手机号");
		}
		String code = store.newVerifyCode(phone);
		System.out.println("[SMS] " + phone + " 验证码 " + code);
		return ok("验证码已发送");
	}

	// 登录：校验验证码，新手机号自动注册
	private Object login(Req r) {
		String phone = r.get("phone");
		String code = store.verifyCodes.get(phone);
		if (code == null || !code.equals(r.get("verify"))) {
			return err("验证码错误");
		}
		Store.Member m = store.memberByPhone(phone);
		Store.Member inviter = null;
		if (m == null && !r.get("invitation_code").isEmpty()) {
			inviter = store.memberByCode(r.get("invitation_code"));
			if (inviter == null) {
				return err("邀请码不存在");
			}
		}
		store.verifyCodes.remove(phone);
		if (m == null) {
			m = store.newMember(phone);
			if (inviter != null) {
				inviter.invite_num = Store.plus(inviter.invite_num, 1);
			}
		}
		if (Store.isNumber(r.get("lat")) && Store.isNumber(r.get("lng"))) {
			m.lat = r.get("lat");
			m.lng = r.get("lng");
		}
		Map<String, Object> map = ok("登录成功");
		map.put("m_id", m.m_id);
		map.put("m_type", m.m_type);
		return map;
	}

	private Object refreshPosition(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		if (!Store.isNumber(r.get("lat")) || !Store.isNumber(r.get("lng"))) {
			return err("位置信息错误");
		}
		m.lat = r.get("lat");
		m.lng = r.get("lng");
		return ok("位置已更新");
	}

	private Object memberCenter(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		String newLetter = "0";
		for (Store.Letter l : store.letters.values()) {
			if (l.m_id.equals(m.m_id) && l.is_read.equals("0")) {
				newLetter = "1";
			}
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("m_type", m.m_type);
		map.put("m_head", r.url(m.m_head));
		map.put("m_account", m.m_account);
		map.put("send_order_num", m.send_order_num);
		map.put("receive_order_num", m.receive_order_num);
		map.put("service_score", m.service_score);
		map.put("work_num", m.work_num);
		map.put("sex", m.sex);
		map.put("new_letter", newLetter);
		return map;
	}

	private Object editHead(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		String path = store.saveUpload(r.files.get("m_head"));
		if (path.isEmpty()) {
			return err("请选择头像");
		}
		m.m_head = path;
		return ok("上传成功");
	}

	// 可用的优惠券
	private Object memberCouponList(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		long now = Long.parseLong(Store.now());
		for (Store.Coupon c : store.coupons.values()) {
			if (c.m_id.equals(r.get("m_id")) && c.status.equals("0") && Store.parseDouble(c.end_time) > now) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("cou_id", c.cou_id);
				map.put("value", c.value);
				map.put("title", c.title);
				map.put("end_time", c.end_time);
				list.add(map);
			}
		}
		return list;
	}

	private Object myWallet(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("balance", m.balance);
		return map;
	}

	// 余额和资金记录（新的在前）
	private Object myBalance(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
		for (Store.PayLog log : store.payLogs.values()) {
			if (log.m_id.equals(m.m_id)) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("type", log.type);
				map.put("money", log.money);
				map.put("number", log.number);
				map.put("picture", r.url(log.picture));
				logs.add(map);
			}
		}
		Collections.reverse(logs);
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("balance", m.balance);
		map.put("pay_log", Store.page(logs, r.get("p")));
		return map;
	}

	private Object bankList(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Bank b : store.banks) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("bank_id", b.bank_id);
			map.put("bank_name", b.bank_name);
			map.put("bank_pic", r.url(b.bank_pic));
			list.add(map);
		}
		return list;
	}

	private Object myBank(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Card c : store.cards.values()) {
			if (c.m_id.equals(r.get("m_id"))) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("m_b_id", c.m_b_id);
				map.put("bank_number", c.bank_number);
				map.put("bank_company", c.bank_company);
				map.put("bank_pic", r.url(c.bank_pic));
				list.add(map);
			}
		}
		return list;
	}

	// bank_name 是持卡人姓名，开户行由 bank_id 查出
	private Object addBank(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		Store.Bank bank = null;
		for (Store.Bank b : store.banks) {
			if (b.bank_id.equals(r.get("bank_id"))) {
				bank = b;
			}
		}
		if (bank == null) {
			return err("请选择开户行");
		}
		if (r.get("bank_name").isEmpty()) {
			return err("请输入持卡人姓名");
		}
		String number = r.get("bank_number").replace(" ", "");
		if (!number.matches("\\d{12,19}")) {
			return err("请输入正确的银行卡号");
		}
		for (Store.Card c : store.cards.values()) {
			if (c.m_id.equals(m.m_id) && c.bank_number.equals(number)) {
				return err("该银行卡已添加");
			}
		}
		Store.Card card = new Store.Card();
		card.m_b_id = store.nextId(store.cards);
		card.m_id = m.m_id;
		card.bank_name = r.get("bank_name");
		card.bank_number = number;
		card.bank_company = bank.bank_name;
		card.bank_pic = bank.bank_pic;
		store.cards.put(card.m_b_id, card);
		return ok("添加成功");
	}

	private Object deleteBank(Req r) {
		if (store.cards.remove(r.get("m_b_id")) == null) {
			return err("银行卡不存在");
		}
		return ok("删除成功");
	}

	// 提现：余额以内，记一笔提现到银行卡
	private Object withdraw(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		Store.Card card = store.cards.get(r.get("m_b_id"));
		if (card == null || !card.m_id.equals(m.m_id)) {
			return err("请选择银行卡");
		}
		BigDecimal money = Store.money(r.get("money"));
		if (money == null || money.signum() <= 0) {
			return err("请输入正确的金额");
		}
		BigDecimal balance = Store.money(m.balance);
		if (money.compareTo(balance) > 0) {
			return err("余额不足");
		}
		m.balance = Store.money(balance.subtract(money));
		store.addPayLog(m.m_id, "2", "-" + Store.money(money), card.bank_number, card.bank_pic);
		return ok("提现成功");
	}

	private Object recharge(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		BigDecimal money = Store.money(r.get("money"));
		if (money == null || money.signum() <= 0) {
			return err("请输入正确的金额");
		}
		m.balance = Store.money(Store.money(m.balance).add(money));
		String account = r.get("account").isEmpty() ? m.m_account : r.get("account");
		store.addPayLog(m.m_id, "1", "+" + Store.money(money), account, "");
		return ok("充值成功");
	}

	// 没有保证金时不返回 bond
	private Object myBond(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (Store.money(m.bond).signum() > 0) {
			map.put("bond", m.bond);
		}
		return map;
	}

	private Object returnBond(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		if (m.m_type.equals("0")) {
			return err("您还不是配送员");
		}
		if (Store.money(m.bond).signum() <= 0) {
			return err("没有可退还的保证金");
		}
		m.bond = "0.00";
		return ok("申请成功");
	}

	// 配送员申请（实名认证）：资料和照片存下，立即通过
	private Object check(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		String type = r.get("check_type");
		if (!type.equals("1") && !type.equals("2")) {
			return err("请选择配送员类型");
		}
		if (r.get("really_name").isEmpty() || r.get("id_card").isEmpty()) {
			return err("请填写姓名和身份证号");
		}
		if (r.files.get("m_head") == null || r.files.get("hand_id_card") == null
				|| r.files.get("front_id_card") == null || r.files.get("back_id_card") == null) {
			return err("请上传头像和身份证照片");
		}
		if (type.equals("2") && (r.files.get("driving_license_pic") == null
				|| r.files.get("registration_license_pic") == null || r.get("car_number").isEmpty())) {
			return err("请上传驾驶证、行驶证照片并填写车牌号");
		}
		if (r.get("contact_phone").isEmpty()) {
			return err("请填写联系电话");
		}
		m.m_type = type;
		m.really_name = r.get("really_name");
		m.province = r.get("province");
		m.city = r.get("city");
		m.county = r.get("county");
		m.sex = r.get("sex").equals("男") ? "1" : r.get("sex").equals("女") ? "0" : r.get("sex");
		m.birthday = r.get("birthday");
		m.id_card = r.get("id_card");
		m.car_number = r.get("car_number");
		m.contact_phone = r.get("contact_phone");
		m.range_chinese = r.get("range_chinese");
		m.range_number = r.get("range_number");
		m.m_head = store.saveUpload(r.files.get("m_head"));
		m.hand_id_card = store.saveUpload(r.files.get("hand_id_card"));
		m.front_id_card = store.saveUpload(r.files.get("front_id_card"));
		m.back_id_card = store.saveUpload(r.files.get("back_id_card"));
		m.driving_license_pic = store.saveUpload(r.files.get("driving_license_pic"));
		m.registration_license_pic = store.saveUpload(r.files.get("registration_license_pic"));
		if (m.work_num.isEmpty()) {
			m.work_num = String.format("PS%04d", Store.parseInt(m.m_id));
		}
		return ok("信息提交成功");
	}
}
