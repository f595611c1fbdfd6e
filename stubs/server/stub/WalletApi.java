// Stand-in for the payment site's server (see StubServer): wallet funds and downline users.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wallet funds and downline users: payment modes and the company's banks, payment requests
 * (a user's request goes to its parent, who accepts or rejects it), crediting and debiting a
 * downline's main or DMR wallet (the money moves between the parent's and the child's wallet of
 * that type), the packages, creating a downline user (it can log in at once: its password is
 * texted to its mobile number) and the downline user lists by role and search.
 *
 * Seed kinds read here: "paymentmode" {id, name}, "walletbank" {id, bankname, accountname,
 * accountnumber, branchname, ifsc} and "userpackage" {id, name}.
 */
final class WalletApi {

    /** A payment request of one user to its parent. status: Pending, Approved or Rejected. */
    static final class Request {
        long prid;
        String user, parent, paymentModeId, paymentMode, bankId, bank, accountNumber, info, type, timestamp;
        String status = "Pending";
        double amt;
    }

    static final List<Request> REQUESTS = new ArrayList<>();
    private static long nextPrid = 501;

    private WalletApi() {
    }

    static void register() {
        StubServer.ROUTES.put("/ws/mobile/v5/paymentmodes", WalletApi::paymentModes);
        StubServer.ROUTES.put("/ws/mobile/v5/banks", WalletApi::banks);
        StubServer.ROUTES.put("/ws/mobile/v5/paymentrequest", WalletApi::paymentRequest);
        StubServer.ROUTES.put("/ws/mobile/v5/mypaymentrequests", WalletApi::myPaymentRequests);
        StubServer.ROUTES.put("/ws/mobile/v5/paymentrequestdelete", WalletApi::deletePaymentRequest);
        StubServer.ROUTES.put("/ws/mobile/v5/paymentrequests", WalletApi::paymentRequests);
        StubServer.ROUTES.put("/ws/mobile/v5/updatepaymentrequeststatus", WalletApi::updatePaymentRequestStatus);
        StubServer.ROUTES.put("/ws/mobile/v5/addbalance", p -> transfer(p, true));
        StubServer.ROUTES.put("/ws/mobile/v5/reversebalance", p -> transfer(p, false));
        StubServer.ROUTES.put("/ws/mobile/v5/packages", WalletApi::packages);
        StubServer.ROUTES.put("/ws/mobile/v5/createuser", WalletApi::createUser);
        StubServer.ROUTES.put("/ws/mobile/v5/users", WalletApi::users);
        StubServer.ROUTES.put("/ws/mobile/v5/searchuser", WalletApi::searchUser);
    }

    private static String status(String code, String message) {
        return Json.obj("statuscode", code, "status", message);
    }

    private static String expired() {
        return status("ERROR", "Session expired, please login again");
    }

    /** {apiToken} → [{id, name}] of the seed payment modes. */
    static String paymentModes(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        return idNames("paymentmode");
    }

    /** [{id, name}] of the seed records of this kind. */
    private static String idNames(String kind) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> m : State.seed(kind)) {
            list.add(Json.map("id", m.get("id"), "name", m.get("name")));
        }
        return Json.write(list);
    }

    /** {apiToken} → [{id, bankname, accountname, accountnumber, branchname, ifsc}] of the seed banks. */
    static String banks(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, String> b : State.seed("walletbank")) {
            list.add(Json.map("id", b.get("id"), "bankname", b.get("bankname"), "accountname", b.get("accountname"),
                    "accountnumber", b.get("accountnumber"), "branchname", b.get("branchname"), "ifsc", b.get("ifsc")));
        }
        return Json.write(list);
    }

    /** {apiToken, amt, paymentmodeid, bankid (may be empty), type=main|dmr, paymentinfo} → status; a Pending request to the parent. */
    static String paymentRequest(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        if (!u.attr("allowrequestpayment", "true").equals("true")) {
            return status("FAILED", "You are not allowed to request payments");
        }
        double amt = amount(p.get("amt"));
        if (amt <= 0) {
            return status("FAILED", "Invalid amount");
        }
        Map<String, String> mode = find("paymentmode", p.get("paymentmodeid"));
        if (mode == null) {
            return status("FAILED", "Please select a payment mode");
        }
        String bankId = p.getOrDefault("bankid", "");
        Map<String, String> bank = find("walletbank", bankId);
        if (!bankId.isEmpty() && bank == null) {
            return status("FAILED", "Invalid bank");
        }
        String type = p.getOrDefault("type", "main");
        if (!type.equals("main") && !type.equals("dmr")) {
            return status("FAILED", "Invalid wallet type");
        }
        Request r = new Request();
        r.prid = nextPrid++;
        r.user = u.id;
        r.parent = u.parent;
        r.amt = amt;
        r.paymentModeId = mode.get("id");
        r.paymentMode = mode.get("name");
        r.bankId = bank == null ? "" : bank.get("id");
        r.bank = bank == null ? "" : bank.get("bankname");
        r.accountNumber = bank == null ? "" : bank.get("accountnumber");
        r.info = p.getOrDefault("paymentinfo", "");
        r.type = type;
        r.timestamp = State.now().replace(' ', 'T');
        REQUESTS.add(r);
        return status("SUCCESS", "Payment request of Rs " + State.money(amt) + " sent, request id " + r.prid);
    }

    /** {apiToken} → the caller's own requests, newest first: [{prid, amt, paymentmode, paymentmodeid, paymentinfo, timestamp, type, status}]. */
    static String myPaymentRequests(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        List<Object> list = new ArrayList<>();
        for (int i = REQUESTS.size() - 1; i >= 0; i--) {
            Request r = REQUESTS.get(i);
            if (r.user.equals(u.id)) {
                list.add(Json.map("prid", String.valueOf(r.prid), "amt", State.money(r.amt), "paymentmode", r.paymentMode,
                        "paymentmodeid", r.paymentModeId, "paymentinfo", r.info, "timestamp", r.timestamp,
                        "type", r.type, "status", r.status));
            }
        }
        return Json.write(list);
    }

    /** {apiToken, prid} → status; only the requester may delete it, and only while it is Pending. */
    static String deletePaymentRequest(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        Request r = request(p.get("prid"));
        if (r == null || !r.user.equals(u.id)) {
            return status("FAILED", "Payment request not found");
        }
        if (!r.status.equals("Pending")) {
            return status("FAILED", "Payment request is already " + r.status.toLowerCase(Locale.ROOT));
        }
        REQUESTS.remove(r);
        return status("SUCCESS", "Payment request " + r.prid + " deleted");
    }

    /** {apiToken} → the Pending requests of the caller's downline: [{prid, username, name, paymentmode, paymentmodeid, timestamp, type, amt, bankid, bank, accountnumber}]. */
    static String paymentRequests(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        List<Object> list = new ArrayList<>();
        for (Request r : REQUESTS) {
            if (r.parent.equals(u.id) && r.status.equals("Pending")) {
                State.User from = State.user(r.user);
                list.add(Json.map("prid", String.valueOf(r.prid), "username", r.user, "name", name(from),
                        "paymentmode", r.paymentMode, "paymentmodeid", r.paymentModeId, "timestamp", r.timestamp,
                        "type", r.type, "amt", State.money(r.amt), "bankid", r.bankId, "bank", r.bank,
                        "accountnumber", r.accountNumber));
            }
        }
        return Json.write(list);
    }

    /** {apiToken, prid, status=1 (approve) | 2 (reject)} → status; the parent marks a Pending request of its downline. */
    static String updatePaymentRequestStatus(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        if (!u.attr("allowupdatepaymentrequests", String.valueOf(!u.role.equals("Vendor"))).equals("true")) {
            return status("FAILED", "You are not allowed to update payment requests");
        }
        Request r = request(p.get("prid"));
        if (r == null || !r.parent.equals(u.id)) {
            return status("FAILED", "Payment request not found");
        }
        if (!r.status.equals("Pending")) {
            return status("FAILED", "Payment request is already " + r.status.toLowerCase(Locale.ROOT));
        }
        String to = p.getOrDefault("status", "");
        if (to.equals("1")) {
            r.status = "Approved";
        } else if (to.equals("2")) {
            r.status = "Rejected";
        } else {
            return status("FAILED", "Invalid status");
        }
        return status("SUCCESS", "Payment request " + r.prid + " " + r.status.toLowerCase(Locale.ROOT));
    }

    /**
     * /addbalance (credit) and /reversebalance (debit): {apiToken, uid, amt, paymentmodeid, paymentinfo, type=main|dmr}
     * → status. The money moves between the caller's and its downline uid's wallet of that type; both sides are
     * posted to the ledger (the fund transfer and fund received statements).
     */
    static String transfer(Map<String, String> p, boolean credit) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        String flag = credit ? "allowaddbalance" : "allowreversebalance";
        if (!u.attr(flag, String.valueOf(!u.role.equals("Vendor"))).equals("true")) {
            return status("FAILED", "You are not allowed to " + (credit ? "credit" : "debit") + " balance");
        }
        State.User child = State.user(p.get("uid"));
        if (child == null || !child.parent.equals(u.id)) {
            return status("FAILED", "User " + p.getOrDefault("uid", "") + " is not in your downline");
        }
        double amt = amount(p.get("amt"));
        if (amt <= 0) {
            return status("FAILED", "Invalid amount");
        }
        Map<String, String> mode = find("paymentmode", p.get("paymentmodeid"));
        if (mode == null) {
            return status("FAILED", "Please select a payment mode");
        }
        String type = p.getOrDefault("type", "main");
        boolean dmr = type.equals("dmr");
        if (!dmr && !type.equals("main")) {
            return status("FAILED", "Invalid wallet type");
        }
        State.User from = credit ? u : child, to = credit ? child : u;
        double available = dmr ? from.dmrBalance : from.balance;
        if (amt > available) {
            return status("FAILED", "Insufficient " + (dmr ? "DMR" : "main") + " balance of " + from.id + ": Rs " + State.money(available));
        }
        State.post(from, type, -amt, to.id, mode.get("name"), p.getOrDefault("paymentinfo", ""));
        State.post(to, type, amt, from.id, mode.get("name"), p.getOrDefault("paymentinfo", ""));
        return status("SUCCESS", (credit ? "Credited" : "Debited") + " Rs " + State.money(amt) + (credit ? " to " : " from ")
                + child.id + " (" + type + " wallet) by " + mode.get("name"));
    }

    /** {apiToken} → [{id, name}] of the seed packages. */
    static String packages(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        return idNames("userpackage");
    }

    /**
     * {apiToken, role, packageid, username, email, address, mobile, name} → status (name and address required). The caller must be allowed to
     * create the role (its allowcreate* flag, as login gives it); the new user is the caller's downline, its id is
     * the mobile number (or the username where user names aren't mobile numbers), and its password is texted to
     * its mobile (outbox purpose PASSWORD).
     */
    static String createUser(Map<String, String> p) throws Exception {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        String role = p.getOrDefault("role", "");
        boolean sdealer = u.role.equals("SDealer"), mdealer = sdealer || u.role.equals("MDealer");
        String def;
        if (role.equals("Vendor")) {
            def = String.valueOf(!u.role.equals("Vendor"));
        } else if (role.equals("Dealer")) {
            def = String.valueOf(mdealer);
        } else if (role.equals("MDealer")) {
            def = String.valueOf(sdealer);
        } else if (role.equals("SDealer")) {
            def = "false";
        } else {
            return status("FAILED", "Invalid user type");
        }
        if (!u.attr("allowcreate" + role.toLowerCase(Locale.ROOT), def).equals("true")) {
            return status("FAILED", "You are not allowed to create this user type");
        }
        if (find("userpackage", p.get("packageid")) == null) {
            return status("FAILED", "Please select a package");
        }
        String mobile = p.getOrDefault("mobile", "");
        String name = p.getOrDefault("name", "").trim();
        if (!mobile.matches("[0-9]{10}")) {
            return status("FAILED", "Invalid mobile number");
        }
        if (name.isEmpty()) {
            return status("FAILED", "Please enter the name");
        }
        if (p.getOrDefault("address", "").trim().isEmpty()) {
            return status("FAILED", "Please enter the address");
        }
        String id = State.SETTINGS.getOrDefault("isusernamemobilenumber", "true").equals("true")
                ? mobile : p.getOrDefault("username", "").trim();
        if (id.isEmpty()) {
            return status("FAILED", "Please enter the user name");
        }
        if (State.user(id) != null || State.user(mobile) != null) {
            return status("FAILED", "User " + id + " already exists");
        }
        State.User n = new State.User();
        n.id = id;
        n.mobile = mobile;
        n.role = role;
        n.parent = u.id;
        n.email = p.getOrDefault("email", "");
        int sp = name.indexOf(' ');
        n.firstName = sp < 0 ? name : name.substring(0, sp);
        n.lastName = sp < 0 ? "" : name.substring(sp + 1).trim();
        n.attrs.put("address", p.getOrDefault("address", ""));
        n.attrs.put("packageid", p.get("packageid"));
        n.password = State.sms(mobile, "PASSWORD");
        State.USERS.put(n.id, n);
        return status("SUCCESS", "User " + n.id + " created, the password was sent to " + mobile);
    }

    /** {apiToken, role} → [{username, name, balance, userid}] of the caller's direct downline with that role. */
    static String users(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        List<Object> list = new ArrayList<>();
        for (State.User c : State.USERS.values()) {
            if (c.parent.equals(u.id) && c.role.equals(p.getOrDefault("role", ""))) {
                list.add(account(c));
            }
        }
        return Json.write(list);
    }

    /** {apiToken, input} → like /users, of the caller's direct downline whose id, mobile or name contains input (any case). */
    static String searchUser(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        String input = p.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
        List<Object> list = new ArrayList<>();
        for (State.User c : State.USERS.values()) {
            if (c.parent.equals(u.id) && !input.isEmpty() && (c.id.contains(input) || c.mobile.contains(input)
                    || name(c).toLowerCase(Locale.ROOT).contains(input))) {
                list.add(account(c));
            }
        }
        return Json.write(list);
    }

    private static Map<String, Object> account(State.User c) {
        return Json.map("username", c.id, "name", name(c), "balance", State.money(c.balance), "userid", c.id);
    }

    private static String name(State.User u) {
        return u == null ? "" : (u.firstName + " " + u.lastName).trim();
    }

    private static double amount(String s) {
        try {
            double amt = Double.parseDouble(s);
            return Double.isFinite(amt) ? amt : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The seed record of this kind with this id, or null. */
    private static Map<String, String> find(String kind, String id) {
        for (Map<String, String> m : State.seed(kind)) {
            if (m.get("id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static Request request(String prid) {
        for (Request r : REQUESTS) {
            if (String.valueOf(r.prid).equals(prid)) {
                return r;
            }
        }
        return null;
    }
}
