// Stand-in for org.webrtc.StatsObserver (Google WebRTC library).
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
