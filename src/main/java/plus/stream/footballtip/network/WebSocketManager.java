/*
 * A single process-wide manager owns one ServerMessage socket and passes every incoming text
 * message on to up to four WebSocketListener slots: app, dialog, channel and extra. onMessage
 * first updates the unread badge, the app config or the error popups, then lets ProfileManager
 * consume a message before the dialog, channel and extra listeners see it. When the connection is
 * lost or cannot be made it tells the listeners and retries connect every 3 seconds on a Handler
 * until onOpen clears the reconnect state. disconnect() marks a manual stop and cancels pending
 * retries. After a reconnect, onOpen resubscribes the pending channel or a listener's channel.
 */
package plus.stream.footballtip.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.service.AppConfig;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.websocket.WebSocketConfig;
import plus.stream.footballtip.websocket.WebSocketEvents;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.BadgeUtils;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.dialog.TitleDialog;

public class WebSocketManager implements WebSocketEvents.Listener {

    /**
     * Created lazily by getInstance without synchronization, so the first call should come from a
     * single thread.
     */
    private static WebSocketManager instance;
    /**
     * Static, so it survives across callers; onOpen prefers it over the listeners' channels when
     * resubscribing after a reconnect.
     */
    private static String pendingChannel;
    private static boolean pendingIsGuest;
    private WebSocketListener appListener;
    /**
     * reconnecting is true from the first lost connection until onOpen. disconnected is set by
     * disconnect() and cleared by onOpen, and while it is true onClose does not start a reconnect.
     */
    private boolean reconnecting = false, disconnected = false;
    /**
     * Kept so that a new connect() can cancel an attempt still running.
     */
    private AsyncTask<Void, Void, Void> connectTask;
    private ServerMessage socket;
    private WebSocketListener channelListener, dialogListener, extraListener;
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that first calls
     * getInstance; that thread must have one, such as the main thread.
     */
    private Handler handler;

    private WebSocketManager() {
        if (handler == null) handler = new Handler();
        socket = new ServerMessage();
    }

    public static WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    public static void setPendingChannel(String channel, boolean isGuest) {
        pendingChannel = channel;
        pendingIsGuest = isGuest;
    }

    /**
     * Returns true when the error was shown and the message should go no further. A "normal" error
     * is shown as a message using the first listener with a context, in the order app, dialog,
     * channel, and returns false when none has one. A "popuptitle" error opens a TitleDialog and
     * is always consumed. Any other type returns false so the listeners still get the message. A
     * missing key throws JSONException, which onMessage catches, dropping the message.
     */
    private boolean handleErrorMessage(JSONObject msg) throws Exception {
        String type = msg.getString("type");
        if (type.equalsIgnoreCase("normal")) {
            WebSocketListener listener;

            if (appListener != null && appListener.getContext() != null) {
                listener = appListener;
            } else if (dialogListener != null && dialogListener.getContext() != null) {
                listener = dialogListener;
            } else if (channelListener != null && channelListener.getContext() != null) {
                listener = channelListener;
            } else {
                return false;
            }

            AppUtils.showMessage(listener.getContext(), msg.getString("text"));
            return true;
        } else if (type.equalsIgnoreCase("popuptitle")) {
            String text = msg.getString("text");
            String title = msg.getString("title");
            String action = msg.getString("action");
            TitleDialog dialog = null;
            TitleDialog.ButtonKind buttonKind = null;

            // An action of "nap" in any letter case adds the NAP button kind; any other action
            // gives the plain dialog.
            if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("nap")) {
                buttonKind = TitleDialog.ButtonKind.NAP;
            }

            // The popup looks for a context in a different order from the "normal" case: channel,
            // then app, then dialog.
            if (channelListener != null && channelListener.getContext() != null) {
                if (buttonKind != null)
                    dialog = new TitleDialog(channelListener.getContext(), title, text, buttonKind);
                else
                    dialog = new TitleDialog(channelListener.getContext(), title, text);
            } else if (appListener != null && appListener.getContext() != null) {
                // For the app listener the dialog is tied to the current activity from Navigator
                // rather than to the listener's own context.
                BaseActivity activity = Navigator.getCurrentActivity();
                if (buttonKind != null)
                    dialog = new TitleDialog(activity, title, text, buttonKind);
                else
                    dialog = new TitleDialog(activity, title, text);
            } else if (dialogListener != null && dialogListener.getContext() != null) {
                if (buttonKind != null)
                    dialog = new TitleDialog(dialogListener.getContext(), title, text, buttonKind);
                else
                    dialog = new TitleDialog(dialogListener.getContext(), title, text);
            }

            // When no listener has a context the dialog stays null and nothing is shown, yet the
            // message still counts as handled.
            if (dialog != null) dialog.show();

            // a popup message is always consumed here
            return true;
        }
        return false;
    }

    /**
     * Dispatch order matters: a handled errorMsg stops everything, appListener sees every other
     * message, and when ProfileManager.handleResponse returns true the dialog, channel and extra
     * listeners are skipped. Text that is not JSON or has no "id" is printed and dropped.
     */
    @Override
    public void onMessage(String message) {
        try {
            JSONObject msg = new JSONObject(message);
            String id = msg.getString("id");
            Logger.d("send_ms_socket_respone", message);
            if (id.equalsIgnoreCase("getFollowerResponse") || id.equalsIgnoreCase("getFollowingResponse")) {
                Logger.d("send_ms_socket_respone", "follow repsponse");
            }

            if (id.equalsIgnoreCase("totalUnreadInbox")) {
                // The count is read from the "total" field and also pushed to the launcher badge.
                AppUtils.unreadInboxCount = new JSONObject(message).getInt("total");
                BadgeUtils.setBadgeCount(AppUtils.unreadInboxCount);
            } else if (id.equalsIgnoreCase("inithomepageResponse")) {
                // The reply to the inithomepage message sent in onOpen loads the app config here,
                // and then it is still passed on to the listeners.
                AppConfig.loadConfig(msg);
            } else if (id.equalsIgnoreCase("errorMsg")) {
                // Returning here keeps a handled error from every listener, the app listener
                // included.
                if (handleErrorMessage(msg)) {
                    return;
                }
            } else if (id.equalsIgnoreCase("lotoGameStage")) {
            }

            if (appListener != null) {
                appListener.onMessage(message);
            }

            // Runs after appListener, so the app listener always gets messages that ProfileManager
            // consumes.
            if (ProfileManager.getInstance().handleResponse(msg, id)) {
                return;
            }

            if (dialogListener != null) {
                dialogListener.onMessage(message);
            }

            if (channelListener != null) {
                channelListener.onMessage(message);
            }

            if (extraListener != null) {
                extraListener.onMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(WebSocketEvents.Listener.ConnectionError code, String reason) {
        Logger.d("send_ms_socket_respone", reason);
        if (!disconnected && (code == WebSocketEvents.Listener.ConnectionError.CONNECTION_LOST ||
                code == WebSocketEvents.Listener.ConnectionError.CANNOT_CONNECT)) {
            Logger.d("send_ms_socket_respone", "Connection Lost => Reconnect");
            // Several close events before the next onOpen schedule only one retry loop, and
            // listeners are told about the loss only once.
            if (!reconnecting) { // avoid duplicates
                reconnecting = true;
                AppUtils.connectionLost = true;

                if (appListener != null) {
                    appListener.onConnectionLost();
                }

                if (dialogListener != null) {
                    dialogListener.onConnectionLost();
                }

                if (channelListener != null) {
                    channelListener.onConnectionLost();
                }

                if (extraListener != null) {
                    extraListener.onConnectionLost();
                }

                // The runnable reposts itself before it checks anything, so after the loss it
                // fires every 3000 ms, even while offline. It stops only when onOpen or
                // disconnect() removes all handler callbacks. connect() is called only while the
                // network is up and reconnecting is still true.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("send_ms_socket_respone", "Reconnect...");
                        handler.postDelayed(this, 3000);
                        if (AppUtils.networkConnected && reconnecting) {
                            connect();
                        }
                    }
                }, 3000);
            }
        }
    }

    public void registerChannelListener(WebSocketListener channel) {
        Logger.d("send_ms_socket_respone", "registerWebSocketChannelEvents");
        this.channelListener = channel;
    }

    @Override
    public void onPing(byte[] data) {
    }

    /**
     * Passes to ProfileManager.login and returns its result; onOpen passes a null device token
     * when it resubscribes.
     */
    public boolean subscribe(String channel, boolean isGuest, String deviceToken) {
        return ProfileManager.getInstance().login(channel, isGuest, deviceToken);
    }

    public String getPendingChannel() {
        return pendingChannel;
    }

    public void registerAppListener(WebSocketListener listener) {
        Logger.d("send_ms_socket_respone", "registerWebSocketChannelAppEvents");
        this.appListener = listener;
    }

    @Override
    public void onBinaryMessage(byte[] data) {

    }

    /**
     * While connected, the JSON "id" gets "_gfb" appended, so {"id":"getFollower"} goes out as
     * "getFollower_gfb". Text that is not JSON or has no "id" is sent unchanged after the
     * exception is printed. When not connected nothing is queued and false is returned.
     */
    public boolean sendMessage(String message) {
        if (isConnected()) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                jsonObject.put("id", jsonObject.getString("id") + "_gfb");
                message = jsonObject.toString();
                Logger.d("send_ms_send", "" + message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket.sendTextMessage(message);
            return true;
        } else {
            Logger.d("send_ms_socket_respone", "send_ms failed: " + message);
        }
        return false;
    }

    public void unregisterChannelListener() {
        Logger.d("send_ms_socket_respone", "unregisterWebSocketChannelEvents");
        this.channelListener = null;
    }

    public void registerDialogListener(WebSocketListener dialog) {
        Logger.d("send_ms_socket_respone", "registerWebSocketChannelDialogEvents");
        this.dialogListener = dialog;
    }

    @Override
    public void onPong(byte[] data) {
        // do nothing
    }

    public void unregisterDialogListener() {
        Logger.d("send_ms_socket_respone", "unregisterWebSocketChannelDialogEvents");
        this.dialogListener = null;
    }

    @SuppressLint("StaticFieldLeak")
    public synchronized void connect() {
        boolean connected = isConnected();
        if (!connected) {
            Logger.d("send_ms_socket_respone", "WebSocket connect");

            if (connectTask != null) {
                connectTask.cancel(true);
            }

            connectTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        WebSocketConfig config = new WebSocketConfig();
                        // The buffer is 1024 * 1024 = 1048576 bytes.
                        config.setBufferSize(1024 * 1024);
                        URI url = new URI(AppUtils.getSocketUrl());
                        socket.connect(url, WebSocketManager.this, config);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e1) {
                        // force garbage collection and reconnect
                        System.gc();
                        // Called again from the background thread; as the socket is still not
                        // connected, it cancels this task and starts a fresh one.
                        connect();
                    }
                    return null;
                }
            };

            connectTask.execute();
        } else {
            Logger.d("send_ms_socket_respone", "WebSocket already connect");
        }
    }

    /**
     * Disconnect from the server immediately. The client will not attempt to reconnect afterwards;
     * it is considered a manual disconnection.
     */
    public synchronized void disconnect() {
        Logger.d("send_ms_socket_respone", "WebSocket disconnect");
        // Set before the socket closes so that the onClose that follows does not start the
        // reconnect loop.
        disconnected = true;
        socket.disconnect();

        if (handler != null) {
            // Removes any pending retry runnable, so no connect() is scheduled after a manual
            // disconnect.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onOpen() {
        Logger.d("send_ms_socket_respone", "WebSocket connect successfully");
        try {
            // send platform data to server
            JSONObject msg = new JSONObject();
            msg.put("id", "inithomepage");
            msg.put("version", AppUtils.getVersionName());
            msg.put("platform", "android");
            msg.put("package_name", "com.soccer.gfb");

            socket.sendTextMessage(msg.toString());
            Logger.d("send_ms_socket_respone", "WebSocket sendTextMessage : " + msg.toString());
        } catch (JSONException e) {
            // this exception should not be triggered
            // after all we define the data
            e.printStackTrace();
        }

        disconnected = false;
        AppUtils.connectionLost = false;

        // Resubscribe happens only on a reconnect, trying the pending channel first, then the
        // channel listener's channel, then the app listener's.
        if (reconnecting) {
            // subscribe to pending channel
            if (pendingChannel != null) {
                subscribe(pendingChannel, pendingIsGuest, null);
            } else if (channelListener != null && channelListener.getChannel() != null) {
                subscribe(channelListener.getChannel(), channelListener.shouldResubscribe(), null);
            } else if (appListener != null && appListener.getChannel() != null) {
                subscribe(appListener.getChannel(), appListener.shouldResubscribe(), null);
            }
        }

        // The listeners are told before reconnecting is cleared, so the flag they get shows
        // whether this open was a reconnect.
        if (appListener != null) {
            appListener.onConnected(socket, reconnecting);
        }

        if (dialogListener != null) {
            dialogListener.onConnected(socket, reconnecting);
        }

        if (channelListener != null) {
            channelListener.onConnected(socket, reconnecting);
        }

        if (extraListener != null) {
            extraListener.onConnected(socket, reconnecting);
        }

        // Clearing the flag and the handler's callbacks ends the 3-second retry loop started in
        // onClose.
        if (reconnecting) {
            reconnecting = false;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * False before the first connect(), while connecting, and after the socket reports a
     * disconnect.
     */
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }
}
