// Stand-in for org.webrtc.AudioSource (Google WebRTC library): no microphone is opened.
package org.webrtc;

public class AudioSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    public void dispose() {
    }
}
