/*
 * Exercises Request through its builder against a local MockWebServer. A URL already in
 * AppUtils.responseCache is answered from memory, a POST sends its body and hands the reply plus
 * the builder's tag to ResponseCallback2, and an unreachable server ends in onFailure. Callbacks
 * from real network calls are awaited on a latch, while the cache check reads its answer at once.
 */
package plus.stream.footballtip.network;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import plus.stream.footballtip.support.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestTest {

    private MockWebServer server;
    /**
     * Slot 0 holds "response#tag" from onResponse and slot 1 marks a failure; JUnit makes a fresh
     * instance per test, so both start empty.
     */
    private final String[] answer = new String[2];
    /**
     * Released by either callback; a single count means only the first reply of a test is awaited.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    private final Request.ResponseCallback2 listener = new Request.ResponseCallback2() {
        @Override
        public void onResponse(String response, int tag) {
            answer[0] = response + "#" + tag;
            done.countDown();
        }

        @Override
        public void onFailure() {
            answer[1] = "failed";
            done.countDown();
        }
    };

    @Before
    public void start() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void cachedUrlIsAnsweredWithoutTheNetwork() {
        String url = server.url("/football/tipsfree").toString();
        // The cache is keyed by the full URL string, so it must be the exact string later passed
        // to execute.
        AppUtils.responseCache.put(url, "cached");
        new Request.RequestBuilder(null, listener).setTag(3).build().execute(url);
        // Read without waiting: a cached answer reaches the listener before execute returns, with
        // tag 3 appended after the hash.
        assertEquals("cached#3", answer[0]);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void postSendsTheBodyAndFailuresReachTheListener() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":200}"));
        // The method is given in lower case, yet the server below records POST.
        new Request.RequestBuilder(null, listener).setMethod("post").setTag(5)
                .setBody(RequestBody.create(MediaType.parse("text/plain"), "content=hi")).build()
                .execute(server.url("/incoming/insertFeedback").toString());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("{\"status\":200}#5", answer[0]);
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("content=hi", recorded.getBody().readUtf8());

        final CountDownLatch failed = new CountDownLatch(1);
        String url = server.url("/gone").toString();
        // Shutting the server down before the call makes the connection fail, which must reach
        // onFailure rather than onResponse.
        server.shutdown();
        new Request.RequestBuilder(null, new Request.ResponseCallback2() {
            @Override
            public void onResponse(String response, int tag) {
            }

            @Override
            public void onFailure() {
                failed.countDown();
            }
        }).build().execute(url);
        assertTrue(failed.await(10, TimeUnit.SECONDS));
    }
}
