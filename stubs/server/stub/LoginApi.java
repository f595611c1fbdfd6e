// Stand-in for the payment site's server (see StubServer): forgot password, registration and banners.
package stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Forgot password, self-registration and the dashboard's banners, in the shapes read by
 * StatusCheckHandler (ForgotActivity, RegisterActivity) and BannerApi. Also records the seed's
 * "pastrecharge" records as recharge transactions (the last one shows on the dashboard).
 */
final class LoginApi {

    private LoginApi() {
    }

    static void register() {
        StubServer.ROUTES.put("/ws/mobile/v5/forgot", LoginApi::forgot);
        StubServer.ROUTES.put("/ws/mobile/v5/register", LoginApi::registerUser);
        StubServer.ROUTES.put("/ws/mobile/v5/getsliderimages", LoginApi::sliderImages);
        for (Map<String, String> r : State.seed("pastrecharge")) {
            State.User u = State.user(r.get("user"));
            State.Txn t = State.record(u, "recharge");
            t.provider = r.get("provider");
            t.providerType = r.get("providertype");
            t.mn = r.get("mn");
            t.amt = Double.parseDouble(r.get("amt"));
            t.charged = t.amt;
            t.balance = u.balance;
            t.status = r.get("status");
            t.created = r.get("created");
            t.updated = t.created;
        }
    }

    /** {uid, format} → FAILED for an unknown user, else a new password texted to the user's mobile. */
    static String forgot(Map<String, String> p) throws Exception {
        State.User u = State.user(p.get("uid"));
        if (u == null) {
            return Json.obj("statuscode", "FAILED", "status", "No account found for " + p.get("uid"));
        }
        u.password = State.sms(u.mobile, "PASSWORD");
        u.pendingOtp = null;
        return Json.obj("statuscode", "SUCCESS", "status", "A new password has been sent to your registered mobile number");
    }

    /** {name, mobile, email, format} → a new retailer whose id is the mobile number; its password is texted to it. */
    static String registerUser(Map<String, String> p) throws Exception {
        String name = p.getOrDefault("name", "").trim();
        String mobile = p.getOrDefault("mobile", "").trim();
        if (name.isEmpty()) {
            return Json.obj("statuscode", "FAILED", "status", "Name is required");
        }
        if (!mobile.matches("[6-9][0-9]{9}")) {
            return Json.obj("statuscode", "FAILED", "status", "Enter a valid 10 digit mobile number");
        }
        if (State.user(mobile) != null) {
            return Json.obj("statuscode", "FAILED", "status", "Mobile number " + mobile + " is already registered");
        }
        State.User u = new State.User();
        u.id = mobile;
        u.mobile = mobile;
        u.role = "Vendor";
        u.parent = "";
        u.email = p.getOrDefault("email", "").trim();
        int sp = name.indexOf(' ');
        u.firstName = sp < 0 ? name : name.substring(0, sp);
        u.lastName = sp < 0 ? "" : name.substring(sp + 1).trim();
        u.attrs.put("id", mobile);
        u.attrs.put("role", u.role);
        u.password = State.sms(mobile, "PASSWORD");
        State.USERS.put(u.id, u);
        return Json.obj("statuscode", "SUCCESS", "status",
                "Registration successful. Your password has been sent to " + mobile);
    }

    /** {apiToken, format} → the seed "banner" records {position, bannerurl} in position order. */
    static String sliderImages(Map<String, String> p) {
        if (State.auth(p) == null) {
            return Json.obj("statuscode", "FAILED", "status", "Session expired, please login again");
        }
        List<Map<String, String>> seed = new ArrayList<>(State.seed("banner"));
        seed.sort(Comparator.comparingInt(b -> Integer.parseInt(b.get("position"))));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> b : seed) {
            list.add(Json.map("position", b.get("position"), "bannerurl", b.get("bannerurl")));
        }
        return Json.write(list);
    }
}
