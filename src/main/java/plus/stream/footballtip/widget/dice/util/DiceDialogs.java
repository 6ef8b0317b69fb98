/*
 * Static helpers that each build one dice popup or dialog and show it at once; none keeps a
 * reference, so a caller cannot dismiss or reuse what was shown. Popups that need a Context take
 * whatever activity Navigator.getCurrentActivity() returns at call time, while the ranking,
 * history and statistics-detail ones are built from the FootballTipService passed in.
 */
package plus.stream.footballtip.widget.dice.util;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.dice.dialog.DiceGuidePopup;
import plus.stream.footballtip.widget.dice.dialog.DiceHistoryPopup;
import plus.stream.footballtip.widget.dice.dialog.DiceAnimPopup;
import plus.stream.footballtip.widget.dice.dialog.DiceNohuPopup;
import plus.stream.footballtip.widget.dice.dialog.DiceRankingPopup;
import plus.stream.footballtip.widget.dice.dialog.StatisticsDetailDialog;
import plus.stream.footballtip.widget.dice.dialog.StatisticsSessionDialog;
import plus.stream.footballtip.widget.dice.dialog.WinPopupDialog;
import plus.stream.footballtip.widget.dice.d.DiceTable;

public class DiceDialogs {

    public static void showTipsDialog()
    {
        DiceGuidePopup dialog = new DiceGuidePopup(Navigator.getCurrentActivity());
        dialog.show();
    }

    /**
     * The amount reaches WinPopupDialog unchanged; formatting is up to the dialog.
     */
    public static void showBetDialog(long amount)
    {
        WinPopupDialog dialog = new WinPopupDialog(Navigator.getCurrentActivity(), amount);
        dialog.show();
    }

    /**
     * Shows a DiceRankingPopup built from the service alone, with no activity argument.
     */
    public static void showSettingsDialog(FootballTipService service)
    {
        DiceRankingPopup dialog = new DiceRankingPopup(service);
        dialog.show();
    }

    public static void showUserDialog(FootballTipService service, User user)
    {
        DiceHistoryPopup dialog = new DiceHistoryPopup(service, user);
        dialog.show();
    }

    /**
     * Opens a StatisticsDetailDialog for the given table, built from the service rather than the
     * current activity.
     */
    public static void showRoundResultDialog(FootballTipService service, DiceTable table)
    {
        StatisticsDetailDialog dialog = new StatisticsDetailDialog(service, table);
        dialog.show();
    }

    public static void showWinnersDialog(DiceTable table)
    {
        StatisticsSessionDialog dialog = new StatisticsSessionDialog(Navigator.getCurrentActivity(), table);
        dialog.show();
    }

    public static void showRulesDialog()
    {
        DiceNohuPopup dialog = new DiceNohuPopup(Navigator.getCurrentActivity());
        dialog.show();
    }

    /**
     * Shows a DiceAnimPopup that receives the money value unchanged.
     */
    public static void showRechargeDialog(long money)
    {
        DiceAnimPopup dialog = new DiceAnimPopup(Navigator.getCurrentActivity(), money);
        dialog.show();
    }

}
