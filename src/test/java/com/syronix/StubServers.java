/*
 * Launches the server class in a child JVM, using this JVM's java binary and target/stub-server as
 * the classpath. It passes the data file, a key store and this process's pid, and sends all output
 * to a log. start blocks until the log says "ready". start and stop are synchronized and check the
 * static handle, so a repeated start or stop does nothing.
 */
package com.syronix;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the stand-in servers of stubs/server in their own JVM for a test run (surefire's
 * listener) or for StartApp, and stops them afterwards. The server also ends with this JVM.
 */
public class StubServers extends RunListener {

    private static Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    @Override
    public void testRunFinished(Result result) {
        stop();
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        File log = new File("target/stub-server/server.log");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/stub-server", "StubServer",
                "stubs/server/data.json", "target/stub-server/server.p12", String.valueOf(ProcessHandle.current().pid()))
                .redirectErrorStream(true).redirectOutput(log).start();
        // Up to 200 checks 50 ms apart, about 10 s; if the child exits first, start fails with the
        // log contents.
        for (int i = 0; i < 200; i++) {
            if (Files.readString(log.toPath()).contains("ready")) {
                return;
            }
            if (!server.isAlive()) {
                throw new IllegalStateException("stand-in servers did not start: " + Files.readString(log.toPath()));
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("stand-in servers did not start in time");
    }

    public static synchronized void stop() {
        if (server != null) {
            server.destroy();
            // Clearing the handle lets a later start launch a new server.
            server = null;
        }
    }
}
