/*
 * Starts the local test servers once per JVM and publishes their locations as system properties
 * that the app and the helpers read. `start` launches the Node script, reads one line from its
 * stdout, takes the "api" value from it and caches it, so later calls return the same base URL
 * without starting anything. The same line may carry "cognitoUsersFile", which `usersFile` then
 * returns.
 */
package com.synelix.vume.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the loopback stand-in servers of stubs/servers once per test JVM and points the app at them through the
 * system property vume.apiBaseUrl (read by AppConfig). Call {@link #start()} before the app starts, e.g. in a
 * test's @BeforeClass. The servers stop when the JVM exits.
 */
public final class Servers {
    /**
     * Null until the first successful `start`; after that it is the base URL that every later call
     * returns.
     */
    private static String api;

    private Servers() {
    }

    /**
     * Synchronized, so tests starting in parallel launch the servers only once.
     */
    public static synchronized String start() {
        if (api != null) {
            return api;
        }
        try {
            // Passed with --out for the script's use. This class only parses stdout.
            File out = File.createTempFile("endpoints", ".json");
            // The child's stderr goes to this JVM's stderr, so server errors appear in the test
            // log. The script is found relative to the working directory.
            Process process = new ProcessBuilder("node", "stubs/servers/start.js", "--out", out.getPath(), "--exit-with-stdin")
                    .redirectErrorStream(false)
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            // Destroys the server process when the JVM exits, even after failed tests.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Blocks until the script prints its first line, so the servers are up when `start`
            // returns. A null line means the process ended first.
            String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // For example, the line {"api":"A","cognitoUsersFile":"F"} yields api A and users file
            // F. A missing "api" key fails below with the line in the message.
            Matcher m = Pattern.compile("\"api\"\\s*:\\s*\"([^\"]+)\"").matcher(line == null ? "" : line);
            if (!m.find()) {
                throw new IllegalStateException("stand-in servers did not start: " + line);
            }
            api = m.group(1);
            // Must be set before the app reads its configuration, which is why `start` belongs in
            // @BeforeClass.
            System.setProperty("vume.apiBaseUrl", api);
            // The RTMP ingest stand-in (stubs/servers/rtmp.js, started by the tests that go live) listens here;
            // set before NetworkConfig reads it once.
            System.setProperty("vume.streamHost", "127.0.0.1");
            Matcher users = Pattern.compile("\"cognitoUsersFile\"\\s*:\\s*\"([^\"]+)\"").matcher(line);
            // Optional: when the key is missing, `usersFile` returns null and
            // `Seed.confirmationCode` cannot find codes.
            if (users.find()) {
                System.setProperty("vume.cognitoUsersFile", users.group(1));
            }
            return api;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file of the Cognito user-pool stand-in's users (confirmation codes are read from it). */
    public static String usersFile() {
        // Null until `start` has run and found the key.
        return System.getProperty("vume.cognitoUsersFile");
    }
}
