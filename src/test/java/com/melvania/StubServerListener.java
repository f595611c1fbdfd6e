/*
 * A JUnit RunListener that launches the stub server as its own JVM before the test run and
 * destroys it afterwards. Files are taken from the stub.dir directory, and the server log goes
 * there too.
 */
package com.melvania;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Starts the stand-in server (stubs/server) as its own process before the tests and stops it after. */
public class StubServerListener extends RunListener {

    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        File dir = new File(System.getProperty("stub.dir", "target/stubs"));
        // Deletes the old outbox so lastSms only reads codes texted during this run.
        new File(dir, "outbox.txt").delete();
        // Starts the same Java installation, with classes from test-classes beside the stub
        // directory, on port 443 with a keystore, seed data and an outbox. Its stderr goes to
        // server.log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dstub.host=" + System.getProperty("stub.host", "127.0.0.1"), "-cp", new File(dir.getParentFile(), "test-classes").getPath(), "stub.StubServer", "443",
                new File(dir, "stub.jks").getPath(), "stubpass", "stubs/data/seed.txt",
                new File(dir, "outbox.txt").getPath())
                .redirectError(new File(dir, "server.log")).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The server's first stdout line must be the ready line, or the run stops before any test.
        String line = out.readLine();
        if (!"stub server ready".equals(line)) {
            throw new IllegalStateException("stub server did not start: " + line);
        }
        // Destroys the process even if the JVM exits without testRunFinished being called.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) {
            server.destroy();
        }
    }
}
