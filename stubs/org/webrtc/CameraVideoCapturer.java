// Stand-in for org.webrtc.CameraVideoCapturer (Google WebRTC library).
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /**
     * Empty, unlike the library's callback-bearing handler.
     */
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
