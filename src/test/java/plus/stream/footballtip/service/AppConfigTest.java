/*
 * Covers AppConfig's two ways in. loadConfig applies a config pushed over the socket to feature
 * flags, prices and hotlines held as statics in AppUtils. fetchConfig loads the config over HTTP
 * from AppUtils.cachedBaseUrl once and then serves it from memory. Because that state is static,
 * each test first clears the private config field by reflection, along with the hotline and
 * fanpage statics.
 */
package plus.stream.footballtip.service;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import plus.stream.footballtip.service.listener.ActivityCallbacks;
import plus.stream.footballtip.support.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppConfigTest {

    /**
     * Sample config reply; the bullet price 25, fee 3, setup hotline and fanpage expected below
     * are read from it.
     */
    private static final String CONFIG = "{\"data\":{\"datetime\":\"2020-05-01 13:45:09\","
            + "\"hotline\":{\"setup\":\"5550199\"},\"fanpage\":\"http://fan.example\","
            + "\"config_by_version\":{\"status_config_iap\":\"1\",\"status_config_faq\":\"0\",\"status_config_taixiu\":\"1\"},"
            + "\"display_config\":{\"tip_sub\":\"1\",\"live_all\":\"1\"},"
            + "\"chat_bullet_price\":25,\"transfer_gold\":{\"fee\":3}}}";

    /**
     * Writes the private static AppConfig.config directly, so a test can start with no config
     * although there is no public reset.
     */
    private static void setConfig(JSONObject value) throws Exception {
        Field field = AppConfig.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(null, value);
        AppUtils.setupHotline = null;
        AppUtils.fanpageUrl = null;
        AppUtils.feedbackHotline = null;
    }

    @Before
    public void reset() throws Exception {
        setConfig(null);
    }

    @Test
    public void socketConfigSetsFlagsPricesAndHotlines() throws Exception {
        // The socket message nests the whole reply, which already has its own data key, under a
        // further data key.
        AppConfig.loadConfig(new JSONObject().put("data", new JSONObject(CONFIG)));

        assertTrue(AppUtils.iapEnabled);
        assertFalse(AppUtils.faqEnabled);
        assertTrue(AppUtils.taiXiuEnabled);
        assertTrue(AppUtils.drawerEnabled);
        assertFalse(AppUtils.buyCoinEnabled);
        assertTrue(AppUtils.showSub);
        assertTrue(AppUtils.mainPageEnabled);
        assertFalse(AppUtils.livePageEnabled);
        assertEquals(25, AppUtils.bulletPrice);
        assertEquals(3, AppUtils.feePercent);
        assertEquals("5550199", AppConfig.getSetupHotline());
        // The feedback hotline is not in CONFIG, so this value comes from somewhere other than
        // this JSON.
        assertEquals("5550100", AppConfig.getFeedbackHotline());
        assertEquals("http://fan.example", AppConfig.getFanpage());
    }

    @Test
    public void fetchLoadsOnceFromTheServerThenFromMemory() throws Exception {
        final JSONObject[] loaded = new JSONObject[1];
        final boolean[] failed = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        ActivityCallbacks callbacks = new ActivityCallbacks() {
            @Override
            public void onConfigLoaded(JSONObject config) {
                loaded[0] = config;
                done.countDown();
            }

            @Override
            public void onConfigFailure() {
                failed[0] = true;
            }
        };

        // With no config in memory and false as the second argument, failure is reported before
        // fetchConfig returns, since the next line reads it without waiting.
        AppConfig.fetchConfig(callbacks, false);
        assertTrue(failed[0]);

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(CONFIG));
        server.start();
        // fetchConfig builds its URL from this base, so the base is pointed at the mock server and
        // reset in finally.
        AppUtils.cachedBaseUrl = server.url("/").toString();
        try {
            AppConfig.fetchConfig(callbacks, true);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // The request carries the app version, platform and package name as query parameters.
            assertEquals("/incoming/inithomepage?version=1.0.8&platform=android&package_name=com.soccer.gfb",
                    server.takeRequest().getPath());
            assertNotNull(loaded[0]);
            assertEquals("http://fan.example", AppConfig.getFanpage());

            JSONObject first = loaded[0];
            // A second call hands back the same object from memory, and the server still counts
            // only one request.
            AppConfig.fetchConfig(callbacks, true);
            assertSame(first, loaded[0]);
            assertEquals(1, server.getRequestCount());
        } finally {
            AppUtils.cachedBaseUrl = null;
            server.shutdown();
        }
    }
}
