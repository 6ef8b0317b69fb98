package plus.stream.footballtip.widget.tracking;

/**
 * Receives each parsed server message: its type and the values parsed from it.
 */
public interface EventLogger {
    void onParsed(String type, Object... data);
};
