// Stand-in for the payment site's server (see StubServer): bill fetch.
package stub;

import java.util.Map;

/**
 * Bill fetch (/ws/viewbill, read by BillRequestSender). The bills come from the seed's "bill"
 * records, one per operator code and account (providercode, account, customername, billnumber,
 * amount, billdate, billperiod, duedate, optional maxamount and partpayment); what is still due
 * is the bill's amount less the successful payments (/recharge) of that operator and account.
 */
final class BillApi {

    private BillApi() {
    }

    static void register() {
        StubServer.ROUTES.put("/ws/viewbill", BillApi::viewBill);
    }

    /**
     * {apiToken, mn, op, field1, field2, format} → {status: true|false, message, customername, billnumber,
     * billamount, billdate, billperiod, duedate, maxbillamount, billstatus, acceptpayment, acceptpartpayment}.
     */
    static String viewBill(Map<String, String> p) {
        String account = p.getOrDefault("mn", "").trim(), code = p.getOrDefault("op", "");
        if (State.auth(p) == null) {
            return noBill("Session expired, please login again");
        }
        Map<String, String> op = find("operator", "providercode", code);
        if (op == null || !op.getOrDefault("enablefetchbill", "false").equals("true")) {
            return noBill("Bill fetch is not available for this operator");
        }
        for (String f : new String[] {"field1", "field2"}) {
            if (op.getOrDefault("show" + f, "false").equals("true") && op.getOrDefault(f + "ismandatory", "false").equals("true")
                    && p.getOrDefault(f, "").isEmpty()) {
                return noBill(op.get(f + "label") + " is required");
            }
        }
        Map<String, String> bill = null;
        for (Map<String, String> b : State.seed("bill")) {
            if (b.get("providercode").equals(code) && b.get("account").equals(account)) {
                bill = b;
            }
        }
        if (bill == null) {
            return noBill("No bill found for " + op.getOrDefault("mnlabel", "account") + " " + account);
        }
        double due = Double.parseDouble(bill.get("amount")) - paid(op.get("providername"), account);
        boolean open = due > 0;
        return Json.obj("status", true, "message", open ? "Bill fetched" : "Bill already paid",
                "customername", bill.get("customername"), "billnumber", bill.get("billnumber"),
                "billamount", State.money(Math.max(due, 0)), "billdate", bill.get("billdate"),
                "billperiod", bill.get("billperiod"), "duedate", bill.getOrDefault("duedate", "NA"),
                "maxbillamount", bill.getOrDefault("maxamount", ""),
                "billstatus", open ? "Unpaid" : "Paid", "acceptpayment", open ? "Yes" : "No",
                "acceptpartpayment", open && bill.getOrDefault("partpayment", "false").equals("true") ? "Yes" : "No");
    }

    /** The sum of the successful payments to this operator for this account ("account" or "account|mobile"). */
    private static double paid(String provider, String account) {
        double sum = 0;
        for (State.Txn t : State.TXNS) {
            if (t.kind.equals("recharge") && t.status.equals("SUCCESS") && t.provider.equals(provider)
                    && t.mn.split("\\|")[0].equals(account)) {
                sum += t.amt;
            }
        }
        return sum;
    }

    private static String noBill(String message) {
        return Json.obj("status", false, "message", message, "customername", "", "billnumber", "", "billamount", "",
                "billdate", "", "billperiod", "", "duedate", "", "maxbillamount", "", "billstatus", "",
                "acceptpayment", "", "acceptpartpayment", "");
    }

    private static Map<String, String> find(String kind, String key, String value) {
        for (Map<String, String> rec : State.seed(kind)) {
            if (value.equals(rec.get(key))) {
                return rec;
            }
        }
        return null;
    }
}
