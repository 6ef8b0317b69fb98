package plus.stream.footballtip.callback;

/**
 * Two-method callback: a completion signal plus an enabled check the caller can query first.
 */
public interface ActionCallback {

    void onComplete();

    boolean isEnabled();

}
