/*
 * Runs one WebRTC session on Android from a single shared instance. It builds a peer connection
 * factory, a local media stream and camera capture, then opens one peer connection per peer id and
 * trades offers, answers and ICE candidates as JSON text through a SignalingListener. Nearly every
 * public call posts its work to one single-threaded executor, so fields such as peers, the tracks
 * and the sources change in submission order, and initialize has to be queued before addPeer,
 * handleAnswer or addRemoteIceCandidate. Local ICE candidates wait in a list until
 * flushIceCandidates opens the gate, and handleAnswer does that first. A timer samples the sent
 * frame rate every five seconds and steps the output resolution down or up, and destroy releases
 * everything and clears the fields for a later initialize.
 */
package plus.stream.footballtip.webrtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Capturer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import plus.stream.footballtip.util.Logger;

/**
 * The constructor is private, so instances come only from getInstance. All session state lives in
 * instance fields, except the static camera sizes.
 */
public class WebRtcClient {
    private PeerConnectionFactory factory;
    private CameraVideoCapturer capturer;
    private VideoSource videoSource;
    private AudioSource audioSource;

    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;

    private AudioTrack localAudioTrack;
    private MediaStream localStream;
    private MediaStream remoteStream;
    /**
     * Peer objects keyed by peer id. initialize and reset install a fresh map; destroy sets it to
     * null and then calls reset in the same task.
     */
    private HashMap<String, Peer> peers;
    private SignalingListener listener;
    /**
     * Current output size for the stats-driven adaptation in pollStats, which moves it only among
     * 1280x720, 960x540 and 640x360. Neither initialize nor reset restores it.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;

    /**
     * Best capture size per facing, filled by selectCameraFormats. Width is capped at 1280 during
     * the search and height is clipped to 720 afterwards; zero means no usable format was found.
     */
    private static int frontWidth;
    private static int frontHeight;
    private static int backWidth;
    private static int backHeight;
    /**
     * Which camera the capturer opened. It picks the size pair used to start, adapt and change
     * capture, and the camera-switch callback flips it.
     */
    private boolean useFrontCamera;
    private Timer statsTimer;
    /**
     * Passed to each new peer connection as it stands.
     */
    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();

    /**
     * Used both to create each peer connection and to create its offers and answers. initialize
     * appends its pairs, and reset replaces it with an empty set.
     */
    private MediaConstraints pcConstraints = new MediaConstraints();
    /**
     * isBroadcaster is the role chosen in initialize: it picks the track builders, the outgoing
     * message type and the view where remote video is drawn. localStarted is set by
     * startLocalMedia, and nothing in this class clears it.
     */
    public boolean isBroadcaster = true;
    public boolean localStarted = false;

    /**
     * Both hold "-1" until initialize sets them. The token goes into the presenter and viewer
     * messages.
     */
    private String roomId = "-1";
    public String token = "-1";
    private Context context;

    private String streamName = "";
    /**
     * Local candidates gathered while iceReady is false. The instance monitor guards it, both in
     * onIceCandidate and in flushIceCandidates.
     */
    private ArrayList<IceCandidate> pendingCandidates = new ArrayList<>();
    /**
     * Gate for sending local candidates. initialize and addPeer set it to false, and
     * flushIceCandidates sets it to true.
     */
    private boolean iceReady = false;

    /**
     * handleAnswer sets answered when a viewer applies an answer, and sets groupCall only for the
     * groupcall1 peer. initialize clears both.
     */
    public boolean answered = false;
    public boolean groupCall = false;
    /**
     * Sent as the isVip field of the presenter message.
     */
    private boolean isVip = false;

    private static WebRtcClient instance = null;

    /**
     * Returns the shared client and builds it on the first call. destroy never clears it, so a
     * later session reuses the same object and its executor.
     */
    public static WebRtcClient getInstance() {
        if (instance == null) {
            instance = new WebRtcClient();
        }

        return instance;
    }

    /**
     * Wraps a local candidate as an onIceCandidate message holding candidate, sdpMid and
     * sdpMLineIndex, then hands the text to the listener. Any JSON or listener exception is
     * printed and the candidate is dropped. Both callers hold the instance monitor.
     */
    private void sendIceCandidate(IceCandidate candidate) {
        try {
            JSONObject jsonObjectSend = new JSONObject();
            jsonObjectSend.put("id", "onIceCandidate");
            JSONObject jsonObjectCandidate = new JSONObject();
            jsonObjectCandidate.put("candidate", candidate.sdp);
            jsonObjectCandidate.put("sdpMid", candidate.sdpMid);
            jsonObjectCandidate.put("sdpMLineIndex", candidate.sdpMLineIndex);
            jsonObjectSend.put("candidate", jsonObjectCandidate);
            log("onIceCandidate data to send : " + jsonObjectSend.toString());
            listener.sendMessage(jsonObjectSend.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Link to the signaling layer. sendMessage carries each outgoing JSON message.
     * onConnectionState receives CONNECTING, onAddStream, CONNECTED or DISCONNECTED.
     * onPeerAnswered fires for a viewer once an answer is applied, with "groupcall1" or null.
     */
    public interface SignalingListener {
        void onConnectionState(String state);

        void onPeerAnswered(String peerId);

        void sendMessage(String message);
    }

    private void log(String string) {
        Logger.log("rtcdebug", string);
    }

    private WebRtcClient() {
    }

    /**
     * Drops the references to media objects and swaps in empty collections and constraints. It
     * disposes nothing itself, which is why destroy frees the native objects first. The renderers,
     * remote stream, token, room, stream name and flags keep their values.
     */
    private void reset() {
        factory = null;
        capturer = null;
        videoSource = null;
        audioSource = null;
        localVideoTrack = null;
        remoteVideoTrack = null;
        localAudioTrack = null;
        localStream = null;
        peers = new HashMap<>();
        iceServers = new LinkedList<>();
        pcConstraints = new MediaConstraints();
        listener = null;
    }

    /**
     * Scans the Camera1 devices and keeps, for each facing, the largest format whose width is at
     * most 1280. For example, formats 640x480, 1280x720 and 1920x1080 give 1280x720, because 1920
     * fails the width cap. The front camera is chosen if it has a nonzero size, otherwise the back
     * one. If neither qualifies, capturer is left unchanged.
     */
    private void selectCameraFormats() {
        CameraEnumerator factory = new Camera1Enumerator();
        List<CameraEnumerationAndroid.CaptureFormat> list;
        String frontCameraName = null;
        String backCameraName = null;
        for (String name : factory.getDeviceNames()) {
            if (factory.isFrontFacing(name)) {
                list = factory.getSupportedFormats(name);
                // The size is reset for each matching device, so with two cameras of one facing,
                // the last one scanned decides the size and the name.
                frontWidth = 0;
                frontHeight = 0;
                for (int i = 0; i < list.size(); i++) {
                    CameraEnumerationAndroid.CaptureFormat format = list.get(i);
                    // Both dimensions must grow. After 960x720, a 1280x720 format is skipped
                    // because the heights are equal, and after 1280x960 a 1280x720 format is
                    // skipped as well.
                    if (format.width > frontWidth && format.height > frontHeight && format.width <= 1280) {
                        frontWidth = format.width;
                        frontHeight = format.height;
                    }
                }
                frontCameraName = name;
            } else if (factory.isBackFacing(name)) {
                list = factory.getSupportedFormats(name);
                backWidth = 0;
                backHeight = 0;
                for (int i = 0; i < list.size(); i++) {
                    CameraEnumerationAndroid.CaptureFormat format = list.get(i);
                    if (format.width > backWidth && format.height > backHeight && format.width <= 1280) {
                        backWidth = format.width;
                        backHeight = format.height;
                    }
                }
                backCameraName = name;
            }
        }
        // Only the height is clipped, so a 1280x960 pick becomes 1280x720 and its aspect ratio
        // changes.
        frontHeight = frontHeight > 720 ? 720 : frontHeight;
        backHeight = backHeight > 720 ? 720 : backHeight;
        if (frontCameraName == null || frontWidth == 0 || frontHeight == 0) {
            if (backCameraName == null || backWidth == 0 || backHeight == 0) {

            } else {
                useFrontCamera = false;
                // Created with no camera event handler and with texture capture turned off.
                capturer = new Camera1Capturer(backCameraName, null, false);
            }
        } else {
            useFrontCamera = true;
            capturer = new Camera1Capturer(frontCameraName, null, false);
        }
    }

    /**
     * Broadcaster path. It creates the video source from the capturer and starts capture at the
     * selected size, which also starts the stats timer. It then asks the source for that same size
     * at 30 fps and draws the track in the local renderer.
     */
    private VideoTrack createLocalVideoTrack() {
        videoSource = factory.createVideoSource(capturer);
        startCapture();
        if (useFrontCamera) {
            videoSource.adaptOutputFormat(frontWidth, frontHeight, 30);
        } else
            videoSource.adaptOutputFormat(backWidth, backHeight, 30);

        localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        localVideoTrack.setEnabled(true);
        localVideoTrack.addRenderer(new VideoRenderer(localRenderer));
        return localVideoTrack;
    }

    /**
     * Viewer path. It builds the same outgoing track without starting capture and draws it in the
     * remote renderer. Capture begins later, in enableTracks or resume. The track is stored in
     * localVideoTrack, so enableTracks and pollStats act on it.
     */
    private VideoTrack createRemoteVideoTrack() {
        videoSource = factory.createVideoSource(capturer);
        if (useFrontCamera) {
            videoSource.adaptOutputFormat(frontWidth, frontHeight, 30);
        } else
            videoSource.adaptOutputFormat(backWidth, backHeight, 30);

        localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        localVideoTrack.setEnabled(true);
        localVideoTrack.addRenderer(new VideoRenderer(remoteRenderer));
        return localVideoTrack;
    }

    /**
     * Needs a non-null capturer. Every call restarts the stats timer, so repeated resume calls
     * leave a single timer.
     */
    private void startCapture() {
        if (useFrontCamera) {
            capturer.startCapture(frontWidth, frontHeight, 30);
        } else
            capturer.startCapture(backWidth, backHeight, 30);
        log("Front : " + frontWidth + "-" + frontHeight + "-30");
        log("back : " + backWidth + "-" + backHeight + "-30");
        startStatsTimer();
    }

    /**
     * Starts capture at a fixed 320x240, not at the selected size, and then enables both local
     * tracks. A null track is caught and printed; a null capturer throws before the try block and
     * ends the executor task.
     */
    private void enableTracks() {
        capturer.startCapture(320, 240, 30);
        try {
            localVideoTrack.setEnabled(true);
            localAudioTrack.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an audio source with echo cancellation, automatic gain control and the high-pass
     * filter on and noise suppression off, then returns an enabled track.
     */
    private AudioTrack createLocalAudioTrack() {
        MediaConstraints audioConfiguration = new MediaConstraints();
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("echoCancellation", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl2", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        audioConfiguration.optional.add(new MediaConstraints.KeyValuePair("echoCancellation", "true"));

        audioSource = factory.createAudioSource(audioConfiguration);
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        localAudioTrack.setEnabled(true);
        return localAudioTrack;
    }

    /**
     * Uses the same constraints as the local path, but the track starts disabled until
     * startLocalMedia runs enableTracks. The track is also stored in localAudioTrack.
     */
    private AudioTrack createRemoteAudioTrack() {
        MediaConstraints audioConfiguration = new MediaConstraints();
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("echoCancellation", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl2", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        audioConfiguration.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        audioConfiguration.optional.add(new MediaConstraints.KeyValuePair("echoCancellation", "true"));

        audioSource = factory.createAudioSource(audioConfiguration);
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        localAudioTrack.setEnabled(false);
        return localAudioTrack;
    }

    /**
     * One peer connection with its callbacks. The same object observes connection events,
     * description creation and description setting, so every result for this connection arrives
     * here.
     */
    private class Peer implements SdpObserver, PeerConnection.Observer {
        private PeerConnection connection;
        private SessionDescription localDescription;
        private String peerId;
        /**
         * The last ICE state, collapsed to CONNECTED or DISCONNECTED. Starting at DISCONNECTED
         * lets the first CONNECTED be reported.
         */
        private PeerConnection.IceConnectionState iceState = PeerConnection.IceConnectionState.DISCONNECTED;

        /**
         * An alias of this, so the anonymous Runnable in onCreateSuccess can pass the peer without
         * qualifying it.
         */
        private WebRtcClient.Peer observer = this;

        /**
         * Runs on the executor, from addPeer or handleAnswer, and needs factory, localStream and
         * listener already set by initialize. It attaches the local stream and asks for an offer
         * at once; the offer comes back in onCreateSuccess.
         */
        Peer(String peerId) {
            log("new Peer: " + peerId);
            connection = factory.createPeerConnection(iceServers, pcConstraints, observer);
            this.peerId = peerId;
            connection.addStream(localStream);
            connection.createOffer(observer, pcConstraints);


            listener.onConnectionState("CONNECTING");
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onSetFailure(String s) {
        }

        /**
         * Called on a WebRTC thread; the stream is stored and a renderer chosen on the executor.
         * Only a stream with exactly one video track is drawn: broadcasters and the groupcall1
         * peer show it in the remote view, other viewers in the local view. The listener hears
         * onAddStream right away, possibly before the renderer is attached.
         */
        @Override
        public void onAddStream(final MediaStream mediaStream) {
            log("onAddStream");
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    remoteStream = mediaStream;
                    if (remoteStream.videoTracks.size() == 1) {
                        remoteVideoTrack = remoteStream.videoTracks.get(0);
                        if (isBroadcaster) {
                            remoteVideoTrack.addRenderer(new VideoRenderer(remoteRenderer));
                        } else {
                            if (peerId.equals("groupcall1")) {
                                remoteVideoTrack.addRenderer(new VideoRenderer(remoteRenderer));
                            } else {
                                remoteVideoTrack.addRenderer(new VideoRenderer(localRenderer));
                            }
                        }
                    }
                }
            });

            listener.onConnectionState("onAddStream");
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            // Only two transitions are reported to the listener: CONNECTED to DISCONNECTED, and
            // DISCONNECTED to CONNECTED. COMPLETED is stored as CONNECTED, so a drop from either is
            // reported.
            if (this.iceState == PeerConnection.IceConnectionState.CONNECTED && iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                listener.onConnectionState("DISCONNECTED");
            }

            if (this.iceState == PeerConnection.IceConnectionState.DISCONNECTED && iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                listener.onConnectionState("CONNECTED");
            }

            if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                log("DISCONNECTED");
                this.iceState = PeerConnection.IceConnectionState.DISCONNECTED;
            }

            if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED || iceConnectionState == PeerConnection.IceConnectionState.COMPLETED) {
                log("CONNECTED");
                this.iceState = PeerConnection.IceConnectionState.CONNECTED;
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        }

        /**
         * Handles every created description, both the offer from the constructor and one made by
         * createAnswer in handleAnswer. On the executor the description is set locally, then sent
         * as sdpOffer. The groupcall1 peer sends viewerGroup. A broadcaster sends presenter with
         * the token, VIP flag and stream name. A viewer sends viewer with the room id and token.
         */
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            log("SdpObserver onCreateSucess : " + sessionDescription.description);
            // Kept on the peer so the queued task sets and sends the same description.
            localDescription = sessionDescription;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The set result goes to onSetSuccess or onSetFailure, and both are empty.
                    connection.setLocalDescription(observer, localDescription);
                    if (peerId.equals("groupcall1")) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", "viewerGroup");
                            jsonObject.put("sdpOffer", localDescription.description);
                            log("onSetSuccess groupcall1 data to send : " + jsonObject.toString());
                            listener.sendMessage(jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (isBroadcaster) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", "presenter");
                                jsonObject.put("token", token);
                                jsonObject.put("isVip", isVip);
                                jsonObject.put("streamName", streamName);
                                jsonObject.put("sdpOffer", localDescription.description);
                                // The token is kept out of the log
                                JSONObject loggedObject = new JSONObject(jsonObject.toString());
                                loggedObject.remove("token");
                                log("onSetSuccess isBroadcaster data to send : " + loggedObject.toString());
                                listener.sendMessage(jsonObject.toString());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", "viewer");
                                jsonObject.put("roomid", roomId);
                                jsonObject.put("token", token);
                                jsonObject.put("sdpOffer", localDescription.description);
                                // The token is kept out of the log
                                JSONObject loggedObject = new JSONObject(jsonObject.toString());
                                loggedObject.remove("token");
                                log("onSetSuccess isViewer data to send : " + loggedObject.toString());
                                listener.sendMessage(jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }

        @Override
        public void onCreateFailure(String s) {
            log("SdpObserver onCreateFailure : " + s);
        }

        /**
         * Arrives on a WebRTC thread. Holding the same monitor as flushIceCandidates means a
         * candidate is never added to the list while a flush is walking it.
         */
        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            synchronized (WebRtcClient.this) {
                if (!iceReady) {
                    pendingCandidates.add(iceCandidate);
                } else
                    sendIceCandidate(iceCandidate);
            }
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
            log("onAddTrack");
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    /**
     * The single worker thread that orders all session work. It is final and is never shut down,
     * so it outlives destroy and serves the next session.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Returns at once, because all the work is queued. The task resets the per-session flags and
     * the candidate queue. It initializes WebRTC with hardware video acceleration turned off in
     * the init options and builds a factory that ignores no network types. It then creates the
     * local stream with camera and audio tracks chosen by role. peers and the constraints are set
     * last, before any Peer built by a later task.
     */
    public void initialize(final Context context, final EglBase.Context rendererContext, final SurfaceViewRenderer localRderer, final SurfaceViewRenderer remote, final SignalingListener listener, final String token, final boolean isBroadcaster, final String _roomId, final String _streamName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                localRenderer = localRderer;
                remoteRenderer = remote;
                WebRtcClient.this.listener = listener;
                roomId = _roomId;
                WebRtcClient.this.token = token;
                streamName = _streamName;
                pendingCandidates = new ArrayList<>();
                iceReady = false;
                answered = false;
                groupCall = false;
                WebRtcClient.this.isBroadcaster = isBroadcaster;
                WebRtcClient.this.context = context;
                PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(context);
                builder.setEnableVideoHwAcceleration(false);
                PeerConnectionFactory.InitializationOptions initializationOptions = builder.createInitializationOptions();
                PeerConnectionFactory.initialize(initializationOptions);
                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                options.networkIgnoreMask = 0;
                factory = new PeerConnectionFactory(options);

                // The renderer's EGL context is given to the factory for both encoding and
                // decoding.
                factory.setVideoHwAccelerationOptions(rendererContext, rendererContext);

                // The local tracks go into this stream, and each Peer attaches it.
                localStream = factory.createLocalMediaStream("ARDAMS");

                // Must run before the track builders, which read the chosen sizes and the
                // capturer.
                selectCameraFormats();

                if (isBroadcaster) {
                    localStream.addTrack(createLocalVideoTrack());
                    localStream.addTrack(createLocalAudioTrack());
                } else {
                    localStream.addTrack(createRemoteVideoTrack());
                    localStream.addTrack(createRemoteAudioTrack());
                }

                peers = new HashMap<>();
                // Added to the shared constraints, so they apply to each connection and to each
                // offer and answer created with them.
                pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
            }
        });
    }

    /**
     * Not queued on the executor. It takes effect in the next presenter message built in
     * onCreateSuccess.
     */
    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    /**
     * Applies a remote answer to a peer and creates the peer first if it is missing. The candidate
     * flush runs at once on the calling thread, before the queued work, so queued candidates go
     * out and later ones are sent directly. The task sets the remote description and calls
     * createAnswer in both roles. For a viewer it also sets answered and notifies the listener,
     * setting groupCall for groupcall1.
     */
    public void handleAnswer(final String peerId, final String sdp) {

        flushIceCandidates();
        log("CreateAnswerCommand");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!peers.containsKey(peerId)) {
                        Peer peer = new Peer(peerId);
                        peers.put(peerId, peer);
                        log("peer size is now " + peers.size());
                    }
                    Peer peer = peers.get(peerId);
                    // The type is built from the canonical name "answer", so sdp has to be an
                    // answer to this side's offer.
                    SessionDescription sdpAnswer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), sdp);
                    peer.connection.setRemoteDescription(peer, sdpAnswer);
                    if (!isBroadcaster) {
                        peer.connection.createAnswer(peer, pcConstraints);
                        answered = true;
                        if (peerId.equals("groupcall1")) {
                            groupCall = true;
                            listener.onPeerAnswered("groupcall1");
                        } else
                            listener.onPeerAnswered(null);
                    } else {
                        peer.connection.createAnswer(peer, pcConstraints);
                    }
                    log("pcConstraints : " + pcConstraints.toString());


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds a remote candidate only once the connection has a remote description; an earlier
     * candidate is dropped, not queued. An unknown peer id gives a null peer, and the exception
     * that follows is printed.
     */
    public void addRemoteIceCandidate(final String peerId, final String sdpMid, final int sdpMlineIndex, final String ice) {
        log("addIceCandidate peerId=" + peerId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Peer peer = peers.get(peerId);
                    final PeerConnection connection = peer.connection;
                    if (connection.getRemoteDescription() != null) {
                        connection.addIceCandidate(new IceCandidate(sdpMid, sdpMlineIndex, ice));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setVip(boolean vip) {
        this.isVip = vip;
    }

    /**
     * Stops the camera on the executor. Tracks, peers and the stats timer keep running.
     */
    public void pause() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    log("runnable onPause");
                    if (capturer != null) {
                        capturer.stopCapture();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Closes the candidate gate on the calling thread, then creates the peer on the executor,
     * which also starts its offer; a repeated id is ignored. The offer leaves from
     * onCreateSuccess, and candidates collect until flushIceCandidates runs.
     */
    public void addPeer(final String peerId) {
        iceReady = false;
        log("CreateOfferCommand with peerID : " + peerId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!peers.containsKey(peerId)) {
                    Peer peer = new Peer(peerId);
                    peers.put(peerId, peer);
                    log("peer size is now " + peers.size());
                }
            }
        });
    }

    /**
     * Restarts capture at the selected size, and with it the stats timer. Does nothing when there
     * is no capturer.
     */
    public void resume() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    log("runnable onResume");
                    if (capturer != null) {
                        startCapture();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Detaches the local stream, then closes and disposes the connection before removing its map
     * entry. An unknown id throws inside the try block, and the exception is only logged.
     */
    public void removePeer(final String peerId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Peer peer = peers.get(peerId);
                    peer.connection.removeStream(localStream);
                    peer.connection.close();
                    peer.connection.dispose();
                    peers.remove(peer.peerId);
                    log("peer size is now " + peers.size());
                } catch (Exception e) {
                    log("remove peer exception");
                }
            }
        });
    }


    /**
     * Queued teardown. Every connection is closed in one pass and disposed in a second. The audio
     * source, capturer, video source and factory are then released in that order, and reset clears
     * the fields. An interrupt while stopping the camera is rethrown as a RuntimeException, which
     * ends the task before the rest runs. The stats timer is not cancelled, but after reset peers
     * is empty, so pollStats does nothing.
     */
    public void destroy() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                log("runnable onDestroy");
                if (peers != null) {

                    for (Peer peer : peers.values()) {
                        if (peer.connection != null) {
                            peer.connection.removeStream(localStream);
                            peer.connection.close();
                            log("peer size is now " + peers.size());
                        }
                    }
                    for (Peer peer : peers.values()) {
                        if (peer.connection != null) {
                            peer.connection.dispose();
                        }
                    }
                    peers = null;
                }

                if (audioSource != null) {
                    audioSource.dispose();
                    audioSource = null;
                }

                if (capturer != null) {
                    try {
                        capturer.stopCapture();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    capturer.dispose();
                    capturer = null;
                }

                if (videoSource != null) {
                    videoSource.dispose();
                    videoSource = null;
                }
                if (factory != null) {
                    factory.dispose();
                    factory = null;
                }

                reset();

                // Stops WebRTC's internal trace once the native objects are released.
                PeerConnectionFactory.shutdownInternalTracer();
            }
        });
    }

    /**
     * Runs on the calling thread, not the executor. It disables the first remote audio track if
     * one exists and does nothing before a remote stream arrives.
     */
    public void mute() {
        if (remoteStream != null) {
            if (remoteStream.audioTracks != null && remoteStream.audioTracks.size() > 0)
                remoteStream.audioTracks.get(0).setEnabled(false);
        }
    }

    /**
     * Runs on the calling thread. If the remote stream has no audio track, get(0) throws to the
     * caller.
     */
    public void unmute() {
        if (remoteStream != null) {
            remoteStream.audioTracks.get(0).setEnabled(true);
        } else {
            log("UnMute Failed : RemoteStream = null");
        }
    }

    /**
     * Sets the flag at once and queues enableTracks. For a viewer, this is what starts the camera
     * and turns on the outgoing audio track.
     */
    public void startLocalMedia() {
        localStarted = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enableTracks();
            }
        });
    }

    /**
     * Asks the capturer to flip cameras. On success, the callback, which runs on the capturer's
     * thread and not the executor, toggles useFrontCamera and changes capture to that camera's
     * selected size. The flag is flipped rather than set from isFrontCamera. On error nothing
     * changes.
     */
    public void switchCamera() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                log("Switch camera");
                if (capturer != null) {
                    capturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                        @Override
                        public void onCameraSwitchDone(boolean isFrontCamera) {
                            useFrontCamera = !useFrontCamera;
                            if (useFrontCamera) {
                                capturer.changeCaptureFormat(frontWidth, frontHeight, 30);
                            } else
                                capturer.changeCaptureFormat(backWidth, backHeight, 30);
                        }

                        @Override
                        public void onCameraSwitchError(String s) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the gate and sends each queued non-null candidate in arrival order, removing it as it
     * goes; null entries stay in the list. Runs on the caller's thread, under the monitor shared
     * with onIceCandidate.
     */
    public synchronized void flushIceCandidates() {
        iceReady = true;
        Iterator<IceCandidate> iterator = pendingCandidates.iterator();
        while (iterator.hasNext()) {
            IceCandidate iceCandidate = iterator.next();
            if (iceCandidate != null) {
                sendIceCandidate(iceCandidate);
                iterator.remove();
            }
        }
    }

    /**
     * Replaces any running timer with one that fires now and then every 5000 ms. Each tick only
     * queues pollStats, so the Timer thread itself touches no session fields.
     */
    private void startStatsTimer() {
        if (statsTimer != null) {
            statsTimer.cancel();
        }

        this.statsTimer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        pollStats();
                    }
                });
            }
        };

        statsTimer.schedule(task, 0, 5000);
    }

    // Lowers or raises the output resolution depending on the frame rate being sent
    private void pollStats() {
        // The Timer queues this onto the executor, so it reads peers in order with the other
        // tasks. Any resolution change is pushed back onto the executor below. Only the peer
        // keyed "wowzaserver" is sampled; with no such peer, or before initialize has set peers,
        // nothing happens.
        if (peers != null && peers.get("wowzaserver") != null && peers.get("wowzaserver").connection != null) {
            // Only stats for the local video track are requested, and the callback runs on a
            // WebRTC thread, off the executor.
            peers.get("wowzaserver").connection.getStats(new StatsObserver() {
                @Override
                public void onComplete(StatsReport[] statsReports) {
                    log("get webrtc statsReports");
                    try {
                        for (StatsReport statsReport : statsReports) {
                            if (statsReport.type.equalsIgnoreCase("ssrc")) {
                                for (int i = 0; i < statsReport.values.length; i++) {
                                    if (statsReport.values[i].name.equalsIgnoreCase("googFrameRateSent")) {
                                        // A non-numeric value throws here. The outer catch prints
                                        // it, and the rest of the reports are skipped.
                                        int fpsSent = Integer.valueOf(statsReport.values[i].value);
                                        log("fpsSent = " + fpsSent);
                                        // A sent rate of 1 to 7 fps steps down one size; 0 counts
                                        // as no data and changes nothing. At 1280x720 and 5 fps,
                                        // the queued task scales to 960x540 at 20 fps; a later low
                                        // reading goes to 640x360, and after that the size stays.
                                        if (fpsSent < 8 && fpsSent > 0) {
                                            log("fps too low, trying to lower quality");
                                            executor.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The size is read again inside the task, so two
                                                    // step-downs queued from back-to-back reports move
                                                    // two steps, not the same step twice.
                                                    if (videoWidth == 1280) {
                                                        videoWidth = 960;
                                                        videoHeight = 540;
                                                    } else if (videoWidth == 960) {
                                                        videoWidth = 640;
                                                        videoHeight = 360;
                                                    } else
                                                        return;
                                                    videoSource.adaptOutputFormat(videoWidth, videoHeight, 20);
                                                }
                                            });
                                        } else if (fpsSent >= 13 && videoWidth < 1280 && videoHeight < 720) {
                                            log("fps is now stable, trying to improve quality");
                                            executor.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (videoWidth == 640) {
                                                        videoWidth = 960;
                                                        videoHeight = 540;
                                                        videoSource.adaptOutputFormat(videoWidth, videoHeight, 20);
                                                    } else if (videoWidth == 960) {
                                                        videoWidth = 1280;
                                                        videoHeight = 720;
                                                        videoSource.adaptOutputFormat(videoWidth, videoHeight, 30);
                                                    } else
                                                        return;
                                                }
                                            });
                                        } else {
                                            log("do nothing");
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, localVideoTrack);
        }
    }

    /**
     * Same as initialize with an empty room id and stream name, so a viewer's message carries an
     * empty roomid and a broadcaster's streamName stays empty until setStreamName.
     */
    public void start(final Context context, final EglBase.Context rendererContext, final SurfaceViewRenderer localRderer, final SurfaceViewRenderer remote, final SignalingListener listener, final String token, final boolean isBroadcaster) {
        initialize(context, rendererContext, localRderer, remote, listener, token, isBroadcaster, "", "");
    }


}
