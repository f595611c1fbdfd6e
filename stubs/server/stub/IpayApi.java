// Stand-in for the payment site's server (see StubServer): money transfer through iPay.
package stub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Money transfer through iPay (/ws/ipaydmr/*): remitters (senders) with their verified flag,
 * monthly limit and KYC status, their beneficiaries, the bank list, the account check
 * (/ws/mobile/v5/Recharge, op 504) and transfers (/ws/mobile/v5/rechargeipay, op 503), in the
 * shapes read by the handlers of app.beneficiary.network.
 *
 * Replies of /ws/ipaydmr/* are {statuscode: "TXN" | a code, status: message, data}. Codes sent
 * by text (remitter, beneficiary add/remove, KYC) go to the outbox under IPAYREMITTER,
 * IPAYBENEADD, IPAYBENEDEL and IPAYKYC. Transfers debit the user's DMR wallet and count against
 * the remitter's limit (LIMIT, KYC_LIMIT once its KYC is approved: kycstatus "1"); they are
 * recorded as kind "ipaydmr", account checks as "ipayverify". A remitter's KYC documents, once
 * sent, wait for approval (kycdocs "SUBMITTED"), which is given outside the app.
 *
 * Seed kinds: "ipaybank" (the bank list), "ipayaccount" {account, ifsc, name} (the names the
 * banks hold), "ipayremitter" {id, mobile, name, address, pincode, city, state, verified,
 * kycstatus, kycdocs}, "ipaybeneficiary" {id, remitter, name, mobile, account, ifsc, bank,
 * status} and "ipaytransfer" {user, remitter, beneficiary, amount, mode, status} (past transfers).
 */
final class IpayApi {

    static final class Remitter {
        String id, mobile, name = "", address = "", pincode = "", city = "", state = "";
        String verified = "0", kycStatus = "0", kycDocs = "REQUIRED";
        String otp, kycOtp, kycAadhaar;
    }

    static final class Beneficiary {
        String id, remitter, name, mobile, account, ifsc, bank, status = "0", imps = "1";
        String lastDate = "", lastName = "", lastImps = "";
        /** The code sent last and what it confirms ("add" or "remove"). */
        String otp, otpFor;
    }

    static final Map<String, Remitter> REMITTERS = new LinkedHashMap<>();
    static final Map<String, Beneficiary> BENEFICIARIES = new LinkedHashMap<>();

    static final double LIMIT = 25000, KYC_LIMIT = 100000, VERIFY_FEE = 5;
    private static int nextRemitter = 70101, nextBeneficiary = 80101;

    private IpayApi() {
    }

    static void register() {
        for (Map<String, String> rec : State.seed("ipayremitter")) {
            Remitter r = new Remitter();
            r.id = rec.get("id");
            r.mobile = rec.get("mobile");
            r.name = rec.getOrDefault("name", "");
            r.address = rec.getOrDefault("address", "");
            r.pincode = rec.getOrDefault("pincode", "");
            r.city = rec.getOrDefault("city", "");
            r.state = rec.getOrDefault("state", "");
            r.verified = rec.getOrDefault("verified", "0");
            r.kycStatus = rec.getOrDefault("kycstatus", "0");
            r.kycDocs = rec.getOrDefault("kycdocs", "REQUIRED");
            REMITTERS.put(r.id, r);
        }
        for (Map<String, String> rec : State.seed("ipaybeneficiary")) {
            Beneficiary b = new Beneficiary();
            b.id = rec.get("id");
            b.remitter = rec.get("remitter");
            b.name = rec.get("name");
            b.mobile = rec.getOrDefault("mobile", "");
            b.account = rec.get("account");
            b.ifsc = rec.get("ifsc");
            b.bank = rec.get("bank");
            b.status = rec.getOrDefault("status", "1");
            BENEFICIARIES.put(b.id, b);
        }
        for (Map<String, String> rec : State.seed("ipaytransfer")) {
            Beneficiary b = BENEFICIARIES.get(rec.get("beneficiary"));
            transfer(State.user(rec.get("user")), REMITTERS.get(rec.get("remitter")), b,
                    Double.parseDouble(rec.get("amount")), rec.getOrDefault("mode", "IMPS")).status = rec.getOrDefault("status", "SUCCESS");
        }
        String base = "/ws/ipaydmr/";
        StubServer.ROUTES.put(base + "remitter_details", IpayApi::remitterDetails);
        StubServer.ROUTES.put(base + "remitter_resendotp", IpayApi::remitterResendOtp);
        StubServer.ROUTES.put(base + "remitter_validate", IpayApi::remitterValidate);
        StubServer.ROUTES.put(base + "bank_details", IpayApi::bankDetails);
        StubServer.ROUTES.put(base + "beneficiary_register", IpayApi::beneficiaryRegister);
        StubServer.ROUTES.put(base + "beneficiary_register_validate", IpayApi::beneficiaryRegisterValidate);
        StubServer.ROUTES.put(base + "beneficiary_resend_otp", IpayApi::beneficiaryResendOtp);
        StubServer.ROUTES.put(base + "beneficiary_remove", IpayApi::beneficiaryRemove);
        StubServer.ROUTES.put(base + "beneficiary_remove_validate", IpayApi::beneficiaryRemoveValidate);
        StubServer.ROUTES.put(base + "gethistoryipaydmr", IpayApi::history);
        StubServer.ROUTES.put(base + "kyc_remitter", IpayApi::kycRemitter);
        StubServer.ROUTES.put(base + "kyc_remitter_validate", IpayApi::kycRemitterValidate);
        StubServer.ROUTES.put("/ws/mobile/v5/Recharge", IpayApi::verifyAccount);
        StubServer.ROUTES.put("/ws/mobile/v5/rechargeipay", IpayApi::rechargeIpay);
    }

    private static String reply(String code, String message) {
        return Json.obj("statuscode", code, "status", message);
    }

    private static String expired() {
        return reply("ERR", "Session expired, please login again");
    }

    private static Remitter byMobile(String mobile) {
        for (Remitter r : REMITTERS.values()) {
            if (r.mobile.equals(mobile)) {
                return r;
            }
        }
        return null;
    }

    /** The remitter's transfers that count against its limit (successful or pending). */
    static double consumed(Remitter r) {
        double sum = 0;
        for (State.Txn t : State.TXNS) {
            if (t.kind.equals("ipaydmr") && r.id.equals(t.extra.get("remitter")) && !t.status.equals("FAILED")) {
                sum += t.amt;
            }
        }
        return sum;
    }

    static double limit(Remitter r) {
        return r.kycStatus.equals("1") ? KYC_LIMIT : LIMIT;
    }

    private static Map<String, Object> remitterJson(Remitter r) {
        double consumed = consumed(r);
        return Json.map("id", r.id, "name", r.name, "mobile", r.mobile, "address", r.address,
                "pincode", r.pincode, "city", r.city, "state", r.state, "kycstatus", r.kycStatus,
                "kycdocs", r.kycDocs, "consumedlimit", State.money(consumed),
                "remaininglimit", State.money(limit(r) - consumed), "is_verified", r.verified);
    }

    /** {apiToken, mobile} → RNF, or TXN with the remitter, its beneficiaries and its limit. */
    static String remitterDetails(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        Remitter r = byMobile(p.getOrDefault("mobile", ""));
        if (r == null) {
            return reply("RNF", "Remitter not found, please register the sender");
        }
        List<Object> beneficiaries = new ArrayList<>();
        for (Beneficiary b : BENEFICIARIES.values()) {
            if (b.remitter.equals(r.id)) {
                beneficiaries.add(Json.map("id", b.id, "name", b.name, "mobile", b.mobile, "account", b.account,
                        "bank", b.bank, "ifsc", b.ifsc, "status", b.status, "imps", b.imps,
                        "last_success_date", b.lastDate, "last_success_name", b.lastName,
                        "last_success_imps", b.lastImps));
            }
        }
        double consumed = consumed(r);
        List<Object> limits = List.of(Json.map("code", "1", "status", "1", "mode", Json.map("imps", "1", "neft", "1"),
                "limit", Json.map("total", State.money(limit(r)), "consumed", State.money(consumed),
                        "remaining", State.money(limit(r) - consumed))));
        return Json.write(Json.map("statuscode", "TXN", "status", r.verified.equals("1") ? "Remitter found" : "Remitter not verified",
                "data", Json.map("remitter", remitterJson(r), "beneficiary", beneficiaries, "remitter_limit", limits)));
    }

    /**
     * {apiToken, mobile} → texts a code to the remitter's mobile; a mobile with no remitter
     * registers an unverified one. TXN with data.remitter {id, is_verified}.
     */
    static String remitterResendOtp(Map<String, String> p) throws Exception {
        if (State.auth(p) == null) {
            return expired();
        }
        String mobile = p.getOrDefault("mobile", "");
        if (!mobile.matches("[6-9][0-9]{9}")) {
            return reply("RPI", "Invalid remitter mobile number");
        }
        Remitter r = byMobile(mobile);
        if (r == null) {
            r = new Remitter();
            r.id = String.valueOf(nextRemitter++);
            r.mobile = mobile;
            REMITTERS.put(r.id, r);
        } else if (r.verified.equals("1")) {
            return reply("RAV", "Remitter already verified");
        }
        r.otp = State.sms(mobile, "IPAYREMITTER");
        return Json.write(Json.map("statuscode", "TXN", "status", "OTP sent to " + mobile,
                "data", Json.map("remitter", Json.map("id", r.id, "is_verified", r.verified))));
    }

    /** {apiToken, mobile, remitter_id, otp} → TXN with data.remitter {id, is_verified: "1"}, or OTP. */
    static String remitterValidate(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        Remitter r = REMITTERS.get(p.getOrDefault("remitter_id", ""));
        if (r == null || !r.mobile.equals(p.get("mobile"))) {
            return reply("RNF", "Remitter not found");
        }
        if (r.otp == null || !r.otp.equals(p.get("otp"))) {
            return reply("OTP", "Invalid OTP");
        }
        r.otp = null;
        r.verified = "1";
        return Json.write(Json.map("statuscode", "TXN", "status", "Remitter verified successfully",
                "data", Json.map("remitter", Json.map("id", r.id, "is_verified", r.verified))));
    }

    /** {apiToken, account} → TXN with the seed's bank list. */
    static String bankDetails(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        List<Object> banks = new ArrayList<>();
        for (Map<String, String> b : State.seed("ipaybank")) {
            banks.add(Json.map("id", b.get("id"), "bank_name", b.get("bank_name"),
                    "imps_enabled", b.getOrDefault("imps_enabled", "1"), "aeps_enabled", b.getOrDefault("aeps_enabled", "0"),
                    "bank_sort_name", b.get("bank_sort_name"), "branch_ifsc", b.get("branch_ifsc"),
                    "ifsc_alias", b.getOrDefault("ifsc_alias", ""), "bank_iin", b.getOrDefault("bank_iin", ""),
                    "is_down", b.getOrDefault("is_down", "0")));
        }
        return Json.write(Json.map("statuscode", "TXN", "status", "Bank list", "data", banks));
    }

    private static String bankName(String ifsc) {
        for (Map<String, String> b : State.seed("ipaybank")) {
            if (ifsc.length() >= 4 && b.get("branch_ifsc").regionMatches(true, 0, ifsc, 0, 4)) {
                return b.get("bank_name");
            }
        }
        return null;
    }

    /**
     * {apiToken, remitter_id, benificiary_name, benificiary_mobile, benificiary_account_no,
     * benificiary_ifsc} → a new beneficiary waiting for the code texted to the remitter.
     * TXN with data {remitter {id}, beneficiary {id, status}}.
     */
    static String beneficiaryRegister(Map<String, String> p) throws Exception {
        if (State.auth(p) == null) {
            return expired();
        }
        Remitter r = REMITTERS.get(p.getOrDefault("remitter_id", ""));
        if (r == null || !r.verified.equals("1")) {
            return reply("RNF", "Remitter not found or not verified");
        }
        String account = p.getOrDefault("benificiary_account_no", ""), ifsc = p.getOrDefault("benificiary_ifsc", "").toUpperCase();
        String bank = bankName(ifsc);
        if (bank == null || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            return reply("IFC", "Invalid IFSC code");
        }
        for (Beneficiary b : BENEFICIARIES.values()) {
            if (b.remitter.equals(r.id) && b.account.equals(account) && b.ifsc.equals(ifsc)) {
                return reply("DUP", "Beneficiary already registered");
            }
        }
        Beneficiary b = new Beneficiary();
        b.id = String.valueOf(nextBeneficiary++);
        b.remitter = r.id;
        b.name = p.getOrDefault("benificiary_name", "");
        b.mobile = p.getOrDefault("benificiary_mobile", "");
        b.account = account;
        b.ifsc = ifsc;
        b.bank = bank;
        b.otp = State.sms(r.mobile, "IPAYBENEADD");
        b.otpFor = "add";
        BENEFICIARIES.put(b.id, b);
        return Json.write(Json.map("statuscode", "TXN", "status", "Beneficiary added, OTP sent to " + r.mobile,
                "data", Json.map("remitter", Json.map("id", r.id), "beneficiary", Json.map("id", b.id, "status", b.status))));
    }

    /** The beneficiary of p's remitter_id and beneficiary_id, or null. */
    private static Beneficiary beneficiary(Map<String, String> p) {
        Beneficiary b = BENEFICIARIES.get(p.getOrDefault("beneficiary_id", ""));
        return b != null && b.remitter.equals(p.get("remitter_id")) ? b : null;
    }

    /** Checks the code the remitter got for this action; null when it is right. */
    private static String checkOtp(Beneficiary b, String action, String otp) {
        if (b == null) {
            return reply("BNF", "Beneficiary not found");
        }
        if (b.otp == null || !action.equals(b.otpFor) || !b.otp.equals(otp)) {
            return reply("OTP", "Invalid OTP");
        }
        b.otp = null;
        return null;
    }

    /** {apiToken, remitter_id, beneficiary_id, otp} → TXN, the beneficiary is active. */
    static String beneficiaryRegisterValidate(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        Beneficiary b = beneficiary(p);
        if (b != null && b.otpFor == null && b.status.equals("0")) {
            return reply("OTP", "No OTP pending, please resend the OTP");
        }
        String wrong = checkOtp(b, "add", p.get("otp"));
        if (wrong != null) {
            return wrong;
        }
        b.status = "1";
        return reply("TXN", "Beneficiary " + b.name + " activated successfully");
    }

    /** {apiToken, remitter_id, beneficiary_id} → TXN, a fresh code for the pending add (or removal). */
    static String beneficiaryResendOtp(Map<String, String> p) throws Exception {
        if (State.auth(p) == null) {
            return expired();
        }
        Beneficiary b = beneficiary(p);
        if (b == null) {
            return reply("BNF", "Beneficiary not found");
        }
        if (b.otpFor == null) {
            if (!b.status.equals("0")) {
                return reply("ERR", "Beneficiary is already active");
            }
            b.otpFor = "add";
        }
        String mobile = REMITTERS.get(b.remitter).mobile;
        b.otp = State.sms(mobile, b.otpFor.equals("add") ? "IPAYBENEADD" : "IPAYBENEDEL");
        return reply("TXN", "OTP sent to " + mobile);
    }

    /** {apiToken, remitter_id, beneficiary_id} → TXN, a code texted to confirm the removal. */
    static String beneficiaryRemove(Map<String, String> p) throws Exception {
        if (State.auth(p) == null) {
            return expired();
        }
        Beneficiary b = beneficiary(p);
        if (b == null) {
            return reply("BNF", "Beneficiary not found");
        }
        String mobile = REMITTERS.get(b.remitter).mobile;
        b.otp = State.sms(mobile, "IPAYBENEDEL");
        b.otpFor = "remove";
        return reply("TXN", "OTP sent to " + mobile + " to confirm the removal");
    }

    /** {apiToken, remitter_id, beneficiary_id, otp} → TXN, the beneficiary is removed. */
    static String beneficiaryRemoveValidate(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        Beneficiary b = beneficiary(p);
        String wrong = checkOtp(b, "remove", p.get("otp"));
        if (wrong != null) {
            return wrong;
        }
        BENEFICIARIES.remove(b.id);
        return reply("TXN", "Beneficiary " + b.name + " removed successfully");
    }

    /** {apiToken, remitter_id} → the remitter's transfers, newest first ("[]" when none). */
    static String history(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        List<Object> list = new ArrayList<>();
        for (int i = State.TXNS.size() - 1; i >= 0; i--) {
            State.Txn t = State.TXNS.get(i);
            if (t.kind.equals("ipaydmr") && t.extra.get("remitter").equals(p.get("remitter_id"))) {
                Map<String, Object> row = State.transferRow(t, "tranid");
                row.put("ipay_id", t.extra.get("ipay_id"));
                list.add(row);
            }
        }
        return Json.write(list);
    }

    /** {apiToken, mobile_number, aadhaar_number} → TXN, a code texted to start the remitter's KYC. */
    static String kycRemitter(Map<String, String> p) throws Exception {
        if (State.auth(p) == null) {
            return expired();
        }
        Remitter r = byMobile(p.getOrDefault("mobile_number", ""));
        if (r == null || !r.verified.equals("1")) {
            return reply("RNF", "Remitter not found or not verified");
        }
        if (!r.kycDocs.equals("REQUIRED")) {
            return reply("KYC", "KYC already submitted");
        }
        String aadhaar = p.getOrDefault("aadhaar_number", "");
        if (!aadhaar.matches("[2-9][0-9]{11}")) {
            return reply("IAN", "Invalid Aadhaar number");
        }
        r.kycAadhaar = aadhaar;
        r.kycOtp = State.sms(r.mobile, "IPAYKYC");
        return reply("TXN", "OTP sent to " + r.mobile);
    }

    /**
     * {apiToken, mobile_number, aadhaar_number, otp, aadhaar_card (Base64 image), filename} →
     * TXN; the documents wait for approval (kycdocs SUBMITTED).
     */
    static String kycRemitterValidate(Map<String, String> p) {
        if (State.auth(p) == null) {
            return expired();
        }
        Remitter r = byMobile(p.getOrDefault("mobile_number", ""));
        if (r == null || r.kycOtp == null || !p.getOrDefault("aadhaar_number", "").equals(r.kycAadhaar)) {
            return reply("RNF", "No KYC request for this remitter, please start again");
        }
        if (!r.kycOtp.equals(p.get("otp"))) {
            return reply("OTP", "Invalid OTP");
        }
        byte[] image;
        try {
            image = Base64.getDecoder().decode(p.getOrDefault("aadhaar_card", ""));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length < 4) {
            return reply("IMG", "Aadhaar image missing");
        }
        r.kycOtp = null;
        r.kycDocs = "SUBMITTED";
        return reply("TXN", "KYC documents of " + r.mobile + " submitted for approval");
    }

    private static String recharge(String reqid, String status, String remark, State.User u, String mn, String field1, String ec) {
        return Json.obj("reqid", reqid, "status", status, "remark", remark,
                "balance", u == null ? "0.00" : State.money(u.balance), "mn", mn, "field1", field1, "ec", ec);
    }

    /**
     * Account check: {apiToken, mn (remitter mobile), op=504, amt, reqid, field1=account,
     * field2=IFSC} → {reqid, status, remark, balance, mn, field1 (the name the bank holds), ec}.
     * Costs VERIFY_FEE from the DMR wallet when the account is found.
     */
    static String verifyAccount(Map<String, String> p) {
        String mn = p.getOrDefault("mn", ""), account = p.getOrDefault("field1", ""), ifsc = p.getOrDefault("field2", "");
        State.User u = State.auth(p);
        if (u == null) {
            return recharge("", "FAILED", "Session expired, please login again", null, mn, account, "RPI");
        }
        if (!"504".equals(p.get("op"))) {
            return recharge("", "FAILED", "Invalid operator", u, mn, account, "RPI");
        }
        State.Txn t = State.record(u, "ipayverify");
        t.wallet = "dmr";
        t.mn = mn;
        t.extra.put("acno", account);
        t.extra.put("ifsc", ifsc);
        String name = null;
        for (Map<String, String> a : State.seed("ipayaccount")) {
            if (a.get("account").equals(account) && a.get("ifsc").equalsIgnoreCase(ifsc)) {
                name = a.get("name");
            }
        }
        String ec;
        if (byMobile(mn) == null) {
            t.status = "FAILED";
            t.remark = "Remitter not found";
            ec = "RPI";
        } else if (u.dmrBalance < VERIFY_FEE) {
            t.status = "FAILED";
            t.remark = "Insufficient balance: Rs " + State.money(u.dmrBalance);
            ec = "IAB";
        } else if (name == null) {
            t.status = "FAILED";
            t.remark = "Account " + account + " not found at " + ifsc;
            ec = "IAN";
        } else {
            u.dmrBalance -= VERIFY_FEE;
            t.amt = VERIFY_FEE;
            t.charged = VERIFY_FEE;
            t.status = "SUCCESS";
            t.opTranId = String.valueOf(500000000000L + t.id);
            t.remark = "Account verified: " + name;
            ec = "TXN";
        }
        t.balance = u.dmrBalance;
        return recharge(String.valueOf(t.id), t.status, t.remark, u, mn, name == null ? account : name, ec);
    }

    /** Records a transfer (no checks): debits the user's DMR wallet, IMPS is done at once, NEFT pending. */
    static State.Txn transfer(State.User u, Remitter r, Beneficiary b, double amount, String mode) {
        State.Txn t = State.transfer(u, "ipaydmr", r.mobile, amount, "iPay", mode, 600000000000L, b.name, b.account,
                "remitter", r.id, "beneficiary", b.id, "acno", b.account, "ifsc", b.ifsc, "bank", b.bank);
        t.extra.put("ipay_id", "IP" + (1000000 + t.id));
        b.lastDate = t.created;
        b.lastName = b.name;
        b.lastImps = mode.equals("IMPS") ? "1" : "0";
        return t;
    }

    /**
     * {apiToken, mn (remitter mobile), op=503, amt, field1=beneficiary id, field2=IMPS|NEFT} →
     * {status: SUCCESS | PENDING | FAILED, remark}.
     */
    static String rechargeIpay(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return Json.obj("status", "FAILED", "remark", "Session expired, please login again");
        }
        Remitter r = byMobile(p.getOrDefault("mn", ""));
        Beneficiary b = BENEFICIARIES.get(p.getOrDefault("field1", ""));
        String mode = p.getOrDefault("field2", "");
        double amount = State.number(p.getOrDefault("amt", ""), 0);
        double min = Double.parseDouble(State.SETTINGS.getOrDefault("ipaydmr.minamt", "100"));
        double max = r != null && r.kycStatus.equals("1") ? 49999 : Double.parseDouble(State.SETTINGS.getOrDefault("ipaydmr.maxamt", "5000"));
        String refusal = null;
        if (!"503".equals(p.get("op"))) {
            refusal = "Invalid operator";
        } else if (r == null || !r.verified.equals("1")) {
            refusal = "Remitter not found or not verified";
        } else if (b == null || !b.remitter.equals(r.id)) {
            refusal = "Beneficiary not found";
        } else if (!b.status.equals("1")) {
            refusal = "Beneficiary is not active";
        } else if (!mode.equals("IMPS") && !mode.equals("NEFT")) {
            refusal = "Invalid transfer mode";
        } else if (amount < min || amount > max) {
            refusal = "Amount must be between Rs " + (int) min + " and Rs " + (int) max;
        } else if (amount > limit(r) - consumed(r)) {
            refusal = "Monthly limit exceeded, available Rs " + State.money(limit(r) - consumed(r));
        } else if (amount > u.dmrBalance) {
            refusal = "Insufficient balance: Rs " + State.money(u.dmrBalance);
        }
        if (refusal != null) {
            return Json.obj("status", "FAILED", "remark", refusal);
        }
        State.Txn t = transfer(u, r, b, amount, mode);
        return Json.obj("status", t.status, "remark", t.remark);
    }
}
