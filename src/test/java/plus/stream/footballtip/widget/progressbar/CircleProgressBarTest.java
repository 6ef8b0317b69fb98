package plus.stream.footballtip.widget.progressbar;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plus.stream.footballtip.AppHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {
    // The app connects at start; a live server keeps its socket out of retries that outlast this test.
    @Rule
    public final TestRule server = AppHost.serverRule();

    /**
     * This is an array so the listener can write to it. -1 means onFinish was never called.
     */
    private final int[] finished = {-1};
    private final CircleProgressBar.ProgressListener listener = new CircleProgressBar.ProgressListener() {
        @Override
        public void onFinish(int state) {
            finished[0] = state;
        }

        @Override
        public void onProgress() {
        }
    };

    /** The group-call ring runs for the given seconds and then hands the call state back; a reset stops it. */
    @Test
    public void groupCallRingFinishesAfterItsTimeUnlessReset() {
        CircleProgressBar ring = new CircleProgressBar(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // This runs for 3 seconds, then reports 7. Idling 3500 ms leaves half a second of slack.
        ring.start(listener, 3, 7);
        AppHost.idle(3500);
        assertEquals("no mode, no ring", -1, finished[0]);

        ring.setMode(CircleProgressBar.ProgressMode.GROUP_CALL);
        // A reset right after start means 8 is never reported.
        ring.start(listener, 3, 8);
        ring.reset();
        AppHost.idle(3500);
        assertEquals(-1, finished[0]);

        ring.start(listener, 3, 7);
        AppHost.idle(3500);
        // With a mode set and no reset, the ring reports the state given to start.
        assertEquals(7, finished[0]);
    }
}
