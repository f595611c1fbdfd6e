// Stand-in for the payment site's server (see StubServer): money transfer through Eko.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Money transfer through Eko (/ws/ekodmr/*): customers (senders) with their transfer limit,
 * their recipients, the bank list, transfers (/ws/mobile/v5/rechargeeko, op 89), the history
 * and the refund of failed transfers; plus the account check, op 166 of /ws/mobile/v5/recharge.
 *
 * Replies of /ws/ekodmr/* are Eko's {status ("0" = done, else a code), response_type_id,
 * response_status_id, message, data}, as the handlers of app.network.handler read them. The
 * customer's OTP is texted under EKOCUSTOMER, the refund OTP under EKOREFUND (both to the
 * customer's mobile). Transfers debit the user's DMR wallet and count against the customer's limit;
 * they are recorded as kind "ekodmr" (IMPS done at once, NEFT pending).
 *
 * Seed kinds: "ekosetting" {name, minamt, maxamt, displaymessage, validationmessage}, "ekobank"
 * {id, name, ifsc}, "ekoaccount" {account, ifsc, name} (the names the banks hold), "ekocustomer"
 * {mobile, name, limit}, "ekorecipient" {id, customer, name, mobile, account, ifsc, bank} and
 * "ekotransfer" {user, customer, recipient, amount, mode, status} (past transfers).
 */
final class EkoApi {

    static final class Customer {
        String mobile, name, otp;
        double limit = 25000;
        boolean verified;
    }

    static final class Recipient {
        String id, customer, name, mobile, account, ifsc, bank;
    }

    static final Map<String, Customer> CUSTOMERS = new LinkedHashMap<>();
    static final Map<String, Recipient> RECIPIENTS = new LinkedHashMap<>();
    /** The refund OTP last sent, by transaction id. */
    static final Map<String, String> REFUND_OTPS = new LinkedHashMap<>();
    static final double VERIFY_FEE = 2;
    private static int nextRecipient = 5101;

    private EkoApi() {
    }

    static void register() {
        for (Map<String, String> rec : State.seed("ekocustomer")) {
            Customer c = new Customer();
            c.mobile = rec.get("mobile");
            c.name = rec.get("name");
            c.limit = Double.parseDouble(rec.getOrDefault("limit", "25000"));
            c.verified = true;
            CUSTOMERS.put(c.mobile, c);
        }
        for (Map<String, String> rec : State.seed("ekorecipient")) {
            Recipient r = new Recipient();
            r.id = rec.get("id");
            r.customer = rec.get("customer");
            r.name = rec.get("name");
            r.mobile = rec.getOrDefault("mobile", "");
            r.account = rec.get("account");
            r.ifsc = rec.get("ifsc");
            r.bank = rec.get("bank");
            RECIPIENTS.put(r.id, r);
        }
        for (Map<String, String> rec : State.seed("ekotransfer")) {
            transfer(State.user(rec.get("user")), CUSTOMERS.get(rec.get("customer")), RECIPIENTS.get(rec.get("recipient")),
                    Double.parseDouble(rec.get("amount")), rec.getOrDefault("mode", "IMPS")).status = rec.getOrDefault("status", "SUCCESS");
        }
        String base = "/ws/ekodmr/";
        StubServer.ROUTES.put(base + "GetCustomers", EkoApi::getCustomer);
        StubServer.ROUTES.put(base + "CreateCustomer", EkoApi::createCustomer);
        StubServer.ROUTES.put(base + "Verification", EkoApi::verifyCustomer);
        StubServer.ROUTES.put(base + "GetAllReceipents", EkoApi::recipients);
        StubServer.ROUTES.put(base + "AddReceipent", EkoApi::addRecipient);
        StubServer.ROUTES.put(base + "DeleteReceipent", EkoApi::deleteRecipient);
        StubServer.ROUTES.put(base + "gethistory", EkoApi::history);
        StubServer.ROUTES.put(base + "ResendRefundOtp", EkoApi::resendRefundOtp);
        StubServer.ROUTES.put(base + "Refund", EkoApi::refund);
        StubServer.ROUTES.put("/ws/mobile/v5/rechargeeko", EkoApi::rechargeEko);
        StubServer.Endpoint recharge = StubServer.ROUTES.get("/ws/mobile/v5/recharge");
        StubServer.ROUTES.put("/ws/mobile/v5/recharge", p -> "166".equals(p.get("op")) ? verifyAccount(p, recharge) : recharge.handle(p));
    }

    private static String reply(String status, String type, String message, Object data) {
        return Json.obj("status", status, "response_type_id", type, "response_status_id", status.equals("0") ? "0" : "1",
                "message", message, "data", data);
    }

    private static String expired() {
        return reply("1", "-1", "Session expired, please login again", null);
    }

    private static Customer customer(Map<String, String> p) {
        Customer c = CUSTOMERS.get(p.getOrDefault("cust_id", ""));
        return c != null && c.verified ? c : null;
    }

    private static Map<String, String> setting() {
        List<Map<String, String>> s = State.seed("ekosetting");
        return s.isEmpty() ? Map.of("minamt", "10", "validationmessage", "Amount too low") : s.get(0);
    }

    /** What the customer may still send: the limit less the transfers not failed or refunded. */
    static double available(Customer c) {
        double used = 0;
        for (State.Txn t : State.TXNS) {
            if (t.kind.equals("ekodmr") && c.mobile.equals(t.mn) && !t.status.equals("FAILED") && !t.status.equals("REFUNDED")) {
                used += t.amt;
            }
        }
        return c.limit - used;
    }

    private static List<Object> recipientList(Customer c) {
        List<Object> list = new ArrayList<>();
        for (Recipient r : RECIPIENTS.values()) {
            if (r.customer.equals(c.mobile)) {
                list.add(Json.map("recipient_id", r.id, "recipient_name", r.name, "recipient_mobile", r.mobile,
                        "account", r.account, "ifsc", r.ifsc, "bank", r.bank, "is_imps_scheduled", "0"));
            }
        }
        return list;
    }

    /** The customer as Eko describes one, with what the Eko home needs: recipients, banks and the transfer settings. */
    private static Map<String, Object> customerData(Customer c) {
        List<Object> banks = new ArrayList<>();
        for (Map<String, String> b : State.seed("ekobank")) {
            banks.add(Json.map("bank_id", b.get("id"), "name", b.get("name"), "ifsc", b.get("ifsc")));
        }
        Map<String, String> s = setting();
        double available = available(c);
        return Json.map("customer_id_type", "mobile_number", "customer_id", c.mobile, "name", c.name, "mobile", c.mobile,
                "state", "2", "state_desc", "Verified", "currency", "INR", "balance", State.money(available),
                "available_limit", State.money(available), "total_limit", State.money(c.limit),
                "used_limit", State.money(c.limit - available), "recipient_list", recipientList(c), "bank_list", banks,
                "settings", Json.map("name", s.get("name"), "minamt", s.get("minamt"), "maxamt", s.get("maxamt"),
                        "displaymessage", s.get("displaymessage"), "validationmessage", s.get("validationmessage")));
    }

    /** {apiToken, cust_id} → the customer (type 23), or 463 when not registered. */
    static String getCustomer(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        Customer c = customer(p);
        if (c == null) {
            return reply("463", "463", "Customer " + p.getOrDefault("cust_id", "") + " not found, please register", null);
        }
        return reply("0", "23", "Customer found", customerData(c));
    }

    /** {apiToken, cust_id, name} → OTP texted to the customer (type 327). */
    static String createCustomer(Map<String, String> p) throws Exception {
        if (State.auth(p) == null) {
            return expired();
        }
        String mobile = p.getOrDefault("cust_id", ""), name = p.getOrDefault("name", "").trim();
        if (!mobile.matches("[6-9][0-9]{9}")) {
            return reply("1", "-1", "Invalid customer mobile number", null);
        }
        if (name.isEmpty()) {
            return reply("1", "-1", "Customer name is required", null);
        }
        if (customer(p) != null) {
            return reply("1", "-1", "Customer " + mobile + " is already registered", null);
        }
        Customer c = new Customer();
        c.mobile = mobile;
        c.name = name;
        c.otp = State.sms(mobile, "EKOCUSTOMER");
        CUSTOMERS.put(mobile, c);
        return reply("0", "327", "OTP sent to " + mobile + ", enter it to verify the customer", null);
    }

    /** {apiToken, cust_id, otp} → the verified customer (type 300), or 302 for a wrong OTP. */
    static String verifyCustomer(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        Customer c = CUSTOMERS.get(p.getOrDefault("cust_id", ""));
        if (c == null || c.verified || c.otp == null || !c.otp.equals(p.get("otp"))) {
            return reply("302", "302", "Wrong OTP", null);
        }
        c.verified = true;
        c.otp = null;
        return reply("0", "300", "Customer " + c.name + " verified", customerData(c));
    }

    /** {apiToken, cust_id} → {recipient_list}. */
    static String recipients(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        Customer c = customer(p);
        if (c == null) {
            return reply("463", "463", "Customer not found", null);
        }
        List<Object> list = recipientList(c);
        return reply("0", "23", list.size() + " recipients", Json.map("recipient_list", list));
    }

    /** {apiToken, cust_id, recipient_name, recipient_mobile, recipient_id=account_ifsc, bank_id} → the new recipient_id (type 43). */
    static String addRecipient(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        Customer c = customer(p);
        String[] id = p.getOrDefault("recipient_id", "").split("_");
        String name = p.getOrDefault("recipient_name", "").trim();
        if (c == null) {
            return reply("463", "463", "Customer not found", null);
        }
        if (id.length != 2 || !id[0].matches("[0-9]{9,18}") || !id[1].matches("[A-Za-z]{4}0[A-Za-z0-9]{6}")) {
            return reply("1", "-1", "Invalid account number or IFSC", null);
        }
        if (name.isEmpty()) {
            return reply("1", "-1", "Recipient name is required", null);
        }
        Map<String, String> bank = null;
        for (Map<String, String> b : State.seed("ekobank")) {
            if (b.get("id").equals(p.get("bank_id")) || (bank == null && b.get("ifsc").regionMatches(true, 0, id[1], 0, 4))) {
                bank = b;
            }
        }
        if (bank == null) {
            return reply("1", "-1", "Bank not found for IFSC " + id[1], null);
        }
        for (Recipient r : RECIPIENTS.values()) {
            if (r.customer.equals(c.mobile) && r.account.equals(id[0])) {
                return reply("1", "-1", "Account " + id[0] + " is already a recipient", null);
            }
        }
        Recipient r = new Recipient();
        r.id = String.valueOf(nextRecipient++);
        r.customer = c.mobile;
        r.name = name;
        r.mobile = p.getOrDefault("recipient_mobile", "");
        r.account = id[0];
        r.ifsc = id[1].toUpperCase();
        r.bank = bank.get("name");
        RECIPIENTS.put(r.id, r);
        return reply("0", "43", "Recipient " + r.name + " (" + r.account + ") added", Json.map("recipient_id", r.id));
    }

    /** {apiToken, cust_id, recipient_id} → deleted (type 49). */
    static String deleteRecipient(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        Customer c = customer(p);
        Recipient r = RECIPIENTS.get(p.getOrDefault("recipient_id", ""));
        if (c == null || r == null || !r.customer.equals(c.mobile)) {
            return reply("1", "-1", "Recipient not found", null);
        }
        RECIPIENTS.remove(r.id);
        return reply("0", "49", "Recipient " + r.name + " (" + r.account + ") deleted", null);
    }

    /** {apiToken, cust_id} → [{acno, ifsc, bank, optxn, status, amount, timestamp, t_id}] of the user's transfers for the customer, newest first. */
    static String history(Map<String, String> p) {
        State.User u = State.auth(p);
        List<Object> list = new ArrayList<>();
        for (int i = State.TXNS.size() - 1; u != null && i >= 0; i--) {
            State.Txn t = State.TXNS.get(i);
            if (t.kind.equals("ekodmr") && t.user.equals(u.id) && t.mn.equals(p.get("cust_id"))) {
                list.add(State.transferRow(t, "t_id"));
            }
        }
        return Json.write(list);
    }

    /** The user's failed transfer with this t_id, or null. */
    private static State.Txn failed(State.User u, String tid) {
        for (State.Txn t : State.TXNS) {
            if (t.kind.equals("ekodmr") && t.user.equals(u.id) && String.valueOf(t.id).equals(tid) && t.status.equals("FAILED")) {
                return t;
            }
        }
        return null;
    }

    /** {apiToken, t_id} → the refund OTP texted to the customer (type 169). */
    static String resendRefundOtp(Map<String, String> p) throws Exception {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        State.Txn t = failed(u, p.get("t_id"));
        if (t == null) {
            return reply("1", "-1", "Transaction " + p.getOrDefault("t_id", "") + " is not eligible for refund", null);
        }
        REFUND_OTPS.put(String.valueOf(t.id), State.sms(t.mn, "EKOREFUND"));
        return reply("0", "169", "Refund OTP sent to the customer's mobile " + t.mn, null);
    }

    /** {apiToken, t_id, otp} → the amount back in the DMR wallet (type 74). */
    static String refund(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        State.Txn t = failed(u, p.get("t_id"));
        String otp = t == null ? null : REFUND_OTPS.get(String.valueOf(t.id));
        if (t == null) {
            return reply("1", "-1", "Transaction " + p.getOrDefault("t_id", "") + " is not eligible for refund", null);
        }
        if (otp == null || !otp.equals(p.get("otp"))) {
            return reply("1", "-1", "Wrong OTP", null);
        }
        REFUND_OTPS.remove(String.valueOf(t.id));
        State.post(u, "dmr", t.charged, "", "Refund", "Transfer " + t.id + " refunded");
        t.status = "REFUNDED";
        t.updated = State.now();
        return reply("0", "74", "Refund done, Rs " + State.money(t.charged) + " credited to your wallet", null);
    }

    /** Records a transfer (no checks): debits the user's DMR wallet; IMPS is done at once, NEFT pending. */
    static State.Txn transfer(State.User u, Customer c, Recipient r, double amount, String mode) {
        return State.transfer(u, "ekodmr", c.mobile, amount, "Eko", mode, 700000000000L, r.name, r.account,
                "recipient", r.id, "acno", r.account, "ifsc", r.ifsc, "bank", r.bank);
    }

    /**
     * {apiToken, mn=customer, op=89, amt, field1=recipient id, field2=mode_imps_prooftype_proof_pincode_location}
     * (mode 2 IMPS, 1 NEFT; proof type 1 PAN, 2 Aadhaar) → {status: SUCCESS | PENDING | FAILED, remark}.
     */
    static String rechargeEko(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return Json.obj("status", "FAILED", "remark", "Session expired, please login again");
        }
        Customer c = CUSTOMERS.get(p.getOrDefault("mn", ""));
        Recipient r = RECIPIENTS.get(p.getOrDefault("field1", ""));
        String[] f = p.getOrDefault("field2", "").split("_");
        double amount = State.number(p.getOrDefault("amt", ""), 0);
        String refusal = null;
        if (!"89".equals(p.get("op"))) {
            refusal = "Invalid operator";
        } else if (c == null || !c.verified) {
            refusal = "Customer not found";
        } else if (r == null || !r.customer.equals(c.mobile)) {
            refusal = "Recipient not found";
        } else if (f.length != 6 || !f[0].matches("[12]")) {
            refusal = "Invalid transfer mode";
        } else if (!(f[2].equals("1") && f[3].matches("[A-Z]{5}[0-9]{4}[A-Z]")) && !(f[2].equals("2") && f[3].matches("[0-9]{12}"))) {
            refusal = "Invalid PAN or Aadhaar number";
        } else if (!f[4].matches("[1-9][0-9]{5}")) {
            refusal = "Invalid pincode";
        } else if (f[5].split(",").length != 3) {
            refusal = "Location required";
        } else if (amount < Double.parseDouble(setting().get("minamt"))) {
            refusal = setting().get("validationmessage");
        } else if (amount > available(c)) {
            refusal = "Amount exceeds the customer's available limit of Rs " + State.money(available(c));
        } else if (amount > u.dmrBalance) {
            refusal = "Insufficient balance: Rs " + State.money(u.dmrBalance);
        }
        if (refusal != null) {
            return Json.obj("status", "FAILED", "remark", refusal);
        }
        State.Txn t = transfer(u, c, r, amount, f[0].equals("2") ? "IMPS" : "NEFT");
        t.extra.put("location", f[5]);
        return Json.obj("status", t.status, "remark", t.remark);
    }

    /**
     * Account check before adding a recipient: /recharge with {mn=customer, op=166, amt=1, field1=IFSC,
     * field2=account}. The recharge itself (operator 166 of the seed) pays Rs 1 into the account; the
     * check costs VERIFY_FEE more, both from the DMR wallet. field1 of the answer is {"data":
     * {recipient_name, account, ifsc, bank}}, or {"message"} when the check failed.
     */
    static String verifyAccount(Map<String, String> p, StubServer.Endpoint recharge) throws Exception {
        State.User u = State.auth(p);
        String ifsc = p.getOrDefault("field1", ""), account = p.getOrDefault("field2", "");
        Map<String, String> holder = null;
        for (Map<String, String> a : State.seed("ekoaccount")) {
            if (a.get("account").equals(account) && a.get("ifsc").equalsIgnoreCase(ifsc)) {
                holder = a;
            }
        }
        if (u == null || holder == null || u.dmrBalance < 1 + VERIFY_FEE) {
            String why = u == null ? "Session expired, please login again" : holder == null ? "Account " + account + " not found at " + ifsc
                    : "Insufficient balance: Rs " + State.money(u.dmrBalance);
            return Json.obj("reqid", "", "status", "FAILED", "remark", why, "balance", State.money(u == null ? 0 : u.balance),
                    "mn", p.getOrDefault("mn", ""), "field1", Json.obj("message", why), "ec", "1");
        }
        recharge.handle(p);
        State.Txn t = State.latest(u, "recharge");
        String field1;
        if (t.status.equals("SUCCESS")) {
            u.balance += t.charged;
            t.charged += VERIFY_FEE;
            u.dmrBalance -= t.charged;
            t.remark = "Account verified: " + holder.get("name");
            String bank = "";
            for (Map<String, String> b : State.seed("ekobank")) {
                if (b.get("ifsc").regionMatches(true, 0, ifsc, 0, 4)) {
                    bank = b.get("name");
                }
            }
            field1 = Json.obj("data", Json.map("recipient_name", holder.get("name"), "account", account, "ifsc", ifsc.toUpperCase(), "bank", bank));
        } else {
            field1 = Json.obj("message", t.remark);
        }
        t.wallet = "dmr";
        t.balance = u.dmrBalance;
        return Json.obj("reqid", String.valueOf(t.id), "status", t.status, "remark", t.remark, "balance", State.money(u.balance),
                "mn", t.mn, "field1", field1, "ec", t.status.equals("SUCCESS") ? "TXN" : "1");
    }
}
