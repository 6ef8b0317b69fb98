package plus.stream.footballtip.widget.predict;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soccer.gfb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.widget.bottomnavigation.AHBottomBar;
import plus.stream.footballtip.widget.dice.views.ZzGamesScratchTest;

import static plus.stream.footballtip.AppHost.app;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ZzPredictScratchTest {
    @Before
    public void setUp() throws Exception {
        com.facebook.soloader.SoLoader.setInTestMode();
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServer();
    }

    @Test
    public void scratch() throws Exception {
        MainActivity main = ZzGamesScratchTest.login();
        AppHost.idle(1000);
        ((AHBottomBar) main.findViewById(R.id.bottom_menu)).selectTab(3);
        AppHost.idle(2000);
        System.out.println("FRAG " + main.getContentFragment());
        RecyclerView list = main.findViewById(R.id.recycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        AppHost.idle(500);
        ZzGamesScratchTest.dump(list, "");
        View predict = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View b = list.getChildAt(i).findViewById(R.id.tvView);
            if (b != null && b.getVisibility() == View.VISIBLE && predict == null) predict = b;
        }
        predict.performClick();
        LeftMenuActivity detail = AppHost.startNext(LeftMenuActivity.class);
        AppHost.idle(2000);
        ZzGamesScratchTest.dump(detail.getWindow().getDecorView(), "");
        detail.findViewById(R.id.panelChooseTeamA).performClick();
        ((android.widget.EditText) detail.findViewById(R.id.edtScoreTeamA)).setText("2");
        ((android.widget.EditText) detail.findViewById(R.id.edtScoreTeamB)).setText("0");
        detail.findViewById(R.id.tvSubmit).performClick();
        AppHost.idle(2000);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        ZzGamesScratchTest.dump(detail.getWindow().getDecorView(), "");
    }
}
