// Stand-in for the payment site's server (see StubServer): profile and account.
package stub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile and account: profile and KYC updates, password change, notifications, feedback and
 * the commission list, in the shapes read by UpdateStatusHandler, StatusFetcher, StatusApi,
 * NotificationApi and CommissionApi. Profile, password and KYC changes are written to the
 * user's fields, so the next /login answers with them.
 */
final class ProfileApi {

    /** A notification of one user, from the seed's "notification" records. */
    static final class Note {
        String id, user, message, date;
    }

    static final List<Note> NOTES = new ArrayList<>();
    /** Feedback received: {user, message, created}. */
    static final List<Map<String, String>> FEEDBACK = new ArrayList<>();

    private static final String[][] KYC_DOCS = {
            {"aadhaarcopyfront", "aadhaarfilepath", "Aadhaar front copy"},
            {"aadhaarcopyback", "aadhaarfile2path", "Aadhaar back copy"},
            {"pancard", "pancardfilepath", "PAN card copy"},
            {"profileimage", "profilepicturepath", "Profile photo"},
            {"shopimage", "shoppicturepath", "Shop photo"}};

    private ProfileApi() {
    }

    static void register() {
        int id = 1;
        for (Map<String, String> rec : State.seed("notification")) {
            Note n = new Note();
            n.id = String.valueOf(id++);
            n.user = rec.get("user");
            n.message = rec.get("message");
            n.date = rec.get("date");
            NOTES.add(n);
        }
        StubServer.ROUTES.put("/ws/mobile/v5/updateprofile", ProfileApi::updateProfile);
        StubServer.ROUTES.put("/ws/mobile/v5/change", ProfileApi::changePassword);
        StubServer.ROUTES.put("/ws/mobile/v5/notifications", ProfileApi::notifications);
        StubServer.ROUTES.put("/ws/mobile/v5/clearnotifications", ProfileApi::clearNotifications);
        StubServer.ROUTES.put("/ws/mobile/v5/feedback", ProfileApi::feedback);
        StubServer.ROUTES.put("/ws/mobile/v5/commission", ProfileApi::commission);
        StubServer.ROUTES.put("/ws/mobile/v5/updatekyc", ProfileApi::updateKyc);
    }

    private static String failed(String message) {
        return Json.obj("statuscode", "FAILED", "status", message);
    }

    private static String success(String message) {
        return Json.obj("statuscode", "SUCCESS", "status", message);
    }

    /**
     * {apiToken, fname, lname, email, dob, format} and, from the KYC profile, {aadhaarnumber,
     * pancard, gstin, aadhaarcopy, pancopy}: a changed Aadhaar or PAN needs its copy; verified
     * numbers stay as they are.
     */
    static String updateProfile(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return failed("Invalid session, please login again");
        }
        String fname = p.getOrDefault("fname", "").trim(), lname = p.getOrDefault("lname", "").trim();
        String email = p.getOrDefault("email", "").trim(), dob = p.getOrDefault("dob", "").trim();
        if (fname.isEmpty() || lname.isEmpty()) {
            return failed("First and last name are required");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return failed("Invalid email address");
        }
        if (!dob.isEmpty() && !validDate(dob)) {
            return failed("Invalid date of birth");
        }
        String aadhaar = p.get("aadhaarnumber"), pan = p.get("pancard");
        boolean aadhaarOpen = aadhaar != null && !u.attr("isaadharverified", "false").equals("true")
                && !aadhaar.trim().equals(u.attr("aadhaarnumber", ""));
        boolean panOpen = pan != null && !u.attr("ispancardverified", "false").equals("true")
                && !pan.trim().equals(u.attr("pancard", ""));
        if (aadhaarOpen && !aadhaar.trim().isEmpty()) {
            if (!aadhaar.trim().matches("[2-9][0-9]{11}")) {
                return failed("Invalid Aadhaar number");
            }
            if (!isImage(p.get("aadhaarcopy"))) {
                return failed("Attach the Aadhaar copy");
            }
        }
        if (panOpen && !pan.trim().isEmpty()) {
            if (!pan.trim().matches("[A-Z]{5}[0-9]{4}[A-Z]")) {
                return failed("Invalid PAN number");
            }
            if (!isImage(p.get("pancopy"))) {
                return failed("Attach the PAN copy");
            }
        }
        u.firstName = fname;
        u.lastName = lname;
        u.email = email;
        u.attrs.put("dob", dob);
        if (aadhaarOpen) {
            u.attrs.put("aadhaarnumber", aadhaar.trim());
            u.attrs.put("aadhaarfilepath", aadhaar.trim().isEmpty() ? "" : upload(u, "aadhaar"));
        }
        if (panOpen) {
            u.attrs.put("pancard", pan.trim());
            u.attrs.put("pancardfilepath", pan.trim().isEmpty() ? "" : upload(u, "pancard"));
        }
        if (p.containsKey("gstin") && !u.attr("isgstinverified", "false").equals("true")) {
            u.attrs.put("gstin", p.get("gstin").trim());
        }
        return success("Profile updated successfully");
    }

    /** {apiToken, oldpassword, newpassword, format}: the new password is the one /login checks; the user's sessions end. */
    static String changePassword(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return failed("Invalid session, please login again");
        }
        String newPassword = p.getOrDefault("newpassword", "");
        if (!u.password.equals(p.get("oldpassword"))) {
            return failed("Old password is incorrect");
        }
        if (newPassword.isEmpty()) {
            return failed("Enter a new password");
        }
        if (newPassword.equals(u.password)) {
            return failed("The new password must differ from the old one");
        }
        u.password = newPassword;
        State.TOKENS.values().removeIf(owner -> owner == u);
        return success("Password changed successfully, please login again");
    }

    /** {apiToken, format} → the user's notifications [{id, message, date}], newest first. */
    static String notifications(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return failed("Invalid session, please login again");
        }
        List<Object> list = new ArrayList<>();
        for (int i = NOTES.size() - 1; i >= 0; i--) {
            Note n = NOTES.get(i);
            if (n.user.equals(u.id)) {
                list.add(Json.map("id", n.id, "message", n.message, "date", n.date));
            }
        }
        return Json.write(list);
    }

    /** {apiToken, id, format}: an empty id clears all of the user's notifications, else that one. */
    static String clearNotifications(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return failed("Invalid session, please login again");
        }
        String id = p.getOrDefault("id", "");
        int removed = 0;
        for (Iterator<Note> it = NOTES.iterator(); it.hasNext(); ) {
            Note n = it.next();
            if (n.user.equals(u.id) && (id.isEmpty() || n.id.equals(id))) {
                it.remove();
                removed++;
            }
        }
        if (!id.isEmpty() && removed == 0) {
            return failed("Notification not found");
        }
        return success(id.isEmpty() ? removed + " notifications cleared" : "Notification deleted");
    }

    /** {apiToken, message, format} → recorded, answered with its reference number. */
    static String feedback(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return failed("Invalid session, please login again");
        }
        String message = p.getOrDefault("message", "").trim();
        if (message.isEmpty()) {
            return failed("Feedback message is empty");
        }
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("user", u.id);
        entry.put("message", message);
        entry.put("created", State.now());
        FEEDBACK.add(entry);
        return success("Thank you, your feedback #" + FEEDBACK.size() + " has been received");
    }

    /**
     * {apiToken, format} → the commission of the user's role by provider type, from the seed's
     * "commission" and "commissionslab" records; a provider's code is its position in the operator list.
     */
    static String commission(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return failed("Invalid session, please login again");
        }
        Map<String, List<Object>> byType = new LinkedHashMap<>();
        List<Map<String, String>> operators = State.seed("operator");
        for (int i = 0; i < operators.size(); i++) {
            Map<String, String> op = operators.get(i);
            Map<String, String> rate = null;
            for (Map<String, String> c : State.seed("commission")) {
                if (c.get("role").equals(u.role) && c.get("providercode").equals(op.get("providercode"))) {
                    rate = c;
                }
            }
            if (rate == null) {
                continue;
            }
            List<Object> slabs = new ArrayList<>();
            for (Map<String, String> s : State.seed("commissionslab")) {
                if (s.get("role").equals(u.role) && s.get("providercode").equals(op.get("providercode"))) {
                    slabs.add(Json.map(
                            "min", Integer.parseInt(s.get("min")),
                            "max", Integer.parseInt(s.get("max")),
                            "ispercent", Boolean.parseBoolean(s.get("ispercent")),
                            "commission", State.money(Double.parseDouble(s.get("commission")))));
                }
            }
            byType.computeIfAbsent(op.get("providertype"), k -> new ArrayList<>()).add(Json.map(
                    "providername", op.get("providername"),
                    "providercode", i + 1,
                    "ispercent", Boolean.parseBoolean(rate.get("ispercent")),
                    "commission", State.money(Double.parseDouble(rate.get("commission"))),
                    "isslab", !slabs.isEmpty(),
                    "slabcount", slabs.size(),
                    "slab", slabs));
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byType.entrySet()) {
            list.add(Json.map(
                    "providertype", e.getKey(),
                    "icon", State.SETTINGS.getOrDefault("iconpath", "") + e.getKey().toLowerCase().replace(" ", "") + ".png",
                    "providerscount", e.getValue().size(),
                    "data", e.getValue()));
        }
        return Json.write(list);
    }

    /**
     * {apiToken, aadhaarnumber, aadhaarcopyfront, aadhaarcopyback, pancard, profileimage, shopimage,
     * format}: each document must be sent unless one is on file; the KYC then waits for review.
     */
    static String updateKyc(Map<String, String> p) {
        State.User u = State.auth(p);
        if (u == null) {
            return failed("Invalid session, please login again");
        }
        if (!u.attr("enablekyc", "false").equals("true")) {
            return failed("KYC is not enabled for your account");
        }
        String aadhaar = p.getOrDefault("aadhaarnumber", "").trim();
        if (!aadhaar.matches("[2-9][0-9]{11}")) {
            return failed("Invalid Aadhaar number");
        }
        if (u.attr("isaadharverified", "false").equals("true") && !aadhaar.equals(u.attr("aadhaarnumber", ""))) {
            return failed("Your verified Aadhaar number can't be changed");
        }
        for (String[] doc : KYC_DOCS) {
            if (!isImage(p.get(doc[0])) && u.attr(doc[1], "").isEmpty()) {
                return failed(doc[2] + " is required");
            }
        }
        u.attrs.put("aadhaarnumber", aadhaar);
        for (String[] doc : KYC_DOCS) {
            if (isImage(p.get(doc[0]))) {
                u.attrs.put(doc[1], upload(u, doc[0]));
            }
        }
        u.attrs.put("kycstatus", "PENDING");
        u.attrs.put("kycremark", "Documents received on " + State.now().substring(0, 10) + ", verification pending");
        return success("KYC documents uploaded, verification pending");
    }

    /** True if value is a non-empty Base64 image (Android's Base64.DEFAULT wraps lines). */
    private static boolean isImage(String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        try {
            return Base64.getMimeDecoder().decode(value).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The path an uploaded document of u is kept under. */
    private static String upload(State.User u, String name) {
        return "/uploads/" + u.id + "/" + name + ".jpg";
    }

    private static boolean validDate(String date) {
        try {
            if (date.matches("\\d{2}-\\d{2}-\\d{4}")) {
                java.time.LocalDate.parse(date, java.time.format.DateTimeFormatter.ofPattern("dd-MM-uuuu")
                        .withResolverStyle(java.time.format.ResolverStyle.STRICT));
                return true;
            }
            java.time.LocalDate.parse(date);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
