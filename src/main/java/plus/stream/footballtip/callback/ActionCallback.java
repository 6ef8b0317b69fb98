package plus.stream.footballtip.callback;

/**
 * Two-method callback: a completion signal plus a dismissed check the caller can query first.
 */
public interface ActionCallback {

    void onComplete();

    boolean isDismissed();

}
