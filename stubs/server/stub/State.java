// Stand-in for the payment site's server (see StubServer): the state its areas share.
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stub's shared in-memory state, loaded from the seed file.
 *
 * Seed lines are "<kind> key=value | key=value | ..." (blank lines and "#" comments skipped).
 * Every record is kept under its kind in SEED, so an area can read its own kinds. These
 * kinds are read here: "setting" (merged into SETTINGS; a key "a.b" is field b of block a)
 * and "user" (id, password, role, parent, balance, dmrbalance, email, firstname, lastname,
 * optional mobile and loginotp; all fields also stay in User.attrs for per-user flags).
 */
public final class State {

    public static final class User {
        public String id, mobile, password, role, parent, email, firstName, lastName;
        public double balance, dmrBalance;
        public boolean loginOtp;
        /** The login OTP last sent and not used yet, or null. */
        public String pendingOtp;
        public String lastLogin = "", lastActivity = "";
        public final Map<String, String> attrs = new LinkedHashMap<>();

        public String attr(String key, String def) {
            return attrs.getOrDefault(key, def);
        }
    }

    /** A recharge, bill payment, transfer ... as recorded by the areas. */
    public static final class Txn {
        public long id;
        public String user, kind, provider = "", providerType = "", mn = "", status = "PENDING";
        public String opTranId = "", remark = "", created, updated;
        /** The wallet charged, "main" or "dmr": the balance reports and statements of that wallet count it. */
        public String wallet = "main";
        public double amt, charged, balance;
        public final Map<String, String> extra = new LinkedHashMap<>();
    }

    /** A credit or debit of one wallet ("main" or "dmr") of a user, as the statements list it. */
    public static final class Entry {
        public long id;
        public String user, wallet, party = "", mode = "", info = "", created;
        public double credit, debit, balance;
    }

    public static final Map<String, List<Map<String, String>>> SEED = new LinkedHashMap<>();
    public static final Map<String, String> SETTINGS = new LinkedHashMap<>();
    public static final Map<String, User> USERS = new LinkedHashMap<>();
    public static final Map<String, User> TOKENS = new LinkedHashMap<>();
    public static final List<Txn> TXNS = new ArrayList<>();
    public static final List<Entry> LEDGER = new ArrayList<>();

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static Path outbox;
    private static long nextTxnId = 1001;

    private State() {
    }

    public static void load(Path seedFile, Path outboxFile) throws IOException {
        outbox = outboxFile;
        if (!Files.exists(outbox)) {
            Files.createFile(outbox);
        }
        int lineNo = 0;
        for (String line : Files.readAllLines(seedFile, StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int sp = line.indexOf(' ');
            String kind = sp < 0 ? line : line.substring(0, sp);
            Map<String, String> rec = new LinkedHashMap<>();
            for (String field : (sp < 0 ? "" : line.substring(sp + 1)).split("\\|")) {
                field = field.trim();
                if (field.isEmpty()) {
                    continue;
                }
                int eq = field.indexOf('=');
                if (eq < 1) {
                    throw new IOException(seedFile + ":" + lineNo + ": expected key=value, got '" + field + "'");
                }
                rec.put(field.substring(0, eq).trim(), field.substring(eq + 1).trim());
            }
            SEED.computeIfAbsent(kind, k -> new ArrayList<>()).add(rec);
            if (kind.equals("setting")) {
                SETTINGS.putAll(rec);
            } else if (kind.equals("user")) {
                User u = user(rec, seedFile + ":" + lineNo);
                USERS.put(u.id, u);
            }
        }
    }

    private static User user(Map<String, String> rec, String where) throws IOException {
        for (String key : new String[] {"id", "password", "role"}) {
            if (!rec.containsKey(key)) {
                throw new IOException(where + ": user needs " + key);
            }
        }
        User u = new User();
        u.attrs.putAll(rec);
        u.id = rec.get("id");
        u.mobile = rec.getOrDefault("mobile", u.id);
        u.password = rec.get("password");
        u.role = rec.get("role");
        u.parent = rec.getOrDefault("parent", "");
        u.balance = Double.parseDouble(rec.getOrDefault("balance", "0"));
        u.dmrBalance = Double.parseDouble(rec.getOrDefault("dmrbalance", "0"));
        u.email = rec.getOrDefault("email", "");
        u.firstName = rec.getOrDefault("firstname", "");
        u.lastName = rec.getOrDefault("lastname", "");
        u.loginOtp = Boolean.parseBoolean(rec.getOrDefault("loginotp", "false"));
        return u;
    }

    /** The seed records of one kind (empty if none). */
    public static List<Map<String, String>> seed(String kind) {
        return SEED.getOrDefault(kind, List.of());
    }

    /** The user whose id or mobile number is given, or null. */
    public static User user(String idOrMobile) {
        if (idOrMobile == null) {
            return null;
        }
        User u = USERS.get(idOrMobile);
        if (u != null) {
            return u;
        }
        for (User other : USERS.values()) {
            if (other.mobile.equals(idOrMobile)) {
                return other;
            }
        }
        return null;
    }

    /** The user logged in with p's apiToken (and marks the activity), or null. */
    public static User auth(Map<String, String> p) {
        User u = TOKENS.get(p.get("apiToken"));
        if (u != null) {
            u.lastActivity = now();
        }
        return u;
    }

    /** A fresh apiToken for u. */
    public static String newToken(User u) {
        String token;
        do {
            token = String.format("%032x", new java.math.BigInteger(128, RANDOM));
        } while (TOKENS.containsKey(token));
        TOKENS.put(token, u);
        return token;
    }

    /** "Sends" a fresh numeric code: appends "<to> <purpose> <code>" to the outbox and returns the code. */
    public static synchronized String sms(String to, String purpose) throws IOException {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        Files.writeString(outbox, to + " " + purpose + " " + code + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return code;
    }

    /** Records a new transaction of u (id, user, kind and timestamps filled in). */
    public static Txn record(User u, String kind) {
        Txn t = new Txn();
        t.id = nextTxnId++;
        t.user = u.id;
        t.kind = kind;
        t.created = now();
        t.updated = t.created;
        TXNS.add(t);
        return t;
    }

    /** u's latest transaction of the given kind, or null. */
    public static Txn latest(User u, String kind) {
        for (int i = TXNS.size() - 1; i >= 0; i--) {
            Txn t = TXNS.get(i);
            if (t.user.equals(u.id) && t.kind.equals(kind)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Moves amount into (amount > 0) or out of (amount < 0) u's "main" or "dmr" wallet and
     * records it in the ledger with the new balance. party is the other user's id ("" for the
     * company), mode the payment mode, info a remark. Both sides of a transfer post an entry.
     */
    public static Entry post(User u, String wallet, double amount, String party, String mode, String info) {
        if ("dmr".equals(wallet)) {
            u.dmrBalance += amount;
        } else {
            u.balance += amount;
        }
        Entry e = new Entry();
        e.id = nextTxnId++;
        e.user = u.id;
        e.wallet = "dmr".equals(wallet) ? "dmr" : "main";
        e.credit = Math.max(amount, 0);
        e.debit = Math.max(-amount, 0);
        e.balance = "dmr".equals(wallet) ? u.dmrBalance : u.balance;
        e.party = party == null ? "" : party;
        e.mode = mode == null ? "" : mode;
        e.info = info == null ? "" : info;
        e.created = now();
        LEDGER.add(e);
        return e;
    }

    /**
     * Records a money transfer of u of the given kind (no checks) and debits u's DMR wallet:
     * provider "<bank> <mode>", the extra key, value ... and then the mode, bank ref refBase + id,
     * and a remark naming payee and account. IMPS is done at once, NEFT pending.
     */
    public static Txn transfer(User u, String kind, String mn, double amount, String bank, String mode, long refBase,
            String payee, String account, String... extra) {
        Txn t = record(u, kind);
        t.mn = mn;
        t.amt = amount;
        t.charged = amount;
        t.wallet = "dmr";
        u.dmrBalance -= amount;
        t.balance = u.dmrBalance;
        t.provider = bank + " " + mode;
        for (int i = 0; i + 1 < extra.length; i += 2) {
            t.extra.put(extra[i], extra[i + 1]);
        }
        t.extra.put("mode", mode);
        t.opTranId = String.valueOf(refBase + t.id);
        t.status = mode.equals("NEFT") ? "PENDING" : "SUCCESS";
        t.remark = "Rs " + money(amount) + " sent to " + payee + " (" + account + ") by " + mode + ", bank ref " + t.opTranId;
        return t;
    }

    /** A transfer as the transfer histories list it: {acno, ifsc, bank, optxn, status, amount, timestamp, <idKey>}. */
    public static Map<String, Object> transferRow(Txn t, String idKey) {
        return Json.map("acno", t.extra.get("acno"), "ifsc", t.extra.get("ifsc"), "bank", t.extra.get("bank"),
                "optxn", t.opTranId, "status", t.status, "amount", money(t.amt),
                "timestamp", t.created.replace(' ', 'T'), idKey, String.valueOf(t.id));
    }

    /** text as a number, or fallback when it is not one. */
    public static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    public static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
