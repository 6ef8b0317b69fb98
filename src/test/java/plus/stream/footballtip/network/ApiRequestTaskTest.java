/*
 * Checks that ApiRequestTask.executeRequests sends nothing and returns null while
 * AppUtils.networkConnected is false. Once the flag is true, it fetches every queued request and
 * returns a map from each request id to its response body. The connectivity flag is a static
 * shared by all tests in the process, which is why it is reset after each test.
 */
package plus.stream.footballtip.network;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import plus.stream.footballtip.support.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiRequestTaskTest {

    /**
     * Puts the static flag back to offline so a later test never inherits the connected state set
     * here.
     */
    @After
    public void offline() {
        AppUtils.networkConnected = false;
    }

    @Test
    public void runsEachRequestAndKeysBodiesByIdOnlyWhenOnline() throws Exception {
        // Each enqueued response is served to the next request in arrival order, so "first" goes
        // to id 7 only if /a is sent before /b.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("first"));
        server.enqueue(new MockResponse().setBody("second"));
        server.start();
        ArrayList<ApiRequestTask.RequestBuilder> requests = new ArrayList<>();
        requests.add(new ApiRequestTask.RequestBuilder().setRequestId(7).setUrl(server.url("/a").toString()));
        requests.add(new ApiRequestTask.RequestBuilder().setRequestId(9).setUrl(server.url("/b").toString()));
        ApiRequestTask task = new ApiRequestTask(null, requests, null);

        // The flag is the app's, shared with the tests before this one.
        AppUtils.networkConnected = false;
        // With the flag off, the result is null and the server count stays at 0, so no request
        // left the app.
        assertNull(task.executeRequests(null));
        assertEquals(0, server.getRequestCount());

        AppUtils.networkConnected = true;
        HashMap<Integer, String> results = task.executeRequests(null);
        assertEquals("first", results.get(7));
        assertEquals("second", results.get(9));
        // takeRequest returns the earliest recorded request, so this confirms /a was sent first.
        assertEquals("/a", server.takeRequest().getPath());
        server.shutdown();
    }
}
