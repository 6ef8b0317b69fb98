// Stand-in for org.webrtc.Camera1Capturer (Google WebRTC library): opens no camera and delivers no frames.
package org.webrtc;

public class Camera1Capturer implements CameraVideoCapturer {
    private String cameraName;
    private boolean capturing;
    private int width;
    private int height;
    private int framerate;

    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        this.cameraName = cameraName;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        changeCaptureFormat(width, height, framerate);
        capturing = true;
    }

    @Override
    public void stopCapture() throws InterruptedException {
        capturing = false;
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    @Override
    public void dispose() {
        capturing = false;
    }

    /**
     * Picks the first other enumerated name and calls back at once; if none differs it returns
     * silently, whereas the library reports onCameraSwitchError.
     */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        Camera1Enumerator enumerator = new Camera1Enumerator();
        for (String name : enumerator.getDeviceNames()) {
            if (!name.equals(cameraName)) {
                cameraName = name;
                if (switchEventsHandler != null) {
                    switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(name));
                }
                return;
            }
        }
    }
}
