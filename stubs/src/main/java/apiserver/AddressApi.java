// Stand-in for the real express API server (which can't be had): Address/* (address book, regions) and CommonAddress/* (saved recipients).
package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer.Req;

import static apiserver.ApiServer.err;
import static apiserver.ApiServer.ok;

class AddressApi {
	private final Store store;

	AddressApi(Store store) {
		this.store = store;
	}

	Object address(String action, Req r) {
		switch (action) {
		case "addressList":
			return addressList(r);
		case "deleteAddress":
			return deleteAddress(r);
		case "editAddress":
			if (store.addresses.get(r.get("address_id")) == null) {
				return err("地址不存在");
			}
			return saveAddress(r, store.addresses.get(r.get("address_id")), false);
		case "addAddress":
			return saveAddress(r, new Store.Address(), true);
		case "area":
		case "area_zj":
			return area(r);
		case "getDefaultAddress":
			return getDefaultAddress(r);
		default:
			return null;
		}
	}

	Object commonAddress(String action, Req r) {
		switch (action) {
		case "addCommonAddress":
			return addCommonAddress(r);
		case "commonAddressList":
			return commonAddressList(r);
		case "deleteCommonAddress":
			if (store.commonAddresses.remove(r.get("com_ad_id")) == null) {
				return err("地址不存在");
			}
			return ok("删除成功");
		default:
			return null;
		}
	}

	private static Map<String, Object> view(Store.Address a) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("address_id", a.address_id);
		map.put("consignee", a.consignee);
		map.put("mobile", a.mobile);
		map.put("province", a.province);
		map.put("city", a.city);
		map.put("county", a.county);
		map.put("county_id", a.county_id);
		map.put("address", a.address);
		map.put("supplement_address", a.supplement_address);
		map.put("lat", a.lat);
		map.put("lng", a.lng);
		map.put("is_default", a.is_default);
		return map;
	}

	private Object addressList(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Address a : store.addresses.values()) {
			if (a.m_id.equals(r.get("m_id"))) {
				list.add(view(a));
			}
		}
		return list;
	}

	// 删除默认地址时，剩下的第一个成为默认
	private Object deleteAddress(Req r) {
		Store.Address removed = store.addresses.remove(r.get("address_id"));
		if (removed == null) {
			return err("地址不存在");
		}
		if (removed.is_default.equals("1")) {
			for (Store.Address a : store.addresses.values()) {
				if (a.m_id.equals(removed.m_id)) {
					a.is_default = "1";
					break;
				}
			}
		}
		return ok("删除成功");
	}

	// 新增或修改；设为默认时取消其它默认，第一个地址总是默认
	private Object saveAddress(Req r, Store.Address a, boolean add) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		if (!add && !a.m_id.equals(m.m_id)) {
			return err("地址不存在");
		}
		if (r.get("consignee").isEmpty() || r.get("mobile").isEmpty() || r.get("address").isEmpty()) {
			return err("请填写联系人、电话和详细地址");
		}
		if (add) {
			a.address_id = store.nextId(store.addresses);
			a.m_id = m.m_id;
		}
		a.consignee = r.get("consignee");
		a.mobile = r.get("mobile");
		a.province = r.get("province");
		a.city = r.get("city");
		a.county = r.get("county");
		a.county_id = r.get("county_id");
		a.address = r.get("address");
		a.supplement_address = r.get("supplement_address");
		a.lat = r.get("lat");
		a.lng = r.get("lng");
		boolean first = true;
		for (Store.Address other : store.addresses.values()) {
			if (other.m_id.equals(m.m_id) && other != a) {
				first = false;
			}
		}
		if (r.get("is_default").equals("1") || first) {
			for (Store.Address other : store.addresses.values()) {
				if (other.m_id.equals(m.m_id)) {
					other.is_default = "0";
				}
			}
			a.is_default = "1";
		}
		store.addresses.put(a.address_id, a);
		return ok(add ? "添加成功" : "设置成功");
	}

	// 下级地区（area_id 0 为省）
	private Object area(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Area a : store.areas) {
			if (a.parent_id.equals(r.get("area_id"))) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("area_id", a.area_id);
				map.put("area_name", a.area_name);
				list.add(map);
			}
		}
		return list;
	}

	private Object getDefaultAddress(Req r) {
		for (Store.Address a : store.addresses.values()) {
			if (a.m_id.equals(r.get("m_id")) && a.is_default.equals("1")) {
				return view(a);
			}
		}
		return err("请选择地址");
	}

	private Object addCommonAddress(Req r) {
		Store.Member m = store.member(r.get("m_id"));
		if (m == null) {
			return err("用户不存在");
		}
		if (r.get("consignee").isEmpty() || r.get("mobile").isEmpty() || r.get("address").isEmpty()) {
			return err("请填写收件人、电话和详细地址");
		}
		Store.CommonAddress c = new Store.CommonAddress();
		c.com_ad_id = store.nextId(store.commonAddresses);
		c.m_id = m.m_id;
		c.consignee = r.get("consignee");
		c.mobile = r.get("mobile");
		c.province = r.get("province");
		c.city = r.get("city");
		c.county = r.get("county");
		c.address = r.get("address");
		store.commonAddresses.put(c.com_ad_id, c);
		return ok("保存成功");
	}

	private Object commonAddressList(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.CommonAddress c : store.commonAddresses.values()) {
			if (c.m_id.equals(r.get("m_id"))) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("com_ad_id", c.com_ad_id);
				map.put("consignee", c.consignee);
				map.put("mobile", c.mobile);
				map.put("province", c.province);
				map.put("city", c.city);
				map.put("county", c.county);
				map.put("address", c.address);
				list.add(map);
			}
		}
		return list;
	}
}
