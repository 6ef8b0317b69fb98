// Stand-in for org.webrtc.Camera1Enumerator (Google WebRTC library): a device with one front and one back camera.
package org.webrtc;

import java.util.Arrays;
import java.util.List;

public class Camera1Enumerator implements CameraEnumerator {
    static final String FRONT = "Camera 1, Facing front, Orientation 270";
    static final String BACK = "Camera 0, Facing back, Orientation 90";

    @Override
    public String[] getDeviceNames() {
        return new String[]{BACK, FRONT};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return BACK.equals(deviceName);
    }

    /**
     * Any name, even an unknown one, gets these three fixed sizes; the library reads each camera's
     * own formats.
     */
    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        return Arrays.asList(new CameraEnumerationAndroid.CaptureFormat(640, 480),
                new CameraEnumerationAndroid.CaptureFormat(1280, 720),
                new CameraEnumerationAndroid.CaptureFormat(1920, 1080));
    }
}
