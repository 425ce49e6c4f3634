/*
 * Stand-in for the app's own HTTP backend: the merchant side (a user who keeps a shop): bank
 * accounts, the shop's reserve balance, top-ups, withdrawals, the account journal, order types
 * and states, and printing an order (see BackendServer).
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brinetro.util.Contacts;

class MerchantApi {

	/** The logged-in user when the shopId sent is the user's own shop, else null. */
	static JSONObject merchant(BackendServer s, BackendServer.Req r) {
		JSONObject u = s.login(r);
		return u != null && u.optString("shopId").length() > 0 && u.optString("shopId").equals(r.s("shopId")) ? u : null;
	}

	static JSONObject account(BackendServer s, String shopId) throws Exception {
		JSONObject a = s.find("shopAccounts", "shopId", shopId);
		if (a == null) {
			a = new JSONObject().put("shopId", shopId).put("balance", "0.00").put("settleBalance", "0.00");
			s.add("shopAccounts", a);
		}
		return a;
	}

	/** Books an amount (+ in, - out) on the shop's account and its journal. */
	static void book(BackendServer s, String shopId, double amount, String operationCode) throws Exception {
		JSONObject a = account(s, shopId);
		a.put("balance", BackendServer.money(a.getDouble("balance") + amount));
		if (amount < 0) {
			a.put("settleBalance", BackendServer.money(Math.max(0, a.getDouble("settleBalance") + amount)));
		}
		JSONObject op = s.find("operTypes", "OPERATION_CODE", operationCode);
		s.add("accountJournal", new JSONObject().put("accountJourId", s.id("J")).put("shopId", shopId)
				.put("amount", BackendServer.money(amount)).put("createTime", BackendServer.now())
				.put("operationCode", operationCode).put("applyTypeName", op.getString("OPERATION")));
	}

	static String masked(String number) {
		return number.length() > 8 ? number.substring(0, 4) + " **** **** " + number.substring(number.length() - 4) : number;
	}

	static JSONObject defaultAccount(BackendServer s, String shopId) {
		List<JSONObject> l = s.where("bankAccounts", "shopId", shopId, "defaultFlag", "1");
		return l.isEmpty() ? null : l.get(0);
	}

	/** A whole list of the data (name) under key, for a logged-in user. */
	static BackendServer.Api listed(final BackendServer s, final String key, final String name) {
		return new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				return s.login(r) == null ? BackendServer.notLoggedIn() : BackendServer.ok().put(key, BackendServer.array(s.where(name)));
			}
		};
	}

	static void register(final BackendServer s) {

		s.on(Contacts.IP_ADDRESS + "shop/Banks/getBanksParams.do", listed(s, "banksListData", "banks"));

		s.on(Contacts.IP_ADDRESS + "shop/Banks/getBankAccountsDetails.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				if (merchant(s, r) == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> rows = s.where("bankAccounts", "shopId", r.s("shopId"));
				return BackendServer.ok().put("pages", String.valueOf(BackendServer.pages(rows, r)))
						.put("BankListData", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		s.on(Contacts.IP_ADDRESS + "shop/Banks/getBindBankCard.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				if (merchant(s, r) == null) {
					return BackendServer.notLoggedIn();
				}
				JSONObject bank = s.find("banks", "bankId", r.s("bankId"));
				if (bank == null || r.s("bankNumber").length() < 12 || r.s("accountName").length() == 0) {
					return BackendServer.fail("请填写正确的银行卡信息");
				}
				boolean def = "true".equals(r.s("defaultaccount")) || defaultAccount(s, r.s("shopId")) == null;
				if (def) {
					for (JSONObject a : s.where("bankAccounts", "shopId", r.s("shopId"))) {
						a.put("defaultFlag", "0");
					}
				}
				s.add("bankAccounts", new JSONObject().put("accountId", s.id("BA")).put("shopId", r.s("shopId"))
						.put("bankId", bank.getString("bankId")).put("bankName", bank.getString("bankName"))
						.put("bankNumber", r.s("bankNumber")).put("accountName", r.s("accountName")).put("defaultFlag", def ? "1" : "0")
						.put("mobile", r.s("mobile")).put("identity", r.s("identity")).put("identifyTypeId", r.s("identifyTypeId"))
						.put("accountType", r.s("accountType")));
				return BackendServer.ok("绑定成功");
			}
		});

		s.on(Contacts.IP_ADDRESS + "shop/Banks/setDefaultAccounts.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				if (merchant(s, r) == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> l = s.where("bankAccounts", "shopId", r.s("shopId"), "accountId", r.s("accountId"));
				if (l.isEmpty()) {
					return BackendServer.fail("账户不存在");
				}
				for (JSONObject a : s.where("bankAccounts", "shopId", r.s("shopId"))) {
					a.put("defaultFlag", a == l.get(0) ? "1" : "0");
				}
				return BackendServer.ok("设置成功");
			}
		});

		s.on(Contacts.IP_ADDRESS + "shop/ProvPay/queryForApp.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				return merchant(s, r) == null ? BackendServer.notLoggedIn()
						: BackendServer.ok().put("balance", account(s, r.s("shopId")).getString("balance"));
			}
		});

		// Top-up of the reserve: an order to pay; once paid the amount is booked (see CartOrderApi.paid).
		s.on(Contacts.IP_ADDRESS + "shop/ProvPay/depositForApp.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = merchant(s, r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				if (r.d("amount", 0) <= 0) {
					return BackendServer.fail("请输入充值金额");
				}
				JSONObject o = CartOrderApi.serviceOrder(s, u, s.find("shops", "shopId", r.s("shopId")), "13", "备付金充值",
						r.d("amount", 0), 1, r);
				o.put("depositShopId", r.s("shopId"));
				return BackendServer.ok().put("orderInfos", new JSONArray().put(new JSONObject().put("orderId", o.getString("orderId"))
						.put("amount", o.getString("totalAmount")).put("shopName", o.getString("shopName"))
						.put("orderTime", o.getString("orderTime"))));
			}
		});

		s.on(Contacts.IP_ADDRESS + "shop/Withdraw/withdraw.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				if (merchant(s, r) == null) {
					return BackendServer.notLoggedIn();
				}
				JSONObject a = defaultAccount(s, r.s("shopId"));
				if (a == null) {
					return BackendServer.fail("请先绑定银行卡");
				}
				// minBalance: what may still be drawn (the settled balance); balance: the account's balance
				return BackendServer.ok().put("minBalance", account(s, r.s("shopId")).getString("settleBalance"))
						.put("balance", account(s, r.s("shopId")).getString("balance"))
						.put("bankName", a.getString("bankName")).put("bankNumber_sort", masked(a.getString("bankNumber")))
						.put("bankNumber", a.getString("bankNumber")).put("accountName", a.getString("accountName"))
						.put("accountId", a.getString("accountId")).put("fee", s.db.getString("withdrawFee"));
			}
		});

		// Withdrawal to a bank account: checks the pay password (MD5) and the settled balance, books amount and fee.
		s.on(Contacts.IP_ADDRESS + "shop/Withdraw/settleApply.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = merchant(s, r);
				if (u == null) {
					return BackendServer.notLoggedIn();
				}
				if (s.where("bankAccounts", "shopId", r.s("shopId"), "accountId", r.s("accountId")).isEmpty()) {
					return BackendServer.fail("账户不存在");
				}
				if (!r.s("paypwd").equalsIgnoreCase(u.optString("payPwd"))) {
					return BackendServer.fail("支付密码错误");
				}
				// the fee as the app shows it: none above 1000, else withdrawFee
				double amount = r.d("amount", 0), fee = amount > 1000 ? 0 : s.db.getDouble("withdrawFee");
				if (amount <= 0 || amount + fee > account(s, r.s("shopId")).getDouble("settleBalance")) {
					return BackendServer.fail("提现金额无效");
				}
				book(s, r.s("shopId"), -(amount + fee), "4");
				return BackendServer.ok("提现申请已提交");
			}
		});

		s.on(Contacts.IP_ADDRESS + "shop/ProvPay/queryOperType.do", listed(s, "operTypeListData", "operTypes"));

		s.on(Contacts.IP_ADDRESS + "shop/ProvPay/queryAccountJournalList.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				if (merchant(s, r) == null) {
					return BackendServer.notLoggedIn();
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject j : UserApi.reversed(s.where("accountJournal", "shopId", r.s("shopId"), "operationCode", r.s("operationCode")))) {
					if (BackendServer.within(j.getString("createTime"), r.s("queryDate"))) {
						rows.add(j);
					}
				}
				return BackendServer.ok().put("totalCount", rows.size())
						.put("tsAccount", new JSONArray().put(account(s, r.s("shopId"))))
						.put("accountsJoural", BackendServer.array(BackendServer.page(rows, r)));
			}
		});

		s.on(Contacts.IP_ADDRESS + "shopapp/ShopOrder/getOrderTypeList.do", listed(s, "orderTypeList", "orderTypes"));

		s.on(Contacts.IP_ADDRESS + "shopapp/ShopOrder/getOrderStatusList.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				if (s.login(r) == null) {
					return BackendServer.notLoggedIn();
				}
				JSONArray out = new JSONArray();
				for (Map.Entry<String, String> e : CartOrderApi.STATUS.entrySet()) {
					out.put(new JSONObject().put("orderStatusId", e.getKey()).put("orderStatusName", e.getValue()));
				}
				return BackendServer.ok().put("orderStatusList", out);
			}
		});

		// Printing an order of the user's shop: counted on the order.
		s.on(Contacts.IP_ADDRESS + "shopapp/ShopOrder/printOrder.do", new BackendServer.Api() {
			public JSONObject call(BackendServer.Req r) throws Exception {
				JSONObject u = s.login(r);
				JSONObject o = u == null ? null : s.find("orders", "orderId", r.s("orderId"));
				if (o == null || !o.getString("shopId").equals(u.optString("shopId"))) {
					return u == null ? BackendServer.notLoggedIn() : BackendServer.fail("订单不存在");
				}
				o.put("printCount", o.optInt("printCount") + 1);
				return BackendServer.ok("已发送打印");
			}
		});
	}
}
