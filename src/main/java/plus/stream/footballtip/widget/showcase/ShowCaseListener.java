/*
 * Callback a showcase tip fires after it leaves the screen.
 */
package plus.stream.footballtip.widget.showcase;

public interface ShowCaseListener {
    void onShowCaseDismissed();
}
