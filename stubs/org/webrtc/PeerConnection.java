// Stand-in for org.webrtc.PeerConnection (Google WebRTC library): signalling only, no network, no media.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {
    public static class IceServer {
    }

    /**
     * The stub never reports these states; its observer hears only onIceCandidate and onAddStream.
     */
    public enum IceConnectionState {
        CONNECTED, COMPLETED, DISCONNECTED
    }

    public enum SignalingState {
    }

    public enum IceGatheringState {
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final long sessionId = System.nanoTime();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    /**
     * Calls back at once on the calling thread and never fails; the library answers later from its
     * own thread.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp(constraints)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer failed because remote_description is not an offer.");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildSdp(constraints)));
    }

    /**
     * Always succeeds, whatever the description, and emits made-up candidates only on the first
     * call instead of gathering them.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        boolean gather = localDescription == null;
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        if (!gather) return;
        // One loopback host candidate per media section.
        int index = 0;
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("a=mid:")) {
                observer.onIceCandidate(new IceCandidate(line.substring(6), index++, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host generation 0"));
            }
        }
    }

    /**
     * Unlike the library, every call reports a fresh stream holding every announced track under
     * the first msid's stream id.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        // The streams the remote side announces (a=msid lines) are reported; they carry no media.
        MediaStream stream = null;
        String kind = "";
        for (String line : sdp.description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2).split(" ")[0];
            } else if (line.startsWith("a=msid:") && line.indexOf(' ') > 0) {
                String[] ids = line.substring(7).split(" ");
                if (stream == null) stream = new MediaStream(ids[0]);
                if (kind.equals("audio")) stream.addTrack(new AudioTrack(ids[1]));
                else if (kind.equals("video")) stream.addTrack(new VideoTrack(ids[1]));
            }
        }
        if (stream != null) observer.onAddStream(stream);
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * The candidate itself is ignored.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteDescription != null;
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // No media flows, so every sending video track reports no frames sent.
        List<StatsReport> reports = new ArrayList<>();
        for (MediaStream stream : localStreams) {
            for (VideoTrack video : stream.videoTracks) {
                if (track == null || track == video) {
                    reports.add(new StatsReport("ssrc", new StatsReport.Value[]{new StatsReport.Value("googFrameRateSent", "0")}));
                }
            }
        }
        statsObserver.onComplete(reports.toArray(new StatsReport[0]));
        return true;
    }

    public void close() {
        localStreams.clear();
    }

    public void dispose() {
    }

    /**
     * A minimal SDP without the ICE credentials and DTLS fingerprint a real one carries.
     */
    private String buildSdp(MediaConstraints constraints) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + sessionId + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (String kind : new String[]{"audio", "video"}) {
            boolean audio = kind.equals("audio");
            boolean receive = hasTrue(constraints, audio ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
            StringBuilder msids = new StringBuilder();
            for (MediaStream stream : localStreams) {
                for (MediaStreamTrack track : audio ? stream.audioTracks : stream.videoTracks) {
                    msids.append("a=msid:").append(stream.label).append(' ').append(track.id).append("\r\n");
                }
            }
            boolean send = msids.length() > 0;
            if (!send && !receive) continue;
            sdp.append("m=").append(kind).append(audio ? " 9 UDP/TLS/RTP/SAVPF 111\r\n" : " 9 UDP/TLS/RTP/SAVPF 96\r\n")
                    .append("c=IN IP4 0.0.0.0\r\na=mid:").append(kind).append("\r\n")
                    .append(send ? (receive ? "a=sendrecv\r\n" : "a=sendonly\r\n") : "a=recvonly\r\n")
                    .append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n")
                    .append(msids);
        }
        return sdp.toString();
    }

    private static boolean hasTrue(MediaConstraints constraints, String key) {
        List<MediaConstraints.KeyValuePair> pairs = new ArrayList<>(constraints.mandatory);
        pairs.addAll(constraints.optional);
        for (MediaConstraints.KeyValuePair pair : pairs) {
            if (pair.getKey().equals(key) && pair.getValue().equals("true")) return true;
        }
        return false;
    }
}
