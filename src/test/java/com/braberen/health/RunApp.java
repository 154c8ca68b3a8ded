package com.braberen.health;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts a Robolectric-driven class outside of surefire (the app's AppDriver by default, or the
 * class named as the first argument) through JUnitCore, and exits: Robolectric's main thread is
 * not a daemon.
 */
public final class RunApp {
    public static void main(String[] args) throws Exception {
        // AppDriver is run when no class name is given.
        Class<?> driver = Class.forName(args.length > 0 ? args[0] : "com.braberen.health.AppDriver");
        Result result = JUnitCore.runClasses(driver);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("[run] " + (result.wasSuccessful() ? "OK" : "FAILED") + " in " + result.getRunTime() + " ms");
        // Exit code 0 on success, 1 otherwise; the exit is needed because a non-daemon thread
        // would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
