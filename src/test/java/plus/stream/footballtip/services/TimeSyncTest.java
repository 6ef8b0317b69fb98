/*
 * Checks TimeSync, which takes server time from a config's data.datetime and keeps a running
 * clock. The tests show that the clock reads the given time, that ticking past midnight raises
 * onDayChanged, and that an unparsable datetime throws. TimeSync is a single shared instance, so
 * it is stopped after each test.
 */
package plus.stream.footballtip.services;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeSyncTest {

    /**
     * Builds just the slice of a config that updateFromJson reads.
     */
    private static JSONObject config(String datetime) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("datetime", datetime));
    }

    @After
    public void stop() {
        TimeSync.getInstance().stop();
    }

    @Test
    public void serverTimeSetsTheClock() throws Exception {
        // An hour of 9 without a leading zero is read as 09.
        TimeSync.getInstance().updateFromJson(config("2020-12-31 9:05:07"));
        Date now = TimeSync.getInstance().getCurrentDate();
        long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2020-12-31 09:05:07").getTime();
        // The clock keeps running, so it may be up to three seconds past the set time but never
        // behind it.
        assertTrue(now.getTime() - expected >= 0 && now.getTime() - expected <= 3000);
    }

    @Test
    public void tickingPastMidnightReportsANewDay() throws Exception {
        final CountDownLatch dayChanged = new CountDownLatch(1);
        TimeSync.getInstance().addListener(new TimeSync.TimeListener() {
            @Override
            public void onTimeChanged(int year, int month, int day, int hour, int minute, int second) {
            }

            @Override
            public void onDayChanged() {
                dayChanged.countDown();
            }
        });
        // Set two seconds before midnight, the day change should arrive well inside the
        // five-second wait.
        TimeSync.getInstance().updateFromJson(config("2021-02-28 23:59:58"));
        assertTrue(dayChanged.await(5, TimeUnit.SECONDS));
    }

    @Test(expected = NumberFormatException.class)
    public void malformedServerTimeIsRejected() throws Exception {
        // Slashes and no seconds give NumberFormatException rather than a parsed date.
        TimeSync.getInstance().updateFromJson(config("31/12/2020 09:05"));
    }
}
