// Stand-in for the payment site's server (see StubServer): reports and statements.
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Reports and statements, computed from the transactions (State.TXNS) and the ledger of
 * credits and debits (State.LEDGER) of the logged-in user: the balance report, recharge and
 * DMR history with complaints, transaction search, downline users and their transactions,
 * and the account fills, fund transfer and fund received statements of both wallets.
 *
 * Lists take {dt1, dt2} as dd-MM-yyyy (both days included; blank = open), {offset, rows} for
 * paging, and come newest first. Times go out as yyyy-MM-ddTHH:mm:ss, as the app parses them.
 * Seed kinds read here, applied oldest first by their (required) created time: "reporttxn"
 * (user, kind, wallet, provider, providertype, mn, amt, status, created) records a transaction
 * and charges it unless FAILED; "ledger" (from, to, wallet, amount, mode, info, created) moves
 * money from one user to another (from blank: the company credits "to").
 */
final class ReportApi {

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private ReportApi() {
    }

    static void register() {
        String base = "/ws/mobile/v5/";
        StubServer.ROUTES.put(base + "todaysreport", p -> report(p, "main"));
        StubServer.ROUTES.put(base + "todaysreportdmr", p -> report(p, "dmr"));
        StubServer.ROUTES.put(base + "transactions", p -> history(p, "main"));
        StubServer.ROUTES.put(base + "transactionsdmr", p -> history(p, "dmr"));
        StubServer.ROUTES.put(base + "complaint", ReportApi::complaint);
        StubServer.ROUTES.put(base + "tranSearch", ReportApi::search);
        StubServer.ROUTES.put(base + "getdownlineusers", ReportApi::downlineUsers);
        StubServer.ROUTES.put(base + "getdownlinetransactions", ReportApi::downlineTransactions);
        StubServer.ROUTES.put(base + "mystatementnew", p -> statement(p, "main"));
        StubServer.ROUTES.put(base + "mystatementnewdmr", p -> statement(p, "dmr"));
        StubServer.ROUTES.put(base + "fundtransferstatement", p -> transfers(p, "main", true));
        StubServer.ROUTES.put(base + "fundtransferstatementdmr", p -> transfers(p, "dmr", true));
        StubServer.ROUTES.put(base + "fundreceivedstatement", p -> transfers(p, "main", false));
        StubServer.ROUTES.put(base + "fundreceivedstatementdmr", p -> transfers(p, "dmr", false));
        seed();
    }

    private static void seed() {
        for (Map<String, String> r : ordered()) {
            String created = r.get("created");
            if (r.containsKey("user")) {
                State.User u = State.user(r.get("user"));
                State.Txn t = State.record(u, r.getOrDefault("kind", "recharge"));
                t.wallet = r.getOrDefault("wallet", "main");
                t.provider = r.getOrDefault("provider", "");
                t.providerType = r.getOrDefault("providertype", "");
                t.mn = r.getOrDefault("mn", "");
                t.amt = Double.parseDouble(r.get("amt"));
                t.status = r.getOrDefault("status", "SUCCESS");
                t.charged = t.status.equals("FAILED") ? 0 : t.amt;
                t.opTranId = t.status.equals("SUCCESS") ? "OP" + t.id : "";
                if (t.wallet.equals("dmr")) {
                    u.dmrBalance -= t.charged;
                    t.balance = u.dmrBalance;
                } else {
                    u.balance -= t.charged;
                    t.balance = u.balance;
                }
                t.created = created;
                t.updated = created;
            } else {
                double amount = Double.parseDouble(r.get("amount"));
                String wallet = r.getOrDefault("wallet", "main"), from = r.getOrDefault("from", "");
                State.User to = State.user(r.get("to"));
                if (!from.isEmpty()) {
                    State.post(State.user(from), wallet, -amount, to.id, r.get("mode"), r.get("info")).created = created;
                }
                State.post(to, wallet, amount, from, r.get("mode"), r.get("info")).created = created;
            }
        }
    }

    /** The "reporttxn" and "ledger" seed records together, oldest first, so balances follow each other. */
    private static List<Map<String, String>> ordered() {
        List<Map<String, String>> all = new ArrayList<>();
        all.addAll(State.seed("reporttxn"));
        all.addAll(State.seed("ledger"));
        all.sort(Comparator.comparing(r -> r.get("created")));
        return all;
    }

    /** A change of one wallet: a transaction (charged) or a ledger entry, with the balance after it. */
    private static final class Event {
        String created;
        long id;
        double delta, balance;
        State.Txn txn;
        State.Entry entry;
    }

    private static List<Event> events(State.User u, String wallet) {
        List<Event> list = new ArrayList<>();
        for (State.Txn t : State.TXNS) {
            if (t.user.equals(u.id) && t.wallet.equals(wallet) && t.charged != 0) {
                Event e = new Event();
                e.created = t.created;
                e.id = t.id;
                e.delta = -t.charged;
                e.balance = t.balance;
                e.txn = t;
                list.add(e);
            }
        }
        for (State.Entry en : State.LEDGER) {
            if (en.user.equals(u.id) && en.wallet.equals(wallet)) {
                Event e = new Event();
                e.created = en.created;
                e.id = en.id;
                e.delta = en.credit - en.debit;
                e.balance = en.balance;
                e.entry = en;
                list.add(e);
            }
        }
        list.sort(Comparator.comparing((Event e) -> e.created).thenComparingLong(e -> e.id));
        return list;
    }

    /** {apiToken, dt1, dt2, format} → {user, Rolename, openingbal, addbalance, baltransfer, addoldrefund, commission, surcharge, totalrecharge, closingbalance, expectedclosing, diff}. */
    static String report(Map<String, String> p, String wallet) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        List<Event> events = events(u, wallet);
        double now = wallet.equals("dmr") ? u.dmrBalance : u.balance;
        double opening = now, closing = events.isEmpty() ? now : events.get(0).balance - events.get(0).delta;
        boolean openingFound = false;
        double add = 0, transfer = 0, refund = 0, commission = 0, surcharge = 0, recharge = 0;
        for (Event e : events) {
            int where = where(e.created, p);
            if (where >= 0 && !openingFound) {
                opening = e.balance - e.delta;
                openingFound = true;
            }
            if (where <= 0) {
                closing = e.balance;
            }
            if (where != 0) {
                continue;
            }
            if (e.txn != null) {
                recharge += e.txn.charged;
            } else if (e.entry.mode.equalsIgnoreCase("Refund")) {
                refund += e.delta;
            } else if (e.entry.mode.equalsIgnoreCase("Commission")) {
                commission += e.delta;
            } else if (e.entry.mode.equalsIgnoreCase("Surcharge")) {
                surcharge -= e.delta;
            } else if (isDownline(State.user(e.entry.party), u)) {
                transfer -= e.delta;
            } else {
                add += e.delta;
            }
        }
        double expected = opening + add - transfer + refund + commission - surcharge - recharge;
        return Json.obj("user", name(u) + " (" + u.id + ")", "Rolename", u.role,
                "openingbal", State.money(opening), "addbalance", State.money(add),
                "baltransfer", State.money(transfer), "addoldrefund", State.money(refund),
                "commission", State.money(commission), "surcharge", State.money(surcharge),
                "totalrecharge", State.money(recharge), "closingbalance", State.money(closing),
                "expectedclosing", State.money(expected), "diff", State.money(closing - expected));
    }

    /**
     * {apiToken, offset, rows, dt1, dt2, mn, status, format} → [{reqid, timestamp, status, balance, deduction, summary, action}]:
     * the recharges and bill payments, or (DMR history) the money transfers and their account checks.
     */
    static String history(Map<String, String> p, String wallet) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        String mn = p.getOrDefault("mn", ""), status = p.getOrDefault("status", "");
        List<Object> rows = new ArrayList<>();
        for (State.Txn t : newestFirst(u.id)) {
            if (t.wallet.equals(wallet) && where(t.created, p) == 0
                    && (mn.isEmpty() || t.mn.contains(mn)) && (status.isEmpty() || t.status.equalsIgnoreCase(status))) {
                boolean open = t.status.equals("SUCCESS") || t.status.equals("PENDING");
                rows.add(Json.map("reqid", String.valueOf(t.id), "timestamp", time(t.created), "status", t.status,
                        "balance", State.money(t.balance), "deduction", State.money(0 - t.charged),
                        "summary", summary(t),
                        "action", t.extra.containsKey("complaint") ? "Complained" : open ? "Complain" : ""));
            }
        }
        return Json.write(page(rows, p));
    }

    /** {apiToken, reqid, format} → {status}: registers a complaint on a successful or pending transaction of the user. */
    static String complaint(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        for (State.Txn t : State.TXNS) {
            if (t.user.equals(u.id) && String.valueOf(t.id).equals(p.get("reqid"))) {
                if (t.extra.containsKey("complaint")) {
                    return Json.obj("status", "A complaint for request id " + t.id + " is already registered");
                }
                if (!t.status.equals("SUCCESS") && !t.status.equals("PENDING")) {
                    return Json.obj("status", "Request id " + t.id + " is " + t.status + ", no complaint can be made");
                }
                t.extra.put("complaint", State.now());
                t.updated = State.now();
                return Json.obj("status", "Complaint registered for request id " + t.id + ", we will get back to you shortly");
            }
        }
        return Json.obj("status", "No transaction with request id " + p.get("reqid"));
    }

    /** {apiToken, mn, format} → the user's transactions of that number (or request id): [{providername, mn, amt, optranid, status, timestamp, isrefundrequest, isrefundprocessed, reqid, tranid}]. */
    static String search(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        String q = p.getOrDefault("mn", "").trim();
        List<Object> rows = new ArrayList<>();
        for (State.Txn t : newestFirst(u.id)) {
            if (!q.isEmpty() && (t.mn.equals(q) || String.valueOf(t.id).equals(q))) {
                rows.add(Json.map("providername", t.provider, "mn", t.mn, "amt", State.money(t.amt),
                        "optranid", t.opTranId, "status", t.status, "timestamp", time(t.created),
                        "isrefundrequest", String.valueOf(t.extra.containsKey("complaint")),
                        "isrefundprocessed", String.valueOf(t.status.equals("REFUNDED")),
                        "reqid", String.valueOf(t.id), "tranid", String.valueOf(t.id)));
            }
        }
        return Json.write(rows);
    }

    /** {apiToken, format} → the user's downline, all levels: [{username, name}]. */
    static String downlineUsers(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        List<Object> rows = new ArrayList<>();
        for (State.User d : State.USERS.values()) {
            if (isDownline(d, u)) {
                rows.add(Json.map("username", d.id, "name", name(d)));
            }
        }
        return Json.write(rows);
    }

    /** {apiToken, offset, rows, dt1, dt2, username, format} → that downline user's transactions: [{username, uname, amountcharged, mn, amt, status, providername, providertype, optranid, timestamp, reqid, tranid}]. */
    static String downlineTransactions(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        State.User d = State.user(p.get("username"));
        List<Object> rows = new ArrayList<>();
        if (isDownline(d, u)) {
            for (State.Txn t : newestFirst(d.id)) {
                if (where(t.created, p) == 0) {
                    rows.add(Json.map("username", d.id, "uname", name(d), "amountcharged", State.money(t.charged),
                            "mn", t.mn, "amt", State.money(t.amt), "status", t.status, "providername", t.provider,
                            "providertype", t.providerType, "optranid", t.opTranId, "timestamp", time(t.created),
                            "reqid", String.valueOf(t.id), "tranid", String.valueOf(t.id)));
                }
            }
        }
        return Json.write(page(rows, p));
    }

    /** {apiToken, offset, rows, dt1, dt2, format} → every change of the wallet: [{id, credit, debit, balance, summary, timestamp}]. */
    static String statement(Map<String, String> p, String wallet) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        List<Event> events = events(u, wallet);
        List<Object> rows = new ArrayList<>();
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            if (where(e.created, p) == 0) {
                rows.add(Json.map("id", String.valueOf(e.id), "credit", State.money(Math.max(e.delta, 0)),
                        "debit", State.money(Math.max(-e.delta, 0)), "balance", State.money(e.balance),
                        "summary", e.txn != null ? summary(e.txn) : entrySummary(e.entry),
                        "timestamp", time(e.created)));
            }
        }
        return Json.write(page(rows, p));
    }

    /**
     * {apiToken, offset, rows, dt1, dt2, format} → the ledger entries of the wallet with the user's
     * downline (sent: fund transfer statement) or with anyone else (received), as
     * [{name, username, paymentby, paymentmode, paymentinfo, credit, debit, balance, tranid, timestamp}].
     */
    static String transfers(Map<String, String> p, String wallet, boolean sent) {
        State.User u = State.auth(p);
        if (u == null) {
            return expired();
        }
        List<Event> events = events(u, wallet);
        List<Object> rows = new ArrayList<>();
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            if (e.entry == null || where(e.created, p) != 0) {
                continue;
            }
            State.User party = State.user(e.entry.party);
            if (isDownline(party, u) == sent) {
                rows.add(Json.map("name", party == null ? "Admin" : name(party), "username", e.entry.party,
                        "paymentby", party == null ? "Admin" : name(party) + " (" + party.id + ")",
                        "paymentmode", e.entry.mode, "paymentinfo", e.entry.info,
                        "credit", State.money(e.entry.credit), "debit", State.money(e.entry.debit),
                        "balance", State.money(e.entry.balance), "tranid", String.valueOf(e.entry.id),
                        "timestamp", time(e.created)));
            }
        }
        return Json.write(page(rows, p));
    }

    /** -1 before dt1, 0 within dt1..dt2 (both days included), 1 after dt2. */
    private static int where(String created, Map<String, String> p) {
        LocalDate day = LocalDate.parse(created.substring(0, 10));
        String dt1 = p.getOrDefault("dt1", "").trim(), dt2 = p.getOrDefault("dt2", "").trim();
        if (!dt1.isEmpty() && day.isBefore(LocalDate.parse(dt1, DMY))) {
            return -1;
        }
        if (!dt2.isEmpty() && day.isAfter(LocalDate.parse(dt2, DMY))) {
            return 1;
        }
        return 0;
    }

    private static List<Object> page(List<Object> rows, Map<String, String> p) {
        int offset = Integer.parseInt(p.getOrDefault("offset", "0").isEmpty() ? "0" : p.get("offset"));
        int count = Integer.parseInt(p.getOrDefault("rows", "50").isEmpty() ? "50" : p.get("rows"));
        return rows.subList(Math.min(offset, rows.size()), Math.min(offset + count, rows.size()));
    }

    private static List<State.Txn> newestFirst(String user) {
        List<State.Txn> list = new ArrayList<>();
        for (State.Txn t : State.TXNS) {
            if (t.user.equals(user)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((State.Txn t) -> t.created).thenComparingLong(t -> t.id).reversed());
        return list;
    }

    /** Whether d is below u in the parent chain. */
    private static boolean isDownline(State.User d, State.User u) {
        for (int depth = 0; d != null && depth < 10; depth++) {
            if (d.parent.equals(u.id)) {
                return true;
            }
            d = State.user(d.parent.isEmpty() ? null : d.parent);
        }
        return false;
    }

    private static String summary(State.Txn t) {
        String what = t.provider.isEmpty() ? t.kind : t.provider + (t.providerType.isEmpty() ? "" : " " + t.providerType);
        return what + " " + t.mn + ", Rs " + State.money(t.amt);
    }

    private static String entrySummary(State.Entry e) {
        State.User party = State.user(e.party);
        String who = party == null ? "Admin" : name(party) + " (" + party.id + ")";
        return (e.credit > 0 ? "Received from " : "Paid to ") + who
                + (e.mode.isEmpty() ? "" : " by " + e.mode) + (e.info.isEmpty() ? "" : ": " + e.info);
    }

    private static String name(State.User u) {
        return (u.firstName + " " + u.lastName).trim();
    }

    private static String time(String created) {
        return created.replace(' ', 'T');
    }

    private static String expired() {
        return Json.obj("statuscode", "ERROR", "status", "Session expired, please login again");
    }
}
