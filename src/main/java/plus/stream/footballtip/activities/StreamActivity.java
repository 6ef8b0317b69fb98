/*
 * Drives the broadcaster side of a live stream. startPublish registers the stream name with the
 * call controller and shows the publishing fragment. handleJsonMessage then reacts to server
 * messages for ICE candidates, the presenter answer, viewers, gifts, chat, hearts, in-stream calls
 * and the stream's end. ICE candidates that arrive before the presenter answer are queued in
 * pendingCandidates and replayed once the answer is handled. The isStreaming flag decides whether
 * back asks to stop the stream and whether the end screen is shown. A one-minute countdown started
 * on pause sets timedOut, which onResume uses to stop the stream or restart the app.
 */
package plus.stream.footballtip.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.FootballtipApp;
import plus.stream.footballtip.feed.FeedItem;
import plus.stream.footballtip.feed.GiftItem;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.fragment.PublishStreamEndFragment;
import plus.stream.footballtip.fragment.PublishStreamFragment;
import plus.stream.footballtip.fragment.StartStreamFragment;
import plus.stream.footballtip.fragment.StreamEndFragment;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.dialog.ProfileDialog;
import plus.stream.footballtip.widget.dialog.QuestionDialog;

public class StreamActivity extends StreamActivity2 {
	private String streamName;
	private PublishStreamFragment streamFragment;
	/**
	 * answerReceived decides whether incoming ICE candidates go straight to the controller or wait
	 * in pendingCandidates. initStreamWidget sets it back to false so a new connection queues
	 * again until its own answer arrives.
	 */
	private boolean isStreaming, answerReceived = false;
	/**
	 * Holds candidates received before presenterResponse, in arrival order. They are replayed in
	 * that same order right after handleAnswer.
	 */
	private ArrayList<JSONObject> pendingCandidates = new ArrayList<>();
	private CallbackManager callbackManager2;
	private ShareDialog shareDialog;
	private PublishStreamEndFragment endStreamFragment;
	private String promoUrl;
	/**
	 * Started in onPause while the publishing fragment is attached. If onResume does not cancel it
	 * within 60 s, it sets timedOut. Each one-second tick only logs the whole seconds left, e.g.
	 * 59000 ms logs 59.
	 */
	private CountDownTimer restartTimer = new CountDownTimer(60_000, 1000) {
		public void onTick(long millisUntilFinished) {
			Logger.log("CountDownRestart", "" + millisUntilFinished / 1000);
		}

		public void onFinish() {
			timedOut = true;
		}
	};
	/**
	 * rejected is set when the server refuses the presenter, and it picks which reply a later
	 * vipExpired error gets. timedOut is read in onResume after a long pause.
	 */
	private boolean shareToFacebook, rejected = false, timedOut = false;
	private ProfileDialog inviteDialog;
	/**
	 * Goes false while the share dialog is open and back to true on success, cancel or error. This
	 * stops showControls from opening a second dialog.
	 */
	private boolean canShare = true;
	/**
	 * A non-null calleeId means the streamer has picked a viewer to call. onCallEvent shows the
	 * invite dialog only then, and closing that dialog clears the value again.
	 */
	private String calleeId = null;

	/**
	 * Stores the viewer to call and requests that viewer's profile through ProfileManager, passing
	 * the current user's id.
	 */
	public void setCalleeId(String calleeId) {
		this.calleeId = calleeId;
		ProfileManager.getInstance().getProfile(this.getCurrentUser().getUserId(),
				this.calleeId);
	}

	/**
	 * Tears down an in-stream call. It sets call state 4, lowers the chat if the publishing
	 * fragment is attached, dismisses an open confirm dialog and removes the "groupcall1" peer. It
	 * runs for streamCallEnded and for a streamCallResult other than 0.
	 */
	private void hideControls() {
		setCallState(4);
		if (this.streamFragment != null && this.streamFragment.isAdded()) {
			this.streamFragment.lowerChat();
		}
		if (confirmDialog != null && confirmDialog.isAdded()) {
			confirmDialog.dismiss();
		}
		callController.removePeer("groupcall1");
	}

	/**
	 * Requests a call with the selected callee
	 */
	private void sendEndCall() {
		// The streamRequestCall message is sent before local media starts. A failure in either
		// step is only printed.
		try {
			JSONObject object1 = new JSONObject();
			object1.put("id", "streamRequestCall");
			object1.put("calleeId", calleeId);
			this.sendMessage(object1.toString());
			callController.startLocalMedia();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show calling dialog on streamer side
	 */
	private void showInviteDialog(TipItem tipItem) {
		// Stops a second call event from stacking another dialog while one is already showing.
		if (inviteDialog != null && inviteDialog.isAdded()) {
			return;
		}

		// The dialog's call button sends the call request and then dismisses the dialog. Closing
		// it without calling drops calleeId, so later call events show nothing until setCalleeId
		// runs again.
		inviteDialog = DialogHelper.showProfileDialog(tipItem, true, true,
				false, new ProfileDialog.ProfileListener() {
					@Override
					public void onCall() {
						sendEndCall();
						inviteDialog.dismiss();
					}

					@Override
					public void onClose() {
						calleeId = null;
					}
				});
	}

	@Override
	protected void initStreamWidget() {
		// Re-adds the server peer only while a stream name is set. endStreamWithStats clears
		// streamName, so after the stream ends this does nothing.
		if (streamName != null) {
			answerReceived = false;
			callController.setStreamName(streamName);
			callController.addPeer("wowzaserver");
		}
	}

	// Toggles mirroring of the local preview
	public boolean initViews() {
		// The camera is switched before the mirror flag flips. The return value is the new mirror
		// state, e.g. false becomes true.
		callController.switchCamera();
		mirrorLocal = !mirrorLocal;
		localRenderer.setMirror(mirrorLocal);
		return mirrorLocal;
	}

	public void startCall() {
		// Asks the user to confirm stopping the live stream. Yes sends a stop message and shows
		// the end screen with zeroed stats, but that screen appears only if isStreaming is still
		// true. No sets isStreaming to true.
		DialogHelper
				.showAcceptDialog(
						new SpannableString(
								getString(R.string.confirmStopLIVE)))
				.setListener(new QuestionDialog.QuestionListener() {

					@Override
					public void onPositiveClick(QuestionDialog dialog) {
						try {
							JSONObject object = new JSONObject();
							object.put("id", "stop");
							sendMessage(object.toString());
							endStreamWithStats(0, "00 : 00 : 00", "0");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onNegativeClick(QuestionDialog dialog) {
						isStreaming = true;
					}
				});
	}

	// Shares the room's promo link through the share dialog
	public void showControls() {
		// The keyboard is hidden even when there is nothing to share. promoUrl is set only by a
		// presenterResponse that was not rejected.
		AppUtils.hideKeyboard(StreamActivity.this);
		if (promoUrl == null) {
			return;
		}

		// The callback manager and the dialog are each created once and reused. onActivityResult
		// forwards results to callbackManager2, which is what makes the callbacks below fire.
		if (callbackManager2 == null) {
			callbackManager2 = CallbackManager.Factory.create();
		}

		if (shareDialog == null) {
			shareDialog = new ShareDialog(this);
			shareDialog.registerCallback(callbackManager2,
					new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							canShare = true;
						}

						@Override
						public void onCancel() {
							canShare = true;
						}

						@Override
						public void onError(FacebookException error) {
							canShare = true;
						}
					});
		}

		// Sharing needs canShare and a device that can show link content. Otherwise the call does
		// nothing.
		if (canShare && ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(promoUrl))
					.build();
			shareDialog.show(linkContent);

			canShare = false;
		}
	}

	public void endStreamWithStats(int viewCount, String duration,
			String totalHeart) {
		// Clearing streamName keeps initStreamWidget from re-adding the server peer.
		this.streamName = null;
		// This body runs at most once per stream, because isStreaming is then cleared. The
		// fragment is built once from the first stats, and later stats reach it through
		// scheduleUpdate in the streamStopped case.
		if (isStreaming) {
			if (endStreamFragment == null) {

				endStreamFragment = PublishStreamEndFragment.newInstance(
						getCurrentUser(), viewCount, duration, totalHeart);
			}
			replaceFragment(endStreamFragment, "PublishEndStream");
			isStreaming = false;
		}
	}

	/**
	 * Shows StreamEndFragment. The sdp argument carries the server's stop reason text and
	 * cancelled carries whether the stop came from a user; the user's name, avatar and two VIP
	 * flags are passed too.
	 */
	public void sendCallRequestWithSdp(final String sdp,
			final String durationTxt, boolean cancelled) {

		// isStreaming is cleared first, so a later back press leaves the screen instead of asking
		// to stop.
		isStreaming = false;

		// A days count of "0" means no VIP, or no super VIP.
		boolean hasFb = !getCurrentUser().getVipDaysRemaining().equalsIgnoreCase("0");
		boolean hasGg = !getCurrentUser().getSuperVipDaysRemaining().equalsIgnoreCase("0");

		replaceFragment(
				StreamEndFragment.newInstance(sdp, getCurrentUser().getDisplayName(),
						durationTxt, getCurrentUser().getAvatar(), hasFb, hasGg,
						cancelled), null);
	}

	/**
	 * Needs a controller and a non-empty caption; an empty caption shows an error and changes
	 * nothing. On success it registers the name and video flag with the controller, adds the
	 * server peer, logs the event, swaps in a new publishing fragment and then sets isStreaming.
	 */
	public void startPublish(String streamName, boolean video, boolean shareFb) {
		if (getCurrentUser() == null) {
			onBackPressed();
		}

		if (callController == null) {
			return;
		}

		if (TextUtils.isEmpty(streamName)) {
			AppUtils.showMessage(StreamActivity.this,
					getString(R.string.err_input_caption_live));
			return;
		}
		AppUtils.hideKeyboard(StreamActivity.this);
		this.streamName = streamName;
		// Read when the presenter answer arrives, to decide whether to open the share dialog.
		this.shareToFacebook = shareFb;
		callController.setStreamName(streamName);
		callController.setVip(video);
		callController.addPeer("wowzaserver");
		logAnalyticsEvent("Stream_Publish");
		streamFragment = PublishStreamFragment.newInstance(getCurrentUser());
		replaceFragment(streamFragment, "PublishStream");
		isStreaming = true;
	}

	@Override
	public void onCallEvent(TipItem tipItem) {
		// Call events are ignored until a callee has been chosen.
		if (this.calleeId != null) {
			this.showInviteDialog(tipItem);
		}
	}

	@Override
	protected void onBalanceChanged(String balance) throws Exception {
		getCurrentUser().setThoc(balance);
		// The balance is always stored on the user. The coin display is refreshed only while the
		// publishing fragment is attached.
		if (streamFragment != null && streamFragment.isAdded()) {
			streamFragment.refreshCoins();
		}
	}

	@Override
	public void handleJsonMessage(JSONObject jsonMessage) {
		try {
			// The parent class handles every message first, and this switch adds the broadcaster's
			// own handling. Any exception, such as a missing JSON key, ends handling of that
			// message silently.
			super.handleJsonMessage(jsonMessage);
			String id = jsonMessage.getString("id");
			switch (id) {
			case "iceCandidate":
				JSONObject candidate = new JSONObject(
						jsonMessage.getString("candidate"));
				// The candidate field is itself a JSON string and is parsed first. Candidates are
				// held back until handleAnswer has run for this connection.
				if (answerReceived) {
					callController.addRemoteIceCandidate("wowzaserver",
							candidate.getString("sdpMid"),
							candidate.getInt("sdpMLineIndex"),
							candidate.getString("candidate"));
				} else {
					pendingCandidates.add(candidate);
				}
				break;
			case "newviewer":
				if (streamFragment.isAdded()) {
					int viewers = jsonMessage.getInt("viewers");
					streamFragment.updateViewCount(viewers, jsonMessage);
				}
				break;
			case "removeviewer":
				if (streamFragment.isAdded()) {
					int viewers = jsonMessage.getInt("viewers");
					streamFragment.updateViewCount(viewers, jsonMessage, true);
				}
				break;
			case "presenterResponse":
				String response = jsonMessage.getString("response");
				// A rejected presenter clears isStreaming, so the back press closes the activity
				// without the stop prompt. It also sets rejected for vipExpired handling.
				if (response.equalsIgnoreCase("rejected")) {
					isStreaming = false;
					rejected = true;
					this.onBackPressed();

				} else {
					// answerReceived is set before the answer is applied, and the queued
					// candidates are then replayed. promoUrl comes from roomInfo, and with
					// shareToFacebook the share dialog opens 2 s later.
					answerReceived = true;
					callController.handleAnswer("wowzaserver",
							jsonMessage.getString("sdpAnswer"));
					for (JSONObject candidateObj : pendingCandidates) {
						callController.addRemoteIceCandidate("wowzaserver",
								candidateObj.getString("sdpMid"),
								candidateObj.getInt("sdpMLineIndex"),
								candidateObj.getString("candidate"));
					}
					JSONObject roomInfo = jsonMessage
							.getJSONObject("roomInfo");
					promoUrl = roomInfo.getString("promoUrl");

					if (shareToFacebook) {
						uiHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								showControls();
							}
						}, 2000);
					}

				}
				break;
			case "createRoomSuccess":
				// When the room is created, the controller is told to flush its ICE candidates.
				callController.flushIceCandidates();
				break;
			case "errorMsg":
				String errorMessage = jsonMessage.getString("text");
				String type = jsonMessage.getString("type");
				// Only a vipExpired error is acted on, 200 ms later. It shows the need-VIP dialog
				// if the presenter was not rejected, and otherwise shows the server text as a
				// message.
				if (type.equalsIgnoreCase("vipExpired")) {
					Logger.log("StreamActivity", "vip expired");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (!rejected) {
									DialogHelper.showNeedVipDialog();
								} else {
									AppUtils.showMessage(StreamActivity.this,
											errorMessage);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 200);
				}
				return;
			case "listGifts":
				// Each gift needs all seven fields, and one missing field drops the whole list
				// through the outer catch. The list is sorted using a GiftItem as comparator and
				// is passed on only when a publishing fragment exists.
				ArrayList<GiftItem> items = new ArrayList<GiftItem>();
				JSONArray array = jsonMessage.getJSONArray("gifts");
				for (int j = 0; j < array.length(); j++) {
					JSONObject objects = array.getJSONObject(j);
					int giftId = objects.getInt("id");
					int sort = objects.getInt("sort");
					int price = objects.getInt("price");

					String url = objects.getString("url");
					String actionname = objects.getString("actionname");
					String name = objects.getString("name");
					String slugname = objects.getString("slugname");
					GiftItem item = new GiftItem(giftId, sort, price, url,
							actionname, name, slugname);
					items.add(item);
				}
				if (streamFragment != null) {
					Collections.sort(items, new GiftItem());
					streamFragment.preloadGifts(items);
				}
				break;
			case "streamStopped":
				int viewCount = jsonMessage.getInt("viewers");
				String duration = jsonMessage.getString("duration");
				String totalHeart = jsonMessage.getString("thoc");
				// reason and type are optional. byUser becomes true only for type "user"; "admin",
				// any other value or no type leave it false.
				String reason = jsonMessage.optString("reason", null);
				String by = jsonMessage.optString("type", null);

				boolean byUser = false;

				if (by != null) {
					if (by.equalsIgnoreCase("user")) {
						byUser = true;
					} else if (by.equalsIgnoreCase("admin")) {
						byUser = false;
					}
				}

				// A non-empty reason leads to StreamEndFragment. Without one, the stats update an
				// attached end fragment, or create the end screen on the first stop.
				if (reason != null && !reason.equalsIgnoreCase("")) {
					if (streamFragment.isAdded()) {
						sendCallRequestWithSdp(reason, duration, byUser);
					}
				} else {
					if (endStreamFragment != null
							&& endStreamFragment.isAdded()) {
						endStreamFragment.scheduleUpdate(viewCount, duration,
								totalHeart);
					} else if (streamFragment.isAdded()) {
						endStreamWithStats(viewCount, duration, totalHeart);
					}
				}
				break;
			case "streamCallRequest":
				// A call request shows state 1 with the callee's avatar, name and seconds left,
				// then raises the chat.
				int timeLeft = jsonMessage.getInt("timeLeft");
				JSONObject calleeProfile = jsonMessage
						.getJSONObject("calleeProfile");
				String calleeName = calleeProfile.getString("displayname");
				String calleeAvatar = calleeProfile.getString("avatar");

				updateCallState(1, calleeAvatar, calleeName,
						timeLeft);

				if (streamFragment != null && streamFragment.isAdded()) {
					streamFragment.raiseChat();
				}
				break;
			case "streamCallEnded":
				this.hideControls();

				break;
			case "streamCallResult":
				// A result of 0 moves the call to state 3 with the callee's name. Any other value
				// runs hideControls.
				boolean result = jsonMessage.getInt("result") == 0 ? true
						: false;
				if (result) {
					calleeProfile = jsonMessage.getJSONObject("calleeProfile");
					calleeName = calleeProfile.getString("displayname");
					updateCallState(3, "", calleeName, 0);
				} else {
					hideControls();
				}

				break;
			case "streamMsg":
				// streamMsg is dropped while the publishing fragment is not attached. A heart adds
				// hearts with the sender's total, chat adds a feed item, and gift passes the gift
				// id, quantity, sender and donated value to flyGift.
				String sType = jsonMessage.getString("type");
				if (streamFragment != null && streamFragment.isAdded()) {
					if (sType.equalsIgnoreCase("heart")) {
						String ssuserId = jsonMessage.getString("userId");
						String rdisplayName = jsonMessage
								.getString("displayName");
						boolean isVip = jsonMessage.getBoolean("isVip");
						boolean isSuperVip = jsonMessage.getBoolean("isSuperVip");
						int hTotal = jsonMessage.getInt("total");
						streamFragment.addHeartFromUser(ssuserId, rdisplayName,
								hTotal, isVip, isSuperVip);
					} else if (sType.equalsIgnoreCase("chat")) {
						String suserId = jsonMessage.getString("userId");
						String txt = jsonMessage.getString("text");
						// A chat from userId "1" becomes a text-only FeedItem. Other senders carry
						// avatar, name, VIP flags and a bullet flag, mapped to 1 or 0.
						if (suserId.equalsIgnoreCase("1")) {
							FeedItem item = new FeedItem(txt);
							streamFragment.onNewMessage(item);
						} else {
							String savatar = jsonMessage.getString("avatar");
							boolean isSuperVip = jsonMessage
									.getBoolean("isSuperVip");
							boolean sessentional = jsonMessage
									.getBoolean("bullet");
							String sname = jsonMessage.getString("name");
							
							boolean isVip = jsonMessage.getBoolean("isVip");

							FeedItem feedItem = new FeedItem(sessentional
									? 1
									: 0, suserId, isVip, isSuperVip, sname, savatar, txt);
							streamFragment.onNewMessage(feedItem);
						}
					} else if (sType.equalsIgnoreCase("gift")) {
						String ssname = jsonMessage.getString("name");
						String savatar = jsonMessage.getString("avatar");
						boolean isVip = jsonMessage.getBoolean("isVip");
						boolean isSuperVip = jsonMessage.getBoolean("isSuperVip");
						int userId = jsonMessage.getInt("userId");
						int giftId = jsonMessage.getInt("giftId");
						int quantity = jsonMessage.getInt("quantity");
						int donated = jsonMessage.getInt("donated");

						streamFragment.flyGift(giftId, quantity, userId, ssname,
								savatar, isVip, isSuperVip, donated);
					}
				}
				break;
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Marks the app as in the foreground again. It then hands the result to the share callback
		// manager, which the share callbacks need in order to reset canShare.
		if (getApplication() != null
				&& getApplication() instanceof FootballtipApp) {
			((FootballtipApp) getApplication()).setForeground(true);
		}
		if (callbackManager2 != null) {
			callbackManager2.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (!handleBackPressed()) {
			return;
		}
		// While streaming, back shows the stop confirmation instead of leaving.
		if (isStreaming) {
			startCall();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled and nulled, so later onPause and onResume calls skip it.
		if (restartTimer != null) {
			restartTimer.cancel();
			restartTimer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The 60 s countdown starts only when the activity pauses with the publishing fragment
		// attached.
		if (streamFragment != null && streamFragment.isAdded()) {
			if (restartTimer != null) {
				restartTimer.start();
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Returning within 60 s cancels the countdown, so timedOut stays false.
		// showOverlayPermissionPrompt returns true here, so the controller resumes whenever one
		// exists.
		if (restartTimer != null) {
			restartTimer.cancel();
		}

		if (callController != null && showOverlayPermissionPrompt()) {
			callController.resume();
		}
		super.onResume();

		// After a timeout while streaming, this waits 500 ms. If the connection was lost, the
		// stream is stopped the same way a confirmed stop does it; otherwise the app is marked as
		// not in the foreground and restarted.
		if (isStreaming && timedOut) {
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (AppUtils.connectionLost) {
						AppUtils.showMessage(StreamActivity.this,
								getString(R.string.broken_room));
						try {
							JSONObject object = new JSONObject();
							object.put("id", "stop");
							sendMessage(object.toString());
							endStreamWithStats(0, "00 : 00 : 00", "0");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {

						if (getApplication() != null
								&& getApplication() instanceof FootballtipApp) {
							((FootballtipApp) getApplication())
									.setForeground(false);
						}
						Navigator.restartApp();
					}
				}
			}, 500);
		}
	}

	@Override
	protected boolean showOverlayPermissionPrompt() {
		return true;
	}

	@Override
	protected void unregisterConnectivityReceiver() {
		// Swaps the content back to the start-stream screen for the current user.
		this.replaceFragment(
				StartStreamFragment.newInstance(getCurrentUser()),
				"StartStream");
	}
}
