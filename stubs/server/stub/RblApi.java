// Stand-in for the payment site's server (see StubServer): money transfer through RBL.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Money transfer through RBL (/ws/rbldmr/*): the RBL session, senders (remitters, known by their
 * mobile, which the app sends as Mobile or RemitterCode), their beneficiaries with activation and
 * removal confirmed by a texted code, and transfers (/ws/mobile/v5/Rechargerbl).
 *
 * Replies of /ws/rbldmr/* are {ResponseCode: "0" | "1", SessionID, ResponseMessage, ...}. Each
 * user has one RBL session id; KeepAlive renews it, or opens a new one when the id sent is not
 * the live one (or has lapsed after SESSION_MINUTES idle). Any other call with a stale id is
 * refused with the id of a newly opened session, so the app's next call goes through.
 * Codes go to the outbox under RBLBENEADD (activation) and RBLBENEDEL (removal), sent to the
 * sender's mobile. Transfers debit the user's DMR wallet and count against the sender's monthly
 * limit; they are recorded as kind "rbldmr".
 *
 * Seed kinds: "rblsender" {mobile, firstname, lastname, gender, dob, pincode, limit} and
 * "rblbeneficiary" {code, remitter (sender mobile), name, bank, branch, city, ifsc, account,
 * status (ACTIVE | INACTIVE), ref, ackno}.
 */
final class RblApi {

    static final class Sender {
        String mobile, firstName, lastName = "", gender, dob, pincode;
        double limit;
    }

    static final class Beneficiary {
        String code, remitter, name, bank, branch = "", city = "", ifsc, account, status = "INACTIVE", ref, ackNo;
        /** The code sent last and what it confirms ("register" or "deactivate"). */
        String otp, otpFor;
    }

    static final class Session {
        String id;
        long used;
    }

    static final Map<String, Sender> SENDERS = new LinkedHashMap<>();
    static final Map<String, Beneficiary> BENEFICIARIES = new LinkedHashMap<>();
    static final Map<String, Session> SESSIONS = new LinkedHashMap<>();

    static final double LIMIT = 25000;
    static final long SESSION_MINUTES = 15;
    private static int next = 5001;

    private RblApi() {
    }

    static void register() {
        for (Map<String, String> rec : State.seed("rblsender")) {
            Sender s = new Sender();
            s.mobile = rec.get("mobile");
            s.firstName = rec.get("firstname");
            s.lastName = rec.getOrDefault("lastname", "");
            s.gender = rec.getOrDefault("gender", "MALE");
            s.dob = rec.getOrDefault("dob", "");
            s.pincode = rec.getOrDefault("pincode", "");
            s.limit = Double.parseDouble(rec.getOrDefault("limit", String.valueOf(LIMIT)));
            SENDERS.put(s.mobile, s);
        }
        for (Map<String, String> rec : State.seed("rblbeneficiary")) {
            Beneficiary b = new Beneficiary();
            b.code = rec.get("code");
            b.remitter = rec.get("remitter");
            b.name = rec.get("name");
            b.bank = rec.get("bank");
            b.branch = rec.getOrDefault("branch", "");
            b.city = rec.getOrDefault("city", "");
            b.ifsc = rec.get("ifsc");
            b.account = rec.get("account");
            b.status = rec.getOrDefault("status", "ACTIVE");
            b.ref = rec.getOrDefault("ref", "RBL" + next++);
            b.ackNo = rec.getOrDefault("ackno", "ACK" + next++);
            BENEFICIARIES.put(b.code, b);
        }
        String base = "/ws/rbldmr/";
        StubServer.ROUTES.put(base + "KeepAlive", RblApi::keepAlive);
        StubServer.ROUTES.put(base + "QueryRegistration", p -> call(p, RblApi::queryRegistration));
        StubServer.ROUTES.put(base + "SenderRegistration", p -> call(p, RblApi::senderRegistration));
        StubServer.ROUTES.put(base + "QueryBeneficiaryList", p -> call(p, RblApi::beneficiaryList));
        StubServer.ROUTES.put(base + "BeneficiaryRegistration", p -> call(p, RblApi::beneficiaryRegistration));
        StubServer.ROUTES.put(base + "ReSendBeneficiaryRegistrationOTP", p -> call(p, RblApi::resendOtp));
        StubServer.ROUTES.put(base + "ValidateBeneficiaryRegistration", p -> call(p, RblApi::validateRegistration));
        StubServer.ROUTES.put(base + "DeactivateBeneficiary", p -> call(p, RblApi::deactivate));
        StubServer.ROUTES.put(base + "ValidateDeactivateBeneficiary", p -> call(p, RblApi::validateDeactivate));
        StubServer.ROUTES.put("/ws/mobile/v5/Rechargerbl", RblApi::transfer);
    }

    interface Call {
        Map<String, Object> handle(Map<String, String> p, State.User u) throws Exception;
    }

    private static String reply(String session, String code, String message) {
        return Json.obj("ResponseCode", code, "SessionID", session, "ResponseMessage", message);
    }

    /** The user's live session, or null when it has none or it has lapsed. */
    private static Session live(State.User u) {
        Session s = SESSIONS.get(u.id);
        return s == null || System.currentTimeMillis() - s.used > SESSION_MINUTES * 60000 ? null : s;
    }

    private static Session open(State.User u) {
        Session s = new Session();
        s.id = "RBLS" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        s.used = System.currentTimeMillis();
        SESSIONS.put(u.id, s);
        return s;
    }

    /** {apiToken, SessionID} → "0" with the renewed session, or a new one if SessionID is not live. */
    static String keepAlive(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return reply("", "1", "Session expired, please login again");
        }
        Session s = live(u);
        if (s == null || !s.id.equals(p.get("SessionID"))) {
            return reply(open(u).id, "0", "Session started");
        }
        s.used = System.currentTimeMillis();
        return reply(s.id, "0", "Session refreshed");
    }

    /** Checks the apiToken and the session, then answers with the call's fields and the session id. */
    private static String call(Map<String, String> p, Call c) throws Exception {
        State.User u = State.auth(p);
        if (u == null) {
            return reply("", "1", "Session expired, please login again");
        }
        Session s = live(u);
        if (s == null || !s.id.equals(p.get("SessionID"))) {
            return reply(open(u).id, "1", "RBL session expired, please try again");
        }
        s.used = System.currentTimeMillis();
        Map<String, Object> out = c.handle(p, u);
        out.put("SessionID", s.id);
        return Json.write(out);
    }

    private static Map<String, Object> answer(String code, String message) {
        return Json.map("ResponseCode", code, "ResponseMessage", message);
    }

    /** The sender's transfers that count against its limit (successful or pending). */
    static double consumed(Sender s) {
        double sum = 0;
        for (State.Txn t : State.TXNS) {
            if (t.kind.equals("rbldmr") && s.mobile.equals(t.mn) && !t.status.equals("FAILED")) {
                sum += t.amt;
            }
        }
        return sum;
    }

    /** {Mobile} → "0" with the sender's details and available limit, or "1" if not registered. */
    static Map<String, Object> queryRegistration(Map<String, String> p, State.User u) {
        Sender s = SENDERS.get(p.getOrDefault("Mobile", ""));
        if (s == null) {
            return answer("1", "Sender not registered");
        }
        Map<String, Object> out = answer("0", "Sender found");
        out.putAll(Json.map("TransactionRefNo", "QR" + next++, "QueryRefNo", "Q" + next++, "ProductCode", "DMR",
                "Name", (s.firstName + " " + s.lastName).trim(), "FirstName", s.firstName, "MiddleName", "",
                "LastName", s.lastName, "Gender", s.gender, "Mobile", s.mobile, "Email", "", "Address1", "",
                "Address2", "", "MotherMaidenName", "", "City", "", "State", "", "PinCode", s.pincode,
                "DateOfBirth", s.dob, "TransactionStatus", "SUCCESS", "AvailLimit", State.money(s.limit - consumed(s))));
        return out;
    }

    /** {FirstName, LastName, Gender, DateOfBirth (yyyy-MM-dd), Mobile, Pincode} → "0" registered, or "1". */
    static Map<String, Object> senderRegistration(Map<String, String> p, State.User u) {
        String mobile = p.getOrDefault("Mobile", "");
        if (!mobile.matches("[6-9][0-9]{9}")) {
            return answer("1", "Invalid sender mobile number");
        }
        if (SENDERS.containsKey(mobile)) {
            return answer("1", "Sender " + mobile + " is already registered");
        }
        if (p.getOrDefault("FirstName", "").isEmpty() || !p.getOrDefault("DateOfBirth", "").matches("\\d{4}-\\d{2}-\\d{2}")
                || !p.getOrDefault("Pincode", "").matches("[1-9][0-9]{5}")) {
            return answer("1", "Name, date of birth or pincode is invalid");
        }
        Sender s = new Sender();
        s.mobile = mobile;
        s.firstName = p.get("FirstName");
        s.lastName = p.getOrDefault("LastName", "");
        s.gender = p.getOrDefault("Gender", "MALE");
        s.dob = p.get("DateOfBirth");
        s.pincode = p.get("Pincode");
        s.limit = LIMIT;
        SENDERS.put(mobile, s);
        return answer("0", "Sender " + s.firstName + " registered with limit Rs " + State.money(LIMIT));
    }

    /** {RemitterCode} → "0" with BeneficiaryDetails.BeneficiaryDetail[] of the sender. */
    static Map<String, Object> beneficiaryList(Map<String, String> p, State.User u) {
        if (!SENDERS.containsKey(p.getOrDefault("RemitterCode", ""))) {
            return answer("1", "Sender not registered");
        }
        List<Object> list = new ArrayList<>();
        for (Beneficiary b : BENEFICIARIES.values()) {
            if (b.remitter.equals(p.get("RemitterCode"))) {
                list.add(Json.map("Name", b.name, "BankName", b.bank, "BankBranch", b.branch, "BankCity", b.city,
                        "BankIfscode", b.ifsc, "BankAccountNumber", b.account, "BeneficiaryType", "IMPS",
                        "BeneficiaryCode", b.code, "Status", b.status, "OrgTransRefNum", b.ref, "OrgAckNo", b.ackNo));
            }
        }
        Map<String, Object> out = answer("0", list.size() + " beneficiaries");
        out.put("BeneficiaryDetails", Json.map("BeneficiaryDetail", list));
        return out;
    }

    /** {RemitterCode, Name, BankName, BankIfscode, BankAccountNumber} → "0" with the new (inactive) beneficiary; texts its code. */
    static Map<String, Object> beneficiaryRegistration(Map<String, String> p, State.User u) throws Exception {
        String mobile = p.getOrDefault("RemitterCode", "");
        if (!SENDERS.containsKey(mobile)) {
            return answer("1", "Sender not registered");
        }
        if (p.getOrDefault("Name", "").isEmpty() || !p.getOrDefault("BankIfscode", "").matches("[A-Za-z]{4}0[A-Za-z0-9]{6}")
                || !p.getOrDefault("BankAccountNumber", "").matches("[0-9]{6,18}")) {
            return answer("1", "Name, IFSC or account number is invalid");
        }
        Beneficiary b = new Beneficiary();
        b.code = "B" + next++;
        b.remitter = mobile;
        b.name = p.get("Name");
        b.bank = p.getOrDefault("BankName", "");
        b.ifsc = p.get("BankIfscode").toUpperCase();
        b.account = p.get("BankAccountNumber");
        b.ref = "RBL" + next++;
        b.ackNo = "ACK" + next++;
        b.otp = State.sms(mobile, "RBLBENEADD");
        b.otpFor = "register";
        BENEFICIARIES.put(b.code, b);
        Map<String, Object> out = answer("0", "OTP sent to " + mobile);
        out.putAll(Json.map("TransactionRefNo", b.ref, "AckNo", b.ackNo, "BeneficiaryCode", b.code));
        return out;
    }

    private static Beneficiary of(Map<String, String> p) {
        Beneficiary b = BENEFICIARIES.get(p.getOrDefault("BeneficiaryCode", ""));
        return b != null && b.remitter.equals(p.get("RemitterCode")) ? b : null;
    }

    /**
     * {TransactionRefNo, BeneficiaryCode, RemitterCode} → texts a new code: for the removal under
     * way when TransactionRefNo is "0", else for the activation of the inactive beneficiary.
     */
    static Map<String, Object> resendOtp(Map<String, String> p, State.User u) throws Exception {
        Beneficiary b = of(p);
        String ref = p.getOrDefault("TransactionRefNo", "");
        if (b == null) {
            return answer("1", "Beneficiary not found");
        }
        if (ref.equals("0")) {
            if (!"deactivate".equals(b.otpFor)) {
                return answer("1", "No removal pending for " + b.name);
            }
            b.otp = State.sms(b.remitter, "RBLBENEDEL");
        } else if (!ref.equals(b.ref)) {
            return answer("1", "Invalid transaction reference");
        } else if (b.status.equals("ACTIVE")) {
            return answer("1", "Beneficiary " + b.name + " is already active");
        } else {
            b.otp = State.sms(b.remitter, "RBLBENEADD");
            b.otpFor = "register";
        }
        return answer("0", "OTP sent to " + b.remitter);
    }

    /** {TransactionRefNo, BeneficiaryCode, RemitterCode, OTP} → "0" and the beneficiary is active. */
    static Map<String, Object> validateRegistration(Map<String, String> p, State.User u) {
        Beneficiary b = of(p);
        if (b == null || !b.ref.equals(p.get("TransactionRefNo")) || !"register".equals(b.otpFor)) {
            return answer("1", "No activation pending for this beneficiary");
        }
        if (!b.otp.equals(p.get("OTP"))) {
            return answer("1", "Invalid OTP");
        }
        b.status = "ACTIVE";
        b.otp = null;
        b.otpFor = null;
        return answer("0", "Beneficiary " + b.name + " activated");
    }

    /** {BeneficiaryCode, RemitterCode} → "0" and texts the code that confirms the removal. */
    static Map<String, Object> deactivate(Map<String, String> p, State.User u) throws Exception {
        Beneficiary b = of(p);
        if (b == null) {
            return answer("1", "Beneficiary not found");
        }
        b.otp = State.sms(b.remitter, "RBLBENEDEL");
        b.otpFor = "deactivate";
        return answer("0", "OTP sent to " + b.remitter);
    }

    /** {BeneficiaryCode, RemitterCode, OTP} → "0" and the beneficiary is removed. */
    static Map<String, Object> validateDeactivate(Map<String, String> p, State.User u) {
        Beneficiary b = of(p);
        if (b == null || !"deactivate".equals(b.otpFor)) {
            return answer("1", "No removal pending for this beneficiary");
        }
        if (!b.otp.equals(p.get("OTP"))) {
            return answer("1", "Invalid OTP");
        }
        BENEFICIARIES.remove(b.code);
        return answer("0", "Beneficiary " + b.name + " removed");
    }

    private static String recharge(String reqid, String status, String remark, State.User u, String mn, String field1, String ec) {
        Session s = u == null ? null : live(u);
        return Json.obj("reqid", reqid, "status", status, "remark", remark, "balance", u == null ? "0.00" : State.money(u.balance),
                "mn", mn, "field1", field1, "ec", ec, "SessionID", s == null ? "" : s.id);
    }

    /**
     * {apiToken, RemitterCode, bencode, orgackno, type (IMPS | NEFT), amount} → recharge-shaped
     * {reqid, status, remark, balance, mn, field1 (bank ref), ec}. IMPS is done at once, NEFT pending.
     */
    static String transfer(Map<String, String> p) {
        String mn = p.getOrDefault("RemitterCode", ""), code = p.getOrDefault("bencode", "");
        State.User u = State.auth(p);
        if (u == null) {
            return recharge("", "FAILED", "Session expired, please login again", null, mn, code, "RPI");
        }
        Sender s = SENDERS.get(mn);
        Beneficiary b = BENEFICIARIES.get(code);
        double amount = State.number(p.getOrDefault("amount", ""), -1);
        double min = Double.parseDouble(State.SETTINGS.getOrDefault("rbldmr.minamt", "100"));
        double max = Double.parseDouble(State.SETTINGS.getOrDefault("rbldmr.maxamt", "25000"));
        String error = null, ec = "TXN";
        if (s == null) {
            error = "Sender not registered";
            ec = "RNF";
        } else if (b == null || !b.remitter.equals(mn) || !b.ackNo.equals(p.get("orgackno"))) {
            error = "Beneficiary not found";
            ec = "BNF";
        } else if (!b.status.equals("ACTIVE")) {
            error = "Beneficiary " + b.name + " is not active";
            ec = "BNA";
        } else if (amount < min || amount > max) {
            error = State.SETTINGS.getOrDefault("rbldmr.validationmessage", "Invalid amount");
            ec = "IAM";
        } else if (amount > s.limit - consumed(s)) {
            error = "Sender's available limit is Rs " + State.money(s.limit - consumed(s));
            ec = "LMT";
        } else if (amount > u.dmrBalance) {
            error = "Insufficient balance: Rs " + State.money(u.dmrBalance);
            ec = "IAB";
        }
        if (error != null) {
            return recharge("", "FAILED", error, u, mn, code, ec);
        }
        String mode = "NEFT".equals(p.get("type")) ? "NEFT" : "IMPS";
        State.Txn t = State.transfer(u, "rbldmr", mn, amount, "RBL", mode, 700000000000L, b.name, b.account,
                "beneficiary", b.code, "acno", b.account, "ifsc", b.ifsc, "bank", b.bank);
        return recharge(String.valueOf(t.id), t.status, t.remark, u, mn, t.opTranId, ec);
    }
}
