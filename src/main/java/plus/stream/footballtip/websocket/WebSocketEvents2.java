/*
 * Each event or frame kind is a static nested subclass of the empty Message class, holding its
 * data in public fields or in final fields with getters, all set by its constructor. The shared
 * base type lets differing events travel as one type. Many constructors are package-private, so
 * only code in this package can create those kinds. ErrorMessage, ProtocolErrorMessage,
 * CloseEvent, ReconnectMessage and the no-field messages can be built from anywhere.
 */
package plus.stream.footballtip.websocket;

import java.net.URI;

public class WebSocketEvents2 {

    /**
     * It has no members; it serves only as the common type of the classes below.
     */
    public static class Message {
    }

    public static class FragmentMessage extends Message{
        public byte[] data;
        FragmentMessage(byte[] data){
            this.data = data;
        }
    }

    public static class TextMessage extends Message {
        public String text;
        TextMessage(String text) {
            this.text = text;
        }
    }

    public static class ErrorMessage extends Message{
        public Exception exception;
        public ErrorMessage(Exception exception){
            this.exception = exception;
        }
    }

    public static class ProtocolErrorMessage extends Message{
        public WebSocketException exception;
        public ProtocolErrorMessage(WebSocketException exception){
            this.exception = exception;
        }
    }
    /**
     * Unlike CloseFrame, the code and reason here are public and can be changed after
     * construction.
     */
    public static class CloseEvent extends Message {
        public int code;
        public String reason;
        public CloseEvent(int code,String reason){
            this.code = code;
            this.reason = reason;
        }
    }

    public static class PongMessage extends Message{
        public byte[] data;
        /**
         * The no-argument form leaves data null, so code reading a pong must allow a missing
         * payload.
         */
        PongMessage(){
            this.data = null;
        }
        PongMessage(byte[] data){
            this.data = data;
        }
    }

    public static class PingMessage extends Message{
        public byte[] data;
        PingMessage(byte[] data){
            this.data = data;
        }
    }

    public static class HandshakeMessage extends Message{
        private final URI uri;
        private final URI origin;
        private final String subprotocols[];

        HandshakeMessage(URI uri,URI origin,String[] subprotocols) {
            this.uri = uri;
            this.origin = origin;
            this.subprotocols = subprotocols;
        }

        public URI getUri(){
            return uri;
        }

        public URI getOrigin(){
            return origin;
        }

        /**
         * The stored array is returned as is, so changes made through it show up in this message.
         */
        public String[] getSubprotocols(){
            return subprotocols;
        }
    }

    public static class BinaryMessage extends Message{
        public byte[] data;

        /**
         * As with PongMessage, this constructor leaves data null rather than an empty array.
         */
        BinaryMessage(){
            this.data = null;
        }
        BinaryMessage(byte[] data){
            this.data = data;
        }
    }

    public static class CloseFrame extends Message{
        private int code;
        private String reason;

        CloseFrame(){
            this.code = 1011; // default close code: internal error
            this.reason = null;
        }

        /**
         * The reason stays null here, as it does with the no-argument form.
         */
        CloseFrame(int code){
            this.code = code;
            this.reason = null;
        }

        CloseFrame(int code,String reason) {
            this.code = code;
            this.reason = reason;
        }

        public int getCode(){
            return code;
        }

        public String getReason() {
            return reason;
        }
    }

    public static class DisconnectedMessage extends Message {
    }

    public static class ConnectedMessage extends Message {
    }

    public static class ReconnectMessage extends Message {
        public boolean reconnected;
        /**
         * The flag passed in is stored unchanged; nothing in this class sets it otherwise.
         */
        public ReconnectMessage(boolean reconnected){
            this.reconnected = reconnected;
        }
    }

}
