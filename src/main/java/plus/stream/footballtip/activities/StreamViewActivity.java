/*
 * Runs the viewer side of a live stream. It reads the room from the intent extras, hosts a
 * StreamViewFragment, and reacts to socket JSON messages in handleJsonMessage. That method first
 * dispatches room, chat, gift, viewer and stop events by "id", then passes every message on to
 * handleSignal for call signalling. ICE candidates that arrive before their peer has answered wait
 * in pendingCandidates until onPeerAnswered drains them. roomInfo and viewInfo are shared state
 * that several messages overwrite in place. The rooms list feeds initViews, which finds the
 * previous and next presenters so their avatars can be prefetched. The stream ends by swapping in
 * StreamEndFragment or ViewStreamEndFragment.
 */
package plus.stream.footballtip.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;

import plus.stream.footballtip.FootballtipApp;
import plus.stream.footballtip.feed.FeedItem;
import plus.stream.footballtip.feed.GiftItem;
import plus.stream.footballtip.fragment.StreamEndFragment;
import plus.stream.footballtip.fragment.StreamViewFragment;
import plus.stream.footballtip.fragment.ViewStreamEndFragment;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.feed.LiveRoom;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.widget.dialog.ProfileDialog;

public class StreamViewActivity
        extends StreamActivity2
{
    /**
     * Read from the intent extra "FromActivity". With 1, back uses the normal back stack and the
     * orientation comes from the extras. With 0, back opens the main screen in a cleared task, and
     * the presenter details come from the accepted viewerResponse. With any other value, back only
     * finishes.
     */
    private int fromActivity;
    /**
     * The room being watched. handleRoomInfo and viewerResponse overwrite its fields in place
     * rather than replacing the object, and findRoomIndex locates it in rooms by id.
     */
    private LiveRoom roomInfo;
    private StreamViewFragment streamFragment;

    /**
     * Parsed ICE candidates from "iceCandidate" and "iceCandidateGroup" that arrived before
     * callController.answered or callController.groupCall was set. onPeerAnswered applies and
     * removes them.
     */
    private ArrayList<JSONObject> pendingCandidates = new ArrayList<>();

    private ProfileDialog viewerDialog;
    /**
     * Set from an accepted viewerResponse. sendEndCall does nothing while it is null.
     */
    private String promoUrl;

    /**
     * Other live rooms, in server order. That order decides the previous and next neighbours,
     * which wrap around at both ends.
     */
    private ArrayList<LiveRoom> rooms = new ArrayList<>();
    /**
     * prev and next are recomputed by initViews. shownAvatarUrl holds the last URL loaded by
     * loadSideAvatar, so the same image is not loaded twice in a row.
     */
    private String prevAvatarUrl, nextAvatarUrl, shownAvatarUrl;

    /**
     * Set by setFollowTarget and cleared when the profile dialog closes. onCallEvent opens the
     * dialog only while it is non-null.
     */
    private String followTargetId = null;
    /**
     * Presenter profile, built on an accepted viewerResponse or replaced by a presenter TipItem
     * returned to onActivityResult. Its canFollow flag is passed to the end-of-stream screen.
     */
    private TipItem viewInfo;
    private ShareDialog shareDialog;
    /**
     * False while a share dialog is open. Each share callback sets it back to true, so a second
     * tap cannot open a second dialog.
     */
    private boolean shareAllowed = true;

    /**
     * Posted by scheduleFollowPrompt: asks the viewer in the chat to follow the presenter. It does
     * nothing if the room or fragment is gone or the fragment is not added, so a late run after
     * the stream ends is harmless.
     */
    private Runnable followPromptTask = new Runnable() {
        @Override
        public void run() {
            if (roomInfo == null || streamFragment == null || !streamFragment.isAdded()) {
                return;
            }
            // Only the presenter's avatar and VIP flags from roomInfo are set. The item carries no
            // text or user id.
            FeedItem feedItem = new FeedItem();
            feedItem.setAvatarUrl(roomInfo.presenterAvatar);
            feedItem.setVip(roomInfo.presenterIsVip);
            feedItem.setSuperVip(roomInfo.presenterIsSuperVip);
            streamFragment.handleFeedItem(feedItem);
        }
    };

    /**
     * Any dialog already added is dismissed first, so at most one profile dialog is shown. The
     * second argument is true when the tip is not the presenter (case-insensitive id compare).
     * This needs a non-null roomInfo and tip.userId.
     */
    public void showViewerDialog(TipItem tip) {
        if (viewerDialog != null && viewerDialog.isAdded()) {
            viewerDialog.dismiss();
        }
        viewerDialog = DialogHelper.showProfileDialog(tip,
                !tip.userId.equalsIgnoreCase(roomInfo.presenterId), false, false,
                new ProfileDialog.ProfileListener() {
                    @Override
                    public void onFollowToggle(User user, TipItem tip, ProfileDialog dialog) {
                        // The stream's follow button is updated only when the dialog belongs to
                        // the presenter, meaning followTargetId matches presenterId. It receives
                        // the negation of tip.canFollow as read before super handles the toggle.
                        if (roomInfo != null &&
                                followTargetId != null && followTargetId.equalsIgnoreCase(roomInfo.presenterId) &&
                                tip != null &&
                                streamFragment != null &&
                                streamFragment.isAdded()) {
                            streamFragment.setFollowState(!tip.canFollow);
                        }
                        super.onFollowToggle(user, tip, dialog);
                    }

                    @Override
                    public void onClose() {
                        // Clearing the target stops onCallEvent from reopening the dialog until
                        // setFollowTarget runs again.
                        followTargetId = null;
                        enterFullscreen();
                    }
                });
    }

    @Override
    public void onKeyboardHeightChanged(int keyboardHeight) {
        super.onKeyboardHeightChanged(keyboardHeight);
        if (streamFragment != null && streamFragment.isAdded()) {
            // A height of 0 means the keyboard has closed: the chat input is hidden and fullscreen
            // comes back (landscape only). Any other height is passed to the fragment, which lifts
            // the controls above the keyboard.
            if (keyboardHeight == 0) {
                streamFragment.hideChatInput();
                enterFullscreen();
            } else {
                streamFragment.setKeyboardHeight(keyboardHeight);
                streamFragment.raiseControls();
            }
        }
    }

    @Override
    public void onCallEvent(TipItem tip) {
        if (followTargetId != null) {
            showViewerDialog(tip);
        }
    }

    @Override
    public void onPeerAnswered(String name) {
        // Drains every buffered candidate. A null name routes them to the "wowzaserver" peer,
        // "groupcall1" routes them to the group peer, and any other name applies none of them.
        // Each non-null entry is removed even when parsing or adding fails; null entries stay in
        // the list. Using iterator.remove avoids a ConcurrentModificationException. Example: three
        // candidates buffered and name "groupcall1": all three go to groupcall1 and the list ends
        // empty.
        Iterator<JSONObject> iterator = pendingCandidates.iterator();
        while (iterator.hasNext()) {
            JSONObject message = iterator.next();
            if (message != null) {
                try {
                    if (name == null) {
                        callController.addRemoteIceCandidate("wowzaserver",
                            message.getString("sdpMid"),
                            message.getInt("sdpMLineIndex"),
                            message.getString("candidate"));
                    } else if (name.equals("groupcall1")) {

                        callController.addRemoteIceCandidate("groupcall1",
                                message.getString("sdpMid"),
                                message.getInt("sdpMLineIndex"),
                                message.getString("candidate"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iterator.remove();
            }
        }
    }

    /**
     * A follow that goes out clears canFollow (there is no follow left to offer) and the follow
     * prompt; an unfollow sets it again and schedules the prompt.
     */
    public void followPresenter(String target) {
        // follow reports whether anything changed, and nothing local is touched when it returns
        // false. Passing false to scheduleFollowPrompt cancels a pending prompt, but only when the
        // target is this room's presenter.
        boolean changed = ProfileManager.getInstance().follow(getCurrentUser().getUserId(), target);
        if (changed) {
            if (viewInfo != null) {
                viewInfo.canFollow = false;
            }
            if (roomInfo != null && target.equalsIgnoreCase(roomInfo.presenterId)) {
                scheduleFollowPrompt(false);
            }
        }
    }

    /**
     * Mirror of followPresenter. A successful unfollow of this room's presenter re-arms the
     * three-minute prompt.
     */
    public void unfollowPresenter(String target) {
        boolean changed = ProfileManager.getInstance().unfollow(getCurrentUser().getUserId(), target);
        if (changed) {
            if (viewInfo != null) {
                viewInfo.canFollow = true;
            }
            if (roomInfo != null && target.equalsIgnoreCase(roomInfo.presenterId)) {
                scheduleFollowPrompt(true);
            }
        }
    }

    public void setFollowTarget(String userId) {
        // The id is stored before the profile request is made, so onCallEvent sees the target as
        // soon as this returns.
        this.followTargetId = userId;
        ProfileManager.getInstance().getProfile(getCurrentUser().getUserId(), this.followTargetId);
    }

    @Override
    protected boolean showOverlayPermissionPrompt() {
        // Always false, so this activity never shows the overlay permission prompt.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The app is marked as in the foreground on every result, whatever the request or result
        // code.
        if (getApplication() != null && getApplication() instanceof FootballtipApp) {
            FootballtipApp app = ((FootballtipApp) getApplication());
            app.setForeground(true);
        }
        if (resultCode == RESULT_OK && data != null) {
            TipItem tip = data.getParcelableExtra("View");
            // Only a returned TipItem for this room's presenter replaces viewInfo. The follow
            // button is then synced from its canFollow flag, which needs streamFragment to exist
            // already.
            if (roomInfo != null && tip != null && tip.userId.equalsIgnoreCase(roomInfo.presenterId)) {
                viewInfo = tip;
                streamFragment.setFollowState(viewInfo.canFollow);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // When handleBackPressed returns false, the press is consumed and nothing else
            // happens. Next the fragment may consume it, for example to close its own UI. Only
            // then is "stop" sent and the activity left. Any exception is printed and the activity
            // stays open.
            boolean handled = handleBackPressed();
            if (!handled) {
                return ;
            }
            if (streamFragment != null && streamFragment.isAdded()) {
                if (streamFragment.handleBackPress()) {
                    return;
                }
            }
            sendRejectCall();
            if (fromActivity == 1) {
                super.onBackPressed();
            } else if (fromActivity == 0) {
                Bundle args = new Bundle();
                Navigator.openMain(args, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // Reached for every fromActivity value, so the activity always finishes once the stop
            // message has been sent.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Portrait shows the system bars and fits the video inside the view. Landscape hides them
        // and uses balanced scaling. requestLayout makes the renderer re-measure under the new
        // scaling.
        if (isPortrait) {
            exitFullscreen();
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } else {
            enterFullscreen();
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
        }
        localRenderer.requestLayout();
        if (streamFragment != null && streamFragment.isAdded()) {
            streamFragment.setStreamMode(newConfig.orientation);
        }
    }

    @Override
    protected String isTaiXiuEnabled() {
        // Returns the current room id. roomInfo must be set here.
        Logger.log("TAG", "Stream id : " + roomInfo.id);
        return roomInfo.id;
    }

    /**
     * Picks the neighbours of the current room, wrapping around the list. Example with rooms
     * [A,B,C]: index 0 gives prev C and next B; index 2 gives prev B and next A; index 1 gives A
     * and B. Two rooms make both neighbours the other room, and one room makes both itself. If the
     * current room is not listed, both stay null and nothing is prefetched.
     */
    public void initViews() {
        // Reset first, so stale neighbours from an older list never survive an early return.
        prevAvatarUrl = null;
        nextAvatarUrl = null;
        int index = findRoomIndex();
        if (index == -1) {
            return ;
        }
        if (rooms.size() == 2) {
            if (index == 1) {
                prevAvatarUrl = rooms.get(0).presenterAvatar;
                nextAvatarUrl = rooms.get(0).presenterAvatar;
            } else if (index == 0) {
                prevAvatarUrl = rooms.get(1).presenterAvatar;
                nextAvatarUrl = rooms.get(1).presenterAvatar;
            }
        } else if (rooms.size() > 2) {
            if (index == rooms.size() - 1) {
                prevAvatarUrl = rooms.get(index - 1).presenterAvatar;
                nextAvatarUrl = rooms.get(0).presenterAvatar;
            } else if (index == 0) {
                prevAvatarUrl = rooms.get(rooms.size() - 1).presenterAvatar;
                nextAvatarUrl = rooms.get(index + 1).presenterAvatar;
            } else {
                prevAvatarUrl = rooms.get(index - 1).presenterAvatar;
                nextAvatarUrl = rooms.get(index + 1).presenterAvatar;
            }
        } else if (rooms.size() < 2 && rooms.size() > 0) {
            prevAvatarUrl = rooms.get(0).presenterAvatar;
            nextAvatarUrl = rooms.get(0).presenterAvatar;
        }
        preloadImage(prevAvatarUrl);
        preloadImage(nextAvatarUrl);
    }

    /**
     * Always cancels a pending followPromptTask first, so repeated calls never stack up several
     * delayed runs; when enabled, one run is due after 3 * 60 * 1000 = 180000 ms (three minutes).
     */
    private void scheduleFollowPrompt(boolean enabled) {
        uiHandler.removeCallbacks(followPromptTask);
        if (enabled) {
            uiHandler.postDelayed(followPromptTask, 3 * 60 * 1000);
        }
    }

    private void enterFullscreen() {
        // Acts only in landscape, so the keyboard and dialog callbacks that call this are no-ops
        // in portrait. The getWindow, getDecorView and getResources checks guard calls made while
        // the window is not yet available.
        if (
            getWindow() != null &&
            getWindow().getDecorView() != null &&
            getResources() != null &&
            getResources().getConfiguration() != null &&
            getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            Navigator.hideSystemUi();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the
                // video can use the space the hidden bars leave.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    private void exitFullscreen() {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            Navigator.showSystemUi();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // setFlags only changes bits inside the mask, so this clears the
                // FLAG_LAYOUT_NO_LIMITS bit that enterFullscreen set.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    // Prefetches the image to the disk cache when it is not there yet.
    private void preloadImage(String url) {
        if (url == null) {
            return;
        }
        final String actualUrl = url;
        final ImagePipeline pipeline = Fresco.getImagePipeline();

        // The subscriber runs on the UI thread through UiThreadImmediateExecutorService.
        BaseDataSubscriber<Boolean> subscriber = new BaseDataSubscriber<Boolean>() {
            @Override
            protected void onNewResultImpl(DataSource<Boolean> dataSource) {
                // Intermediate results are ignored; the check waits for the final answer.
                if (!dataSource.isFinished()) {
                    return ;
                }
                // A prefetch is started only on a definite "not cached" answer. A null result, or
                // a failure (onFailureImpl is empty), leaves the image unfetched.
                if (dataSource.getResult() != null && !dataSource.getResult()) {
                    ImageRequest resizeRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(actualUrl)).setRequestPriority(Priority.LOW).build();
                    pipeline.prefetchToDiskCache(resizeRequest, UiThreadImmediateExecutorService.getInstance());
                }
            }

            @Override
            protected void onFailureImpl(DataSource<Boolean> dataSource) {

            }

        };
        pipeline.isInDiskCache(Uri.parse(actualUrl)).subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
    }

    public void loadSideAvatar(SimpleDraweeView imageView, boolean isLeft) {
        // The left side shows the previous room and the right side the next. Example with two
        // rooms: prev and next are the same URL, so whichever side loads second is skipped by the
        // check below.
        String url = isLeft ? prevAvatarUrl : nextAvatarUrl;
        if (url == null) {
            return ;
        }
        if (shownAvatarUrl != null && shownAvatarUrl.equalsIgnoreCase(url)) {
            return ;
        }
        loadImage(imageView, url);
        shownAvatarUrl = url;
    }

    @Override
    public void onConnectionState(String e) {
        super.onConnectionState(e);
        // "onAddStream" means the remote stream has arrived, so the pending poor-connection task
        // is cancelled.
        if (e.equalsIgnoreCase("onAddStream")) {
            if (uiHandler != null && poorConnectionTask != null) {
                uiHandler.removeCallbacks(poorConnectionTask);
            }
            // runOnUiThread runs the fragment call on the UI thread, immediately when already
            // there and otherwise by posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (streamFragment != null && streamFragment.isAdded()) {
                        streamFragment.startLoading();
                    }
                }
            });
        }
    }

    /**
     * Tears down the viewing UI before the end screen appears: keyboard, portrait orientation,
     * viewer dialog, and the poor-connection and follow-prompt tasks. dm is forwarded to
     * StreamEndFragment unchanged. roomInfo must be non-null for the presenter details.
     */
    public void showStreamEnded(String reason, String name, String duration, boolean dm) {
        AppUtils.hideKeyboard(this);

        setLandscape(false);
        if (viewerDialog != null && viewerDialog.isAdded()) {
            viewerDialog.dismiss();
        }
        if (uiHandler != null) {
            if (poorConnectionTask != null) {
                uiHandler.removeCallbacks(poorConnectionTask);
            }
            if (followPromptTask != null) {
                uiHandler.removeCallbacks(followPromptTask);
            }
        }
        replaceFragment(StreamEndFragment.newInstance(reason, name, duration, roomInfo.presenterAvatar,
                roomInfo.presenterIsVip, roomInfo.presenterIsSuperVip, dm), null);
    }

    private void setLandscape(boolean isLandscape) {
        // The requested orientation is fixed rather than sensor-driven, so the device stays in the
        // room's orientation until it is set again.
        Logger.log("StreamViewActivity", "isLandscape : " + isLandscape);
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Logger.log("StreamViewActivity", "request landscape");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Logger.log("StreamViewActivity", "request portrait");
        }
    }

    /**
     * Handles "changeStreamRoom". With success false, only the loading view is hidden. On success,
     * roomInfo is overwritten field by field and the VIP flags map any non-zero int, or a missing
     * key read as 0, to a boolean. The fragment, follow state, prompt, viewer list, renderer and
     * neighbours are then refreshed, and the old group call is dropped. A missing key throws
     * before hideLoading runs, and handleJsonMessage swallows that exception, so the loading view
     * stays.
     */
    private void handleRoomInfo(JSONObject json) throws Exception {
        if (json.getBoolean("success")) {
            JSONObject room = json.getJSONObject("room");
            roomInfo.id = room.getString("id");
            roomInfo.presenterId = room.getString("presenterId");
            roomInfo.presenterName = room.getString("presenterName");
            roomInfo.presenterAvatar = room.getString("presenterAvatar");
            roomInfo.presenterCover = room.getString("presenterCover");
            roomInfo.presenterIsVip = room.optInt("presenterIsVip", 0) != 0;
            roomInfo.presenterIsSuperVip = room.optInt("presenterIsSuperVip", 0) != 0;
            roomInfo.name = room.getString("name");
            roomInfo.viewers = room.getInt("viewers");
            roomInfo.donated = room.getInt("donated");
            roomInfo.isLandscape = room.getBoolean("isLandscape");

            setLandscape(roomInfo.isLandscape);

            boolean canFollow = room.getBoolean("canFollow");

            streamFragment.changeRoom(roomInfo);
            streamFragment.setFollowState(canFollow);
            scheduleFollowPrompt(canFollow);

            streamFragment.resetViewers();
            localRenderer.clearImage();

            initViews();

            try {
                // Failures while resetting the call are printed only, so hideLoading still runs
                // afterwards.
                setCallState(4);
                callController.removePeer("groupcall1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        streamFragment.hideLoading();
    }

    /**
     * Linear, case-insensitive search on id. The first match wins, and -1 is returned when
     * roomInfo's id is not in rooms.
     */
    private int findRoomIndex() {
        int index = -1;
        for (int i = 0; i < rooms.size(); i++) {
            LiveRoom room = rooms.get(i);
            if (room.id.equalsIgnoreCase(roomInfo.id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Call signalling, run for every message after handleJsonMessage's switch. The first two ids
     * are matched ignoring case and the rest exactly. Unknown ids fall through without effect.
     * Missing keys throw to the caller, where the exception is swallowed.
     */
    private void handleSignal(JSONObject json, String id) throws Exception {
        Logger.log("StreamViewActivity1", json.toString());
        if (id.equalsIgnoreCase("streamCallRequest")) {
            int timeLeft = json.getInt("timeLeft");
            JSONObject profile = json.getJSONObject("calleeProfile");
            // The callee id arrives as an int and is turned into a string so it can be compared
            // with the current user's id.
            String userId = "" + profile.getInt("id");
            String name = profile.getString("displayname");
            String avatar = profile.getString("avatar");

            // When another viewer is being called, their avatar and name go to updateCallState(2,
            // …). When this user is the callee, state 0 shows the presenter instead.
            if (!userId.equalsIgnoreCase(getCurrentUser().getUserId())) {
                updateCallState(2, avatar, name, timeLeft);
            } else {
                try {
                    updateCallState(0, roomInfo.presenterAvatar, roomInfo.presenterName, timeLeft);
                } catch (Exception e) {
                    updateCallState(0, avatar, name, timeLeft);
                }
                if (streamFragment != null && streamFragment.isAdded()) {
                    streamFragment.stopLoading();
                }
            }

            if (streamFragment != null && streamFragment.isAdded()) {
                streamFragment.setChatWide();
            }
        } else if (id.equalsIgnoreCase("streamCallResult")) {
            int result = json.getInt("result");
            // A result of 0 for this user sets state 3. For another user it joins their group call
            // as the "groupcall1" peer and sets state 5. Any non-zero result tears the call down.
            if (result == 0) {
                JSONObject profile = json.getJSONObject("calleeProfile");
                String userId = "" + profile.getInt("id");
                String name = profile.getString("displayname");
                if (getCurrentUser().getUserId().equals(userId)) {
                    updateCallState(3, "", name, 0);
                } else {
                    callController.addPeer("groupcall1");
                    updateCallState(5, "", name, 0);
                    if (streamFragment != null && streamFragment.isAdded()) {
                        streamFragment.setChatWide();
                    }
                }
            } else {
                stopStream();
            }
        } else if (id.equals("streamCallEnded")) {
            stopStream();
        } else if (id.equals("iceCandidateGroup")) {
            // The candidate arrives as a JSON string inside the message and is parsed separately.
            // It is buffered until callController.groupCall is true.
            JSONObject candidate = new JSONObject(json.getString("candidate"));
            if (callController.groupCall) {
                callController.addRemoteIceCandidate("groupcall1",
                        candidate.getString("sdpMid"),
                        candidate.getInt("sdpMLineIndex"),
                        candidate.getString("candidate"));
            } else {
                pendingCandidates.add(candidate);
            }
        } else if (id.equals("viewerGroupResponse")) {
            callController.handleAnswer("groupcall1", json.getString("sdpAnswer"));
        }
    }

    private void stopStream() {
        // Shows loading only when it is not already showing, and narrows the chat again.
        if (streamFragment != null && streamFragment.isAdded()) {
            if (!streamFragment.isLoading()) {
                streamFragment.startLoading();
            }
            streamFragment.setChatNarrow();
        }

        // localStarted is cleared before pause, so a second stopStream does not pause twice, even
        // if pause threw the first time.
        if (callController.localStarted) {
            callController.localStarted = false;
            try {
                callController.pause();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Call state 4 is set and the group peer removed on every stop, whether or not local media
        // had started.
        setCallState(4);
        if (confirmDialog != null && confirmDialog.isAdded()) {
            confirmDialog.dismiss();
        }
        callController.removePeer("groupcall1");
    }

    /**
     * Only mutes callController when it exists; nothing else happens here.
     */
    public void startCall() {
        if (callController != null) {
            callController.mute();
        }
    }

    /**
     * Only unmutes callController when it exists.
     */
    public void showControls() {
        if (callController != null) {
            callController.unmute();
        }
    }

    public void hideControls() {
        AppUtils.hideKeyboard(this);
    }

    /**
     * Shares promoUrl through the Facebook ShareDialog. The CallbackManager and the dialog are
     * created once and reused, so the callback is registered only once. No dialog opens while one
     * is already pending (shareAllowed false) or when the device cannot show link content. Every
     * callback outcome re-enables sharing and restores fullscreen.
     */
    public void sendEndCall() {
        AppUtils.initFacebook(this);
        if (promoUrl != null) {
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }

            if (shareDialog == null) {
                shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onCancel() {
                        shareAllowed = true;
                        enterFullscreen();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        shareAllowed = true;
                        enterFullscreen();
                    }

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        shareAllowed = true;
                        enterFullscreen();
                    }
                });
            }
            if (shareAllowed && ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(promoUrl))
                    .build();
                shareDialog.show(shareLinkContent);
                shareAllowed = false;
            }
        }
    }

    /**
     * Sends {"id":"stop"} over the socket. This runs both from onBackPressed and from onDestroy,
     * so leaving by back sends it twice.
     */
    public void sendRejectCall() {
        try {
            JSONObject stop = new JSONObject();
            stop.put("id", "stop");
            sendSocketMessage(stop.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void followRoomPresenter() {
        // Does nothing until the presenter id is known.
        if (roomInfo != null && roomInfo.presenterId != null) {
            followPresenter(roomInfo.presenterId);
        }
    }

    /**
     * Same teardown as showStreamEnded, then ViewStreamEndFragment under the tag "ViewStreamEnd".
     * canFollow falls back to false when viewInfo was never built.
     */
    public void endStreamWithReason(int viewers, String duration, String tiencop) {
        AppUtils.hideKeyboard(this);

        setLandscape(false);

        if (viewerDialog != null && viewerDialog.isAdded()) {
            viewerDialog.dismiss();
        }
        if (uiHandler != null) {
            if (poorConnectionTask != null) {
                uiHandler.removeCallbacks(poorConnectionTask);
            }
            if (followPromptTask != null) {
                uiHandler.removeCallbacks(followPromptTask);
            }
        }
        boolean canFollow = viewInfo != null ? viewInfo.canFollow : false;
        replaceFragment(ViewStreamEndFragment.newInstance(roomInfo, viewers, duration, tiencop, canFollow), "ViewStreamEnd");
    }

    @Override
    protected void onBalanceChanged(String coin) throws Exception {
        // The raw coin string is stored first, so getFormattedThoc below formats the new value.
        getCurrentUser().setThoc(coin);

        if (streamFragment != null && streamFragment.isAdded()) {
            streamFragment.setUserCoin(getCurrentUser().getFormattedThoc());
        }
    }

    @Override
    public void handleJsonMessage(JSONObject json) {
        // super handles the message before this activity does. Any exception from here on,
        // including a missing "id", is swallowed, and the rest of the message is skipped.
        super.handleJsonMessage(json);
        try {
            String id = json.getString("id");
            switch (id) {
                case "viewerResponse": {
                    // The SDP answer is applied to the "wowzaserver" peer before "response" is
                    // checked, so a message without "response" still completes the connection,
                    // then returns.
                    callController.handleAnswer("wowzaserver", json.getString("sdpAnswer"));
                    if (json.optString("response", null) == null) {
                        return;
                    }
                    if (json.optString("response", null).equalsIgnoreCase("accepted")) {
                        JSONObject room = json.getJSONObject("roomInfo");
                        promoUrl = room.getString("promoUrl");
                        // Presenter fields are copied only when fromActivity is 0. With 1, the
                        // values from the intent extra stay. donated is updated in both cases.
                        if (fromActivity == 0) {
                            Logger.log("TAG", room.toString());
                            roomInfo.presenterId = room.getString("presenterId");
                            roomInfo.presenterName = room.getString("presenterName");
                            roomInfo.presenterAvatar = room.getString("presenterAvatar");
                            roomInfo.presenterIsVip = room.optInt("presenterIsVip", 0) != 0;
                            roomInfo.presenterIsSuperVip = room.optInt("presenterIsSuperVip", 0) != 0;
                            roomInfo.name = room.getString("name");
                            roomInfo.viewers = room.getInt("viewers");
                            roomInfo.isLandscape = room.getBoolean("isLandscape");
                            if (streamFragment.isAdded()) {
                                streamFragment.updateRoomInfo(roomInfo);
                            }

                            setLandscape(roomInfo.isLandscape);
                        }
                        roomInfo.donated = room.getInt("donated");

                        // viewInfo is rebuilt from roomInfo. coverUrl comes from
                        // roomInfo.presenterCover, which this message does not set.
                        viewInfo = new TipItem();
                        viewInfo.userId = roomInfo.presenterId;
                        viewInfo.username = roomInfo.presenterName;
                        viewInfo.displayName = roomInfo.presenterName;
                        viewInfo.avatarUrl = roomInfo.presenterAvatar;
                        viewInfo.coverUrl = roomInfo.presenterCover;
                        viewInfo.isVip = roomInfo.presenterIsVip;
                        viewInfo.isSuperVip = roomInfo.presenterIsSuperVip;
                        viewInfo.thoc = roomInfo.donated;
                        boolean canFollow = room.getBoolean("canFollow");
                        viewInfo.canFollow = canFollow;
                        // A room that can still be followed arms the three-minute prompt;
                        // otherwise any pending prompt is cancelled.
                        scheduleFollowPrompt(canFollow);

                        if (streamFragment.isAdded()) {
                            streamFragment.setCoinCount(roomInfo.donated);
                            streamFragment.setFollowState(canFollow);
                        }

                        initViews();
                    } else if (json.optString("response", null).equalsIgnoreCase("rejected")) {
                        AppUtils.showToast(this, json.getString("message"));
                    }
                    break;
                }
                case "iceCandidate": {
                    // The candidate is a JSON string parsed separately. It waits in
                    // pendingCandidates until callController.answered is true.
                    JSONObject candidate = new JSONObject(json.getString("candidate"));
                    if (callController.answered) {
                        callController.addRemoteIceCandidate("wowzaserver",
                                candidate.getString("sdpMid"),
                                candidate.getInt("sdpMLineIndex"),
                                candidate.getString("candidate"));
                    } else {
                        pendingCandidates.add(candidate);
                    }
                    break;
                }
                case "streamMsg": {
                    String type = json.getString("type");
                    // All stream messages are dropped while the fragment is not added.
                    if (streamFragment.isAdded()) {
                        if (type.equalsIgnoreCase("heart")) {
                            String from = json.getString("userId");
                            String name = json.getString("displayName");
                            boolean isVip = json.getBoolean("isVip");
                            boolean isSuperVip = json.getBoolean("isSuperVip");
                            int heart = json.getInt("total");
                            // The current user's id is passed along with the sender's, so the
                            // fragment can tell its own hearts apart.
                            streamFragment.onHeartReceived(getCurrentUser().getUserId(), from, name, heart, isVip, isSuperVip);
                        } else if (type.equalsIgnoreCase("chat")) {
                            String userId = json.getString("userId");
                            String text = json.getString("text");
                            FeedItem feedItem;
                            // A userId of "1" gets a text-only feed item, and the return skips
                            // handleSignal, which has no case for this id anyway.
                            if (userId.equalsIgnoreCase("1")) {
                                feedItem = new FeedItem(text);
                                streamFragment.handleFeedItem(feedItem);
                                return;
                            } else {
                                boolean bullet = json.getBoolean("bullet");
                                // This user's own plain messages are skipped, while bullet
                                // messages from anyone are shown. Example: own id "42", text "hi",
                                // bullet false, nothing happens; with bullet true, a type-1 item
                                // is added.
                                if (userId.equalsIgnoreCase(getCurrentUser().getUserId()) && !bullet) {
                                    return ;
                                }
                                String avatar = json.getString("avatar");
                                String name = json.getString("name");
                                boolean isVip = json.getBoolean("isVip");
                                boolean isSuperVip = json.getBoolean("isSuperVip");
                                feedItem = new FeedItem(bullet ? 1 : 0, userId, isVip, isSuperVip, name, avatar, text);
                                streamFragment.handleFeedItem(feedItem);
                            }
                        } else if (type.equalsIgnoreCase("gift")) {
                            String name = json.getString("name");
                            String avatar = json.getString("avatar");
                            // Here userId is read as an int, unlike the string ids used by hearts
                            // and chat.
                            int userId = json.getInt("userId");
                            boolean isVip = json.getBoolean("isVip");
                            boolean isSuperVip = json.getBoolean("isSuperVip");
                            int giftId = json.getInt("giftId");
                            int giftCount = json.getInt("quantity");
                            int donated = json.getInt("donated");
                            streamFragment.showGiftFly(giftId, giftCount, userId, name, avatar, isVip, isSuperVip, donated);
                        }
                    }
                    break;
                }
                case "streamStopped": {
                    int viewers = json.getInt("viewers");
                    String duration = json.getString("duration");
                    String tiencop = json.getString("thoc");
                    String reason = json.optString("reason", null);
                    String source = json.optString("type", null);
                    // The stop source maps case-insensitively: "user" to 1, "admin" to 2, anything
                    // else or missing to 0. Example: type "admin" with empty reason calls
                    // showStreamEnded with dm false, because dm is sourceId == 1.
                    int sourceId = source != null ? (source.equalsIgnoreCase("user") ? 1 : (source.equalsIgnoreCase("admin") ? 2 : 0)) : 0;
                    // A null or empty reason, or the fixed end-of-room text, counts as a normal
                    // end. Any other reason is shown on StreamEndFragment.
                    if ((reason == null || reason.equalsIgnoreCase("")) || reason.equalsIgnoreCase("Phòng đã kết thúc")) {
                        // The optional "room" object updates only presenter id and avatar before
                        // the end screen reads them.
                        JSONObject room = json.optJSONObject("room");
                        if (room != null) {
                            roomInfo.presenterId = room.getString("presenterId");
                            roomInfo.presenterAvatar = room.getString("presenterAvatar");
                        }
                        // end stream dialog
                        if (sourceId == 0) {
                            endStreamWithReason(viewers, duration, tiencop);
                        } else {
                            showStreamEnded(reason, roomInfo.presenterName, duration, sourceId == 1);
                        }
                    } else {
                        showStreamEnded(reason, roomInfo.presenterName, duration, sourceId == 1);
                    }
                    break;
                }
                case "newviewer": {
                    if (streamFragment.isAdded()) {
                        int viewers = json.getInt("viewers");
                        streamFragment.updateViewerCount(viewers, json);
                    }
                    break;
                }
                case "removeviewer": {
                    if (streamFragment.isAdded()) {
                        int viewers = json.getInt("viewers");
                        // The extra true marks the update as a viewer leaving.
                        streamFragment.updateViewerCount(viewers, json, true);
                    }
                    break;
                }
                case "errorMsg": {
                    json.getString("text");
                    String type = json.getString("type");
                    // Only balanceError and vipExpired open dialogs. Any other type, including
                    // "confirm", does nothing.
                    if (type.equalsIgnoreCase("balanceError")) {
                        DialogHelper.showNotEnoughCoinDialog(false);
                    } else if (type.equalsIgnoreCase("vipExpired")) {
                        DialogHelper.showNeedVipDialog();
                    } else if (type.equalsIgnoreCase("confirm")) {
                    }
                    break;
                }
                case "newbalance": {
                    if (streamFragment.isAdded()) {
                        // Shows the balance already stored on the current user; the message's own
                        // fields are not read here.
                        streamFragment.setUserCoin(getCurrentUser().getFormattedThoc());
                    }
                    break;
                }
                case "changeStreamRoom": {
                    handleRoomInfo(json);
                    break;
                }
                case "getStreamListResponse": {
                    int result = json.getInt("result");
                    // The list is cleared even when result is not 200. In that case initViews is
                    // not called, so the old neighbour URLs remain. A missing key mid-loop leaves
                    // a partial list.
                    rooms.clear();
                    if (result == 200) {
                        JSONArray data = json.getJSONArray("rooms");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            LiveRoom room = new LiveRoom();
                            room.id = jsonObject.getString("id");
                            room.presenterId = jsonObject.getString("presenterId");
                            room.presenterName = jsonObject.getString("presenterName");
                            room.presenterAvatar = jsonObject.getString("presenterAvatar");
                            room.presenterCover = jsonObject.getString("presenterCover");
                            room.presenterIsVip = jsonObject.optInt("presenterIsVip", 0) != 0;
                            room.presenterIsSuperVip = jsonObject.optInt("presenterIsSuperVip", 0) != 0;
                            room.name = jsonObject.getString("name");
                            room.viewers = jsonObject.getInt("viewers");
                            room.isVip = jsonObject.getBoolean("isVip");
                            room.promoUrl = jsonObject.getString("promoUrl");
                            rooms.add(room);
                        }
                        initViews();
                    }
                    break;
                }
                case "streamRoomAdded": {
                    JSONObject roomJson = json.getJSONObject("room");
                    LiveRoom room = new LiveRoom();
                    room.id = roomJson.getString("id");
                    room.presenterId = roomJson.getString("presenterId");
                    room.presenterName = roomJson.getString("presenterName");
                    room.presenterAvatar = roomJson.getString("presenterAvatar");
                    room.presenterCover = roomJson.getString("presenterCover");
                    room.presenterIsVip = roomJson.optInt("presenterIsVip", 0) != 0;
                    room.presenterIsSuperVip = roomJson.optInt("presenterIsSuperVip", 0) != 0;
                    room.name = roomJson.getString("name");
                    room.viewers = roomJson.getInt("viewers");
                    room.isVip = roomJson.getBoolean("isVip");
                    room.promoUrl = roomJson.getString("promoUrl");
                    // Appended at the end without looking for an existing entry with the same id,
                    // and neighbours are recomputed right away.
                    rooms.add(room);
                    initViews();
                    break;
                }
                case "streamRoomRemoved": {
                    // Removes the first room with a matching id, ignoring case. initViews runs
                    // even when nothing matched.
                    for (int i = 0; i < rooms.size(); i++) {
                        LiveRoom room = rooms.get(i);
                        if (room.id.equalsIgnoreCase(json.getString("roomId"))) {
                            rooms.remove(i);
                            break ;
                        }
                    }
                    initViews();
                    break;
                }
                case "listGifts": {
                    ArrayList<GiftItem> items = new ArrayList<>();
                    JSONArray jsonNews = json.getJSONArray("gifts");
                    for (int i = 0; i < jsonNews.length(); i++) {
                        JSONObject jsonObject = jsonNews.getJSONObject(i);
                        int id2 = jsonObject.getInt("id");
                        // optInt and optString give 0 and "" for missing keys, so a gift only
                        // needs its "id".
                        GiftItem feedItem = new GiftItem(
                                id2,
                                jsonObject.optInt("sort"),
                                jsonObject.optInt("price"),
                                jsonObject.optString("url"),
                                jsonObject.optString("actionname"),
                                jsonObject.optString("name"),
                                jsonObject.optString("slugname")
                        );
                        items.add(feedItem);
                    }
                    if (streamFragment.isAdded()) {
                        // A GiftItem instance serves as the Comparator. Sorting and display happen
                        // only while the fragment is added; otherwise the parsed list is
                        // discarded.
                        Collections.sort(items, new GiftItem());
                        streamFragment.setGifts(items, roomInfo.isLandscape);
                        streamFragment.setUserCoin(getCurrentUser().getFormattedThoc());
                    }
                    break;
                }
            }
            handleSignal(json, id);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a stop recorded in AppUtils while this activity was not in the foreground. This
        // uses the same reason rule as "streamStopped", but with no source mapping: a normal end
        // always goes to ViewStreamEndFragment and any other reason gets dm false. The flag is not
        // cleared here, so every later resume replays it.
        if (AppUtils.streamStopped) {
             try {
                int viewers = AppUtils.streamStoppedData.getInt("viewers");
                String duration = AppUtils.streamStoppedData.getString("duration");
                String tiencop = AppUtils.streamStoppedData.getString("thoc");
                String reason = AppUtils.streamStoppedData.optString("reason", null);
                if ((reason == null || reason.equalsIgnoreCase("")) || reason.equalsIgnoreCase("Phòng đã kết thúc")) {
                    JSONObject room = AppUtils.streamStoppedData.optJSONObject("room");
                    if (room != null) {
                        roomInfo.presenterId = room.getString("presenterId");
                        roomInfo.presenterAvatar = room.getString("presenterAvatar");
                    }
                    // end stream dialog
                    endStreamWithReason(viewers, duration, tiencop);
                } else {
                    showStreamEnded(reason, roomInfo.presenterName, duration, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs on every resume; it only takes effect in landscape.
        enterFullscreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends "stop" after super.onDestroy, whether or not onBackPressed already did.
        sendRejectCall();
    }

    @Override
    protected void unregisterConnectivityReceiver() {
        // Sets up the viewer screen: analytics event, room and origin from the extras, the stream
        // fragment, the accept button, the loading view and the system-UI listener. roomInfo must
        // be present in the extras, because fromActivity 1 and StreamViewFragment.newInstance both
        // read it.
        logAnalyticsEvent("Stream_View");
        if (getIntent() != null && getIntent().getExtras() != null) {
            roomInfo = getIntent().getExtras().getParcelable("data");
            fromActivity = getIntent().getExtras().getInt("FromActivity");
        }
        if (fromActivity == 1) {
            setLandscape(roomInfo.isLandscape);
        }

        streamFragment = StreamViewFragment.newInstance(roomInfo, getCurrentUser());
        replaceFragment(streamFragment, "StreamViewFragment");

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Local media is started before "streamAcceptCall" is sent. A failure in
                    // either step is printed only.
                    callController.startLocalMedia();
                    JSONObject message = new JSONObject();
                    message.put("id", "streamAcceptCall");
                    sendSocketMessage(message.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        SimpleDraweeView loadingImage = (SimpleDraweeView) findViewById(com.soccer.gfb.R.id.loading);
        // The loading view lives in this activity's layout and is handed to the fragment, which
        // shows and hides it.
        streamFragment.setLoadingView(loadingImage);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Bars that become visible are hidden again only when uiChangeTime is later than
                // uiShownTime. enterFullscreen adds its own landscape check.
                if (AppUtils.uiChangeTime > AppUtils.uiShownTime && visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    enterFullscreen();
                }
            }
        });
    }
}
