/*
 * Wraps the confirmation page layout and keeps no fields. The owner pushes the receiver, amount
 * and message in through showTransferDetails once the view exists. It calls sendTransfer with its
 * socket manager after the user confirms.
 */
package plus.stream.footballtip.transfer.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;

/**
 * Second page of the coin transfer: shows the checked receiver and amount, and sends the transfer
 * (socket processTransfer) when the user confirms.
 */
public class NganLuongTransferFragment extends Fragment {

    public static NganLuongTransferFragment newInstance(User user) {
        return new NganLuongTransferFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chuyennganluong_2, container, false);
    }

    public void showTransferDetails(String name, String id, String amount, String msg) {
        View view = getView();
        // Before onCreateView, or after the view is destroyed, there is nothing to fill, so the
        // call is dropped without error.
        if (view == null) return;
        ((TextView) view.findViewById(R.id.tvReceiverName)).setText(name);
        ((TextView) view.findViewById(R.id.tvReceiverId)).setText(id);
        ((TextView) view.findViewById(R.id.tvAmount)).setText(TextFormatter.formatDecimal(amount));
        ((TextView) view.findViewById(R.id.tvMessage)).setText(msg);
    }

    /**
     * Returns whether the request went out on the socket.
     */
    public boolean sendTransfer(WebSocketManager manager, String receiverId, String amount, String msg) {
        try {
            JSONObject request = new JSONObject();
            request.put("id", "processTransfer");
            request.put("receiverId", receiverId);
            request.put("amount", amount);
            request.put("message", msg);
            // The id field names the server action. The amount goes out as the string given, not
            // as a number. The result is whatever sendMessage reports.
            return manager.sendMessage(request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
