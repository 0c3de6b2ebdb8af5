package app.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands events to the reporters that registry selects for type. Events sent while no session is
 * open wait, in order, until the next flush opens one.
 */
public final class ListenerDispatcher {
    /**
     * type, context and registry must be set before the first send. sendWaiting reads type and
     * registry on each pass.
     */
    int type;
    Context context;
    ReporterSelector registry;
    private boolean sessionOpen;
    private final List<Pending> waiting = new ArrayList<>();

    /**
     * One event, or with extras set one extras call, kept until it can be sent.
     */
    private static final class Pending {
        final String event;
        final Map<String, String> props;
        final boolean extras;

        Pending(String event, Map<String, String> props, boolean extras) {
            this.event = event;
            this.props = props;
            this.extras = extras;
        }
    }

    /**
     * Opens a session and sends every event that waited for one.
     */
    public final synchronized void flush() {
        // Opened before sending, so events queued from a reporter call during this send go out at
        // once.
        sessionOpen = true;
        sendWaiting();
    }

    /**
     * Sends every event that still waits, then closes the session.
     */
    public final synchronized void drain() {
        sendWaiting();
        // Closed only after the send, so nothing queued before drain is left waiting.
        sessionOpen = false;
    }

    public final void dispatch(String event) {
        enqueue(new Pending(event, null, false));
    }

    public final void dispatchWith(String event, Map<String, String> props) {
        enqueue(new Pending(event, copy(props), false));
    }

    /**
     * Passes props to each reporter's addExtras; props may be null.
     */
    public final void dispatchParams(Map<String, String> props) {
        enqueue(new Pending(null, copy(props), true));
    }

    /**
     * Copied, so a caller changing its map later doesn't change a waiting event.
     */
    private static Map<String, String> copy(Map<String, String> props) {
        return props == null ? null : new HashMap<>(props);
    }

    /**
     * This lock is shared with flush and drain, so an event cannot be queued between a send and a
     * change of session.
     */
    private synchronized void enqueue(Pending pending) {
        waiting.add(pending);
        if (sessionOpen) {
            sendWaiting();
        }
    }

    private void sendWaiting() {
        // Copied and cleared before sending, so each event goes out once even if a reporter call
        // queues more.
        List<Pending> batch = new ArrayList<>(waiting);
        waiting.clear();
        for (Pending pending : batch) {
            // Reporters are selected again for each event, so a change in registry applies from
            // the next event on.
            for (BaseReporter reporter : registry.selectReporters(type)) {
                if (pending.extras) {
                    reporter.addExtras(pending.props);
                } else if (pending.props == null) {
                    reporter.sendEvent(pending.event);
                } else {
                    reporter.sendEventWithProps(pending.event, pending.props);
                }
            }
        }
    }
}
