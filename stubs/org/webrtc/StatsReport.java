// Stand-in for org.webrtc.StatsReport (Google WebRTC library).
package org.webrtc;

public class StatsReport {
    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public final String type;
    public final Value[] values;

    /**
     * Lacks the library's id and timestamp.
     */
    public StatsReport(String type, Value[] values) {
        this.type = type;
        this.values = values;
    }
}
