package app.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Names of the reports that are open right now; a screen registers one while it reports and
 * unregisters it when done.
 */
public final class ReportHolder {
    private final Set<String> reports = new HashSet<>();

    public static final class Holder {
        public static final ReportHolder INSTANCE = new ReportHolder();
    }

    private ReportHolder() {
    }

    public synchronized void registerReport(String name) {
        reports.add(name);
    }

    /**
     * Unregistering a name that is not registered does nothing.
     */
    public synchronized void unregisterReport(String name) {
        reports.remove(name);
    }
}
