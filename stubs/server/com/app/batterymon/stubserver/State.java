// Stand-in for the backend's database: the stand-in server's in-memory state, seeded from seed.json.
package com.app.batterymon.stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the backend's database: the in-memory state of StubServer (operator settings,
 * shops with their cabinets, help, policy texts, accounts, orders, payment records and the
 * outbox of codes "sent" by SMS or email), seeded from seed.json beside this class.
 * Fields are public so that tests can read and adjust them (e.g. an account's balance).
 */
public final class State {

    public static final class Operator {
        public String name, phone, email, servicephone, currency, currency_symbol, prepaidamount;
        public String logo, introduce, houtai_url, storeVersion;
        public double deposit;
        /** Payment mode under which every stored card is listed (5 = charged by the sheet). */
        public int cardPayMode;
        public List<PayMethod> paymentMethod;
    }

    public static final class PayMethod {
        public int pay_mode;
        public String pay_sign;
    }

    public static final class Help {
        public int id;
        public String question, answer;
    }

    /** A cabinet and its price terms; billingunit 1 = hours, 2 = minutes. */
    public static final class Cabinet {
        public String id;
        public int stock, surplus, amount, billingtime, billingunit, freetime, ceiling;
        public double deposit;
    }

    /** Opening hours are HHMM numbers, e.g. 900 = 09:00. */
    public static final class Shop {
        public int id, shopstart, shopend;
        public String name, addr, phone, picture;
        public double latitude, longitude;
        public Cabinet cabinet;
    }

    public static final class Account {
        public int id;
        /** mobile is the national number; prefix the country calling code without "+". */
        public String prefix, mobile, email, password, token, name;
        public double balance, deposit;
        public String facebookId, facebookName, googleId, googleName, kakaoId, naverId, snsId;
        public String stripeCustomerId;
        /** Cards as listed by user/CreditCard/creditCardList. */
        public final List<Map<String, Object>> cards = new ArrayList<>();
        /** Set when user/verificationcode/checkcode confirmed the currently bound number. */
        public boolean oldPhoneChecked;
    }

    /** A lease order; field names are the keys the app's Leaseorder reads. */
    public static final class Order {
        public int id, uid, sid, status, is_paid, billingunit, billingtime, oid = 1, source_type = 1;
        public String order_no, cabinetid, deviceid, batteryid, name, sellername, date, per_price;
        public String amount = "0", sum_pay_amount = "0", real_amount = "0", payable_amount;
        public long create_time, starttime, endtime;
        transient Account owner;
    }

    /** A charge, pre-authorisation or payment order of the billing stand-in. */
    public static final class Payment {
        public final String id, kind;
        public final Account owner;
        public final double amount;
        public boolean paid, used;

        Payment(String id, String kind, Account owner, double amount, boolean paid) {
            this.id = id;
            this.kind = kind;
            this.owner = owner;
            this.amount = amount;
            this.paid = paid;
        }
    }

    /** One code "sent"; prefix is null for an email. */
    public static final class Sent {
        public final String prefix, to, purpose, code;

        Sent(String prefix, String to, String purpose, String code) {
            this.prefix = prefix;
            this.to = to;
            this.purpose = purpose;
            this.code = code;
        }
    }

    private static final class Seed {
        Operator operator;
        Map<String, String> protocols;
        List<Help> help;
        List<Shop> shops;
    }

    public Operator operator;
    /** Policy markdown by type ("3" terms, "4" privacy). */
    public Map<String, String> protocols;
    public List<Help> help;
    public List<Shop> shops;
    public final List<Account> accounts = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final Map<String, Payment> payments = new LinkedHashMap<>();
    public final List<Sent> outbox = new ArrayList<>();
    /** Seconds added to the clock, so tests can let lease time pass. */
    public volatile long clockOffset;

    private final Random random = new SecureRandom();
    private int nextId = 1000;

    static State load() {
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            Seed seed = new Gson().fromJson(in, Seed.class);
            State s = new State();
            s.operator = seed.operator;
            s.protocols = seed.protocols;
            s.help = seed.help;
            s.shops = seed.shops;
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read seed.json", e);
        }
    }

    /** Unix seconds, as the app's order times are. */
    public long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    int nextId() {
        return ++nextId;
    }

    Account newAccount() {
        Account a = new Account();
        a.id = nextId();
        a.token = UUID.randomUUID().toString();
        accounts.add(a);
        return a;
    }

    Account find(Predicate<Account> p) {
        for (Account a : accounts) {
            if (p.test(a)) {
                return a;
            }
        }
        return null;
    }

    Account byToken(String token) {
        return token == null ? null : find(a -> token.equals(a.token));
    }

    Account byPhone(String prefix, String phone) {
        String k = key(prefix, phone);
        return find(a -> a.mobile != null && k.equals(key(a.prefix, a.mobile)));
    }

    Account byEmail(String email) {
        return email == null ? null : find(a -> email.equalsIgnoreCase(a.email));
    }

    /** Provider types: F Facebook, G Google, K Kakao, N Naver, S other SNS. */
    static String socialId(Account a, String type) {
        switch (type) {
            case "F": return a.facebookId;
            case "G": return a.googleId;
            case "K": return a.kakaoId;
            case "N": return a.naverId;
            default: return a.snsId;
        }
    }

    static void setSocialId(Account a, String type, String id) {
        switch (type) {
            case "F": a.facebookId = id; break;
            case "G": a.googleId = id; break;
            case "K": a.kakaoId = id; break;
            case "N": a.naverId = id; break;
            default: a.snsId = id;
        }
    }

    Account bySocial(String type, String id) {
        return id == null || id.isEmpty() ? null : find(a -> id.equals(socialId(a, type)));
    }

    /** A token the app built itself from a social id, e.g. "TAG_GOOGLE_123" (see SharePreferencesUtil). */
    Account bySocialTag(String value) {
        String[][] tags = {{"TAG_FB_", "F"}, {"TAG_GOOGLE_", "G"}, {"TAG_KAKAO_", "K"}, {"TAG_NAVER_", "N"}, {"TAG_SNS_", "S"}};
        for (String[] t : tags) {
            if (value.startsWith(t[0])) {
                return bySocial(t[1], value.substring(t[0].length()));
            }
        }
        return null;
    }

    /** Test helper: the account of a phone key (prefix + number) or an email. */
    public Account account(String phoneOrEmail) {
        String k = norm(phoneOrEmail);
        return find(a -> (a.mobile != null && k.equals(key(a.prefix, a.mobile))) || k.equalsIgnoreCase(String.valueOf(a.email)));
    }

    Shop shop(int id) {
        for (Shop s : shops) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    Shop shopOfCabinet(String cabinetId) {
        for (Shop s : shops) {
            if (s.cabinet != null && s.cabinet.id.equalsIgnoreCase(String.valueOf(cabinetId))) {
                return s;
            }
        }
        return null;
    }

    Order order(Predicate<Order> p) {
        for (Order o : orders) {
            if (p.test(o)) {
                return o;
            }
        }
        return null;
    }

    Payment pay(String kind, Account owner, double amount, boolean paid) {
        Payment p = new Payment(kind + nextId(), kind, owner, amount, paid);
        payments.put(p.id, p);
        return p;
    }

    /**
     * Outbox key: an email in lower case, or the country code and the number as the app sends
     * them, digits only and joined: prefix "82" + phone "1012345678" gives "821012345678"
     * ("+82 10-1234-5678" is normalised to the same key).
     */
    static String key(String prefix, String to) {
        if (to != null && to.contains("@")) {
            return to.trim().toLowerCase(Locale.ROOT);
        }
        return norm(String.valueOf(prefix == null ? "" : prefix) + (to == null ? "" : to));
    }

    static String norm(String k) {
        return k == null ? "" : k.contains("@") ? k.trim().toLowerCase(Locale.ROOT) : k.replaceAll("[^0-9]", "");
    }

    /** "Sends" a random 6-digit code: prints it and keeps it in the outbox. */
    String send(String prefix, String to, String purpose) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        outbox.add(new Sent(prefix, to, purpose, code));
        boolean email = to.contains("@");
        System.out.println("[stub-server] " + (email ? "email to " + to : "SMS to +" + prefix + " " + to)
                + " (" + purpose + "): code " + code);
        return code;
    }

    /** The last code sent to a key (see key()), or null. */
    public String lastCode(String phoneOrEmail) {
        String k = norm(phoneOrEmail);
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Sent s = outbox.get(i);
            if (k.equals(key(s.prefix, s.to))) {
                return s.code;
            }
        }
        return null;
    }

    boolean codeOk(String prefix, String to, String code) {
        String last = lastCode(key(prefix, to));
        return last != null && last.equals(code);
    }

    /** The last SMS to this national number, whatever its country code. */
    Sent lastSmsTo(String phone) {
        String p = norm(phone);
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Sent s = outbox.get(i);
            if (s.prefix != null && p.equals(norm(s.to))) {
                return s;
            }
        }
        return null;
    }
}
