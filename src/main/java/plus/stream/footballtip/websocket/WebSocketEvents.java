package plus.stream.footballtip.websocket;

/**
 * Holds the callback interface for socket events.
 */
public interface WebSocketEvents {

    /**
     * WebSocket callback methods.
     */
    interface Listener {
        /**
         * Open event.
         */
        void onOpen();

        /**
         * Close event.
         */
        enum ConnectionError {
            /**
             * Every close is reported through onClose, so NORMAL covers an orderly close as well
             * as the failure cases.
             */
            NORMAL,
            CANNOT_CONNECT,
            CONNECTION_LOST,
            PROTOCOL_ERROR,
            INTERNAL_ERROR,
            SERVER_ERROR,
            RECONNECT
        }

        /**
         * @param error  Connection error
         * @param reason Close reason (if any provided)
         */
        void onClose(ConnectionError error, String reason);

        /**
         * Text message has been received from the server.
         *
         * @param message text message
         */
        void onMessage(String message);

        /**
         * Binary message has been received from the server.
         *
         * @param data binary message
         */
        void onBinaryMessage(byte[] data);

        /**
         * Ping has been received from server.
         *
         * @param data data received
         */
        void onPing(byte[] data);

        /**
         * Pong has been received from server.
         *
         * @param data data received
         */
        void onPong(byte[] data);
    }

}
