/*
 * Drives the app through Robolectric as a user would, against server.SurveyServer running in a
 * separate JVM. startServer launches that process once, and waitFor pumps the main looper while
 * polling a condition. next turns the latest started Intent into a running activity, and login
 * chains these from the launcher to the main screen.
 */
package com.evleno.cloudsurvey.hybird;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evleno.cloudsurvey.hybird.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the app the way a user does, against the server stand-in (server.SurveyServer).
 * The seed users are in stubs/server/seed.json.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * Starts the server stand-in (server.SurveyServer) in a JVM of its own, as a real server would
     * be, unless one already listens on port 443; it stops with this JVM.
     */
    public static synchronized void startServer() {
        // An already listening server is reused, and synchronized stops two callers from both
        // launching one.
        if (listening()) {
            return;
        }
        try {
            // Uses the same Java binary and classpath as the test JVM, so the server class
            // resolves from the test classpath.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // Output and errors both go to survey-server.log in the temp directory.
            Process started = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "server.SurveyServer")
                    .redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "survey-server.log")).start();
            // The hook destroys the process and waits for it, so the server ends with the test
            // JVM.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                started.destroy();
                try {
                    started.waitFor();
                } catch (InterruptedException ignored) {
                }
            }));
            // Polls up to 100 times, 100 ms apart (about 10 s), until the port accepts a
            // connection.
            for (int i = 0; i < 100 && !listening(); i++) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean listening() {
        // Any successful connect counts as listening, and try-with-resources closes the socket at
        // once.
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on it); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // 200 rounds with a 50 ms sleep give the 10 s limit, and the condition is checked after
        // each idle, before sleeping.
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Waits until the activity starts another one, then creates, starts and resumes that one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // A one-element array lets the lambda store the Intent it found, since a lambda cannot
        // assign a local.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        try {
            // The class comes from the Intent's component name, and a missing class becomes an
            // AssertionError.
            Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the launcher of a fresh install: the login screen, name and password typed, login pressed; returns the main screen. */
    public static MainActivity login(String name, String password) {
        startServer();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        LoginActivity login = next(launcher);
        ((EditText) login.findViewById(R.id.id_account)).setText(name);
        ((EditText) login.findViewById(R.id.id_password)).setText(password);
        login.findViewById(R.id.id_start_login).performClick();
        return next(login);
    }
}
