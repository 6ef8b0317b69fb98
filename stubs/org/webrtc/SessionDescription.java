// Stand-in for org.webrtc.SessionDescription (Google WebRTC library): an SDP and its type.
package org.webrtc;

public class SessionDescription {
    public enum Type {
        /**
         * No PRANSWER, which WebRTC's Type has.
         */
        OFFER, ANSWER;

        public static Type fromCanonicalForm(String canonical) {
            return valueOf(canonical.toUpperCase());
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
