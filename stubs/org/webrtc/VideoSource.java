// Stand-in for org.webrtc.VideoSource (Google WebRTC library): keeps the asked output format; no frames.
package org.webrtc;

public class VideoSource {
    final VideoCapturer capturer;
    int width;
    int height;
    int fps;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    /**
     * Only stored here; WebRTC's source adapts frames to it.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public void dispose() {
    }
}
