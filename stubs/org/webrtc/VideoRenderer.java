// Stand-in for org.webrtc.VideoRenderer (Google WebRTC library): ties a track to a view; no frames flow.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
