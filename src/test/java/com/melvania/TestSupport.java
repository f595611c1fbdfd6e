package com.melvania;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.LoginHandler;
import app.api.OperatorListHandler;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits for the stand-in server's answers on the main looper, reads its SMS outbox, and the screen helpers the tests share. */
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
        resetSingletons();
        LoginHandler.getInstance(RuntimeEnvironment.getApplication())
                .login((tag, message) -> status[0] = tag, user, password, true, AppConfig.loginUrl, map);
        waitFor(() -> status[0] != null);
        return status[0];
    }

    /** The DMR wallet's balance, as a fresh login shows it; money transfers leave the main wallet at what it holds. */
    static double dmrBalance(String user, String password, String main) {
        assertEquals("SUCCESS", login(user, password));
        SessionStore session = new SessionStore(RuntimeEnvironment.getApplication());
        assertEquals(main, session.getUserBalance());
        return Double.parseDouble(session.getDmrUserBalance());
    }

    /** Waits until the session's DMR balance, as the app itself last stored it, is the given one. */
    static void sessionDmrBalanceBecomes(double expected) {
        SessionStore session = new SessionStore(RuntimeEnvironment.getApplication());
        waitFor(() -> Math.abs(Double.parseDouble(session.getDmrUserBalance()) - expected) < 0.001);
    }

    private static List<Field> singletons;
    private static android.app.Application started;

    /**
     * Forgets the app's singleton handlers: each keeps the Context (and session store) of the
     * Application it was first made with, and each Robolectric test has an Application of its own.
     */
    public static void resetSingletons() {
        try {
            if (singletons == null) {
                singletons = new ArrayList<>();
                Path sources = Paths.get("src/main/java");
                try (Stream<Path> files = Files.walk(sources)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                        String name = sources.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.java$", "");
                        Class<?> type;
                        try {
                            type = Class.forName(name, false, TestSupport.class.getClassLoader());
                        } catch (ClassNotFoundException | LinkageError notBuilt) {
                            continue;
                        }
                        for (Field field : type.getDeclaredFields()) {
                            // and the callbacks and context that screens leave in AppConfig's static slots
                            boolean slot = type == AppConfig.class && (field.getType().isInterface() || field.getType() == android.content.Context.class);
                            // and, once a test, the lists the data holders keep, as a new process starts them empty
                            slot |= List.class.isAssignableFrom(field.getType()) && Modifier.isStatic(field.getModifiers());
                            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && (field.getType() == type || slot)) {
                                field.setAccessible(true);
                                singletons.add(field);
                            }
                        }
                    }
                }
            }
            boolean newTest = started != RuntimeEnvironment.getApplication();
            started = RuntimeEnvironment.getApplication();
            for (Field field : singletons) {
                if (List.class.isAssignableFrom(field.getType())) {
                    List<?> list = (List<?>) field.get(null);
                    if (list != null && newTest) {
                        list.clear();
                    }
                } else {
                    field.set(null, null);
                }
            }
            if (newTest) {
                // and the folders FileProvider read from the first Application's data dir
                Field paths = FileProvider.class.getDeclaredField("sCache");
                paths.setAccessible(true);
                ((Map<?, ?>) paths.get(null)).clear();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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

    /** Loads the operator list as the home screen does, and waits for the answer. */
    public static void loadOperators(Application app, SessionStore session) {
        String[] tag = new String[1];
        Map<String, String> params = new HashMap<>();
        params.put(AppConfig.apiTokenKey, session.getUserApiToken());
        params.put(AppConfig.formatKey, AppConfig.jsonKey);
        OperatorListHandler.getInstance(app).postRequest((t, m) -> tag[0] = t, AppConfig.operatorsUrl, params);
        waitFor(() -> tag[0] != null);
    }

    /** Waits for the activity to start another one, and returns that intent. */
    static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts a screen by Intent with the extras OperatorsActivity passes. */
    static <T extends Activity> T open(Class<T> screen, String type, String code, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(AppConfig.vendorTypeKey, type)
                .putExtra(AppConfig.opCodeKey, code).putExtra(AppConfig.opIconKey, "").putExtra(AppConfig.opNameKey, name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen the app starts next, checks which it is and builds it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, nextStarted(from));
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for an alert other than the given one and returns it. */
    static SweetAlertDialog alertAfter(Dialog previous) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog() != previous);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog, found by its text. */
    static void press(String label) {
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick());
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
