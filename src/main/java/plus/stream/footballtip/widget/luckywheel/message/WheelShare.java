/*
 * Checks whether a socket message belongs to the lucky wheel, and shares the wheel's link through
 * the Facebook share dialog. shareLink hides the service's second panel while the dialog is open
 * and shows it again from each callback. It asks the server for a free spin only after a completed
 * post.
 */
package plus.stream.footballtip.widget.luckywheel.message;

import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.support.AppUtils;

/**
 * Lucky wheel helpers: link sharing and message id checks
 */

public class WheelShare {


    /**
     * Decides by the message id alone; text that is not JSON gives an empty id and so returns
     * false.
     */
    public static boolean isWheelMessage(String res) {
        switch (WheelParser.parseId(res)) {
            case "vongquay_init_response":
            case "vongquay_spin_response":
            case "vongquay_getFreeSpin_response":
            case "newbalance":
            case "vongquay_addFreeSpin_response":
                return true;
            default:
                return false;
        }
    }

    public static void shareLink(final FootballTipService service,
                                 BaseActivity act, String msg) {
        // Facebook setup runs even when msg is null.
        AppUtils.initFacebook(act);
        if (msg == null) return;

        // The callback manager is created once and kept on the activity, so later shares reuse it.
        if (act.callbackManager == null) {
            act.callbackManager = CallbackManager.Factory.create();
        }
        ShareDialog mShareDialog = new ShareDialog(act);
        mShareDialog.registerCallback(act.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                String postId = result.getPostId();
                // A result without a post id still restores the panel but adds no spin.
                if (postId != null && postId.length() > 0) {
                    WheelRequests.sendAddFreeSpin();
                }
                service.showSecondPanel();
            }

            @Override
            public void onCancel() {
                service.showSecondPanel();
            }

            @Override
            public void onError(FacebookException e) {
                service.showSecondPanel();
                e.printStackTrace();
            }
        });
        // When the dialog cannot show link content, nothing is shown and the panel stays as it
        // was.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(msg)).build();
            mShareDialog.show(linkContent);

            service.hideSecondPanel();
        }
    }
}
