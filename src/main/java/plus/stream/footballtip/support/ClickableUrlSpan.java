/*
 * A URLSpan whose click hands its URL to a MessageCallback instead of the default URLSpan
 * handling.
 */
package plus.stream.footballtip.support;

import android.text.style.URLSpan;
import android.view.View;

import plus.stream.footballtip.callback.MessageCallback;

public class ClickableUrlSpan extends URLSpan {
    private MessageCallback listener;

    public ClickableUrlSpan(MessageCallback callback, String url) {
        super(url);
        this.listener = callback;
    }

    @Override
    public void onClick(View widget) {
        // super.onClick is never called, so with no listener a click does nothing.
        if (this.listener != null) {
            listener.onMessage(getURL());
        }
    }
}
