// Stand-in for org.webrtc.CameraEnumerator (Google WebRTC library).
package org.webrtc;

import java.util.List;

/**
 * The library's interface also declares createCapturer, which this one leaves out.
 */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName);
}
