// Stand-in for org.webrtc.DataChannel (Google WebRTC library): the stand-in peer opens none.
package org.webrtc;

public class DataChannel {
}
