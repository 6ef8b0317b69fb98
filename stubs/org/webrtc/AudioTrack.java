// Stand-in for org.webrtc.AudioTrack (Google WebRTC library).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
