/*
 * Runs a dice betting table inside a RelativeLayout. It registers itself as the callback of the
 * FootballTipService and redraws the table on each game event that service delivers. onDiceTable
 * resets everything for a new betting round. onIntValue ticks the countdown and cancels open bets
 * below five seconds. onIntArray rolls the three GL dice and switches to the resulting phase, and
 * onSurfaceReady counts finished dice so that the third one triggers showRoundResult on the main
 * thread. Fields such as phase, pendingBetAmount, hasPendingBets and the three dice values carry
 * state between these callbacks. Chip taps and the bet button turn the player's choice into a
 * GameRequests.placeBet call.
 */
package plus.stream.footballtip.widget.dice.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soccer.gfb.R;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.util.TipPresenter;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.decoration.SpaceItemDecoration;
import plus.stream.footballtip.widget.dice.adapter.BetChipAdapter;
import plus.stream.footballtip.widget.dice.dialog.DiceAnimPopup;
import plus.stream.footballtip.widget.dice.dialog.DiceGuidePopup;
import plus.stream.footballtip.widget.dice.dialog.DiceHistoryPopup;
import plus.stream.footballtip.widget.dice.dialog.DiceNohuPopup;
import plus.stream.footballtip.widget.dice.dialog.DiceRankingPopup;
import plus.stream.footballtip.widget.dice.dialog.StatisticsDetailDialog;
import plus.stream.footballtip.widget.dice.dialog.StatisticsSessionDialog;
import plus.stream.footballtip.widget.dice.c.GameListener;
import plus.stream.footballtip.widget.dice.c.IntCallback;
import plus.stream.footballtip.widget.dice.c.SurfaceCallback;
import plus.stream.footballtip.widget.dice.d.Bet;
import plus.stream.footballtip.widget.dice.d.DiceTable;
import plus.stream.footballtip.widget.dice.d.TeamInfo;
import plus.stream.footballtip.widget.dice.util.AnimationUtil;
import plus.stream.footballtip.widget.dice.util.ChipConfig;
import plus.stream.footballtip.widget.dice.util.DiceDialogs;
import plus.stream.footballtip.widget.dice.util.DiceUiUtil;
import plus.stream.footballtip.widget.dice.util.GameRequests;
import plus.stream.footballtip.widget.dice.util.StrokedTextView;
import plus.stream.footballtip.widget.dice.views.oglview.DiceGLSurfaceView;
import plus.stream.footballtip.widget.showcase.MultiShowCaseView;

/**
 * Listens for clicks, for dice completion, for game events and for chip and int callbacks, so all
 * of that input reaches the same fields.
 */
@SuppressLint("SetTextI18n")
public class DiceTableView extends RelativeLayout
        implements View.OnClickListener, SurfaceCallback, GameListener, IntCallback {

    /**
     * Each dice view reports back through onSurfaceReady when its roll ends; the result waits for
     * all three.
     */
    private DiceGLSurfaceView diceView1, diceView2, diceView3;
    ImageView historyButton, rankingButton, guideButton, chatButton, statisticButton;
    ImageView betButton, cancelBetButton;
    ImageView taiBetImage, xiuBetImage;
    ViewGroup nohuPanel, caseViewPanel, betPanel, timePanel, diceContainer, editChatPanel, subTimePanel;
    TextView messageText;
    TextView playerNameText;
    TextView taiCountText, xiuCountText, taiBetText2, xiuBetText2;
    TextView taiBetText, xiuBetText, mainCountTimeText, subTimeText, totalTaiText, totalXiuText, moneyText, tableIdText;
    TextView nohuMoneyText;
    StrokedTextView headerText;
    Avatar avatar;
    HorizontalScrollView toolHistoryScroll;
    private CountDownTimer countDownTimer;
    private BetChipAdapter betAdapter;
    private RecyclerView betList;
    /**
     * The plain drawables mark older history entries; the border drawables mark only the newest
     * one.
     */
    Drawable redDrawable;
    Drawable greenDrawable;
    Drawable redBorderDrawable;
    Drawable greenBorderDrawable;
    ViewGroup toolHistoryPanel;
    /**
     * Records that the sub-time text has already been switched to the small red countdown style;
     * showRoundResult clears it so the next countdown restyles once.
     */
    boolean subTimeColored;
    /**
     * Latest round from onDiceTable; the history strip and the statistics and result dialogs read
     * it.
     */
    private DiceTable roundInfo;
    /**
     * Set through onLongValue and passed to the bet dialog when the round result shows.
     */
    long tableId;
    /**
     * Stays null until the first side tap, and refreshBetText does nothing until one of the two
     * betting values is set.
     */
    BetSide betSide;
    ChatView chatView;
    boolean hasTableInfo;
    User playerInfo;
    /**
     * True once the first two-value bets array of a round is held; onDiceTable clears it for the
     * next round.
     */
    boolean hasPendingBets;
    Phase phase;
    long[] pendingBets;
    /**
     * Last countdown value from onIntValue; side taps below 5 are ignored.
     */
    private int remainSeconds;
    /**
     * Sum of chips picked but not yet sent. A new round, a side change, a cancel or onLongArray
     * resets it to zero.
     */
    long pendingBetAmount;
    int diceIconMargin;
    ScaleAnimation pulseAnimation;
    int diceIconSize;
    long tickIntervalMs = 1000;
    MultiShowCaseView betController;
    /**
     * Counts dice that have stopped rolling; it returns to zero at three and on each new round.
     */
    int finishedDiceCount;
    private long messageDelayMs = 5000L;
    /**
     * The defaults 1, 4 and 6 set in the constructor are shown until onIntArray delivers real
     * values.
     */
    int dice3Value, dice2Value, dice1Value;
    /**
     * The countdown built from this runs 1000 ms longer, so 16000 ms in total.
     */
    long bettingDurationMs = 15 * 1000;
    CloseListener closeListener;
    private FootballTipService service;
    /**
     * Turns true five seconds after the result shows. Before that, countdown ticks leave the dice
     * sum on screen.
     */
    private boolean subTimerElapsed = false;

    /**
     * The service also serves as the Context for the layout. inflateViews runs last because it
     * calls bindPlayerInfo and onDiceTable, which read the fields set above.
     */
    public DiceTableView(FootballTipService service, User playerInfo) {
        super(service);
        this.finishedDiceCount = 0;
        this.dice1Value = 1;
        this.dice2Value = 4;
        this.dice3Value = 6;
        this.subTimerElapsed = false;
        this.pendingBetAmount = 0L;
        this.subTimeColored = false;
        this.hasTableInfo = false;
        this.playerInfo = playerInfo;
        this.service = service;
        inflateViews();
    }

    /**
     * Any tag other than "off" counts as open, including a missing tag that concatenates to
     * "null". A tap on such a view hides the chat and stores "off".
     */
    private void toggleChat(View v) {
        if (v == null) {
            return;
        }
        if (this.chatView == null) {
            return;
        }
        String status = v.getTag() + "";
        if (status.equals("off")) {
            this.chatButton.setImageResource(R.drawable.dice_ic_chat1);
            v.setTag("onPlaying");
            this.chatView.setVisibility(View.VISIBLE);
            this.chatView.opened = true;
        } else {
            this.chatButton.setImageResource(R.drawable.dice_ic_chat);
            v.setTag("off");
            this.chatView.setVisibility(View.GONE);
            this.chatView.opened = false;
        }
    }

    private static void onPulseEnd(Animation paramAnimation) {
    }

    /**
     * Keeps the access token of the player already held, because placeBet reads the token from
     * playerInfo.
     */
    private void bindPlayerInfo(User queryItemInfo) {
        if (queryItemInfo == null) {
            return;
        }
        if (this.playerInfo != null) {
            queryItemInfo.setAccessToken(this.playerInfo.getAccessToken());
        }
        this.playerInfo = queryItemInfo;
        this.playerNameText.setText(queryItemInfo.getDisplayName());
        this.moneyText.setText(TextFormatter.formatCompact(queryItemInfo.getThocValue(), false));
        // The avatar loads only if both day counts parse. Super VIP "3" and VIP "0" give
        // loadImageOptions(avatar, false, true); a parse failure skips the avatar and leaves name
        // and money already set.
        try {
            int thanValue = Integer.parseInt(queryItemInfo.getSuperVipDaysRemaining());
            int numberValue = Integer.parseInt(queryItemInfo.getVipDaysRemaining());
            this.avatar.loadImageOptions(queryItemInfo.getAvatar(), numberValue > 0, thanValue > 0);
        } catch (Exception ex) {
        }

    }

    /**
     * Returning true consumes every touch, so the history strip cannot be scrolled by hand and
     * only scrollHistoryToEnd moves it.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    private void onBetSideClick(int viewId) {
        // Matches the cut-off in onIntValue: at 5 seconds a side can still be chosen, at 4 it
        // cannot.
        if (this.remainSeconds < 5) {
            return;
        }
        // Choosing a side, even the same side again, drops any chips already summed.
        this.pendingBetAmount = 0L;
        if (viewId == R.id.panelTai) {
            this.betSide = BetSide.BETING_TAI;
        } else {
            this.betSide = BetSide.BETING_XIU;
        }
        this.betPanel.setVisibility(View.VISIBLE);
        this.refreshBetText();
        if (this.chatView != null) {
            this.chatView.addMessage(null);
        }
        this.refreshBetController(true);
    }

    /**
     * Stops the pulse on both side images. It runs at each new round and when the post-result
     * countdown reaches zero.
     */
    private void cancelDiceAnimations() {
        if (this.xiuBetImage.getAnimation() != null) {
            this.xiuBetImage.getAnimation().cancel();
            this.xiuBetImage.clearAnimation();
        }
        if (this.taiBetImage.getAnimation() != null) {
            this.taiBetImage.getAnimation().cancel();
            this.taiBetImage.clearAnimation();
        }
    }

    /**
     * Rebuilds the strip from roundHistory in order. Each addHistoryDice demotes the previous last
     * entry, so only the final one keeps its border.
     */
    private void renderDiceHistory() {
        if (this.roundInfo == null) {
            return;
        }
        this.toolHistoryPanel.removeAllViews();
        for (int i = 0; i < this.roundInfo.roundHistory.size(); ++i) {
            this.addHistoryDice(this.roundInfo.roundHistory.get(i) == ChipConfig.BetSide.TAI);
        }
    }

    /**
     * The panel is hidden before refreshBetText so that the chosen side shows "0" rather than the
     * old pending amount.
     */
    private void cancelBet() {
        this.betPanel.setVisibility(View.GONE);
        this.pendingBetAmount = 0L;
        if (this.betController != null) {
            this.betController.clear();
        }
        this.refreshBetText();
    }

    private void scrollHistoryToEnd() {
        this.toolHistoryScroll.fullScroll(View.FOCUS_RIGHT);
    }

    private void onDiceSettled() {
        showRoundResult();
    }

    private void markSubTimerElapsed() {
        this.subTimerElapsed = true;
    }

    private void showPendingBets() {
        this.onLongArrayUpdate(this.pendingBets);
    }

    private void hideMessage() {
        this.messageText.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on every global layout; the visible display frame shrinks while the soft keyboard is
     * up, and chatView adapts the edit panel to it.
     */
    private void updateChatLayout() {
        Rect r = new Rect();
        View view = this.getRootView();
        view.getWindowVisibleDisplayFrame(r);
        chatView.adjustForKeyboard(r, service, editChatPanel);
    }

    /**
     * Each popup and dialog is reached through its static current or instance field, and only
     * those that are set get dismissed.
     */
    @Override
    public void clearAll() {
        if (DiceHistoryPopup.current != null) {
            DiceHistoryPopup.current.dismiss();
        }

        if (DiceRankingPopup.current != null) {
            DiceRankingPopup.current.dismiss();
        }

        if (DiceGuidePopup.current != null) {
            DiceGuidePopup.current.dismiss();
        }

        if (StatisticsDetailDialog.instance != null) {
            StatisticsDetailDialog.instance.dismiss();
        }
        if (StatisticsSessionDialog.instance != null) {
            StatisticsSessionDialog.instance.dismiss();
        }

        if (DiceNohuPopup.current != null) {
            DiceNohuPopup.current.dismiss();
        }


        if (DiceAnimPopup.current != null) {
            DiceAnimPopup.current.dismiss();
        }
    }

    @Override
    public void onIntValue(int value) {
        this.remainSeconds = value;
        // Below five seconds each tick shows "Balancing" and clears any pending bet and showcase,
        // so no chips can be sent late.
        if (value < 5) {
            this.onString("Balancing");
            this.cancelBet();
            if (this.betController != null) {
                this.betController.clear();
            }
        }
        // Pads single digits: 7 becomes "00:07" and 12 stays "00:12".
        String text1 = value + "";
        if (text1.length() >= 2)
            text1 = value + "";
        else
            text1 = "0" + value;

        this.mainCountTimeText.setText("00:" + text1);
        // Each tick hides the sub-time panel, which showRoundResult uses for the dice sum.
        this.setPanelSubTimeVisible(View.GONE);
        if (this.mainCountTimeText.getVisibility() != View.VISIBLE) {
            this.mainCountTimeText.setVisibility(View.VISIBLE);
        }
        // At exactly 5 the text turns red while side taps are still accepted; at 4 betting closes.
        if (value <= 5) {
            this.mainCountTimeText.setTextColor(Color.RED);
        } else {
            this.mainCountTimeText.setTextColor(Color.BLACK);
        }
    }

    /**
     * The value is stored as tableId and flagged, and showRoundResult opens the bet dialog with
     * it; onDiceTable clears the flag for each round.
     */
    @Override
    public void onLongValue(long winAmount) {
        this.hasTableInfo = true;
        this.tableId = winAmount;
    }

    @Override
    public void onSurfaceReady(GLSurfaceView surface) {
        // the result is shown once all three dice have finished
        this.finishedDiceCount = this.finishedDiceCount + 1;
        if (this.finishedDiceCount == 3) {
            // Posting to the main looper keeps the result's view updates on the UI thread,
            // whatever thread reports the dice completion.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(this::onDiceSettled);
            // Resetting here lets the next roll count from zero again.
            this.finishedDiceCount = 0;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onString(String _message) {
        this.messageText.setVisibility(View.VISIBLE);
        this.messageText.setText(_message + "");
        // Each message is hidden messageDelayMs (5 s) after it is shown.
        this.messageText.postDelayed(this::hideMessage, this.messageDelayMs);
    }

    @Override
    public void onTeamInfo(TeamInfo team) {
        if (this.chatView != null) {
            // A message from the local player, matched by user id ignoring case, is shown under
            // the player's current display name.
            if (this.playerInfo != null && this.playerInfo.getUserId().equalsIgnoreCase(team.userId)) {
                team.displayName = this.playerInfo.getDisplayName();
            }
            this.chatView.addMessage(team);
        }
    }

    @Override
    public void onBet(Bet b) {
    }

    /**
     * Starts a new betting round. It shows the counts, table id and jackpot, hides the dice and
     * stops the old countdown, then clears pending and server bets and all round flags, and
     * redraws the history.
     */
    @Override
    public void onDiceTable(DiceTable info) {
        if (info == null) {
            return;
        }
        roundInfo = info;
        this.setData(info);
        this.tableIdText.setText("#" + info.tableId);
        // Replaces the global chip list; onIntUpdate indexes it by chip position, so positions
        // must match this round's list.
        ChipConfig.chipValues = info.legalBetAmounts;
        this.tableIdText.setVisibility(View.VISIBLE);
        this.nohuMoneyText.setText(TextFormatter.formatLong(info.jackpotValue));
        this.mainCountTimeText.setVisibility(View.VISIBLE);
        this.setPanelSubTimeVisible(View.GONE);
        this.finishedDiceCount = 0;
        this.setDiceVisible(View.GONE);
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        this.pendingBetAmount = 0L;
        if (this.betAdapter != null) {
            this.betAdapter.reset();
        }
        // With null, both server-bet texts show "0".
        this.setTextBeted(null);
        this.hasTableInfo = false;
        this.hasPendingBets = false;
        this.subTimerElapsed = false;
        this.phase = Phase.BETTING;
        this.cancelDiceAnimations();
        this.renderDiceHistory();
        // Stops the dice-container pulse started by the previous round's result.
        animateDiceContainer(false);
        // Open statistics dialogs get the new round's data without being reopened.
        if (StatisticsSessionDialog.instance != null && StatisticsSessionDialog.instance.isShowing()) {
            StatisticsSessionDialog.instance.setData(this.roundInfo);
        }
        if (StatisticsDetailDialog.instance != null && StatisticsDetailDialog.instance.isShowing()) {
            StatisticsDetailDialog.instance.setSessions(this.roundInfo.history);
        }
    }

    /**
     * Does nothing while the dice are showing. Otherwise it clears any showcase still held before
     * building a new one, and passes extra through unchanged.
     */
    void refreshBetController(boolean extra) {
        if (this.phase == Phase.RESULTING) {
            return;
        }
        if (this.betController != null) {
            this.betController.clear();
        }
        this.betController = TipPresenter.showDiceTip(
                this.caseViewPanel, this.betList,
                this.betButton, this.taiBetImage,
                this.chatButton,
                this.guideButton,
                this.rankingButton,
                this.historyButton,
                this.statisticButton,
                this.nohuPanel, extra);
    }

    @Override
    public void onIntArray(int[] dices) {
        // Fewer than three values falls back to all ones instead of aborting the roll.
        try {
            this.dice1Value = dices[0];
            this.dice2Value = dices[1];
            this.dice3Value = dices[2];
        } catch (Exception ex) {
            this.dice1Value = 1;
            this.dice2Value = 1;
            this.dice3Value = 1;
            ex.printStackTrace();
        }
        this.mainCountTimeText.setVisibility(View.INVISIBLE);
        this.setDiceVisible(View.VISIBLE);
        this.tableIdText.setVisibility(View.INVISIBLE);
        // Each die gets its own second argument to roll.
        this.diceView1.roll(this.dice1Value, 1.5f);
        this.diceView2.roll(this.dice2Value, 2f);
        this.diceView3.roll(this.dice3Value, 3.5f);
        // The countdown starts with the roll, but its ticks show nothing until five seconds after
        // the result.
        this.startCountDown();
        this.phase = Phase.RESULTING;
    }

    /**
     * The server's per-side amounts replace the pending sum: index 0 shows on the tai side and
     * index 1 on the xiu side.
     */
    @Override
    public void onLongArray(long[] bets) {
        this.pendingBetAmount = 0L;
        this.refreshBetText();
        this.setTextBeted(bets);
    }

    @SuppressLint("ClickableViewAccessibility")
    View inflateViews() {
        greenDrawable = DiceUiUtil.getDrawable(getContext(), R.drawable.xml_dice_ic_green);
        redDrawable = DiceUiUtil.getDrawable(getContext(), R.drawable.xml_dice_ic_red);
        greenBorderDrawable = DiceUiUtil.getDrawable(getContext(), R.drawable.xml_dice_ic_green_border);
        redBorderDrawable = DiceUiUtil.getDrawable(getContext(), R.drawable.xml_dice_ic_red_border);
        diceIconSize = (int) DiceUiUtil.dpToPx(service, 10.0F);
        diceIconMargin = (int) DiceUiUtil.dpToPx(service, 4.0F);
        LayoutInflater inf = LayoutInflater.from(service);
        // Views must be found before bindPlayerInfo and onDiceTable run below, since both write
        // into these text views.
        View v = inf.inflate(R.layout.dice_fragment, this, true);
        this.diceView1 = v.findViewById(R.id.oglView1);
        this.diceView2 = v.findViewById(R.id.oglView2);
        this.diceView3 = v.findViewById(R.id.oglView3);
        this.diceView1.setListener(this);
        this.diceView2.setListener(this);
        this.diceView3.setListener(this);
        this.chatButton = v.findViewById(R.id.imgBtnChat);
        this.guideButton = v.findViewById(R.id.imgBtnGuide);
        this.rankingButton = v.findViewById(R.id.imgBtnRanking);
        this.historyButton = v.findViewById(R.id.imgBtnHistory);
        this.statisticButton = v.findViewById(R.id.imgBtnStatistic);
        this.xiuBetImage = v.findViewById(R.id.imgBetXiu);
        this.taiBetImage = v.findViewById(R.id.imgBetTai);
        v.findViewById(R.id.imgClose).setOnClickListener(this);
        v.findViewById(R.id.panelTai).setOnClickListener(this);
        v.findViewById(R.id.panelXiu).setOnClickListener(this);

        this.mainCountTimeText = v.findViewById(R.id.tvMainCountTime);
        this.totalTaiText = v.findViewById(R.id.tvTotalBetTai);

        this.totalXiuText = v.findViewById(R.id.tvTotalBetXiu);

        this.subTimeText = v.findViewById(R.id.tvSubTime);
        this.xiuCountText = v.findViewById(R.id.tvCountXiu);

        this.taiCountText = v.findViewById(R.id.tvCountTai);

        this.taiBetText = v.findViewById(R.id.tvBetTai);

        this.xiuBetText = v.findViewById(R.id.tvBetXiu);

        this.taiBetText2 = v.findViewById(R.id.tvBetTai2);

        this.xiuBetText2 = v.findViewById(R.id.tvBetXiu2);

        this.messageText = v.findViewById(R.id.tvMsg);
        this.tableIdText = v.findViewById(R.id.tvTableId);

        this.playerNameText = v.findViewById(R.id.tvName);
        this.moneyText = v.findViewById(R.id.tvMoney);
        this.avatar = v.findViewById(R.id.vAvatar);
        this.diceContainer = v.findViewById(R.id.panelContainDice);
        this.timePanel = v.findViewById(R.id.panelTime);
        this.subTimePanel = v.findViewById(R.id.panelSubTime);
        this.betPanel = v.findViewById(R.id.panelBet);
        this.toolHistoryPanel = v.findViewById(R.id.panelToolHistory);
        this.toolHistoryPanel.setOnClickListener(this);
        this.caseViewPanel = v.findViewById(R.id.panelCaseView);
        this.betButton = v.findViewById(R.id.btnBet);
        this.cancelBetButton = v.findViewById(R.id.btnCancelBet);
        this.toolHistoryScroll = v.findViewById(R.id.scvToolHistory);
        this.toolHistoryScroll.setOnTouchListener((view, event) -> consumeTouch(view, event));
        this.nohuPanel = v.findViewById(R.id.panelNohu);
        // INVISIBLE rather than GONE keeps the panel's space in the layout when the feature is
        // off.
        this.nohuPanel.setVisibility(AppUtils.statusTaixiuNohu ? VISIBLE : INVISIBLE);
        this.nohuMoneyText = v.findViewById(R.id.tvNohuMoney);
        this.headerText = v.findViewById(R.id.tvHeader);
        this.chatButton.setOnClickListener(this);
        this.guideButton.setOnClickListener(this);
        this.rankingButton.setOnClickListener(this);
        this.historyButton.setOnClickListener(this);
        this.statisticButton.setOnClickListener(this);
        this.nohuPanel.setOnClickListener(this);
        this.betButton.setOnClickListener(this);
        this.cancelBetButton.setOnClickListener(this);
        this.betList = v.findViewById(R.id.rcvBet);
        // Chips are laid out four per row.
        this.betList.setLayoutManager(new GridLayoutManager(this.service, 4));
        this.betList.addItemDecoration(new SpaceItemDecoration(10));
        this.betAdapter = new BetChipAdapter(this.service, this, this.betList);
        this.betList.setAdapter(this.betAdapter);
        this.bindPlayerInfo(this.playerInfo);
        if (this.service != null) {
            // Registers for events first, then draws the round the service already holds so the
            // table is not empty until the next event.
            this.service.setCallback(this);
            this.onDiceTable(this.service.round);
        }
        this.chatView = v.findViewById(R.id.chatView);
        // With chat disabled, chatView is set to null, and every chat use above checks for null.
        if (!AppUtils.statusTaixiuChat) {
            this.chatButton.setVisibility(GONE);
            this.chatView.setVisibility(GONE);
            this.chatView = null;
        } else {
            this.editChatPanel = v.findViewById(R.id.panelEditChat);
            this.getViewTreeObserver().addOnGlobalLayoutListener(this::updateChatLayout);
        }
        GameRequests.joinChat();
        // The dice stay hidden until onIntArray shows them for a roll.
        this.setDiceVisible(View.GONE);
        return v;
    }

    @Override
    public void onIntUpdate(int pos) {
        // Rejects a chip that would push the sum past the balance. With balance 1000, pending 800
        // and a 500 chip, the total 1300 opens the not-enough-coin dialog and pending stays 800.
        Long amount = (long) playerInfo.getThocValue();
        long total = this.pendingBetAmount + ChipConfig.chipValues.get(pos);
        if (amount < total) {
            DialogHelper.showNotEnoughCoinDialog(true);
            return;
        }
        this.pendingBetAmount = total;
        this.refreshBetText();
    }

    @Override
    public void onLongUpdate(long amount) {
        try {
            // The balance is stored as text. While dice are showing, the money text is left alone
            // and showRoundResult writes it once the dice settle; any exception is swallowed.
            this.playerInfo.setThoc("" + amount);
            if (this.phase != Phase.RESULTING) {
                this.moneyText.setText(TextFormatter.formatCompact(this.playerInfo.getThocValue(), false));
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDiceTableUpdate(DiceTable table) {
        this.setData(table);
    }

    /**
     * Has no effect on API 22 and below.
     */
    void animateDiceContainer(boolean pulsing) {
        if (this.diceContainer != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The animation is built once and then reused. It scales 1 to 1.5 around the centre
            // over 500 ms, reversing without end.
            if (this.pulseAnimation == null && pulsing) {
                this.pulseAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, 1, 0.5f, 1, 0.5f);
                this.pulseAnimation.setRepeatMode(Animation.REVERSE);
                this.pulseAnimation.setRepeatCount(Animation.INFINITE);
                this.pulseAnimation.setDuration(500L);
            }
            if (pulsing) {
                this.diceContainer.startAnimation(this.pulseAnimation);
            } else {
                if (this.pulseAnimation != null) {
                    this.pulseAnimation.cancel();
                }
                // Cancelling alone may leave a partial scale, so the scale is set back to 1
                // explicitly.
                diceContainer.setScaleX(1);
                diceContainer.setScaleY(1);
            }
        }
    }

    @Override
    public void onLongArrayUpdate(long[] bets) {
        // Ignored unless it holds exactly two values and the table is visible.
        if (bets.length != 2 || this.getVisibility() != View.VISIBLE) {
            return;
        }
        // the first update is kept and shown after the round result
        if (!this.hasPendingBets) {
            this.hasPendingBets = true;
            this.pendingBets = bets;
        } else {
            // Later arrays in the same round open the recharge dialog with the second value, or
            // with the first when the second is zero: {200, 0} gives 200 and {200, 300} gives 300.
            long bet = bets[1] == 0 ? bets[0] : bets[1];
            DiceDialogs.showRechargeDialog(bet);
        }
    }

    void startCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        // Ticks once per second for 16000 ms.
        this.countDownTimer = new CountDownTimer(bettingDurationMs + 1000, this.tickIntervalMs) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long subTime) {
                if (subTimerElapsed) {
                    // subTime is in milliseconds: 9800 gives 9 - 1 = 8, shown as "00:08".
                    setSubTimeText((int) (subTime / 1000) - 1);
                }

            }
        };
        this.countDownTimer.start();
    }

    @SuppressLint("SetTextI18n")
    public void setSubTimeText(int time) {
        String str;
        if ((str = time + "").length() >= 2) {
            str = time + "";
        } else {
            str = "0" + time;
        }
        this.subTimeText.setText("00:" + str);
        // Restyles only on the first call after a result, because showRoundResult sets 16 sp black
        // to show the sum.
        if (!this.subTimeColored) {
            this.subTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            this.subTimeText.setTextColor(Color.RED);
            this.subTimeColored = true;
        }
        // At zero the winning side's pulse stops.
        if (time == 0) {
            this.cancelDiceAnimations();
        }
    }

    /**
     * Appends one result to the strip. The newest entry gets a border and double margin, and its
     * tag (1 or 0) lets it be recoloured later.
     */
    void addHistoryDice(boolean taiTag) {
        ImageView diceImage = new ImageView(this.service);
        ViewGroup.LayoutParams diceImageParams;
        diceImageParams = new LinearLayout.LayoutParams(this.diceIconSize, this.diceIconSize);
        ((LinearLayout.LayoutParams) diceImageParams).setMargins(0, 0, this.diceIconMargin * 2, 0);
        diceImage.setLayoutParams(diceImageParams);
        diceImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (taiTag) {
            diceImage.setImageDrawable(this.redBorderDrawable);
        } else {
            diceImage.setImageDrawable(this.greenBorderDrawable);
        }

        diceImage.setTag(taiTag ? 1 : 0);
        int diceCount;
        // the previous last entry loses its border and the wide margin
        if ((diceCount = this.toolHistoryPanel.getChildCount()) > 0) {
            try {
                ImageView prevImage = (ImageView) this.toolHistoryPanel.getChildAt(diceCount - 1);
                if ("1".equalsIgnoreCase(prevImage.getTag() + "")) {
                    prevImage.setImageDrawable(this.redDrawable);
                } else {
                    prevImage.setImageDrawable(this.greenDrawable);
                }
                ViewGroup.LayoutParams prevParams;
                prevParams = prevImage.getLayoutParams();
                ((LinearLayout.LayoutParams) prevParams).setMargins(0, 0,
                        diceIconMargin, 0);
                prevImage.setLayoutParams(prevParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Caps the strip at 21 entries: with 21 before the add, one is removed and one is added;
        // with 20, one is only added.
        if (diceCount > 20) {
            this.toolHistoryPanel.removeViewAt(0);
        }
        this.toolHistoryPanel.addView(diceImage);
        // The delay gives the layout time to measure the new child before scrolling to the right
        // end.
        this.toolHistoryScroll.postDelayed(this::scrollHistoryToEnd, 200);
    }

    void showRoundResult() {
        boolean isTai = false;
        // Both dialogs depend on the table being visible, so a hidden table skips them.
        if (this.hasTableInfo && this.getVisibility() == View.VISIBLE) {
            DiceDialogs.showBetDialog(this.tableId);
        }
        if (this.hasPendingBets && this.getVisibility() == View.VISIBLE && diceContainer != null) {
            // Server bets held since the first update are shown two seconds later, while the dice
            // container pulses.
            this.diceContainer.postDelayed(this::showPendingBets, 2000L);
            this.animateDiceContainer(true);
        }
        moneyText.setText(TextFormatter.formatCompact(playerInfo.getThocValue(), false));
        // A sum above 10 counts as tai: 4+3+4=11 is tai and 3+3+4=10 is xiu.
        if ((this.dice1Value + this.dice2Value + this.dice3Value) > 10) {
            isTai = true;
        }
        subTimeColored = false;
        subTimeText.setTextColor(Color.BLACK);
        subTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The sum stays in the sub-time panel until markSubTimerElapsed runs five seconds later
        // and countdown ticks start overwriting it.
        subTimeText.setText((dice1Value + dice2Value + dice3Value) + "");
        setPanelSubTimeVisible(View.VISIBLE);
        subTimeText.postDelayed(this::markSubTimerElapsed, 5000L);
        ScaleAnimation anim;
        anim = AnimationUtil.createPulse(DiceTableView::onPulseEnd);
        if (!isTai) {
            xiuBetImage.startAnimation(anim);
        } else {
            taiBetImage.startAnimation(anim);
        }
        this.addHistoryDice(isTai);
    }

    /**
     * Re-registers as the service callback and resumes the GL dice views, for example after the
     * table becomes visible again. It also stops leftover side pulses and redraws the history.
     */
    public void resumeDiceViews() {
        if (this.service != null) {
            this.service.setCallback(this);
        }
        if (this.diceView1 != null) {
            this.diceView1.onResume();
        }
        if (this.diceView2 != null) {
            this.diceView2.onResume();
        }
        if (this.diceView3 != null) {
            this.diceView3.onResume();
        }
        if (this.xiuBetImage != null && this.xiuBetImage.getAnimation() != null) {
            this.xiuBetImage.getAnimation().cancel();
        }
        if (this.taiBetImage != null && this.taiBetImage.getAnimation() != null) {
            this.taiBetImage.getAnimation().cancel();
        }
        this.renderDiceHistory();
    }

    void refreshBetText() {
        TextView prevBetText = null;
        TextView currentBetText = null;
        if (this.betSide == BetSide.BETING_XIU) {
            currentBetText = this.xiuBetText;
            prevBetText = this.taiBetText;
        } else if (this.betSide == BetSide.BETING_TAI) {
            currentBetText = this.taiBetText;
            prevBetText = this.xiuBetText;
        } else {
            return;
        }
        // The unchosen side always reads "0". The chosen side reads "0" while the panel is hidden,
        // empty while visible with nothing picked, or else the formatted sum.
        prevBetText.setText("0");
        currentBetText.setText(this.betPanel.getVisibility() == View.VISIBLE
                ? (this.pendingBetAmount == 0 ? "" : TextFormatter.formatCompact(this.pendingBetAmount, false))
                : "0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.panelNohu:
                DiceDialogs.showRulesDialog();
                break;
            case R.id.panelToolHistory:
                DiceDialogs.showRoundResultDialog(this.service, this.roundInfo);
                break;
            case R.id.panelXiu:
            case R.id.panelTai:
                this.onBetSideClick(v.getId());
                break;
            case R.id.imgClose:
                try {
                    if (this.closeListener != null)
                        closeListener.onClose();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            case R.id.imgBtnChat:
                this.toggleChat(v);
                break;
            case R.id.imgBtnGuide:
                DiceDialogs.showTipsDialog();
                break;
            case R.id.imgBtnRanking:
                DiceDialogs.showSettingsDialog(service);
                break;
            case R.id.imgBtnHistory:
                DiceDialogs.showUserDialog(this.service, this.playerInfo);
                break;
            case R.id.imgBtnStatistic:
                DiceDialogs.showWinnersDialog(this.roundInfo);
                break;
            case R.id.btnCancelBet:
                this.cancelBet();
                break;
            case R.id.btnBet:
                // No player means no bet. A zero sum does nothing, and a sum above the balance
                // opens the not-enough-coin dialog.
                if (this.playerInfo == null) {
                    break;
                }
                if (this.pendingBetAmount <= 0
                        || this.playerInfo.getThocValue() < this.pendingBetAmount) {
                    if (this.pendingBetAmount > 0) {
                        DialogHelper.showNotEnoughCoinDialog(true);
                    }
                    break;
                }
                if (this.service != null) {
                    // The bet is sent with the player's token, the chosen side and the sum;
                    // pendingBetAmount is not cleared here.
                    GameRequests.placeBet(this.playerInfo.getAccessToken(),
                            this.betSide == BetSide.BETING_TAI ? ChipConfig.BetSide.TAI : ChipConfig.BetSide.XIU,
                            this.pendingBetAmount
                    );

                }
                break;
        }
    }

    /**
     * Writes the per-side counts and volumes; onDiceTable and onDiceTableUpdate both use it.
     */
    void setData(DiceTable info) {
        this.taiCountText.setText("" + TextFormatter.formatCompact(info.taiCount, false));
        this.xiuCountText.setText("" + TextFormatter.formatCompact(info.xiuCount, false));
        this.totalTaiText.setText(TextFormatter.formatCompact(info.taiVolume, false));
        this.totalXiuText.setText(TextFormatter.formatCompact(info.xiuVolume, false));
    }

    public void setDiceVisible(int visibility) {
        // inflateViews sets all three dice views together, so checking the first stands for all
        // three.
        if (this.diceView1 == null) {
            return;
        }
        this.diceView1.setVisibility(visibility);
        this.diceView2.setVisibility(visibility);
        this.diceView3.setVisibility(visibility);
    }

    public void setOnBtCloseClick(CloseListener listener) {
        this.closeListener = listener;
    }

    void setPanelSubTimeVisible(int visibility) {
        // Brought to the front so the panel draws above its siblings in the RelativeLayout.
        subTimePanel.bringToFront();
        subTimePanel.setVisibility(visibility);
    }

    void setTextBeted(long[] texts) {
        // Anything other than a two-value array resets both sides to "0".
        if (texts == null || texts.length != 2) {
            this.xiuBetText2.setText("0");
            this.taiBetText2.setText("0");
            return;
        }
        this.taiBetText2.setText(TextFormatter.formatCompact(texts[0], false));
        this.xiuBetText2.setText(TextFormatter.formatCompact(texts[1], false));
    }

    @Override
    public void setVisibility(int visibility) {
        // Becoming visible resumes the dice and recreates the showcase without the extra flag. It
        // also rebinds the player from Navigator so the name and balance are current.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            this.resumeDiceViews();
            this.refreshBetController(false);
            this.bindPlayerInfo(Navigator.getCurrentUser());
        }
    }


    /**
     * Receives the close-button tap; onClick catches and logs any exception it throws.
     */
    public interface CloseListener {
        void onClose();
    }

    /**
     * refreshBetText and the bet request act only on the two betting values.
     */
    enum BetSide {
        NONE,
        BETING_TAI,
        BETING_XIU
    }

    /**
     * onDiceTable sets BETTING and onIntArray sets RESULTING; refreshBetController and
     * onLongUpdate check for RESULTING.
     */
    enum Phase {
        BETTING,
        RESULTING,
        BALANCE
    }
}
