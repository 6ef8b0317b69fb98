// Stand-in for org.webrtc.RtpReceiver (Google WebRTC library): the stand-in peer reports none.
package org.webrtc;

public class RtpReceiver {
}
