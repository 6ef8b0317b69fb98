/*
 * Runs the floating game menu and two game panels as separate overlay windows. initView puts the
 * round menu inside this view, and addToWindow attaches it. The menu's callbacks open the dice
 * table or the lucky wheel, each created once and then attached, shown and detached as needed.
 * menuAdded, tableAdded and wheelAdded record which windows are attached, while the service's
 * panelVisible and secondPanelVisible decide whether a panel returns on a non-forced restore.
 * Touches on the menu are split between taps passed to the menu and drags that move its window.
 */
package plus.stream.footballtip.widget.dice.views;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.dice.util.DiceUiUtil;
import plus.stream.footballtip.widget.luckywheel.views.LuckyWheelView;

/**
 * The game overlay: a draggable round menu (PieGameLayout) in its own window, which opens the dice
 * table (DiceTableView) or the lucky wheel (LuckyWheelView) in a second and third window. A hidden
 * panel leaves the window manager, so it takes no key focus.
 */
public class DiceFloatView extends FrameLayout implements PieGameLayout.PieGameListener {

    public DiceTableView diceGameView;
    public LuckyWheelView luckyWheelView;

    private FootballTipService service;
    private WindowManager windowManager;
    private WindowManager.LayoutParams menuParams;
    /**
     * Guard addView and removeViewImmediate so each view is attached at most once and only
     * detached while attached.
     */
    private boolean menuAdded, tableAdded, wheelAdded;
    private boolean expanded;
    private boolean dragging;
    private float downX, downY;
    private int startX, startY;

    public DiceFloatView(FootballTipService service, WindowManager windowManager, Activity activity) {
        super(service);
        this.service = service;
        this.windowManager = windowManager;
    }

    public void initView() {
        PieGameLayout pieGameLayout = new PieGameLayout(getContext());
        pieGameLayout.setOnPieGameClick(this);
        addView(pieGameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addToWindow() {
        int size = menuSize();
        // Not focusable, so key input stays with other windows and touches outside the menu square
        // reach the windows behind.
        menuParams = windowParams(size, size, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        menuParams.gravity = Gravity.TOP | Gravity.START;
        // Starts against the right edge, a third of the way down; e.g. width 1080 and 56 dp at 3x
        // (168 px) gives x = 912.
        menuParams.x = AppUtils.screenWidth - size;
        menuParams.y = AppUtils.screenHeight / 3;
        windowManager.addView(this, menuParams);
        menuAdded = true;
    }

    public void removeViews() {
        // Both panels are detached before the menu, leaving no overlay windows.
        hidePanel(diceGameView);
        hidePanel(luckyWheelView);
        if (menuAdded)
            windowManager.removeViewImmediate(this);
        menuAdded = false;
        // The table stops taking game events once the overlay is gone.
        if (diceGameView != null)
            service.setCallback(null);
    }

    /**
     * all also hides the menu (the app left the screen); otherwise only the table closes and is
     * not brought back on the next resume.
     */
    public void hideDiceViews(boolean all) {
        hidePanel(diceGameView);
        // all keeps panelVisible as it was, so a later non-forced restore reopens a table that was
        // open; the close path clears it so the table stays shut.
        if (all)
            setVisibility(GONE);
        else
            service.panelVisible = false;
    }

    public void hideLuckyWheelViews(boolean all) {
        hidePanel(luckyWheelView);
        if (all)
            setVisibility(GONE);
        else
            service.secondPanelVisible = false;
    }

    // force opens the table; otherwise it comes back only if it was open when the app left.
    public void restoreDiceView(boolean force) {
        setVisibility(VISIBLE);
        // The menu is made visible even when the table stays closed.
        if (!force && !service.panelVisible)
            return;
        // The table is built once, with the user current at that moment, and reused for later
        // opens.
        if (diceGameView == null) {
            diceGameView = new DiceTableView(service, Navigator.getCurrentUser());
            diceGameView.setOnBtCloseClick(() -> hideDiceViews(false));
        }
        showPanel(diceGameView);
    }

    public void restoreLuckyWheel(boolean force) {
        setVisibility(VISIBLE);
        if (!force && !service.secondPanelVisible)
            return;
        if (luckyWheelView == null) {
            luckyWheelView = new LuckyWheelView(service, Navigator.getCurrentUser());
            luckyWheelView.setOnBtCloseClick(() -> hideLuckyWheelViews(false));
        }
        showPanel(luckyWheelView);
    }

    // Closes an open panel and tells whether there was one.
    public boolean dismissTable() {
        // The table is checked first, so one call closes at most one panel.
        if (diceGameView != null && diceGameView.getVisibility() == VISIBLE) {
            hideDiceViews(false);
            return true;
        }
        if (luckyWheelView != null && luckyWheelView.getVisibility() == VISIBLE) {
            hideLuckyWheelViews(false);
            return true;
        }
        return false;
    }

    private void showPanel(View panel) {
        // Attaches only on the first show after a detach; later shows just change visibility.
        if (panel == diceGameView && !tableAdded || panel == luckyWheelView && !wheelAdded) {
            WindowManager.LayoutParams params = windowParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            params.gravity = Gravity.CENTER;
            windowManager.addView(panel, params);
            if (panel == diceGameView)
                tableAdded = true;
            else
                wheelAdded = true;
        }
        panel.setVisibility(VISIBLE);
    }

    private void hidePanel(View panel) {
        if (panel == null)
            return;
        panel.setVisibility(GONE);
        if (panel == diceGameView && tableAdded || panel == luckyWheelView && wheelAdded)
            windowManager.removeViewImmediate(panel);
        // Any panel other than the table is the wheel, so its flag is the one cleared.
        if (panel == diceGameView)
            tableAdded = false;
        else
            wheelAdded = false;
    }

    private WindowManager.LayoutParams windowParams(int width, int height, int flags) {
        return new WindowManager.LayoutParams(width, height, AppUtils.getOverlayWindowType(), flags, PixelFormat.TRANSLUCENT);
    }

    private int menuSize() {
        // 56 dp collapsed, 180 dp expanded.
        return (int) DiceUiUtil.dpToPx(service, expanded ? 180 : 56);
    }

    // The window grows and shrinks around the menu's center.
    private void setExpanded(boolean expanded) {
        if (this.expanded == expanded)
            return;
        int oldSize = menuSize();
        this.expanded = expanded;
        int size = menuSize();
        if (menuParams != null && menuAdded) {
            // Shifts by half the growth so the center stays put: at 3x, going from 168 to 540 px
            // moves x and y back by 186.
            menuParams.x -= (size - oldSize) / 2;
            menuParams.y -= (size - oldSize) / 2;
            menuParams.width = size;
            menuParams.height = size;
            windowManager.updateViewLayout(this, menuParams);
        }
    }

    @Override
    public void onTaiXiuClick() {
        // Collapses the menu, closes the wheel and forces the table open, so only one panel shows
        // at a time.
        setExpanded(false);
        hideLuckyWheelViews(false);
        restoreDiceView(true);
    }

    @Override
    public void onLotoClick() {
        // Only collapses the menu; nothing is opened.
        setExpanded(false);
    }

    @Override
    public void onVqmmClick() {
        setExpanded(false);
        hideDiceViews(false);
        restoreLuckyWheel(true);
    }

    @Override
    public void onCenterClick() {
        setExpanded(!expanded);
    }

    // A move past the touch slop drags the menu window instead of tapping it.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Remembers the window origin at touch down so a drag moves the window relative to
                // where it began.
                startX = menuParams == null ? 0 : menuParams.x;
                startY = menuParams == null ? 0 : menuParams.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once the finger passes the slop on either axis, returning true takes the rest of
                // the gesture from the menu and sends it to onTouchEvent.
                dragging = Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && menuParams != null && menuAdded) {
            // Raw screen coordinates are used because the window moves under the finger; e.g. down
            // at (500, 800) with origin (900, 600), moving to (450, 850) places it at (850, 650).
            menuParams.x = startX + (int) (event.getRawX() - downX);
            menuParams.y = startY + (int) (event.getRawY() - downY);
            windowManager.updateViewLayout(this, menuParams);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
        }
        return true;
    }
}
