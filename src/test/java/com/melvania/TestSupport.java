package com.melvania;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.api.LoginHandler;
import config.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Waits for the stand-in server's answers on the main looper, and reads its SMS outbox. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the app's own LoginHandler, as LoginActivity does, and waits for the answer. */
    public static String login(String user, String password) {
        final String[] status = new String[1];
        Map<String, String> map = new HashMap<>();
        map.put(AppConfig.uidKey, user);
        map.put(AppConfig.pwdKey, password);
        map.put(AppConfig.ipKey, "0");
        map.put(AppConfig.locationKey, "0");
        map.put(AppConfig.regIdKey, "0");
        map.put(AppConfig.formatKey, AppConfig.jsonKey);
        LoginHandler.getInstance(RuntimeEnvironment.getApplication())
                .login((tag, message) -> status[0] = tag, user, password, true, AppConfig.loginUrl, map);
        waitFor(() -> status[0] != null);
        return status[0];
    }

    /** The last code the server texted to this number for this purpose, as the phone would receive it. */
    public static String lastSms(String to, String purpose) throws Exception {
        File outbox = new File(System.getProperty("stub.dir", "target/stubs"), "outbox.txt");
        String code = null;
        for (String line : Files.readAllLines(outbox.toPath())) {
            String[] f = line.split(" ");
            if (f[0].equals(to) && f[1].equals(purpose)) {
                code = f[f.length - 1];
            }
        }
        return code;
    }
}
