package plus.stream.footballtip.activities;

import android.widget.EditText;

import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.util.Navigator;

@RunWith(RobolectricTestRunner.class)
public class ZzCoreScratchTest {
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServer();
    }

    @Test
    public void explore() {
        MainActivity main = AppHost.loginAsGuest();
        Navigator.startPhoneVerification();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
        System.out.println("STARTED " + started.intent + " " + started.requestCode);
        AccountKitActivity kit = Robolectric.buildActivity(AccountKitActivity.class, started.intent).setup().get();
        ((EditText) kit.findViewById(android.R.id.input)).setText("+84901234567");
        kit.findViewById(android.R.id.button1).performClick();
        System.out.println("RESULT " + Shadows.shadowOf(kit).getResultCode() + " " + Shadows.shadowOf(kit).getResultIntent().getExtras());
        Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(kit).getResultCode(), Shadows.shadowOf(kit).getResultIntent());
        System.out.println("PAUSED " + ((plus.stream.footballtip.FootballtipApp) main.getApplication()).paused);
        for (int i = 0; i < 20; i++) AppHost.idle(100);
        System.out.println("TOASTS " + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast());
    }
}
