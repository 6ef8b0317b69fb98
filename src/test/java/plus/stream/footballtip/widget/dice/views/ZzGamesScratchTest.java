package plus.stream.footballtip.widget.dice.views;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.provider.Settings;

import com.soccer.gfb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.services.FootballTipService;

import static plus.stream.footballtip.AppHost.app;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ZzGamesScratchTest {
    @Before
    public void setUp() throws Exception {
        com.facebook.soloader.SoLoader.setInTestMode();
        AppHost.startServer();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServer();
    }

    public static MainActivity login() {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        LoginActivity login = AppHost.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        waitFor(() -> WebSocketManager.getInstance().isConnected() && login.findViewById(R.id.btLoginNow) != null);
        login.findViewById(R.id.imgAccept).performClick();
        AppHost.idle(2100);
        login.findViewById(R.id.btLoginNow).performClick();
        return AppHost.startNext(MainActivity.class);
    }

    @Test
    public void scratch() throws Exception {
        MainActivity main = login();
        AppHost.runStartedServices();
        FootballTipService service = Robolectric.buildService(FootballTipService.class).create().startCommand(0, 1).get();
        for (ServiceConnection c : new java.util.ArrayList<>(Shadows.shadowOf(app()).getBoundServiceConnections())) {
            if (!c.getClass().getName().startsWith("plus.stream")) continue;
            c.onServiceConnected(new ComponentName(app(), FootballTipService.class), service.onBind(null));
        }
        AppHost.idle(500);
        service.showPanel();
        waitFor(() -> service.round != null);
        DiceTableView t = service_overlay(service).diceGameView;
        AppHost.idle(1500);
        System.out.println("TABLE vis=" + t.getVisibility() + " w=" + t.getWidth() + " h=" + t.getHeight() + " shown=" + t.isShown());
        System.out.println("TEXTS id=" + t.tableIdText.getText() + " time=" + t.mainCountTimeText.getText() + " money=" + t.moneyText.getText() + " name=" + t.playerNameText.getText() + " nohu=" + t.nohuMoneyText.getText());
        t.findViewById(R.id.panelTai).performClick();
        AppHost.idle(300);
        android.support.v7.widget.RecyclerView chips = t.findViewById(R.id.rcvBet);
        System.out.println("BETPANEL " + t.betPanel.getVisibility() + " chips=" + chips.getChildCount() + " adapter=" + chips.getAdapter().getItemCount());
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        System.out.println("BETTEXT " + t.taiBetText.getText());
        t.findViewById(R.id.btnBet).performClick();
        AppHost.idle(1000);
        System.out.println("AFTERBET money=" + t.moneyText.getText() + " my=" + t.taiBetText2.getText() + " tot=" + t.totalTaiText.getText() + " cnt=" + t.taiCountText.getText());
        t.findViewById(R.id.panelXiu).performClick();
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        t.findViewById(R.id.btnBet).performClick();
        AppHost.idle(1000);
        System.out.println("AFTERBET2 money=" + t.moneyText.getText() + " my=" + t.xiuBetText2.getText() + " tot=" + t.totalXiuText.getText());
        chips.findViewHolderForAdapterPosition(7).itemView.performClick();
        AppHost.idle(500);
        System.out.println("COINDIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        AppHost.server.games.endRound();
        AppHost.idle(500);
        System.out.println("RESULT dice=" + t.dice1Value + t.dice2Value + t.dice3Value + " phase=" + t.phase + " win=" + t.tableId);
        AppHost.idle(4500);
        System.out.println("SHOWN sub=" + t.subTimeText.getText() + " hist=" + t.toolHistoryPanel.getChildCount() + " money=" + t.moneyText.getText() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        t.findViewById(R.id.panelTai).performClick();
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        t.findViewById(R.id.btnBet).performClick();
        AppHost.idle(1000);
        System.out.println("ERRMSG " + t.messageText.getText() + " vis=" + t.messageText.getVisibility());
        AppHost.server.games.startRound();
        AppHost.idle(1000);
        System.out.println("NEWROUND id=" + t.tableIdText.getText() + " hist=" + t.toolHistoryPanel.getChildCount() + " my=" + t.taiBetText2.getText());
        t.findViewById(R.id.imgBtnHistory).performClick();
        AppHost.idle(1000);
        System.out.println("HISTORY " + plus.stream.footballtip.widget.dice.dialog.DiceHistoryPopup.current);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dump(d.getWindow().getDecorView(), "");
        d.dismiss();
        t.findViewById(R.id.imgBtnRanking).performClick();
        AppHost.idle(1000);
        System.out.println("RANKING " + plus.stream.footballtip.widget.dice.dialog.DiceRankingPopup.current);
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dump(d.getWindow().getDecorView(), "");
        d.dismiss();
        t.findViewById(R.id.panelToolHistory).performClick();
        AppHost.idle(1000);
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DETAIL " + d);
        dump(d.getWindow().getDecorView(), "");
        d.findViewById(R.id.imgXiu).performClick();
        AppHost.idle(1000);
        dump(d.getWindow().getDecorView(), "");
        d.dismiss();
        t.findViewById(R.id.imgBtnStatistic).performClick();
        AppHost.idle(500);
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("STAT " + d);
        dump(d.getWindow().getDecorView(), "");
        d.dismiss();
        t.findViewById(R.id.panelNohu).performClick();
        AppHost.idle(1000);
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("NOHU " + d);
        dump(d.getWindow().getDecorView(), "");
        d.dismiss();
        t.findViewById(R.id.imgBtnGuide).performClick();
        AppHost.idle(500);
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("GUIDE " + d);
        dump(d.getWindow().getDecorView(), "");
        d.dismiss();
        t.findViewById(R.id.imgBtnChat).performClick();
        AppHost.idle(300);
        System.out.println("CHAT vis=" + t.findViewById(R.id.chatView).getVisibility());
        ((android.widget.EditText) t.findViewById(R.id.edtChat)).setText("hello table");
        t.findViewById(R.id.imgSend).performClick();
        AppHost.idle(1000);
        dump(t.findViewById(R.id.chatView), "");
        t.findViewById(R.id.imgClose).performClick();
        AppHost.idle(300);
        System.out.println("CLOSED vis=" + t.getVisibility() + " shown=" + service.isPanelShown());
        DiceFloatView menu = service_overlay(service);
        PieGameView pie = menu.findViewById(R.id.pielView);
        System.out.println("PIE w=" + pie.getWidth() + " h=" + pie.getHeight());
        tap(pie, pie.getWidth() / 2f, pie.getHeight() / 2f);
        AppHost.idle(500);
        System.out.println("PIE2 w=" + pie.getWidth() + " h=" + pie.getHeight());
        pie.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        java.lang.reflect.Field ff = PieGameView.class.getDeclaredField("faces"); ff.setAccessible(true);
        for (Object o : (java.util.List) ff.get(pie)) { plus.stream.footballtip.widget.dice.d.DiceFace f = (plus.stream.footballtip.widget.dice.d.DiceFace) o; System.out.println("FACE " + f.name + " " + f.bounds); }
        plus.stream.footballtip.widget.dice.d.DiceFace vq = (plus.stream.footballtip.widget.dice.d.DiceFace) ((java.util.List) ff.get(pie)).get(3);
        if (vq.bounds != null) tap(pie, vq.bounds.exactCenterX(), vq.bounds.exactCenterY());
        AppHost.idle(1000);
        plus.stream.footballtip.widget.luckywheel.views.LuckyWheelView w = menu.luckyWheelView;
        System.out.println("WHEEL " + w);
        if (w == null) return;
        dump(w, "");
        w.findViewById(R.id.panelBtnRotation).performClick();
        AppHost.idle(1000);
        for (int i = 0; i < 30; i++) { AppHost.idle(250); android.view.ViewGroup tp = w.findViewById(R.id.panelToast);
            System.out.println("SPINNING " + i + " " + w.isWheelSpinning() + " rot=" + w.findViewById(R.id.pieView).getRotation() + " toasts=" + tp.getChildCount() + (tp.getChildCount() > 0 ? ((android.widget.TextView) tp.getChildAt(0).findViewById(R.id.text)).getText() : "")); }
        dump(w, "");
        System.out.println("MONEY " + main.getCurrentUser().getThocValue());
        System.out.println("SHARE start");
        w.findViewById(R.id.imgShare).performClick();
        AppHost.idle(1000);
        System.out.println("SHARE next=" + Shadows.shadowOf(app()).peekNextStartedActivity() + " main next=" + Shadows.shadowOf(main).peekNextStartedActivityForResult() + " wheelvis=" + w.getVisibility());
    }

    static void tap(android.view.View v, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void dump(android.view.View v, String ind) {
        String txt = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? app().getResources().getResourceEntryName(v.getId()) : "";
        if (v.getVisibility() == android.view.View.VISIBLE) System.out.println("V " + ind + v.getClass().getSimpleName() + " " + id + txt);
        if (v instanceof android.view.ViewGroup && v.getVisibility() == android.view.View.VISIBLE)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    static DiceFloatView service_overlay(FootballTipService s) throws Exception {
        java.lang.reflect.Field f = FootballTipService.class.getDeclaredField("overlay"); f.setAccessible(true);
        return (DiceFloatView) f.get(s);
    }
}
