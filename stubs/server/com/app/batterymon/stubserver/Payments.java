// Stand-in for the backend's lease, wallet and card endpoints, with the billing stand-in behind them.
package com.app.batterymon.stubserver;

import com.app.batterymon.stubserver.State.Account;
import com.app.batterymon.stubserver.State.Cabinet;
import com.app.batterymon.stubserver.State.Order;
import com.app.batterymon.stubserver.State.Payment;
import com.app.batterymon.stubserver.State.Shop;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.app.batterymon.stubserver.StubServer.*;

/**
 * Routes of StubServer for money: price, lease, orders and return (fees charged to the balance),
 * balance, recharge info, withdraw, cards, and the payment endpoints of the billing stand-in,
 * which answer unpaid unless a test set StubServer.paid.
 */
final class Payments {
    private final StubServer srv;

    private static String unitName(Cabinet c) {
        return (c.billingunit == 1 ? "hour" : "minute") + (c.billingtime == 1 ? "" : "s");
    }

    /** Free minutes, then per started billing unit, at most the ceiling a day. */
    static int fee(Cabinet c, long seconds) {
        long minutes = (Math.max(0, seconds) + 59) / 60 - c.freetime;
        if (minutes <= 0) {
            return 0;
        }
        long unit = c.billingunit == 1 ? 60L * c.billingtime : c.billingtime;
        long rest = minutes % 1440;
        return (int) (minutes / 1440 * c.ceiling + Math.min((rest + unit - 1) / unit * c.amount, c.ceiling));
    }

    Payments(StubServer srv) {
        this.srv = srv;
        leaseRoutes();
        walletRoutes();
    }

    private void leaseRoutes() {
        srv.on("user/leaseorder/getprice", (b, ex) -> {
            Account a = srv.caller(b);
            Shop sh = srv.state.shopOfCabinet(s(b, "cid"));
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            if (sh == null || sh.cabinet == null) {
                return reply(NO_CABINET, "Unknown cabinet " + s(b, "cid"));
            }
            Cabinet c = sh.cabinet;
            return obj("code", OK, "info", "ok", "seller", sh.id, "price", obj("id", sh.id,
                    "amount", String.valueOf(c.amount), "currency", srv.state.operator.currency, "currency_symbol", srv.sym(),
                    "enough", a.balance >= c.deposit, "balance", a.balance, "deposit", c.deposit,
                    "freetime", c.freetime, "billingtime", c.billingtime, "billingunit", c.billingunit,
                    "ceiling", String.valueOf(c.ceiling)));
        });
        srv.on("user/leaseorder/getleasenotice", (b, ex) -> {
            Shop sh = srv.state.shop(i(b, "sid"));
            if (sh == null || sh.cabinet == null) {
                return obj("str_notice", "");
            }
            Cabinet c = sh.cabinet;
            String notice = "<div>" + (c.freetime > 0 ? "The first " + c.freetime + " minutes are free." : "No free minutes.")
                    + "</div><div>Then " + srv.sym() + c.amount + " per " + c.billingtime + " " + unitName(c) + ".</div>"
                    + "<div>At most " + srv.sym() + c.ceiling + " a day.</div>"
                    + "<div>Deposit " + srv.sym() + money(c.deposit) + ".</div>";
            return obj("str_notice", notice, "freetime", c.freetime, "billingtime", c.billingtime,
                    "billingunit", c.billingunit, "str_billingunit", unitName(c), "per_price", c.amount,
                    "basic_fare", c.amount, "basic_time", c.billingtime);
        });
        srv.on("user/LeaseOrder/to_lease", (b, ex) -> {
            Account a = srv.caller(b);
            Shop sh = srv.state.shopOfCabinet(s(b, "cabinetid"));
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            if (sh == null || sh.cabinet == null) {
                return reply(NO_CABINET, "Unknown cabinet " + s(b, "cabinetid"));
            }
            Cabinet c = sh.cabinet;
            if (c.stock <= 0) {
                return reply(CABINET_EMPTY, "No power bank left in this cabinet");
            }
            // A pre-authorisation (card), NicePay order (Moid) or PayFort reference of this caller.
            String ref = has(b, "auth_transaction_id") ? s(b, "auth_transaction_id")
                    : has(b, "Moid") ? s(b, "Moid") : s(b, "merchant_reference");
            Payment p = ref == null ? null : srv.state.payments.get(ref);
            boolean preAuth = p != null && p.owner == a && p.paid && !p.used;
            if (!preAuth && a.balance < c.deposit) {
                return reply(BALANCE_SHORT, "Your balance " + srv.sym() + money(a.balance) + " does not cover the deposit "
                        + srv.sym() + money(c.deposit));
            }
            if (preAuth) {
                p.used = true;
            }
            c.stock--;
            c.surplus++;
            Order o = new Order();
            o.id = srv.state.nextId();
            o.owner = a;
            o.uid = a.id;
            o.sid = sh.id;
            o.order_no = "LO" + o.id;
            o.cabinetid = c.id;
            o.deviceid = o.batteryid = c.id + "-B" + o.id;
            o.name = o.sellername = sh.name;
            o.status = 1;
            o.create_time = o.starttime = srv.state.now();
            o.date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(o.starttime * 1000));
            o.billingunit = c.billingunit;
            o.billingtime = c.billingtime;
            o.per_price = String.valueOf(c.amount);
            srv.state.orders.add(o);
            return obj("code", OK, "info", "Take your power bank from the cabinet", "orderid", String.valueOf(o.id),
                    "cabinetid", c.id, "deviceid", o.deviceid);
        });
        srv.on("user/Leaseorder/leaseorderlist", (b, ex) -> {
            Account a = srv.caller(b);
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            List<Order> list = new ArrayList<>();
            for (Order o : srv.state.orders) {
                if (o.owner == a) {
                    list.add(0, o);
                }
            }
            return obj("code", OK, "info", list.isEmpty() ? "No orders yet" : "ok", "leaseorder", list);
        });
        srv.on("user/leaseorder/leaseorderinfo", (b, ex) -> {
            Order o = srv.state.order(x -> String.valueOf(x.id).equals(s(b, "orderid")));
            return o == null ? obj() : obj("leaseorder", o);
        });
        // Closes the order and charges the fee to the balance; sent again for an unpaid order it retries.
        srv.on("user/leaseorder/to_return", (b, ex) -> {
            Order o = srv.state.order(x -> x.order_no.equals(s(b, "order_no")));
            if (o == null) {
                return reply(FAIL, "Unknown order");
            }
            Shop sh = srv.state.shopOfCabinet(o.cabinetid);
            if (o.status == 1) {
                o.endtime = srv.state.now();
                o.status = 2;
                int fee = sh == null ? 0 : fee(sh.cabinet, o.endtime - o.starttime);
                o.amount = o.payable_amount = o.real_amount = String.valueOf(fee);
                if (sh != null) {
                    sh.cabinet.stock++;
                    sh.cabinet.surplus--;
                }
            } else if (o.is_paid == 1) {
                return reply(FAIL, "This order is already settled");
            }
            int fee = Integer.parseInt(o.real_amount);
            if (o.owner.balance < fee) {
                return reply(FEE_UNPAID, "Returned. The fee " + srv.sym() + fee + " is unpaid: your balance is "
                        + srv.sym() + money(o.owner.balance) + ". Add a card or recharge.");
            }
            o.owner.balance -= fee;
            o.is_paid = 1;
            o.sum_pay_amount = String.valueOf(fee);
            return reply(OK, "Returned. Fee " + srv.sym() + fee + " paid from your balance.");
        });
    }

    private static final String[] CARD_FIELDS = {"credit_card", "expiration_date", "first_name", "last_name",
            "company", "country", "state", "city", "address", "zip", "identity", "credit_email", "remark", "mobile"};

    private Map<String, Object> card(Account a, int id) {
        for (Map<String, Object> c : a.cards) {
            if (((Integer) c.get("id")) == id) {
                return c;
            }
        }
        return null;
    }

    /** Copies what the card form sent (BankCardAddRequest or CreditCardAddRequest). */
    private Object saveCard(Map<String, Object> c, JsonObject b) {
        for (String k : CARD_FIELDS) {
            if (has(b, k)) {
                c.put(k, s(b, k));
            }
        }
        if (has(b, "expiration_yy")) {
            c.put("expiration_date", s(b, "expiration_yy") + "-" + s(b, "expiration_mm"));
        }
        if (has(b, "birth")) {
            c.put("birthday", s(b, "birth"));
        }
        if (has(b, "pwd_2digit")) {
            c.put("password", s(b, "pwd_2digit"));
        }
        c.put("update_time", srv.state.now());
        Map<String, Object> data = new LinkedHashMap<>(c);
        data.put("id", String.valueOf(c.get("id")));
        return obj("code", OK, "info", "Card saved", "data", data);
    }

    /** The billing stand-in's answer when unpaid. */
    private static Object unpaid(double amount) {
        return reply(FAIL, "Payment of " + money(amount) + " was not completed: the billing service reports it unpaid");
    }

    private void walletRoutes() {
        srv.on("user/user/getbalance", (b, ex) -> {
            Account a = srv.caller(b);
            return a == null ? reply(FAIL, "Not logged in")
                    : obj("code", OK, "info", "ok", "balance", money(a.balance), "deposit", money(a.deposit));
        });
        srv.on("user/user/rechargeinfo", (b, ex) -> {
            Account a = srv.caller(b);
            State.Operator op = srv.state.operator;
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            return obj("code", OK, "info", "ok",
                    "operator", obj("deposit", money(op.deposit), "prepaidamount", op.prepaidamount,
                            "currency_symbol", op.currency_symbol, "currency", op.currency),
                    "user", obj("deposit", money(a.deposit), "balance", money(a.balance)));
        });
        // The amount comes in hundredths (WithdrawActivity multiplies by 100).
        srv.on("user/user/returnbalance", (b, ex) -> {
            Account a = srv.caller(b);
            double amount = Math.round(d(b, "amount")) / 100.0;
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            if (amount <= 0) {
                return reply(FAIL, "Enter an amount");
            }
            if (amount > a.balance + 1e-9) {
                return reply(FAIL, "The amount is more than your balance " + srv.sym() + money(a.balance));
            }
            a.balance -= amount;
            return reply(OK, "Withdrawal of " + srv.sym() + money(amount) + " accepted");
        });
        srv.on("user/CreditCard/creditCardList", (b, ex) -> {
            Account a = srv.caller(b);
            return a == null ? reply(FAIL, "Not logged in")
                    : obj("code", OK, "info", a.cards.isEmpty() ? "No card registered" : "ok", "list", a.cards);
        });
        srv.on("user/CreditCard/addcreditcard", (b, ex) -> {
            Account a = srv.caller(b);
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            if (!has(b, "credit_card")) {
                return reply(FAIL, "Enter the card number");
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", srv.state.nextId());
            c.put("oid", 1);
            c.put("pay_mode", srv.state.operator.cardPayMode);
            c.put("pg", "card");
            c.put("active", a.cards.isEmpty() ? "Y" : "N");
            c.put("create_time", srv.state.now());
            a.cards.add(c);
            return saveCard(c, b);
        });
        srv.on("user/CreditCard/modifyCreditCard", (b, ex) -> {
            Account a = srv.caller(b);
            Map<String, Object> c = a == null ? null : card(a, i(b, "id"));
            return c == null ? reply(FAIL, "Card not found") : saveCard(c, b);
        });
        srv.on("user/CreditCard/deleteCreditCard", (b, ex) -> {
            Account a = srv.caller(b);
            Map<String, Object> c = a == null ? null : card(a, i(b, "id"));
            if (c == null) {
                return reply(FAIL, "Card not found");
            }
            a.cards.remove(c);
            if ("Y".equals(c.get("active")) && !a.cards.isEmpty()) {
                a.cards.get(0).put("active", "Y");
            }
            return reply(OK, "Card deleted");
        });
        srv.on("user/creditcard/settingActiveCard", (b, ex) -> {
            Account a = srv.caller(b);
            if (a == null || card(a, i(b, "active_id")) == null) {
                return reply(FAIL, "Card not found");
            }
            for (Map<String, Object> c : a.cards) {
                c.put("active", ((Integer) c.get("id")) == i(b, "active_id") ? "Y" : "N");
            }
            return reply(OK, "Default card set");
        });
        // Payment sheet, card mode 5: a pre-authorisation for the lease (sid > 0) or a top-up (sid 0).
        srv.on("user/CreditCard/docreditauth", (b, ex) -> {
            Account a = srv.caller(b);
            double amount = has(b, "amount") ? d(b, "amount") : d(b, "balance");
            Map<String, Object> c = a == null ? null : card(a, i(b, "creditid"));
            if (c == null) {
                return reply(FAIL, a == null ? "Not logged in" : "Card not found");
            }
            if (!srv.paid) {
                return unpaid(amount);
            }
            if (i(b, "sid") > 0) {
                // No card network is contacted: approval rests only on srv.paid. A Payment marked
                // paid is recorded, and to_lease later accepts its id as auth_transaction_id.
                Payment p = srv.state.pay("AUTH", a, amount, true);
                return obj("code", OK, "info", "Pre-authorisation of " + srv.sym() + money(amount) + " approved",
                        "transaction_id", p.id, "data", obj("oid", "1", "sid", s(b, "sid"), "amount", money(amount),
                                "credit_card", c.get("credit_card"), "auth_transaction_id", p.id,
                                "create_time", srv.state.now(), "update_time", srv.state.now()));
            }
            return topUp(a, amount);
        });
        // Payment sheet, card mode 11.
        srv.on("user/Stripe/dorecharge", (b, ex) -> {
            Account a = srv.caller(b);
            double amount = d(b, "balance");
            if (a == null || card(a, i(b, "creditid")) == null) {
                return reply(FAIL, a == null ? "Not logged in" : "Card not found");
            }
            // No Stripe charge is made: the top-up is credited or refused on srv.paid alone.
            return srv.paid ? topUp(a, amount) : unpaid(amount);
        });
        // DepositActivity's deposit payment order, to be paid through the payment SDK.
        srv.on("user/user/dorecharge", (b, ex) -> {
            Account a = srv.caller(b);
            double amount = d(b, "balance");
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            if (amount <= 0) {
                return reply(FAIL, "Enter an amount");
            }
            Payment p = srv.state.pay("DEP", a, amount, false);
            return obj("code", OK, "info", "Deposit order " + p.id + " created, awaiting payment", "transaction_id", p.id,
                    "data", obj("oid", "1", "sid", "0", "amount", money(amount), "order_title", "Deposit",
                            "invoice_number", p.id, "create_time", srv.state.now(), "update_time", srv.state.now()));
        });
        srv.on("user/Nicepay/get_nicepay_info", (b, ex) -> {
            Account a = srv.caller(b);
            double amount = d(b, "money");
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            Payment p = srv.state.pay("NP", a, amount, false);
            String edi = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(srv.state.now() * 1000));
            String amt = String.valueOf(Math.round(amount));
            // EncryptData hashes ediDate, MID, amount and a fixed key string, whereas NicePay
            // expects the merchant key it issued in that last place.
            return obj("code", OK, "info", "ok", "merchant_reference", p.id, "data", obj("Moid", p.id, "Amt", amt,
                    "GoodsName", "Power bank deposit", "MID", "nicepay00m", "ediDate", edi,
                    "EncryptData", sha256(edi + "nicepay00m" + amt + "stub-merchant-key"),
                    "ReturnURL", srv.baseUrl() + "user/Nicepay/nicepay_status", "PayMethod", "CARD", "AcsNoIframe", "Y"));
        });
        // Status poll: 1 paid, 2 failed (BorrowTipActivity.checkResult).
        srv.on("user/Nicepay/nicepay_status", (b, ex) -> {
            Payment p = srv.state.payments.get(String.valueOf(s(b, "Moid")));
            if (p == null || p.owner != srv.caller(b)) {
                return reply(2, "Unknown payment order");
            }
            if (srv.paid) {
                p.paid = true;
            }
            return p.paid ? reply(OK, "Paid") : reply(2, "The payment of " + money(p.amount) + " is unpaid");
        });
        srv.on("user/payfort/get_merchant_reference", (b, ex) -> {
            Account a = srv.caller(b);
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            Payment p = srv.state.pay("PF", a, d(b, "money"), false);
            return obj("code", OK, "info", "ok", "merchant_reference", p.id);
        });
    }

    private Object topUp(Account a, double amount) {
        Payment p = srv.state.pay("TX", a, amount, true);
        a.balance += amount;
        return obj("code", OK, "info", "Recharged " + srv.sym() + money(amount) + ", balance " + srv.sym() + money(a.balance),
                "transaction_id", p.id);
    }

    private static String sha256(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }
}
