// Stand-in for org.webrtc.CameraEnumerationAndroid (Google WebRTC library).
package org.webrtc;

public class CameraEnumerationAndroid {
    public static class CaptureFormat {
        public final int width;
        public final int height;

        /**
         * Unlike the library's CaptureFormat, no framerate range is kept.
         */
        CaptureFormat(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
