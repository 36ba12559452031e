// Stand-in for the backend's account endpoints: codes, register, log in, social sign-in, binding.
package com.app.batterymon.stubserver;

import com.app.batterymon.stubserver.State.Account;
import com.app.batterymon.stubserver.State.Sent;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

import static com.app.batterymon.stubserver.StubServer.*;

/**
 * Routes of StubServer for accounts: SMS and email codes, register, log in, password reset,
 * Facebook/Google/Kakao/Naver sign-in, user info, binding and unbinding, phone change, closing.
 */
final class Accounts {
    private final StubServer srv;

    Accounts(StubServer srv) {
        this.srv = srv;
        srv.on("user/Verificationcode/sendsmscode", (b, ex) -> {
            if (!has(b, "phone")) {
                return obj("code", FAIL, "errmsg", "Enter a phone number", "time", 0);
            }
            String prefix = has(b, "prefix") ? s(b, "prefix") : "";
            srv.state.send(prefix, s(b, "phone"), String.valueOf(s(b, "viewname")));
            return obj("code", OK, "errmsg", "A code was sent to +" + prefix + " " + s(b, "phone"), "time", 60);
        });
        srv.on("user/Email/sendemail", (b, ex) -> {
            String email = s(b, "email");
            if (email == null || !email.contains("@")) {
                return obj("code", FAIL, "errmsg", "Enter an email address", "time", 0);
            }
            srv.state.send(null, email, "email");
            return obj("code", OK, "errmsg", "A code was sent to " + email, "time", 60);
        });
        srv.on("user/user/register", (b, ex) -> {
            String prefix = s(b, "prefix"), phone = s(b, "phone");
            if (srv.state.byPhone(prefix, phone) != null) {
                return reply(TAKEN, "This phone number is already registered");
            }
            if (!srv.state.codeOk(prefix, phone, s(b, "code"))) {
                return reply(BAD_CODE, "Wrong verification code");
            }
            Account a = srv.state.newAccount();
            a.prefix = prefix;
            a.mobile = phone;
            a.password = s(b, "password");
            a.name = phone;
            return reply(OK, "Registered, please log in");
        });
        srv.on("user/Email/register", (b, ex) -> {
            String email = s(b, "email");
            if (srv.state.byEmail(email) != null) {
                return reply(TAKEN, "This email is already registered");
            }
            if (!srv.state.codeOk(null, email, s(b, "code"))) {
                return reply(BAD_CODE, "Wrong verification code");
            }
            Account a = srv.state.newAccount();
            a.email = email;
            a.password = s(b, "password");
            a.name = email;
            return reply(OK, "Registered, please log in");
        });
        srv.on("user/user/login", (b, ex) ->
                login(srv.state.byPhone(s(b, "prefix"), s(b, "phone")), s(b, "password"), "phone number"));
        srv.on("user/Email/login", (b, ex) -> login(srv.state.byEmail(s(b, "email")), s(b, "password"), "email"));
        srv.on("user/user/find_back", (b, ex) -> findBack(srv.state.byPhone(s(b, "prefix"), s(b, "phone")),
                srv.state.codeOk(s(b, "prefix"), s(b, "phone"), s(b, "code")), s(b, "password")));
        srv.on("user/Email/find_back", (b, ex) -> findBack(srv.state.byEmail(s(b, "email")),
                srv.state.codeOk(null, s(b, "email"), s(b, "code")), s(b, "password")));
        srv.on("user/kakao/login", (b, ex) -> snsLogin(b, "K"));
        srv.on("user/naver/login", (b, ex) -> snsLogin(b, "N"));
        // PhoneLoginActivity posts a LoginSnsRequest (sns_id), RegisterActivity a LoginFacebookRequest.
        srv.on("user/Facebook/login", (b, ex) -> has(b, "sns_id") ? snsLogin(b, "F") : providerLogin(b, "F"));
        srv.on("user/Google/login", (b, ex) -> has(b, "sns_id") ? snsLogin(b, "G") : providerLogin(b, "G"));

        srv.on("user/user/getinfo", (b, ex) -> {
            Account a = srv.caller(b);
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            State.Operator op = srv.state.operator;
            return obj("code", OK, "info", "ok", "user", userJson(a),
                    "operator", obj("name", op.name, "phone", op.phone, "email", op.email, "servicephone", op.servicephone),
                    "paymentMethod", op.paymentMethod);
        });
        srv.on("user/Stripe/addCustomer", (b, ex) -> {
            Account a = srv.caller(b);
            if (a == null) {
                return obj("code", FAIL, "msg", "Not logged in");
            }
            if (a.stripeCustomerId == null) {
                // The customer id is made up locally from a UUID, whereas Stripe issues customer
                // ids when it creates a customer. The stored id is returned again on later calls.
                a.stripeCustomerId = "cus_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
            }
            return obj("code", OK, "msg", "ok", "stripe_customer_id", a.stripeCustomerId);
        });
        srv.on("user/user/binding", (b, ex) -> bind(b, true));
        srv.on("user/user/unbind", (b, ex) -> bind(b, false));
        srv.on("user/user/set_password", (b, ex) -> {
            Account a = srv.caller(b);
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            String pwd = s(b, "password");
            if (pwd == null || pwd.length() < 6) {
                return reply(FAIL, "The password needs at least 6 characters");
            }
            a.password = pwd;
            return reply(OK, "Password set");
        });
        // BindPhoneChangeActivity reads the raw body: 1 ok, 2 number of another account, else failed.
        srv.on("user/verificationcode/checkcode", (b, ex) -> {
            Account a = srv.caller(b);
            String prefix = s(b, "prefix"), phone = s(b, "phone");
            if (a == null || !srv.state.codeOk(prefix, phone, s(b, "code"))) {
                return new Text("text/plain; charset=utf-8", "0");
            }
            String result;
            Account owner = srv.state.byPhone(prefix, phone);
            if (owner == a) {
                a.oldPhoneChecked = true;
                result = "1";
            } else if (owner != null) {
                result = "2";
            } else if (a.mobile != null && !a.oldPhoneChecked) {
                result = "0";
            } else {
                a.prefix = prefix;
                a.mobile = phone;
                a.oldPhoneChecked = false;
                result = "1";
            }
            return new Text("text/plain; charset=utf-8", result);
        });
        srv.on("user/Verificationcode/snscheckcode", (b, ex) -> {
            Account a = srv.state.bySocial("S", s(b, "sns_id"));
            if (a == null) {
                a = srv.caller(b);
            }
            Sent sent = srv.state.lastSmsTo(s(b, "phone"));
            Account owner = sent == null ? null : srv.state.byPhone(sent.prefix, sent.to);
            String info;
            int code;
            if (a == null) {
                code = FAIL;
                info = "Unknown social account";
            } else if (sent == null || !sent.code.equals(s(b, "code"))) {
                code = BAD_CODE;
                info = "Wrong verification code";
            } else if (owner != null && owner != a) {
                code = TAKEN;
                info = "This phone number belongs to another account";
            } else {
                a.prefix = sent.prefix;
                a.mobile = sent.to;
                code = OK;
                info = "Phone number registered";
            }
            return obj("code", code, "info", info, "msg", info);
        });
        srv.on("user/user/withdrawMember", (b, ex) -> {
            Account a = srv.caller(b);
            if (a == null) {
                return reply(FAIL, "Not logged in");
            }
            srv.state.accounts.remove(a);
            return reply(OK, "Your account is closed");
        });
    }

    private Object login(Account a, String password, String what) {
        if (a == null) {
            return reply(NO_ACCOUNT, "No account is registered with this " + what);
        }
        if (a.password == null || !a.password.equals(password)) {
            return reply(FAIL, "Wrong password");
        }
        a.token = UUID.randomUUID().toString();
        return obj("code", OK, "info", "Logged in", "0", obj("data", a.token, "email", a.email));
    }

    private Object findBack(Account a, boolean codeOk, String password) {
        if (a == null) {
            return reply(NO_ACCOUNT, "No account is registered with this address");
        }
        if (!codeOk) {
            return reply(BAD_CODE, "Wrong verification code");
        }
        a.password = password;
        return reply(OK, "Password changed, please log in");
    }

    /** The account of a provider id; created at its first sign-in. */
    private Account socialAccount(String type, String id, String name, String email) {
        Account a = srv.state.bySocial(type, id);
        if (a == null) {
            a = srv.state.newAccount();
            State.setSocialId(a, type, id);
            a.snsId = id;
            a.name = name;
            if (email != null && email.contains("@") && srv.state.byEmail(email) == null) {
                a.email = email;
            }
        }
        if ("F".equals(type)) {
            a.facebookName = name;
        } else if ("G".equals(type)) {
            a.googleName = name;
        }
        return a;
    }

    /** LoginSnsRequest: reply with the token under "0" (SnsLoginResponse, SnsRegisterResponse). */
    private Object snsLogin(JsonObject b, String type) {
        String id = s(b, "sns_id");
        if (id == null || id.isEmpty()) {
            return reply(FAIL, "Sign-in failed: no account id");
        }
        Account a = socialAccount(type, id, s(b, "sns_nick_name"), s(b, "sns_email"));
        a.token = UUID.randomUUID().toString();
        return obj("code", OK, "info", "Logged in", "type", type, "sns_id", id, "0", obj("data", a.token));
    }

    /**
     * LoginFacebookRequest / LoginGoogleRequest: LoginResponse with the provider id and no "0";
     * the app then uses "TAG_FB_<id>" / "TAG_GOOGLE_<id>" as its token (see StubServer.caller()).
     */
    private Object providerLogin(JsonObject b, String type) {
        boolean fb = "F".equals(type);
        String id = s(b, fb ? "facebook_id" : "google_id");
        if (id == null || id.isEmpty()) {
            return reply(FAIL, "Sign-in failed: no account id");
        }
        socialAccount(type, id, s(b, fb ? "facebook_name" : "google_display_name"), s(b, fb ? "facebook_email" : "google_email"));
        return obj("code", OK, "info", "Logged in", fb ? "facebook_id" : "google_id", id);
    }

    private Map<String, Object> userJson(Account a) {
        return obj("id", a.id, "name", a.name, "mobile", a.mobile, "prefix", a.prefix, "email", a.email,
                "facebook_id", a.facebookId, "facebook_name", a.facebookName,
                "google_id", a.googleId, "google_display_name", a.googleName,
                "kakao_id", a.kakaoId, "naver_id", a.naverId, "sns_id", a.snsId,
                "houtai_url", srv.state.operator.houtai_url, "stripe_customer_id", a.stripeCustomerId,
                "balance", money(a.balance), "deposit", money(a.deposit));
    }

    private static boolean any(JsonObject b, String... keys) {
        for (String k : keys) {
            if (has(b, k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * user/user/binding and unbind, by what the request carries: phone + code (PhoneBindRequest),
     * bind_email + code (UnbindEmailRequeset), a Facebook or Google account. A social id that
     * BaseRequest filled from the caller's own sign-in (login_type 5/6) is not the target.
     */
    private Object bind(JsonObject b, boolean bind) {
        Account a = srv.caller(b);
        if (a == null) {
            return reply(FAIL, "Not logged in");
        }
        String lt = s(b, "login_type");
        String what;
        if (has(b, "phone")) {
            String prefix = s(b, "prefix"), phone = s(b, "phone");
            if (!srv.state.codeOk(prefix, phone, s(b, "code"))) {
                return reply(BAD_CODE, "Wrong verification code");
            }
            Account owner = srv.state.byPhone(prefix, phone);
            if (bind && owner != null && owner != a) {
                return reply(TAKEN, "This phone number is linked to another account");
            }
            if (!bind && owner != a) {
                return reply(FAIL, "This phone number is not linked to your account");
            }
            a.prefix = bind ? prefix : null;
            a.mobile = bind ? phone : null;
            what = "Phone number";
        } else if (has(b, "code")) {
            String email = s(b, "bind_email");
            if (!srv.state.codeOk(null, email, s(b, "code"))) {
                return reply(BAD_CODE, "Wrong verification code");
            }
            Account owner = srv.state.byEmail(email);
            if (bind && owner != null && owner != a) {
                return reply(TAKEN, "This email is linked to another account");
            }
            if (!bind && owner != a) {
                return reply(FAIL, "This email is not linked to your account");
            }
            a.email = bind ? email : null;
            what = "Email";
        } else {
            boolean fb;
            if (bind && any(b, "facebook_name", "facebook_picture", "facebook_email", "facebook_first_name")) {
                fb = true;
            } else if (bind && any(b, "google_email", "google_display_name")) {
                fb = false;
            } else {
                fb = has(b, "facebook_id") && !("5".equals(lt) && has(b, "google_id"));
            }
            String type = fb ? "F" : "G";
            String id = s(b, fb ? "facebook_id" : "google_id");
            if (id == null || id.isEmpty()) {
                return reply(FAIL, "Nothing to link");
            }
            Account owner = srv.state.bySocial(type, id);
            if (bind && owner != null && owner != a) {
                return reply(TAKEN, "This account is linked to another user");
            }
            if (!bind && owner != a) {
                return reply(FAIL, "This account is not linked to yours");
            }
            State.setSocialId(a, type, bind ? id : null);
            if (fb) {
                a.facebookName = bind ? s(b, "facebook_name") : null;
            } else {
                a.googleName = bind ? s(b, "google_display_name") : null;
            }
            what = fb ? "Facebook" : "Google";
        }
        if (!bind) {
            return reply(OK, what + " unlinked");
        }
        if (a.password == null || a.password.isEmpty()) {
            return reply(NO_PASSWORD, what + " linked, please set a password");
        }
        return reply(OK, what + " linked");
    }
}
