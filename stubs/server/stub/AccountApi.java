// Stand-in for the payment site's server (see StubServer): settings, login and operators.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings, login, login OTP and the operator list, in the shapes read by
 * AppConfigFetcher/AppConfigLoader, LoginHandler (and OTPActivity's OtpApi) and OperatorListHandler.
 */
final class AccountApi {

    private AccountApi() {
    }

    static void register() {
        StubServer.ROUTES.put("/ws/mobile/v5/getsettings", AccountApi::settings);
        StubServer.ROUTES.put("/ws/mobile/v5/login", AccountApi::login);
        StubServer.ROUTES.put("/ws/mobile/v5/loginOTP", AccountApi::loginOtp);
        StubServer.ROUTES.put("/ws/mobile/v5/operators", AccountApi::operators);
    }

    /** {format} → the seed settings; "a.b" keys become field b of object a. */
    static String settings(Map<String, String> p) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : State.SETTINGS.entrySet()) {
            int dot = e.getKey().indexOf('.');
            if (dot < 0) {
                out.put(e.getKey(), e.getValue());
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> block = (Map<String, Object>) out.computeIfAbsent(
                        e.getKey().substring(0, dot), k -> new LinkedHashMap<String, Object>());
                block.put(e.getKey().substring(dot + 1), e.getValue());
            }
        }
        return Json.write(out);
    }

    /** {uid, pwd, ip, location, regid, format, version} → FAILED, LOGINOTP (code sent) or SUCCESS with a new apiToken. */
    static String login(Map<String, String> p) throws Exception {
        State.User u = State.user(p.get("uid"));
        if (u == null || !u.password.equals(p.get("pwd"))) {
            return Json.obj("statuscode", "FAILED", "status", "Invalid username or password");
        }
        if (u.loginOtp) {
            u.pendingOtp = State.sms(u.mobile, "LOGINOTP");
            return Json.write(profile(u, "LOGINOTP", "OTP sent to your registered mobile number", "true"));
        }
        return loggedIn(u, "Login successful");
    }

    /** {uid, pwd, ip, otp, format} → FAILED, or SUCCESS like login's if otp is the code sent last. */
    static String loginOtp(Map<String, String> p) {
        State.User u = State.user(p.get("uid"));
        if (u == null || !u.password.equals(p.get("pwd"))) {
            return Json.obj("statuscode", "FAILED", "status", "Invalid username or password");
        }
        if (u.pendingOtp == null) {
            return Json.obj("statuscode", "FAILED", "status", "No OTP pending, please login again");
        }
        if (!u.pendingOtp.equals(p.get("otp"))) {
            return Json.obj("statuscode", "FAILED", "status", "Invalid OTP");
        }
        u.pendingOtp = null;
        return loggedIn(u, "OTP verified, login successful");
    }

    /** {format, ...} → array of operators, seed "operator" records filled up with defaults. */
    static String operators(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> op : State.seed("operator")) {
            String code = op.get("providercode");
            Map<String, Object> m = Json.map(
                    "providercode", code,
                    "providername", op.get("providername"),
                    "providersmscode", op.getOrDefault("providersmscode", code),
                    "isenabled", op.getOrDefault("isenabled", "true"),
                    "providertype", op.get("providertype"),
                    "mnlabel", op.getOrDefault("mnlabel", "Mobile Number"),
                    "mnlengthmin", Integer.parseInt(op.getOrDefault("mnlengthmin", "10")),
                    "mnlengthmax", Integer.parseInt(op.getOrDefault("mnlengthmax", "10")),
                    "mndatatype", op.getOrDefault("mndatatype", "NUMERIC"));
            for (String f : new String[] {"field1", "field2"}) {
                m.put("show" + f, op.getOrDefault("show" + f, "false"));
                m.put(f + "label", op.getOrDefault(f + "label", ""));
                m.put(f + "type", op.getOrDefault(f + "type", "textbox"));
                m.put(f + "content", op.getOrDefault(f + "content", ""));
                m.put(f + "datatype", op.getOrDefault(f + "datatype", "ALPHANUMERIC"));
                m.put(f + "ismandatory", Boolean.parseBoolean(op.getOrDefault(f + "ismandatory", "false")));
            }
            m.putAll(Json.map(
                    "amtlabel", op.getOrDefault("amtlabel", "Amount"),
                    "amttype", op.getOrDefault("amttype", "textbox"),
                    "amtcontent", op.getOrDefault("amtcontent", ""),
                    "minamt", Integer.parseInt(op.getOrDefault("minamt", "10")),
                    "maxamt", Integer.parseInt(op.getOrDefault("maxamt", "10000")),
                    "enablefetchbill", Boolean.parseBoolean(op.getOrDefault("enablefetchbill", "false"))));
            list.add(m);
        }
        return Json.write(list);
    }

    private static String loggedIn(State.User u, String message) {
        Map<String, Object> out = profile(u, "SUCCESS", message, "false");
        out.put("apiToken", State.newToken(u));
        u.lastLogin = State.now();
        u.lastActivity = u.lastLogin;
        return Json.write(out);
    }

    /** Every field LoginHandler reads (all but apiToken), from u, its flags and its transactions. */
    private static Map<String, Object> profile(State.User u, String statuscode, String message, String otpstatus) {
        boolean vendor = u.role.equals("Vendor");
        boolean sdealer = u.role.equals("SDealer");
        boolean mdealer = sdealer || u.role.equals("MDealer");
        double target = Double.parseDouble(u.attr("saletarget", "0"));
        double sales = monthSales(u);

        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statuscode", statuscode);
        m.put("status", message);
        m.put("otpstatus", otpstatus);
        m.put("balance", State.money(u.balance));
        m.put("dmrbalance", State.money(u.dmrBalance));
        m.put("lastlogin", u.lastLogin);
        m.put("lastactivity", u.lastActivity);
        m.put("email", u.email);
        m.put("firstname", u.firstName);
        m.put("lastname", u.lastName);
        m.put("dob", u.attr("dob", ""));
        m.put("role", u.role);
        for (String service : new String[] {"mobile", "dth", "datacard", "postpaid", "electricity", "gas",
                "dthconnection", "landline", "waterbill"}) {
            m.put("enable" + service, u.attr("enable" + service, "true"));
        }
        for (String service : new String[] {"insurance", "moneytransferimps", "busbooking", "clareimps",
                "transervedmr", "ekoimps", "instantpaydmr", "mplan", "pg", "kyc"}) {
            m.put("enable" + service, u.attr("enable" + service, "false"));
        }
        attrs(m, u,
                "enablemembers", String.valueOf(!vendor),
                "allowaddbalance", String.valueOf(!vendor),
                "allowreversebalance", String.valueOf(!vendor),
                "allowrequestpayment", "true",
                "allowupdatepaymentrequests", String.valueOf(!vendor),
                "allowcreatevendor", String.valueOf(!vendor),
                "allowcreatedealer", String.valueOf(mdealer),
                "allowcreatemdealer", String.valueOf(sdealer),
                "allowcreatesdealer", "false",
                "downlinemasterdistpackage", "",
                "downlinedistributorpackage", "",
                "downlineretailerpackage", "",
                "separatedmrbalance", "true",
                "showad", "false",
                "addunitid", "");
        m.put("showbackground", State.SETTINGS.getOrDefault("showbackground", "false"));
        m.put("backgroundimagepath", State.SETTINGS.getOrDefault("backgroundimagepath", ""));
        m.put("iconpath", State.SETTINGS.getOrDefault("iconpath", ""));
        attrs(m, u,
                "showcustomermobileinelectricity", "false",
                "aadhaarnumber", "",
                "pancard", "",
                "gstin", "",
                "isaadharverified", "false",
                "ispancardverified", "false",
                "isgstinverified", "false",
                "aadhaarfilepath", "",
                "pancardfilepath", "",
                "validateaadharandpan", "false");
        m.put("saletarget", State.money(target));
        m.put("totalsales", State.money(sales));
        m.put("remainingtarget", State.money(Math.max(0, target - sales)));
        attrs(m, u,
                "pgminamt", "100",
                "pgmaxamt", "10000",
                "kycstatus", "",
                "kycremark", "");
        m.put("kyc", Json.map(
                "aadhaarnumber", u.attr("aadhaarnumber", ""),
                "pancard", u.attr("pancard", ""),
                "aadhaarfilepath", u.attr("aadhaarfilepath", ""),
                "aadhaarfile2path", u.attr("aadhaarfile2path", ""),
                "pancardfilepath", u.attr("pancardfilepath", ""),
                "profilepicturepath", u.attr("profilepicturepath", ""),
                "shoppicturepath", u.attr("shoppicturepath", "")));
        m.put("notices", notices(u));
        State.Txn last = State.latest(u, "recharge");
        m.put("lastrecharge", last == null ? null : Json.map(
                "providername", last.provider,
                "mn", last.mn,
                "amt", State.money(last.amt),
                "timestamp", last.created.replace(' ', 'T'),
                "status", last.status));
        return m;
    }

    /** Puts u's flags into m, given as key, default, key, default ... */
    private static void attrs(Map<String, Object> m, State.User u, String... keyDefault) {
        for (int i = 0; i + 1 < keyDefault.length; i += 2) {
            m.put(keyDefault[i], u.attr(keyDefault[i], keyDefault[i + 1]));
        }
    }

    /** Seed "notice" records {type, message} meant for everyone or for u's role. */
    private static List<Object> notices(State.User u) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> n : State.seed("notice")) {
            String role = n.get("role");
            if (role == null || role.equals(u.role)) {
                list.add(Json.map("message", n.get("message"), "type", n.getOrDefault("type", "0")));
            }
        }
        return list;
    }

    /** The amount of u's successful recharges this month. */
    private static double monthSales(State.User u) {
        String month = State.now().substring(0, 7);
        double sum = 0;
        for (State.Txn t : State.TXNS) {
            if (t.user.equals(u.id) && t.kind.equals("recharge") && t.status.equals("SUCCESS")
                    && t.created.startsWith(month)) {
                sum += t.amt;
            }
        }
        return sum;
    }
}
