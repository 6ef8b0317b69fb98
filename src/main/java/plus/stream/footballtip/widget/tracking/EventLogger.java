package plus.stream.footballtip.widget.tracking;

/**
 * Receives named tracking events with a variable list of extra parameters.
 */
public interface EventLogger {
    void logEvent(String event, Object... params);
};
