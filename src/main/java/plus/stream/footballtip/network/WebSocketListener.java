/*
 * Callbacks a screen or component implements to get WebSocketManager's messages, connection
 * events, and the channel to resubscribe after a reconnect.
 */
package plus.stream.footballtip.network;

import android.content.Context;

import plus.stream.footballtip.network.socket.ServerMessage;

public interface WebSocketListener {

    void onMessage(String message);

    void onConnected(ServerMessage socket, boolean reconnect);

    void onConnectionLost();

    Context getContext();

    String getChannel();

    boolean shouldResubscribe();
}
