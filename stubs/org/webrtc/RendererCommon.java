// Stand-in for org.webrtc.RendererCommon (Google WebRTC library).
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents {
    }

    public enum ScalingType {
        /**
         * Lacks SCALE_ASPECT_FILL, which WebRTC's ScalingType has.
         */
        SCALE_ASPECT_FIT, SCALE_ASPECT_BALANCED
    }
}
