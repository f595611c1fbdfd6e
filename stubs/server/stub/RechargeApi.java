// Stand-in for the payment site's server (see StubServer): recharges, bill payments and plans.
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recharges and bill payments (/recharge, read by RechargeResponseHandler), the mplan plan and
 * offer URLs of the remote config (simple plans, R-offers, DTH plans, DTH customer info, DTH
 * heavy refresh) and the DTH connection plans (/ws/dthcon/getplans, read by PlanFetcher).
 *
 * Seed kinds read here: "operator" (as AccountApi), "mplan", "roffer", "dthplan", "dthcustomer"
 * (its balance grows with each DTH recharge of its number) and "dthconplan".
 */
final class RechargeApi {

    private RechargeApi() {
    }

    static void register() {
        StubServer.ROUTES.put("/ws/mobile/v5/recharge", RechargeApi::recharge);
        StubServer.ROUTES.put("/ws/mplan/simple", RechargeApi::simplePlans);
        StubServer.ROUTES.put("/ws/mplan/roffer", RechargeApi::roffers);
        StubServer.ROUTES.put("/ws/mplan/dthplans", RechargeApi::dthPlans);
        StubServer.ROUTES.put("/ws/mplan/dthinfo", RechargeApi::dthInfo);
        StubServer.ROUTES.put("/ws/mplan/dthheavy", RechargeApi::dthHeavy);
        StubServer.ROUTES.put("/ws/dthcon/getplans", RechargeApi::dthConnectionPlans);
    }

    /**
     * {apiToken, mn, op, amt, field1, field2, format} → {reqid, status, remark, balance, mn, field1, ec}.
     * Checks the operator's rules (as /operators gives them; for "account|mobile" numbers the
     * account part), debits the balance and records the transaction (kind "recharge"); a refused
     * one is recorded FAILED with nothing debited.
     */
    static String recharge(Map<String, String> p) {
        String mn = p.getOrDefault("mn", ""), code = p.getOrDefault("op", "");
        String field1 = p.getOrDefault("field1", ""), field2 = p.getOrDefault("field2", "");
        State.User u = State.auth(p);
        if (u == null) {
            return answer("", "ERROR", "Session expired, please login again", "0.00", mn, field1, "101");
        }
        Map<String, String> op = operator(code);
        State.Txn t = State.record(u, "recharge");
        t.mn = mn;
        t.extra.put("field1", field1);
        t.extra.put("field2", field2);
        String refusal = refusal(u, op, mn, p.getOrDefault("amt", ""), field1, field2);
        if (op != null) {
            t.provider = op.get("providername");
            t.providerType = op.get("providertype");
        }
        t.amt = State.number(p.getOrDefault("amt", ""), 0);
        if (refusal != null) {
            t.status = "FAILED";
            t.remark = refusal;
        } else {
            u.balance -= t.amt;
            t.charged = t.amt;
            t.status = "SUCCESS";
            t.opTranId = code + t.id;
            t.remark = "Recharge of Rs " + State.money(t.amt) + " to " + mn + " (" + t.provider + ") successful, operator ref " + t.opTranId;
            Map<String, String> customer = dthCustomer(code, mn);
            if (customer != null) {
                customer.put("balance", State.money(Double.parseDouble(customer.get("balance")) + t.amt));
            }
        }
        t.balance = u.balance;
        return answer(String.valueOf(t.id), t.status, t.remark, State.money(u.balance), mn, field1,
                refusal == null ? "TXN" : "1");
    }

    /** Why the recharge can't be made, or null. */
    private static String refusal(State.User u, Map<String, String> op, String mn, String amount, String field1, String field2) {
        if (op == null || !op.getOrDefault("isenabled", "true").equals("true")) {
            return "Operator not available, please select the operator again";
        }
        String number = mn.split("\\|")[0];
        if (number.length() < num(op, "mnlengthmin", "10") || number.length() > num(op, "mnlengthmax", "10")) {
            return "Invalid " + op.getOrDefault("mnlabel", "Mobile Number");
        }
        for (String f : new String[] {"field1", "field2"}) {
            String value = f.equals("field1") ? field1 : field2;
            boolean shown = op.getOrDefault("show" + f, "false").equals("true");
            if (shown && op.getOrDefault(f + "ismandatory", "false").equals("true") && value.isEmpty()) {
                return op.get(f + "label") + " is required";
            }
            String content = op.getOrDefault(f + "content", "");
            if (shown && !value.isEmpty() && !content.isEmpty() && !content.contains("\"value\":\"" + value + "\"")) {
                return "Invalid " + op.get(f + "label");
            }
        }
        double amt;
        try {
            amt = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return "Invalid " + op.getOrDefault("amtlabel", "Amount");
        }
        int min = num(op, "minamt", "10"), max = num(op, "maxamt", "10000");
        if (amt < min || amt > max) {
            return "Amount must be between Rs " + min + " and Rs " + max;
        }
        if (op.get("providertype").equals("DTH CONNECTION")) {
            Map<String, String> plan = find("dthconplan", "op", op.get("providercode"), "package_key", field1);
            if (plan == null) {
                return "Invalid set top box package";
            }
            if (amt != Double.parseDouble(plan.get("amount"))) {
                return plan.get("name") + " costs Rs " + plan.get("amount");
            }
        }
        if (amt > u.balance) {
            return "Insufficient balance: Rs " + State.money(u.balance);
        }
        return null;
    }

    /** {apiToken, operator, circle} → {status, records: {category: [{rs, desc, validity, last_update}]}}. */
    static String simplePlans(Map<String, String> p) {
        if (State.auth(p) == null) {
            return Json.obj("status", "0", "records", "Session expired, please login again");
        }
        Map<String, Object> records = new LinkedHashMap<>();
        for (Map<String, String> plan : State.seed("mplan")) {
            String circle = plan.get("circle");
            if (plan.get("operator").equalsIgnoreCase(p.getOrDefault("operator", ""))
                    && (circle == null || circle.equalsIgnoreCase(p.getOrDefault("circle", "")))) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) records.computeIfAbsent(plan.get("type"), k -> new ArrayList<>());
                list.add(Json.map("rs", plan.get("rs"), "desc", plan.get("desc"), "validity", plan.get("validity"),
                        "last_update", plan.getOrDefault("last_update", "")));
            }
        }
        return records.isEmpty() ? Json.obj("status", "0", "records", "No plans found")
                : Json.obj("status", "1", "records", records);
    }

    /** {apiToken, operator, number} → {tel, operator, status, records: [{rs, desc}]}. */
    static String roffers(Map<String, String> p) {
        String number = p.getOrDefault("number", ""), operator = p.getOrDefault("operator", "");
        List<Object> records = new ArrayList<>();
        if (State.auth(p) != null && number.matches("[6-9][0-9]{9}")) {
            for (Map<String, String> offer : State.seed("roffer")) {
                if (offer.get("operator").equalsIgnoreCase(operator)) {
                    records.add(Json.map("rs", offer.get("rs"), "desc", offer.get("desc")));
                }
            }
        }
        return Json.obj("tel", number, "operator", operator, "status", records.isEmpty() ? "0" : "1", "records", records);
    }

    /** {apiToken, operator} → {status, records: {"Plan"|"Add-On Pack": [{rs: {period: price}, desc, plan_name, last_update}]}}. */
    static String dthPlans(Map<String, String> p) {
        Map<String, Object> records = new LinkedHashMap<>();
        for (Map<String, String> plan : State.auth(p) == null ? List.<Map<String, String>>of() : State.seed("dthplan")) {
            if (plan.get("operator").equalsIgnoreCase(p.getOrDefault("operator", ""))) {
                Map<String, Object> rs = new LinkedHashMap<>();
                String[][] periods = {{"m1", "1 MONTHS"}, {"m3", "3 MONTHS"}, {"m6", "6 MONTHS"}, {"y1", "1 YEAR"}};
                for (String[] period : periods) {
                    if (plan.containsKey(period[0])) {
                        rs.put(period[1], plan.get(period[0]));
                    }
                }
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) records.computeIfAbsent(plan.get("type"), k -> new ArrayList<>());
                list.add(Json.map("rs", rs, "desc", plan.get("desc"), "plan_name", plan.get("plan_name"),
                        "last_update", plan.getOrDefault("last_update", "")));
            }
        }
        return Json.obj("status", records.isEmpty() ? "0" : "1", "records", records);
    }

    /** {apiToken, operator (custinfo name), number} → {tel, operator, status, records: [{customerName, Balance, ...}]}. */
    static String dthInfo(Map<String, String> p) {
        Map<String, String> c = State.auth(p) == null ? null
                : find("dthcustomer", "custinfo", p.getOrDefault("operator", ""), "number", p.getOrDefault("number", ""));
        List<Object> records = new ArrayList<>();
        if (c != null) {
            double balance = Double.parseDouble(c.get("balance")), monthly = Double.parseDouble(c.get("monthly"));
            records.add(Json.map("customerName", c.get("name"), "Balance", State.money(balance),
                    "MonthlyRecharge", State.money(monthly), "planname", c.get("plan"),
                    "status", balance > 0 ? "Active" : "Deactive",
                    "NextRechargeDate", LocalDate.now().plusDays((long) (balance * 30 / monthly)).toString()));
        }
        return Json.obj("tel", p.getOrDefault("number", ""), "operator", p.getOrDefault("operator", ""),
                "status", c == null ? "0" : "1", "records", records);
    }

    /** {apiToken, operator (custinfo name), number} → {tel, operator, status, records: {desc, status}}; active boxes only. */
    static String dthHeavy(Map<String, String> p) {
        Map<String, String> c = State.auth(p) == null ? null
                : find("dthcustomer", "custinfo", p.getOrDefault("operator", ""), "number", p.getOrDefault("number", ""));
        String desc;
        if (c == null) {
            desc = "Customer not found";
        } else if (Double.parseDouble(c.get("balance")) <= 0) {
            desc = "Account inactive, please recharge first";
            c = null;
        } else {
            desc = "Heavy refresh sent to " + c.get("name") + " (" + c.get("number") + "), keep the set top box on for 15 minutes";
        }
        return Json.obj("tel", p.getOrDefault("number", ""), "operator", p.getOrDefault("operator", ""),
                "status", c == null ? "0" : "1", "records", Json.map("desc", desc, "status", c == null ? 0 : 1));
    }

    /** {apiToken, op, format} → {name, description_api, code, type, sub_services: [...]} of the DTH connection operator. */
    static String dthConnectionPlans(Map<String, String> p) {
        Map<String, String> op = operator(p.getOrDefault("op", ""));
        if (State.auth(p) == null || op == null) {
            return Json.obj("statuscode", "ERROR", "status", op == null ? "Invalid operator" : "Session expired, please login again");
        }
        List<Object> services = new ArrayList<>();
        for (Map<String, String> plan : State.seed("dthconplan")) {
            if (plan.get("op").equals(op.get("providercode"))) {
                services.add(Json.map("name", plan.get("name"), "sub_product", plan.get("sub_product"),
                        "description", plan.get("description"), "package_key", plan.get("package_key"),
                        "parent_name", op.get("providername"), "amount", plan.get("amount")));
            }
        }
        return Json.obj("name", op.get("providername"), "description_api", "New " + op.get("providername") + " connection",
                "code", op.get("providercode"), "type", op.get("providertype"), "sub_services", services);
    }

    private static String answer(String reqid, String status, String remark, String balance, String mn, String field1, String ec) {
        return Json.obj("reqid", reqid, "status", status, "remark", remark, "balance", balance, "mn", mn, "field1", field1, "ec", ec);
    }

    /** The seed operator with this code, or null (missing keys take AccountApi.operators' defaults). */
    private static Map<String, String> operator(String code) {
        return find("operator", "providercode", code, "providercode", code);
    }

    private static int num(Map<String, String> op, String key, String def) {
        return Integer.parseInt(op.getOrDefault(key, def));
    }

    /** The DTH subscriber of this operator code and number, or null. */
    private static Map<String, String> dthCustomer(String code, String number) {
        return find("dthcustomer", "providercode", code, "number", number);
    }

    /** The first seed record of the kind whose two keys hold these values (names ignoring case), or null. */
    private static Map<String, String> find(String kind, String k1, String v1, String k2, String v2) {
        for (Map<String, String> rec : State.seed(kind)) {
            if (v1.equalsIgnoreCase(rec.getOrDefault(k1, "")) && v2.equals(rec.getOrDefault(k2, ""))) {
                return rec;
            }
        }
        return null;
    }
}
