// Stand-in for Sentry 1.x (io.sentry.Sentry, an outside error-report service, not rebuilt): nothing is
// sent to the DSN's host; captured errors are kept in memory and logged.
package io.sentry;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Sentry {
    private static final List<Throwable> CAPTURED = new ArrayList<>();
    private static String dsn;

    public static void init(String dsn) {
        Sentry.dsn = dsn;
    }

    public static void capture(Throwable throwable) {
        synchronized (CAPTURED) {
            CAPTURED.add(throwable);
        }
        Logger.getLogger("Sentry").log(Level.WARNING, "captured for " + dsn, throwable);
    }

    /** What was captured so far. */
    public static List<Throwable> captured() {
        synchronized (CAPTURED) {
            return new ArrayList<>(CAPTURED);
        }
    }
}
