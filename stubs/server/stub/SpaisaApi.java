// Stand-in for the payment site's server (see StubServer): money transfer through SPaisa.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Money transfer through SPaisa (/ws/dmrSPaisa/*): customers (senders) with their transfer limit,
 * registered with a one-time code (OTC); their beneficiaries, added and deleted with an OTC as well;
 * the bank list, the account check, transfers, the history and the re-initiation of failed transfers.
 *
 * Replies are {statuscode ("0" = done, "23" = OTC sent for a registration), status (the message),
 * ...} as the handlers of app.payment.remote read them; /remit and /validateBeneficiary answer
 * {status: SUCCESS | PENDING | FAILED, remark}. OTCs are texted to the customer under SPOTC; a
 * confirmed OTC answers the customer's remaining limit. Transfers and account checks debit the
 * user's DMR wallet and are recorded as kind "spaisadmr" (IMPS done at once, NEFT pending); transfers
 * count against the customer's limit unless they failed.
 *
 * Seed kinds: "spbank" {bankname, ifsc, branch, address, state, city}, "spaccount" {account, ifsc,
 * name} (the names the banks hold), "spcustomer" {number, firstname, lastname, limit},
 * "spbeneficiary" {code, customer, name, nick, account, ifsc, mobile} and "sptransfer" {user,
 * customer, beneficiary, amount, mode, status} (past transfers; they leave the wallet as seeded).
 */
final class SpaisaApi {

    static final class Customer {
        String number, firstName, lastName;
        double limit = 25000;
        boolean verified;
    }

    static final class Beneficiary {
        String code, customer, name, nick, account, ifsc, mobile;
        Map<String, String> bank;
        boolean active;
    }

    /** A code texted to a customer, confirming what (REG, ADD or DEL) of whom. */
    static final class Otc {
        String ref, kind, code;
        Customer customer;
        Beneficiary beneficiary;
    }

    static final Map<String, Customer> CUSTOMERS = new LinkedHashMap<>();
    static final Map<String, Beneficiary> BENEFICIARIES = new LinkedHashMap<>();
    static final Map<String, Otc> OTCS = new LinkedHashMap<>();
    static final double VERIFY_FEE = 5;
    private static int nextBeneficiary = 6101, nextOtc = 1;

    private SpaisaApi() {
    }

    static void register() {
        for (Map<String, String> rec : State.seed("spcustomer")) {
            Customer c = new Customer();
            c.number = rec.get("number");
            c.firstName = rec.get("firstname");
            c.lastName = rec.get("lastname");
            c.limit = Double.parseDouble(rec.getOrDefault("limit", "25000"));
            c.verified = true;
            CUSTOMERS.put(c.number, c);
        }
        for (Map<String, String> rec : State.seed("spbeneficiary")) {
            Beneficiary b = beneficiary(rec.get("code"), CUSTOMERS.get(rec.get("customer")), rec.get("name"), rec.get("nick"),
                    rec.get("account"), rec.get("ifsc"), rec.getOrDefault("mobile", ""));
            b.active = true;
        }
        for (Map<String, String> rec : State.seed("sptransfer")) {
            State.User u = State.user(rec.get("user"));
            double amount = Double.parseDouble(rec.get("amount"));
            State.Txn t = transfer(u, BENEFICIARIES.get(rec.get("beneficiary")), amount, rec.getOrDefault("mode", "IMPS"));
            u.dmrBalance += amount;
            t.status = rec.getOrDefault("status", "SUCCESS");
            t.remark = t.status.equals("FAILED") ? "Transfer failed at the beneficiary's bank" : t.remark;
        }
        String base = "/ws/dmrSPaisa/";
        StubServer.ROUTES.put(base + "registerCustomer", SpaisaApi::registerCustomer);
        StubServer.ROUTES.put(base + "addBeneficiary", SpaisaApi::addBeneficiary);
        StubServer.ROUTES.put(base + "addBeneficiaryOTC", SpaisaApi::confirmOtc);
        StubServer.ROUTES.put(base + "addBeneficiaryOTCResend", SpaisaApi::resendOtc);
        StubServer.ROUTES.put(base + "getbanks", SpaisaApi::banks);
        StubServer.ROUTES.put(base + "getBeneficiaries", SpaisaApi::beneficiaries);
        StubServer.ROUTES.put(base + "validateBeneficiary", SpaisaApi::validateBeneficiary);
        StubServer.ROUTES.put(base + "deleteBeneficiary", SpaisaApi::deleteBeneficiary);
        StubServer.ROUTES.put(base + "remit", SpaisaApi::remit);
        StubServer.ROUTES.put(base + "getTransactionHistory", SpaisaApi::history);
        StubServer.ROUTES.put(base + "reInitialize", SpaisaApi::reInitialize);
    }

    private static String reply(String code, String message) {
        return Json.obj("statuscode", code, "status", message);
    }

    private static final String EXPIRED = "Session expired, please login again";

    /** The registered (verified) customer p's number names, or null. */
    private static Customer customer(Map<String, String> p) {
        Customer c = CUSTOMERS.get(p.getOrDefault("number", ""));
        return c != null && c.verified ? c : null;
    }

    /** The active beneficiary p's benecode names, if it is c's. */
    private static Beneficiary beneficiary(Customer c, Map<String, String> p) {
        Beneficiary b = BENEFICIARIES.get(p.getOrDefault("benecode", ""));
        return c != null && b != null && b.active && b.customer.equals(c.number) ? b : null;
    }

    private static Beneficiary beneficiary(String code, Customer c, String name, String nick, String account, String ifsc, String mobile) {
        Beneficiary b = new Beneficiary();
        b.code = code;
        b.customer = c.number;
        b.name = name;
        b.nick = nick;
        b.account = account;
        b.ifsc = ifsc.toUpperCase();
        b.mobile = mobile;
        b.bank = bank(ifsc);
        BENEFICIARIES.put(code, b);
        return b;
    }

    /** The seeded bank whose IFSC starts like this one, or null. */
    private static Map<String, String> bank(String ifsc) {
        for (Map<String, String> b : State.seed("spbank")) {
            if (b.get("ifsc").regionMatches(true, 0, ifsc, 0, 4)) {
                return b;
            }
        }
        return null;
    }

    /** What the customer may still send: the limit less the transfers that did not fail. */
    static double available(Customer c) {
        double used = 0;
        for (State.Txn t : State.TXNS) {
            if (t.kind.equals("spaisadmr") && c.number.equals(t.mn) && !t.status.equals("FAILED")) {
                used += t.amt;
            }
        }
        return c.limit - used;
    }

    /** Texts a fresh OTC for this step to the customer; returns its reference code. */
    private static String otc(String kind, Customer c, Beneficiary b) throws Exception {
        Otc o = new Otc();
        o.ref = "SPR" + (100000 + nextOtc++);
        o.kind = kind;
        o.customer = c;
        o.beneficiary = b;
        o.code = State.sms(c.number, "SPOTC");
        OTCS.put(o.ref, o);
        return o.ref;
    }

    /** {apiToken, session, number, firstname, lastname} → statuscode 23 and the OTCReferenceCode of the OTC texted to the number. */
    static String registerCustomer(Map<String, String> p) throws Exception {
        if (State.auth(p) == null) {
            return reply("1", EXPIRED);
        }
        String number = p.getOrDefault("number", ""), first = p.getOrDefault("firstname", "").trim(), last = p.getOrDefault("lastname", "").trim();
        if (!number.matches("[6-9][0-9]{9}")) {
            return reply("1", "Invalid customer mobile number");
        }
        if (first.isEmpty() || last.isEmpty()) {
            return reply("1", "First and last name are required");
        }
        if (customer(p) != null) {
            return reply("1", "Customer " + number + " is already registered");
        }
        Customer c = new Customer();
        c.number = number;
        c.firstName = first;
        c.lastName = last;
        CUSTOMERS.put(number, c);
        return Json.obj("statuscode", "23", "status", "OTC sent to " + number, "OTCReferenceCode", otc("REG", c, null));
    }

    /** {apiToken, session, number, benName, benNick, benAccountNumber, benIFSC, benMobile} → the OTCReferenceCode of the OTC confirming it. */
    static String addBeneficiary(Map<String, String> p) throws Exception {
        if (State.auth(p) == null) {
            return Json.obj("statuscode", "1", "status", EXPIRED);
        }
        Customer c = customer(p);
        String account = p.getOrDefault("benAccountNumber", ""), ifsc = p.getOrDefault("benIFSC", "").trim();
        String refusal = null;
        if (c == null) {
            refusal = "Customer " + p.getOrDefault("number", "") + " is not registered";
        } else if (!account.matches("[0-9]{9,18}") || !ifsc.matches("[A-Za-z]{4}0[A-Za-z0-9]{6}")) {
            refusal = "Invalid account number or IFSC";
        } else if (bank(ifsc) == null) {
            refusal = "Bank not found for IFSC " + ifsc;
        } else if (p.getOrDefault("benName", "").isBlank() || p.getOrDefault("benNick", "").isBlank()) {
            refusal = "Beneficiary name and nick name are required";
        } else {
            for (Beneficiary b : BENEFICIARIES.values()) {
                if (b.active && b.customer.equals(c.number) && b.account.equals(account)) {
                    refusal = "Account " + account + " is already a beneficiary";
                }
            }
        }
        if (refusal != null) {
            return reply("1", refusal);
        }
        Beneficiary b = beneficiary(String.valueOf(nextBeneficiary++), c, p.get("benName").trim(), p.get("benNick").trim(),
                account, ifsc, p.getOrDefault("benMobile", ""));
        return Json.obj("statuscode", "0", "status", "OTC sent to " + c.number, "OTCReferenceCode", otc("ADD", c, b));
    }

    /** {apiToken, session, number, otcrefcode, otc, beneifsc} → the step done, with the customer's remitlimitavailable. */
    static String confirmOtc(Map<String, String> p) {
        if (State.auth(p) == null) {
            return reply("1", EXPIRED);
        }
        Otc o = OTCS.get(p.getOrDefault("otcrefcode", ""));
        if (o == null || !o.customer.number.equals(p.get("number")) || !o.code.equals(p.get("otc"))) {
            return reply("1", "Invalid OTC");
        }
        OTCS.remove(o.ref);
        String done;
        if (o.kind.equals("REG")) {
            o.customer.verified = true;
            done = "Customer " + o.customer.firstName + " " + o.customer.lastName + " registered";
        } else if (o.kind.equals("ADD")) {
            o.beneficiary.active = true;
            done = "Beneficiary " + o.beneficiary.nick + " added";
        } else {
            BENEFICIARIES.remove(o.beneficiary.code);
            done = "Beneficiary " + o.beneficiary.nick + " deleted";
        }
        return Json.obj("statuscode", "0", "status", done, "remitlimitavailable", State.money(available(o.customer)));
    }

    /** {apiToken, session, number, otcrefcode} → a fresh OTC texted for the same step. */
    static String resendOtc(Map<String, String> p) throws Exception {
        if (State.auth(p) == null) {
            return reply("1", EXPIRED);
        }
        Otc o = OTCS.get(p.getOrDefault("otcrefcode", ""));
        if (o == null || !o.customer.number.equals(p.get("number"))) {
            return reply("1", "Invalid OTC reference");
        }
        o.code = State.sms(o.customer.number, "SPOTC");
        return reply("0", "OTC sent again to " + o.customer.number);
    }

    /** {apiToken} → [{bankname, ifsc}]. */
    static String banks(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> b : State.auth(p) == null ? List.<Map<String, String>>of() : State.seed("spbank")) {
            list.add(Json.map("bankname", b.get("bankname"), "ifsc", b.get("ifsc")));
        }
        return Json.write(list);
    }

    /** {apiToken, session, number} → {beneficiaries: [{acnickname, benecode, acnumber, actype, acifsc, bankname}]}. */
    static String beneficiaries(Map<String, String> p) {
        if (State.auth(p) == null) {
            return reply("1", EXPIRED);
        }
        Customer c = customer(p);
        if (c == null) {
            return reply("1", "Customer " + p.getOrDefault("number", "") + " is not registered");
        }
        List<Object> list = new ArrayList<>();
        for (Beneficiary b : BENEFICIARIES.values()) {
            if (b.active && b.customer.equals(c.number)) {
                list.add(Json.map("acnickname", b.nick, "benecode", b.code, "acnumber", b.account, "actype", "SAVINGS",
                        "acifsc", b.ifsc, "bankname", b.bank.get("bankname")));
            }
        }
        return Json.obj("statuscode", "0", "status", list.size() + " beneficiaries", "beneficiaries", list);
    }

    /**
     * {apiToken, session, number, beneifsc, benecode} → {status, remark, json: {MoneyRemittance, Beneficiary, BankDetail}}
     * with the name the bank holds; Rs 1 goes to the account and the check costs VERIFY_FEE in all.
     */
    static String validateBeneficiary(Map<String, String> p) {
        State.User u = State.auth(p);
        Beneficiary b = beneficiary(customer(p), p);
        Map<String, String> holder = null;
        for (Map<String, String> a : State.seed("spaccount")) {
            if (b != null && a.get("account").equals(b.account) && a.get("ifsc").equalsIgnoreCase(b.ifsc)) {
                holder = a;
            }
        }
        String refusal = u == null ? EXPIRED : b == null ? "Beneficiary not found"
                : u.dmrBalance < VERIFY_FEE ? "Insufficient balance: Rs " + State.money(u.dmrBalance)
                : holder == null ? "Account " + b.account + " not found at " + b.ifsc : null;
        if (refusal != null) {
            return Json.obj("status", "FAILED", "remark", refusal, "json", null);
        }
        State.Txn t = State.record(u, "spaisaverify");
        t.mn = b.account;
        t.amt = 1;
        t.charged = VERIFY_FEE;
        t.wallet = "dmr";
        u.dmrBalance -= VERIFY_FEE;
        t.balance = u.dmrBalance;
        t.status = "SUCCESS";
        t.remark = "Account verified: " + holder.get("name");
        Map<String, String> bank = b.bank;
        return Json.obj("status", "SUCCESS", "remark", "Beneficiary validated", "json", Json.map(
                "MoneyRemittance", Json.map("Message", "Rs 1 credited to " + b.account),
                "Beneficiary", Json.map("BeneficiaryName", holder.get("name"), "AccountNo", b.account, "IFSC", b.ifsc),
                "BankDetail", Json.map("BankName", bank.get("bankname"), "BranchName", bank.get("branch"), "Address", bank.get("address"),
                        "State", bank.get("state"), "City", bank.get("city"))));
    }

    /** {apiToken, session, number, beneifsc, benecode} → the OTCReferenceCode of the OTC confirming the deletion. */
    static String deleteBeneficiary(Map<String, String> p) throws Exception {
        if (State.auth(p) == null) {
            return Json.obj("statuscode", "1", "status", EXPIRED, "OTCReferenceCode", "");
        }
        Customer c = customer(p);
        Beneficiary b = beneficiary(c, p);
        if (b == null) {
            return Json.obj("statuscode", "1", "status", "Beneficiary not found", "OTCReferenceCode", "");
        }
        return Json.obj("statuscode", "0", "status", "OTC sent to " + c.number, "OTCReferenceCode", otc("DEL", c, b));
    }

    /** Records a transfer (no checks) and debits the user's DMR wallet; IMPS is done at once, NEFT pending. */
    static State.Txn transfer(State.User u, Beneficiary b, double amount, String mode) {
        return State.transfer(u, "spaisadmr", b.customer, amount, "SPaisa", mode, 800000000000L, b.nick, b.account,
                "beneficiary", b.code, "acno", b.account);
    }

    /** Why the user can't send this amount for this customer now, or null. */
    private static String refusal(State.User u, Customer c, double amount) {
        return amount <= 0 ? "Invalid amount"
                : amount > available(c) ? "Amount exceeds the customer's remaining limit of Rs " + State.money(available(c))
                : amount > u.dmrBalance ? "Insufficient balance: Rs " + State.money(u.dmrBalance) : null;
    }

    /** {apiToken, session, number, benecode, amount, beneifsc, impstype} → {status: SUCCESS | PENDING | FAILED, remark}. */
    static String remit(Map<String, String> p) {
        State.User u = State.auth(p);
        Customer c = customer(p);
        Beneficiary b = beneficiary(c, p);
        double amount = State.number(p.getOrDefault("amount", ""), 0);
        String mode = p.getOrDefault("impstype", "");
        String refusal = u == null ? EXPIRED : c == null ? "Customer not registered" : b == null ? "Beneficiary not found"
                : !b.ifsc.equalsIgnoreCase(p.getOrDefault("beneifsc", "")) ? "IFSC does not match the beneficiary"
                : !mode.equals("IMPS") && !mode.equals("NEFT") ? "Invalid transfer type" : refusal(u, c, amount);
        if (refusal != null) {
            return Json.obj("status", "FAILED", "remark", refusal);
        }
        State.Txn t = transfer(u, b, amount, mode);
        return Json.obj("status", t.status, "remark", t.remark);
    }

    /** {apiToken, session, number} → {transdetails: [...]} of the user's transfers for the customer, newest first. */
    static String history(Map<String, String> p) {
        State.User u = State.auth(p);
        List<Object> list = new ArrayList<>();
        for (int i = State.TXNS.size() - 1; u != null && i >= 0; i--) {
            State.Txn t = State.TXNS.get(i);
            if (t.kind.equals("spaisadmr") && t.user.equals(u.id) && t.mn.equals(p.get("number"))) {
                boolean again = t.status.equals("FAILED") && !t.extra.containsKey("reinitiated");
                list.add(Json.map("AgentTransId", String.valueOf(t.id), "MrTransId", t.opTranId, "TopupTransId", "SP" + t.id,
                        "TransDateTime", t.created, "Amount", State.money(t.amt), "Status", t.status, "Reinitiate", again ? "Y" : "N",
                        "BenefAccNo", t.extra.get("acno"), "OriginalTransId", t.extra.getOrDefault("original", ""), "Remark", t.remark));
            }
        }
        return Json.obj("statuscode", u == null ? "1" : "0", "status", u == null ? EXPIRED : list.size() + " transactions", "transdetails", list);
    }

    /** {apiToken, session, number, transRefId} → the failed transfer sent again (its opr_id), charging the DMR wallet again. */
    static String reInitialize(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return reply("1", EXPIRED);
        }
        Customer c = customer(p);
        State.Txn failed = null;
        for (State.Txn t : State.TXNS) {
            if (c != null && t.kind.equals("spaisadmr") && t.user.equals(u.id) && t.mn.equals(c.number)
                    && String.valueOf(t.id).equals(p.get("transRefId")) && t.status.equals("FAILED") && !t.extra.containsKey("reinitiated")) {
                failed = t;
            }
        }
        Beneficiary b = failed == null ? null : BENEFICIARIES.get(failed.extra.get("beneficiary"));
        String refusal = failed == null ? "Transaction " + p.getOrDefault("transRefId", "") + " can't be re-initiated"
                : b == null ? "Beneficiary not found" : refusal(u, c, failed.amt);
        if (refusal != null) {
            return reply("1", refusal);
        }
        State.Txn t = transfer(u, b, failed.amt, failed.extra.get("mode"));
        t.extra.put("original", String.valueOf(failed.id));
        failed.extra.put("reinitiated", String.valueOf(t.id));
        failed.updated = State.now();
        return Json.obj("statuscode", "0", "status", t.remark, "opr_id", t.opTranId);
    }
}
