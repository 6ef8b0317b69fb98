/*
 * Shows one inbox message on its own screen, reusing the list item layout with the line limit
 * lifted and the see-more label and divider hidden. The user and message come from the arguments
 * set in newInstance, and links in the text are routed back through onMessage.
 */
package plus.stream.footballtip.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.soccer.gfb.R;

import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.callback.MessageCallback;
import plus.stream.footballtip.feed.InboxDetail;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.widget.TextView;

public class InboxDetailFragment extends BaseFragment implements MessageCallback {

    AppCompatImageView icon;
    TextView contentView, timeView;

    public static InboxDetailFragment newInstance(final User user, final InboxDetail message) {

        Bundle args = new Bundle();
        args.putParcelable("GLF_User", user);
        args.putParcelable("inboxDetail", message);

        InboxDetailFragment fragment = new InboxDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.detail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recycle_thongbao_item;
    }

    @Override
    protected void initViews() {
        User user = getArguments().getParcelable("GLF_User");
        InboxDetail msg = getArguments().getParcelable("inboxDetail");

        icon = rootView.findViewById(R.id.ivSuccess);
        contentView = rootView.findViewById(R.id.tvThongBao);
        timeView = rootView.findViewById(R.id.tvTime);

        // Integer.MAX_VALUE removes the line cap, so none of the message text is cut off.
        int maxLines = Integer.MAX_VALUE;

        contentView.setMaxLines(maxLines);
        contentView.setColorText(2);

        rootView.findViewById(R.id.tvSeeMore).setVisibility(View.GONE);
        rootView.findViewById(R.id.vLine).setVisibility(View.GONE);

        icon.setImageResource(msg.iconResId);
        timeView.setText(msg.time);

        // linkifyUrls is given this fragment as its MessageCallback; when it returns false, the
        // text is rendered as HTML instead.
        if (!TextFormatter.linkifyUrls(this, contentView, msg.message)) {
            contentView.setText(TextFormatter.fromHtml("" + msg.message));
        }
    }


    @Override
    public void onResponse(String response, int requestId) {

    }

    @Override
    public void onMessage(String message) {
        // Treats the message as a URL and opens it in a web view, but only when the host is
        // LeftMenuActivity; in any other host it is ignored.
        if (getActivity() == null || !(getActivity() instanceof LeftMenuActivity)) {
            return;
        }

        Navigator.openWebView(new Bundle(), message);
    }
}
