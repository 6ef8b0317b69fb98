// Stand-in for org.webrtc.MediaStreamTrack (Google WebRTC library): a track that carries no media.
package org.webrtc;

public class MediaStreamTrack {
    final String id;
    private boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
