/*
 * Robolectric tests for the home screen after a guest login. They cover the live-room list, its
 * updates from pushed socket messages, and the banner that opens the tip screen and scrolls home
 * back to the top. The static layout helper is imported by the other fragment tests to give a
 * RecyclerView real child views.
 */
package plus.stream.footballtip.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.activities.StreamViewActivity;
import plus.stream.footballtip.feed.LiveRoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.app;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public final TestRule server = AppHost.serverRule();

    /**
     * Without a fixed measure and layout pass the view has no children in Robolectric. With 1080
     * by 1920 exactly, every row that fits gets a child view, so getChildAt(i) matches adapter
     * position i from the top.
     */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void liveRoomCardOpensTheRoom() {
        // Camera and audio permissions are granted before login so that opening a room starts
        // StreamViewActivity directly.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        MainActivity main = AppHost.loginAsGuest();
        assertTrue(main.getContentFragment() instanceof HomeFragment);
        RecyclerView rooms = main.findViewById(R.id.rvLiveStream);
        waitFor(() -> rooms.getAdapter().getItemCount() == 1);
        layout(rooms);
        assertEquals("Live Presenter", ((android.widget.TextView) rooms.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        rooms.getChildAt(0).findViewById(R.id.cardView).performClick();
        // The room is started from the application context, so the intent is read from the
        // application shadow.
        Intent next = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(StreamViewActivity.class.getName(), next.getComponent().getClassName());
        // The chosen room travels as a parcelable LiveRoom under the "data" extra.
        assertEquals("room102", ((LiveRoom) next.getParcelableExtra("data")).id);
    }

    /**
     * Builds a room JSON object for streamRoomAdded messages. The presenter name is "P" followed
     * by the presenter id, for example P7 for id 7.
     */
    private static String room(String id, String presenterId, String name) {
        return "{\"id\":\"" + id + "\",\"presenterId\":\"" + presenterId + "\",\"presenterName\":\"P" + presenterId
                + "\",\"presenterAvatar\":\"\",\"presenterCover\":\"\",\"presenterIsVip\":1,\"name\":\"" + name
                + "\",\"viewers\":3,\"isVip\":true,\"promoUrl\":\"\",\"isLandscape\":false}";
    }

    @Test
    public void roomListFollowsRoomsAddedAndRemoved() {
        MainActivity main = AppHost.loginAsGuest();
        HomeFragment home = (HomeFragment) main.getContentFragment();
        RecyclerView rooms = main.findViewById(R.id.rvLiveStream);
        waitFor(() -> rooms.getAdapter().getItemCount() == 1);
        // A presenter already listed is not added twice, even under a new room id.
        home.onMessageReceived("{\"id\":\"streamRoomAdded\",\"room\":" + room("room9", "102", "Again") + "}");
        home.onMessageReceived("{\"id\":\"streamRoomAdded\",\"room\":" + room("room7", "7", "Derby") + "}");
        // Only room7 was added, so the count goes from 1 to 2.
        assertEquals(2, rooms.getAdapter().getItemCount());
        layout(rooms);
        // The newly added room is shown at position 0, above the existing one.
        assertEquals("Derby", ((android.widget.TextView) rooms.getChildAt(0).findViewById(R.id.tvStreamTitle)).getText().toString());
        // The upper-case id still removes room102, so removal matches ids without regard to case.
        home.onMessageReceived("{\"id\":\"streamRoomRemoved\",\"roomId\":\"ROOM102\"}");
        assertEquals(1, rooms.getAdapter().getItemCount());
        // A list response with result 500 empties the list instead of keeping the old rooms.
        home.onMessageReceived("{\"id\":\"getStreamListResponse\",\"result\":500}");
        assertEquals(0, rooms.getAdapter().getItemCount());
    }

    @Test
    public void bannerTapOpensTheTipScreen() {
        MainActivity main = AppHost.loginAsGuest();
        ViewPager banners = main.findViewById(R.id.bannerViewPager);
        waitFor(() -> banners.getAdapter() != null && banners.getChildCount() > 0);
        assertEquals(3, banners.getAdapter().getCount());
        NestedScrollView page = main.findViewById(R.id.scollView);
        // The scroll view is given a height of only 200 so its content can scroll; a scroll of 150
        // is then possible and confirmed.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 200);
        page.scrollTo(0, 150);
        assertEquals(150, page.getScrollY());

        banners.getChildAt(0).performClick();
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LeftMenuActivity.class.getName(), opened.getComponent().getClassName());
        // Extra "Fragment" value 9 is the selector LeftMenuActivity receives for the tip screen.
        assertEquals(9, opened.getIntExtra("Fragment", 0));
        // Coming back from the tip screen scrolls home to the top.
        Shadows.shadowOf(main).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("GLF_User", main.getCurrentUser()));
        // computeScroll is called on each check to advance any running smooth scroll until it
        // reaches 0.
        waitFor(() -> {
            page.computeScroll();
            return page.getScrollY() == 0;
        });
    }
}
