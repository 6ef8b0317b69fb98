/*
 * Runs a full-screen live-stream screen that shows WebRTC video in two renderers and a call
 * overlay with cover, avatar, name, countdown and end or accept buttons. Subclasses answer
 * showOverlayPermissionPrompt(). When it returns true the WebRtcClient is started and resumed.
 * When it returns false the client is initialized as a viewer that asks the socket for the stream
 * list. Socket connection and registerConnectivityReceiver build or rebuild the client and
 * renderers, and the client's signaling comes back through the SignalingListener callbacks.
 * updateCallState switches the overlay between numbered states, and uiHandler fades the controls
 * in and out. onDestroy releases the client, renderers, EGL context and audio settings that
 * onCreate and initViews set up.
 */
package plus.stream.footballtip.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soccer.gfb.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.fragment.PublishStreamEndFragment;
import plus.stream.footballtip.fragment.StreamEndFragment;
import plus.stream.footballtip.fragment.ViewStreamEndFragment;
import plus.stream.footballtip.webrtc.WebRtcClient;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.service.listener.ProfileListener;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.image.ImageProcessor;
import plus.stream.footballtip.widget.dialog.QuestionDialog;
import plus.stream.footballtip.widget.progressbar.CircleProgressBar;

public abstract class StreamActivity2 extends BaseActivity implements WebRtcClient.SignalingListener {

	/**
	 * Decides whether the local preview is mirrored. It is only read when
	 * showOverlayPermissionPrompt() is true; otherwise mirroring is forced off.
	 */
	protected boolean mirrorLocal = true;

	/**
	 * One EGL context shared by both renderers. It must outlive them, which is why onDestroy
	 * releases it after the renderers.
	 */
	private EglBase eglBase;
	protected SurfaceViewRenderer localRenderer;
	protected SurfaceViewRenderer groupRenderer;

	private LinearLayout groupCallLayout;
	private SimpleDraweeView coverImage;
	private FrameLayout avatarGroupCallFrame;
	private Avatar avatarView;
	private CircleProgressBar loadingProgress;
	private TextView nameView;
	private TextView statusView;

	private LinearLayout groupCallController;
	protected AppCompatImageView endButton;
	protected AppCompatImageView acceptButton;
	protected AppCompatImageView gradientBackground;
	protected AppCompatImageView switchCameraButton;
	private TextView secondaryNameView;

	protected WebRtcClient callController;
	protected AudioManager audioManager;

	/**
	 * Message 0 fades the controls out and message 1 fades them in. Delayed 0 messages give the
	 * auto-hide, and removing pending 0 messages cancels it.
	 */
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					hideControls();
					break;
				case 1:
					showControls();
					break;
			}
		}
	};

	protected Runnable poorConnectionTask;
	/**
	 * Posted 10 seconds after a DISCONNECTED report and cancelled on CONNECTED, so a drop that
	 * recovers within that window shows no message.
	 */
	private Runnable connectionLostTask = new Runnable() {
		@Override
		public void run() {
			AppUtils.showMessage(StreamActivity2.this, getString(R.string.lost_connecttion));
		}
	};

	protected ImageProcessor imageProcessor = new ImageProcessor();

	/**
	 * Focus changes are ignored. The listener exists only so the focus requested in initViews can
	 * be abandoned with the same object in onDestroy.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int i) {
		}
	};

	private HeadsetReceiver headsetReceiver;

	/**
	 * Forwards profile results to the subclass. It is registered only between onStart and onStop.
	 */
	private ProfileListener eventListener = new ProfileListener() {
		@Override
		public void onProfileLoaded(TipItem tipItem) {
			StreamActivity2.this.onCallEvent(tipItem);
		}
	};

	protected QuestionDialog confirmDialog;
	/**
	 * Called by the countdown when it finishes. The given state matches the call state passed to
	 * loadingProgress.start, so state 1 ends the call and state 0 rejects it. Either way the
	 * overlay then moves to state 4 and any open confirm dialog is closed.
	 */
	private CircleProgressBar.ProgressListener progressListener = new CircleProgressBar.ProgressListener() {
		@Override
		public void onFinish(int state) {
			try {
				if (state == 1) {
					sendEndCall();
				} else if (state == 0) {
					sendRejectCall();
				}

				setCallState(4);

				if (confirmDialog != null && confirmDialog.isAdded()) {
					confirmDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgress() {

		}
	};

	/**
	 * Switches the speakerphone when a wired headset is plugged or unplugged. It is registered in
	 * onResume and unregistered in onPause.
	 */
	private class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				if (intent.getAction().equalsIgnoreCase(android.content.Intent.ACTION_HEADSET_PLUG)) {
					// A missing "state" extra yields -1, and it falls through the switch along
					// with any value other than 0 or 1, leaving the speaker setting unchanged.
					int state = intent.getIntExtra("state", -1);
					switch (state) {
						case 0:
							Logger.log("HeadSet", "Headset unplugged");
							audioManager.setSpeakerphoneOn(true);
							break;
						case 1:
							Logger.log("HeadSet", "Headset plugged");
							audioManager.setSpeakerphoneOn(false);
							break;
					}
				}
			}
		}
	}

	/**
	 * -1 means no state has been applied yet. updateCallState stores each new state here before
	 * changing views. The end button and its dialog read it to choose between reject and end.
	 */
	protected int callState = -1;

	protected String isTaiXiuEnabled() {
		return "";
	}

	protected abstract void onCallEvent(TipItem content);

	protected abstract boolean showOverlayPermissionPrompt();

	protected void initStreamWidget() {

	}

	protected abstract void unregisterConnectivityReceiver();

	/**
	 * Each socket connection rebuilds the WebRTC client through registerConnectivityReceiver. Only
	 * a reconnect asks the subclass to re-init its widget. On the showOverlayPermissionPrompt()
	 * path the client is resumed afterwards.
	 */
	@Override
	public void onSocketConnected(ServerMessage socket, boolean reconnect) {
		super.onSocketConnected(socket, reconnect);

		registerConnectivityReceiver();
		if (reconnect) {
			initStreamWidget();
		}

		if (showOverlayPermissionPrompt()) {
			callController.resume();
		}
	}

	/**
	 * Records a "streamStopped" message in static AppUtils fields so other code can see it;
	 * onDestroy clears them. A message without "id" throws a JSONException that is only printed.
	 */
	@Override
	public void handleJsonMessage(JSONObject obj) {
		super.handleJsonMessage(obj);
		try {
			try {
					String id = obj.getString("id");
					if (id.equalsIgnoreCase("streamStopped")) {
						AppUtils.streamStopped = true;
						AppUtils.streamStoppedData = obj;
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionState(String state) {
		// Any state other than these two strings leaves the pending connection-lost message
		// untouched.
		if (state.equalsIgnoreCase("DISCONNECTED")) {
			uiHandler.postDelayed(connectionLostTask, 10000);
		} else if (state.equalsIgnoreCase("CONNECTED")) {
			uiHandler.removeCallbacks(connectionLostTask);
		}
	}

	@Override
	public void onPeerAnswered(String connectionid) {

	}

	@Override
	public void sendMessage(String code) {
		sendSocketMessage(code);
	}

	/**
	 * Moves the overlay with no cover, name or countdown. This fits states 4 and 5, which read
	 * none of these.
	 */
	protected void setCallState(int state) {
		updateCallState(state, "", "", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before the content view exists, so it precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		if (audioManager != null) {
			// The mode and speakerphone are saved before being overridden, and onDestroy restores
			// them from these fields.
			savedAudioMode = audioManager.getMode();
			audioManager.setMode(AudioManager.MODE_NORMAL);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			savedVolumeStream = getVolumeControlStream();
			savedSpeakerphone = audioManager.isSpeakerphoneOn();
			audioManager.setSpeakerphoneOn(true);
		}

		// Lets the stream appear over the lock screen and wake the display.
		if (getWindow() != null)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.activity_stream);

		initViews();

		// onCreate calls unregisterConnectivityReceiver before startCall, which goes on to
		// register again.
		unregisterConnectivityReceiver();
		startCall();
	}

	/**
	 * Init layout
	 */
	private void initViews() {
		// Renderers are bound here and also in registerConnectivityReceiver. That later path
		// rebuilds them only when they have been set to null.
		bindFootballTipService();


		//group video
		localRenderer = (SurfaceViewRenderer) findViewById(R.id.svrLocal);
		eglBase = EglBase.create();
		localRenderer.init(eglBase.getEglBaseContext(), null);
		// The local view stays below the media overlay while the group view sits above it, so the
		// group video draws over the local video.
		localRenderer.setZOrderMediaOverlay(false);
		localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
		if (showOverlayPermissionPrompt())
			localRenderer.setMirror(mirrorLocal);
		else
			localRenderer.setMirror(false);

		localRenderer.setKeepScreenOn(true);

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(am != null) {
			// Requests permanent focus on the voice-call stream, although onCreate sets the volume
			// keys to the music stream.
			am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
		}

		groupRenderer = (SurfaceViewRenderer) findViewById(R.id.svrGroup);
		groupRenderer.init(eglBase.getEglBaseContext(), null);
		groupRenderer.setZOrderMediaOverlay(true);
		groupRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

		coverImage = (SimpleDraweeView) findViewById(R.id.ivCoverGc);
		groupCallLayout = (LinearLayout) findViewById(R.id.llGroupCall);
		avatarGroupCallFrame = (FrameLayout) findViewById(R.id.flAvatarGroupCall);
		avatarView = (Avatar) findViewById(R.id.ivAvatarGc);
		loadingProgress = (CircleProgressBar) findViewById(R.id.loadingGc);
		loadingProgress.setMode(CircleProgressBar.ProgressMode.GROUP_CALL);
		nameView = (TextView) findViewById(R.id.tvNameGc);
		nameView.setColorText(Color.parseColor("#e8e8e8"));
		statusView = (TextView) findViewById(R.id.tvStatusGc);
		statusView.setColorText(ContextCompat.getColor(this, R.color.grayColor));

		groupCallController = (LinearLayout) findViewById(R.id.llGroupCallController);
		endButton = (AppCompatImageView) findViewById(R.id.btEndGc);
		acceptButton = (AppCompatImageView) findViewById(R.id.btAcceptGc);
		gradientBackground = (AppCompatImageView) findViewById(R.id.ivGradientBgGC);
		switchCameraButton = (AppCompatImageView) findViewById(R.id.ivSwitchCameraGc);

		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The confirmation text is chosen from callState at click time: state 0 asks to
				// reject, and any other state asks to end.
				SpannableString content;
				if (callState == 0)
					content = new SpannableString(getString(R.string.confirmRejectVideoCall));
				else
					content = new SpannableString(getString(R.string.confirmEndVideoCall));

				confirmDialog = DialogHelper.showConfirmDialog(content, getString(R.string.yes),
						getString(R.string.no), false);
				confirmDialog.setListener(new QuestionDialog.QuestionListener() {
					@Override
					public void onPositiveClick(QuestionDialog dialog) {
						// callState is read again when the user confirms, so a state change while
						// the dialog is open changes which message is sent.
						if (callState == 0)
							sendRejectCall();
						else
							sendEndCall();
					}

					@Override
					public void onNegativeClick(QuestionDialog dialog) {
					}
				});
			}
		});

		switchCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callController.switchCamera();
			}
		});

		secondaryNameView = (TextView) findViewById(R.id.tvNameGc1);
		secondaryNameView.setColorText(ContextCompat.getColor(this, R.color.grayColor));
	}

	/**
	 * Start call
	 */
	private void startCall() {
		registerConnectivityReceiver();

		// On the showOverlayPermissionPrompt() path the client started by
		// registerConnectivityReceiver is resumed. Otherwise the server is asked for the stream
		// list over the socket.
		if (showOverlayPermissionPrompt()) {
			callController.resume();
		} else {
			try {
				JSONObject message = new JSONObject();
				message.put("id", "getStreamList");
				sendSocketMessage(message.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Show controls
	 */
	private void showControls() {
		// Fades the controller in over 300 ms. The switch-camera button is faded in too, but only
		// on the path where showOverlayPermissionPrompt() is false.
		Animation AnimationLinearControls = new AlphaAnimation(0.0F, 1.0F);
		AnimationLinearControls.setInterpolator(new DecelerateInterpolator());
		AnimationLinearControls.setDuration(300);
		groupCallController.setVisibility(View.VISIBLE);
		groupCallController.startAnimation(AnimationLinearControls);

		if (!showOverlayPermissionPrompt()) {
			Animation AnimationButtonSwitchCamera = new AlphaAnimation(0.0F, 1.0F);
			AnimationButtonSwitchCamera.setInterpolator(new DecelerateInterpolator());
			AnimationButtonSwitchCamera.setDuration(300);
			switchCameraButton.setVisibility(View.VISIBLE);
			switchCameraButton.startAnimation(AnimationButtonSwitchCamera);
		}

		// Schedules an auto-hide 5 seconds after the controls appear.
		uiHandler.sendMessageDelayed(uiHandler.obtainMessage(0), 5000);
	}

	/**
	 * Hide controls
	 */
	private void hideControls() {
		Animation AnimationLinearControls = new AlphaAnimation(1.0F, 0.0F);
		AnimationLinearControls.setInterpolator(new AccelerateInterpolator());
		AnimationLinearControls.setDuration(300);
		// The view is set to GONE only when the fade ends, so it stays in place and visible while
		// it fades out.
		AnimationLinearControls.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				groupCallController.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationStart(Animation arg0) {
			}
		});
		groupCallController.startAnimation(AnimationLinearControls);

		if (!showOverlayPermissionPrompt()) {
			Animation AnimationButtonSwitchCamera = new AlphaAnimation(1.0F, 0.0F);
			AnimationButtonSwitchCamera.setInterpolator(new AccelerateInterpolator());
			AnimationButtonSwitchCamera.setDuration(300);
			AnimationButtonSwitchCamera.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation arg0) {
					switchCameraButton.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				public void onAnimationStart(Animation arg0) {
				}
			});
			switchCameraButton.startAnimation(AnimationButtonSwitchCamera);
		}
	}

	private void sendEndCall() {
		try {
			JSONObject message = new JSONObject();
			message.put("id", "streamEndCall");
			sendSocketMessage(message.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendRejectCall() {
		try {
			JSONObject message = new JSONObject();
			message.put("id", "streamRejectCall");
			sendSocketMessage(message.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True for any orientation value other than the portrait constant.
	 */
	public boolean isLandscape() {
		return getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * Applies one overlay layout per state. States 0 and 1 show cover, avatar and name and start a
	 * countdown of time. State 0 gives end and accept equal width, while state 1 shows only end.
	 * State 2 shows the same info without controls. State 3 hides the cover, shows the secondary
	 * name and lets a tap toggle the controls. State 5 keeps only the video and secondary name.
	 * State 4 clears and hides the overlay. Any other value only updates callState.
	 */
	protected void updateCallState(int state, String cover, String name, int time) {
		callState = state;

		if (state == 0) {
			groupRenderer.setVisibility(View.VISIBLE);
			groupRenderer.setZOrderMediaOverlay(true);
			coverImage.setVisibility(View.VISIBLE);
			gradientBackground.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.GONE);
			groupCallLayout.setVisibility(View.VISIBLE);
			groupCallLayout.setOnClickListener(null);
			avatarGroupCallFrame.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			statusView.setVisibility(View.VISIBLE);
			groupCallController.setVisibility(View.VISIBLE);
			secondaryNameView.setVisibility(View.GONE);

			loadImage(coverImage, cover);
			avatarView.loadImage(cover);
			nameView.setText(name);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) endButton.getLayoutParams();
			// Weights 1 and 1 split the controller row evenly between end and accept.
			layoutParams.weight = 1;
			endButton.setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) acceptButton.getLayoutParams();
			layoutParams.weight = 1;
			acceptButton.setLayoutParams(layoutParams);

			// The countdown reports back through progressListener.onFinish with this same state,
			// which decides between ending and rejecting.
			loadingProgress.start(progressListener, time, state);
		} else if (state == 1) {
			groupRenderer.setVisibility(View.VISIBLE);
			groupRenderer.setZOrderMediaOverlay(true);
			coverImage.setVisibility(View.VISIBLE);
			gradientBackground.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.GONE);
			groupCallLayout.setVisibility(View.VISIBLE);
			groupCallLayout.setOnClickListener(null);
			avatarGroupCallFrame.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			statusView.setVisibility(View.VISIBLE);
			groupCallController.setVisibility(View.VISIBLE);
			secondaryNameView.setVisibility(View.GONE);

			loadImage(coverImage, cover);
			avatarView.loadImage(cover);
			nameView.setText(name);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) endButton.getLayoutParams();
			// End takes the whole row with weight 2, and accept collapses with weight 0.
			layoutParams.weight = 2;
			endButton.setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) acceptButton.getLayoutParams();
			layoutParams.weight = 0;
			acceptButton.setLayoutParams(layoutParams);

			loadingProgress.start(progressListener, time, state);
		} else if (state == 2) {
			groupRenderer.setVisibility(View.VISIBLE);
			groupRenderer.setZOrderMediaOverlay(true);
			coverImage.setVisibility(View.VISIBLE);
			gradientBackground.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.GONE);
			groupCallLayout.setVisibility(View.VISIBLE);
			groupCallLayout.setOnClickListener(null);
			avatarGroupCallFrame.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);

			loadImage(coverImage, cover);
			avatarView.loadImage(cover);
			nameView.setText(name);

			statusView.setVisibility(View.VISIBLE);
			// Without controls here, the overlay offers no end or accept button in state 2.
			groupCallController.setVisibility(View.GONE);
			secondaryNameView.setVisibility(View.GONE);
		} else if (state == 3) {
			groupRenderer.setVisibility(View.VISIBLE);
			groupRenderer.setZOrderMediaOverlay(true);
			coverImage.setVisibility(View.GONE);
			gradientBackground.setVisibility(View.VISIBLE);
			// Switching camera is offered only when showOverlayPermissionPrompt() is false.
			if (showOverlayPermissionPrompt()) {
				switchCameraButton.setVisibility(View.GONE);
			} else {
				switchCameraButton.setVisibility(View.VISIBLE);
			}
			groupCallLayout.setVisibility(View.VISIBLE);
			avatarGroupCallFrame.setVisibility(View.INVISIBLE);
			nameView.setVisibility(View.INVISIBLE);
			statusView.setVisibility(View.INVISIBLE);
			groupCallController.setVisibility(View.VISIBLE);
			// The controls shown for state 3 fade out after 1 second.
			uiHandler.sendMessageDelayed(uiHandler.obtainMessage(0), 1000);

			secondaryNameView.setVisibility(View.VISIBLE);
			secondaryNameView.setText(name);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) endButton.getLayoutParams();
			layoutParams.weight = 2;
			endButton.setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) acceptButton.getLayoutParams();
			layoutParams.weight = 0;
			acceptButton.setLayoutParams(layoutParams);

			// The countdown from states 0 or 1 is stopped so it cannot fire onFinish once state 3
			// begins.
			loadingProgress.reset();

			groupCallLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A pending auto-hide is cancelled first so it cannot hide controls that this
					// tap has just shown. A tap shows them when hidden and hides them when
					// visible.
					uiHandler.removeMessages(0);
					if (groupCallController.getVisibility() == View.VISIBLE) {
						uiHandler.sendMessage(uiHandler.obtainMessage(0));
					} else {
						uiHandler.sendMessage(uiHandler.obtainMessage(1));
					}
				}
			});
		} else if (state == 5) {
			groupRenderer.setVisibility(View.VISIBLE);
			groupRenderer.setZOrderMediaOverlay(true);
			coverImage.setVisibility(View.GONE);
			gradientBackground.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.GONE);
			groupCallLayout.setVisibility(View.GONE);
			groupCallLayout.setOnClickListener(null);
			avatarGroupCallFrame.setVisibility(View.GONE);
			nameView.setVisibility(View.GONE);
			statusView.setVisibility(View.GONE);
			groupCallController.setVisibility(View.GONE);
			secondaryNameView.setVisibility(View.VISIBLE);

			secondaryNameView.setText(name);
		} else if (state == 4) {
			// The last frame is wiped before hiding so it does not reappear if the renderer is
			// shown again.
			groupRenderer.clearImage();
			groupRenderer.setVisibility(View.GONE);
			coverImage.setVisibility(View.GONE);
			gradientBackground.setVisibility(View.GONE);
			switchCameraButton.setVisibility(View.GONE);
			groupCallLayout.setOnClickListener(null);
			groupCallLayout.setVisibility(View.GONE);
			secondaryNameView.setVisibility(View.GONE);

			loadingProgress.reset();
			// Pending fades are dropped so no show or hide runs after the overlay is gone.
			uiHandler.removeMessages(0);
			uiHandler.removeMessages(1);
		}
	}

	/**
	 * Any exception from the transaction or the view cleanup is caught and printed. The rest of
	 * the block is then skipped.
	 */
	protected void replaceFragment(Fragment fragment, String name) {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, fragment, name);
			fragmentTransaction.commit();

			// Each of the three end-of-stream fragments closes the call overlay, hides the stream
			// controls and local video, and closes the keyboard.
			if (fragment instanceof PublishStreamEndFragment || fragment instanceof ViewStreamEndFragment || fragment instanceof StreamEndFragment) {
				setCallState(4);

				if (confirmDialog != null && confirmDialog.isAdded()) {
					confirmDialog.dismiss();
				}

				findViewById(R.id.btEndStream).setVisibility(View.GONE);

				localRenderer.clearImage();
				localRenderer.setVisibility(View.GONE);

				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.rlChooseGift).setVisibility(View.GONE);

				AppUtils.hideKeyboard(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the URL at high priority through the shared post-processor. Passing the old controller
	 * lets Fresco reuse it instead of building a fresh one per call.
	 */
	protected void loadImage(SimpleDraweeView imageView, String link) {
		ImageRequest imageRequest = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(link))
				.setPostprocessor(imageProcessor)
				.setRequestPriority(Priority.HIGH)
				.build();
		imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(imageView.getController()).build());
	}

	@Override
	protected void onDestroy() {
		// The client is destroyed before the renderers it draws into. The renderers go before the
		// EGL context they were initialized with.
		if (callController != null) {
			callController.destroy();
			callController = null;
		}

		if (localRenderer != null) {
			localRenderer.release();
			localRenderer = null;
		}

		if (groupRenderer != null) {
			groupRenderer.release();
			groupRenderer = null;
		}

		if (eglBase != null) {
			eglBase.release();
			eglBase = null;
		}

		// Puts back the audio mode and speakerphone saved in onCreate.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(audioManager != null){
			audioManager.setMode(savedAudioMode);
			audioManager.setSpeakerphoneOn(savedSpeakerphone);
		}
		savedVolumeStream = getVolumeControlStream();
		setVolumeControlStream(savedVolumeStream);

		if (uiHandler != null){
			// Drops every pending fade, connection-lost and poor-connection callback before the
			// handler is cleared.
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}

		// Resets the static stream-stopped record so a later screen does not see this one's stop
		// message.
		AppUtils.streamStopped = false;
		AppUtils.streamStoppedData = null;

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(am != null) {
			am.abandonAudioFocus(audioFocusListener);
		}

		if (loadingProgress != null) {
			loadingProgress.cancelAnimation();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The client is paused and resumed with the activity only on the
		// showOverlayPermissionPrompt() path.
		if (callController != null && showOverlayPermissionPrompt()) {
			callController.pause();
		}

		super.onPause();

		if (headsetReceiver != null) {
			unregisterReceiver(headsetReceiver);
		}
	}

	@Override
	public void onResume() {
		if (callController != null && showOverlayPermissionPrompt()) {
			callController.resume();
		}
		super.onResume();

		// One receiver is kept and re-registered on each resume, which pairs it with the
		// unregister in onPause.
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, filter);
	}

	private int savedAudioMode;
	private int savedVolumeStream;
	private boolean savedSpeakerphone;

	@Override
	protected void onStart() {
		super.onStart();
		ProfileManager.getInstance().addListener(eventListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ProfileManager.getInstance().removeListener(eventListener);
	}

	/**
	 * Builds or rebuilds the WebRTC session. An existing client is destroyed and then reused;
	 * otherwise the shared instance is fetched. The EGL context and renderers are recreated only
	 * if they are null. On the showOverlayPermissionPrompt() path the client is started with the
	 * user's access token. Otherwise it is initialized as a non-broadcaster, a peer with a fixed
	 * id is added and a poor-connection warning is scheduled. Exceptions are caught and printed.
	 */
	public void registerConnectivityReceiver() {
		try {
			if (callController != null) {
				callController.destroy();
			} else {
				callController = WebRtcClient.getInstance();
			}

			if (eglBase == null) {
				eglBase = EglBase.create();
			}

			if (localRenderer == null) {
				localRenderer = (SurfaceViewRenderer) findViewById(R.id.svrLocal);
				localRenderer.init(eglBase.getEglBaseContext(), null);
				localRenderer.setZOrderMediaOverlay(false);
				localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
				if (showOverlayPermissionPrompt())
					localRenderer.setMirror(mirrorLocal);
				else
					localRenderer.setMirror(false);

				localRenderer.setKeepScreenOn(true);
			}

			if (groupRenderer == null) {
				groupRenderer = (SurfaceViewRenderer) findViewById(R.id.svrGroup);
				groupRenderer.init(eglBase.getEglBaseContext(), null);
				groupRenderer.setZOrderMediaOverlay(true);
				groupRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
			}

			if (showOverlayPermissionPrompt()) {
				callController.start(getApplicationContext(), eglBase.getEglBaseContext(), localRenderer,
						groupRenderer, StreamActivity2.this, getCurrentUser().getAccessToken(),
						showOverlayPermissionPrompt());
			} else {
				callController.initialize(getApplicationContext(), eglBase.getEglBaseContext(), localRenderer,
						groupRenderer, StreamActivity2.this, getCurrentUser().getAccessToken(),
						showOverlayPermissionPrompt(), isTaiXiuEnabled(),
						"");
				// showOverlayPermissionPrompt() is false in this branch, so this always sets
				// isBroadcaster to false.
				callController.isBroadcaster = showOverlayPermissionPrompt();
				callController.addPeer("wowzaserver");

				// The runnable is created once and reused, so a rebuild schedules the same warning
				// again.
				if (poorConnectionTask == null) {
					poorConnectionTask = new Runnable() {
						@Override
						public void run() {
							AppUtils.showMessage(StreamActivity2.this, getString(R.string.connect_poor));
						}
					};
				}

				// The warning is shown 10 seconds after initialization unless it is removed first.
				// onDestroy removes it along with every other handler callback.
				uiHandler.postDelayed(poorConnectionTask, 10000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
