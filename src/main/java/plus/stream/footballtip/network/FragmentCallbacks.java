/*
 * Reports connection events as toasts and reads the socket channel and resubscribe flag from the
 * "FootballTipPref" shared preferences, leaving getContext() to subclasses. Each method checks
 * getContext() for null first, so without a context it shows nothing and returns null or false.
 */
package plus.stream.footballtip.network;

import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.network.socket.ServerMessage;

public abstract class FragmentCallbacks implements WebSocketListener {
    @Override
    public void onConnected(ServerMessage socket, boolean reconnect) {
        // The toast is shown only on a reconnect, not on a first connect.
        if (reconnect && getContext() != null) {
            AppUtils.showToast(getContext(), getContext().getString(R.string.reconnect_done));
        }
    }

    @Override
    public void onConnectionLost() {
        // Unlike onConnected, this toast appears on every call, not just the first loss.
        if (getContext() != null) {
            AppUtils.showToast(getContext(), getContext().getString(R.string.lost_connecttion_reconnecting));
        }
    }

    @Override
    public String getChannel() {
        try {
            // The channel is the stored "prefUser" string. It is null when there is no context,
            // the key is absent, or reading the preferences throws.
            if (getContext() != null) return getContext().getSharedPreferences("FootballTipPref", 0).getString("prefUser", null);
        } catch (Exception e) {
            e.printStackTrace();
        }return null;
    }

    @Override
    public boolean shouldResubscribe() {
        try {
            // The result is the stored "prefIsGuest" flag. It falls back to false when there is no
            // context, the key is missing, or reading throws.
            if (getContext() != null) return getContext().getSharedPreferences("FootballTipPref", 0).getBoolean("prefIsGuest", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
