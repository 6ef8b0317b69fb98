/*
 * Shows first-run guidance overlays that point at menu, dice-game and live-stream views, each
 * gated by a preference key that ShowCaseView reports as still pending. Each show method looks up
 * the current activity through Navigator, builds one ShowCaseView or a MultiShowCaseView chain,
 * and starts it. The buy and dice chains record their key from the chain's done listener, while
 * the other tips pass their key through setPrefKey. When a tip is not due, the methods return null
 * through the empty helpers, so callers must null-check the result.
 */
package plus.stream.footballtip.util;

import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.support.UiStrings;
import plus.stream.footballtip.widget.showcase.MultiShowCaseView;
import plus.stream.footballtip.widget.showcase.ShowCaseView;

public class TipPresenter {
    /**
     * When true, the outer guard of each show method is skipped, including its activity null
     * check; showDiceTip and showLiveGiftTip still test their pending keys inside.
     */
    static boolean forceShow = false;

    static BaseActivity currentActivity() {
        return Navigator.getCurrentActivity();
    }

    public static MultiShowCaseView showBuyTip(View vMenu2, View vMenu3) {
        final BaseActivity activity = currentActivity();
        if (forceShow || (activity != null && ShowCaseView.isPending(activity, "buyTip"))) {

            MultiShowCaseView list = new MultiShowCaseView();
            // Each tip is added only when its feature flag is on, so the chain can hold zero, one
            // or two steps.
            if (AppUtils.tipsEnabled)
                list.addShowCase(ShowCaseView.create(activity, UiStrings.buyTipOfTheDay).setTarget(vMenu2).setRadiusScale(2.7f).setExtraPadding(30).setArrowPosition(2));
            if (AppUtils.taiXiuEnabled)
                list.addShowCase(ShowCaseView.create(activity, UiStrings.tipResultsList).setTarget(vMenu3).setRadiusScale(3.1f).setExtraPadding(30).setArrowPosition(2));

            // The "buyTip" key is recorded from the done callback, not when the chain starts.
            list.setOnDoneListener(() -> hideBuyTip(activity));
            // With both flags off nothing is shown, yet the empty chain is still returned.
            if (list.count() > 0) {
                list.showNext();
            }
            return list;
        }
        return emptyBuyTip();
    }


    /**
     * Which key must be pending depends on madeABet: "diceBet" after a bet, "diceMain" otherwise.
     * The bet case only hides parent and returns null, so the full chain runs only before a bet.
     */
    public static MultiShowCaseView showDiceTip(final ViewGroup parent, ViewGroup vGift2Layout, View vDice2, View vDice3, View vDice4, View vDice5, View vDice6, View vDice7, View vDice8, ViewGroup giftView, boolean madeABet) {
        final BaseActivity activity = currentActivity();
        if (forceShow || (activity != null && parent != null && vGift2Layout != null)) {
            if (madeABet) {
                if (!ShowCaseView.isPending(activity, "diceBet"))
                    return emptyTipChain();
            } else if (!ShowCaseView.isPending(activity, "diceMain"))
                return emptyTipChain();

            if (madeABet) {
                parent.setVisibility(View.GONE);
                return emptyTipChain();
            }
            // parent hosts the overlays and is made visible for the chain, then hidden again by
            // the done listener.
            parent.setVisibility(View.VISIBLE);
            MultiShowCaseView tipChain = new MultiShowCaseView();
            // Steps appear in insertion order: how to play, optional chat, ranking, history,
            // statistics, then the jackpot tip.
            tipChain.addShowCase(ShowCaseView.create(activity, UiStrings.howToPlay, parent).setTarget(vDice5).setArrowPosition(3).setDismissed());

            if (AppUtils.statusTaixiuChat)
                tipChain.addShowCase(ShowCaseView.create(activity, UiStrings.chatWithPlayers, parent).setTarget(vDice4).setArrowPosition(3).setDismissed());

            tipChain.addShowCase(ShowCaseView.create(activity, UiStrings.monthlyRanking, parent).setTarget(vDice6).setArrowPosition(2).setDismissed());
            tipChain.addShowCase(ShowCaseView.create(activity, UiStrings.history, parent).setTarget(vDice7).setArrowPosition(2).setDismissed());
            tipChain.addShowCase(ShowCaseView.create(activity, UiStrings.statistic, parent).setTarget(vDice8).setArrowPosition(2).setDismissed());

            // The jackpot tip targets the gift view's first child and is added only while that
            // view is visible.
            if (giftView != null && giftView.getVisibility() == View.VISIBLE)
                tipChain.addShowCase(ShowCaseView.create(activity, UiStrings.howToHitJackpot, parent).setTarget(giftView.getChildAt(0)).setRadiusScale(1.0f).setExtraPadding(50).setArrowPosition(3));

            tipChain.setOnDoneListener(new MultiShowCaseView.OnDoneListener() {
                @Override
                public void onDone() {
                    parent.setVisibility(View.GONE);
                    ShowCaseView.markShown(activity, madeABet ? "diceBet" : "diceMain");
                }
            });
            tipChain.showNext();
            return tipChain;
        }
        return emptyTipChain();
    }

    public static void showHomeTip(View vHome2) {
        final BaseActivity activity = currentActivity();
        // Unlike the other methods, it uses a fixed English message rather than a UiStrings entry
        // and returns nothing.
        if (forceShow || (activity != null && ShowCaseView.isPending(currentActivity(), "homeTipFree")))
            ShowCaseView.create(currentActivity(), "Get sure win betting tips here").setTarget(vHome2).setRadiusScale(3.0f).setArrowPosition(1).setPrefKey("homeTipFree").show();
    }

    public static MultiShowCaseView emptyBuyTip() {
        return null;
    }

    private static void hideBuyTip(BaseActivity activity) {
        ShowCaseView.markShown(activity, "buyTip");
    }

    public static MultiShowCaseView showLiveGiftTip() {
        final BaseActivity activity = currentActivity();
        if (forceShow || (activity != null && ShowCaseView.isPending(activity, "ViewLiveGiftCombo"))) {
            MultiShowCaseView tipChain = new MultiShowCaseView();
            // Checked again inside, so with forceShow set and the key already shown the chain
            // stays empty while showNext is still called.
            if (ShowCaseView.isPending(activity, "ViewLiveGiftCombo")) {
                // The highlight targets the parent of the send-gift button found in the current
                // activity's layout.
                tipChain.addShowCase(ShowCaseView.create(activity, UiStrings.sendGiftCombo).setTarget((View) activity.findViewById(R.id.btSendGift).getParent()).setRadiusScale(3.2f).setArrowPosition(4).setExtraPadding(60).setPrefKey("ViewLiveGiftCombo"));
            }
            tipChain.showNext();
            return tipChain;
        }
        return null;
    }

    public static MultiShowCaseView showLiveChatTip(View vOverlay) {
        final BaseActivity activity = currentActivity();
        if (forceShow || (activity != null && ShowCaseView.isPending(activity, "ViewLiveChat"))) {
            MultiShowCaseView tipChain = new MultiShowCaseView();
            // vOverlay must not be null, since its chat button is looked up directly.
            tipChain.addShowCase(ShowCaseView.create(activity, UiStrings.joinChatting).setTarget(vOverlay.findViewById(R.id.btChat)).setRadiusScale(1.0f).setArrowPosition(5).setExtraPadding(30).setPrefKey("ViewLiveChat"));
            tipChain.showNext();
            return tipChain;
        }
        return null;
    }

    public static ShowCaseView showBuyCoinMenu(View vMenu4) {
        final BaseActivity activity = currentActivity();
        if (forceShow || (activity != null && ShowCaseView.isPending(activity, "menuBuyCoin"))) {
            ShowCaseView tip = ShowCaseView.create(activity, UiStrings.coinsForTipsAndGames).setTarget(vMenu4).setRadiusScale(3.0f).setExtraPadding(30).setPrefKey("menuBuyCoin").setArrowPosition(3);
            tip.show();
            return tip;
        }
        return emptyMenu();
    }

    /**
     * These helpers all return null, which callers read as "no tip shown".
     */
    public static ShowCaseView emptyMenu() {
        return null;
    }

    public static MultiShowCaseView emptyTipChain() {
        return null;
    }

    public static ShowCaseView emptyMenuChain() {
        return null;
    }
    public static ShowCaseView emptyMenuDefault() {
        return null;
    }
}
