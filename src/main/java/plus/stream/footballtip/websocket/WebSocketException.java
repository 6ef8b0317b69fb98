package plus.stream.footballtip.websocket;

/**
 * WebSockets exception.
 */
public class WebSocketException extends Exception {

    /**
     * Fixed serialization version; change it only if the serialized form changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Construct new WebSockets exception instance.
     *
     * @param message exception message.
     */
    public WebSocketException(String message){
        super(message);
    }

}
