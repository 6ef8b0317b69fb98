/*
 * Single-method listener that receives one text message per call.
 */
package plus.stream.footballtip.callback;

public interface MessageCallback {

    void onMessage(String content);

}
