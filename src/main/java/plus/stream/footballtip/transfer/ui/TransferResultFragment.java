/*
 * Wraps the result page layout and keeps no fields of its own; the owner fills it through
 * showTransferDetails once the view exists. balance and amount are strings run through
 * TextFormatter.formatDecimal, while received arrives already worked out as an int and goes
 * through formatInt.
 */
package plus.stream.footballtip.transfer.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;

/**
 * Last page of the coin transfer: what was sent, what the receiver got after the fee, and the new
 * balance.
 */
public class TransferResultFragment extends Fragment {

    public static TransferResultFragment newInstance(User user) {
        return new TransferResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chuyennganluong_3, container, false);
    }

    public void showTransferDetails(String balance, String name, String id, String amount, int received, String msg) {
        View view = getView();
        // Calls made while the fragment has no view are ignored, so fill the page only after
        // onCreateView.
        if (view == null) return;
        ((TextView) view.findViewById(R.id.tvBalance)).setText(TextFormatter.formatDecimal(balance));
        ((TextView) view.findViewById(R.id.tvReceiverName)).setText(name);
        ((TextView) view.findViewById(R.id.tvReceiverId)).setText(id);
        ((TextView) view.findViewById(R.id.tvAmount)).setText(TextFormatter.formatDecimal(amount));
        ((TextView) view.findViewById(R.id.tvReceived)).setText(TextFormatter.formatInt(received));
        ((TextView) view.findViewById(R.id.tvMessage)).setText(msg);
    }
}
