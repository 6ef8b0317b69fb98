/*
 * A mutable holder for one WebSocket frame's fin bit, opcode, payload bytes, header and payload
 * lengths, plus offset and remaining counters. It does no parsing or validation itself, so the
 * code that fills it is in charge of keeping the values consistent.
 */
package plus.stream.footballtip.websocket;

public class Frame {

    private boolean fin;
    private int opcode;
    private byte[] payload;
    private int payloadLength;

    private int headerLength;

    private int offset;
    /**
     * payloadLength, offset and remaining are independent fields. No setter changes another, so
     * callers must update them together.
     */
    private int remaining;

    public int getOpcode() {
        return opcode;
    }

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }

    public void setFin(boolean fin) {
        this.fin = fin;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setHeaderLength(int headerLength) {
        this.headerLength = headerLength;
    }

    public boolean isFin() {
        return fin;
    }

    public int getPayloadLength() {
        return payloadLength;
    }

    public void setPayloadLength(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
