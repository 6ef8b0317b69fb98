/*
 * Turns incoming push messages into an in-app chat toast and registers refreshed push tokens.
 * onMessageReceived takes action and profile from the data map and the body from the notification,
 * and stops unless the action contains "openchatroom@". It then reads profile as JSON for a
 * display name and avatar, strips the name from the body, and posts a PublicChatToast on the
 * current activity's UI thread. No toast is shown when there is no current activity or it is a
 * StreamActivity2 or LoginActivity. onNewToken sends the new token to the register URL only when a
 * user id is saved.
 */
package plus.stream.footballtip.services;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soccer.gfb.R;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.activities.StreamActivity2;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.chattoast.PublicChatToast;

public class FirebaseMessageService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            Logger.log("firebase_message", "From: " + remoteMessage.getFrom());
            // The values start as empty strings, so a missing key or an absent notification leaves
            // them empty rather than unset.
            String body = "";
            String action = "";
            String avatar = "";
            String displayName = "";
            Map<String, String> data = remoteMessage.getData();
            try {
                if (data.size() > 0) {
                    if (data.containsKey("action")) {
                        action = data.get("action");
                    }
                    if (data.containsKey("profile")) {
                        avatar = data.get("profile");
                    }
                    Logger.log("firebase_message", "Message data payload: " + remoteMessage.getData());
                }
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                if (notification != null) {
                    body = notification.getBody();
                    Logger.log("firebase_message", "Message Inbox Body: " + notification);
                }
                // Only chat-room actions go on. An empty action, or one without the
                // "openchatroom@" marker, ends handling here with no toast.
                if (TextFormatter.isBlank(action)) return;
                if (!action.contains("openchatroom@")) return;
            }catch (Exception e){
                // A failure while reading the message is reported and ends handling, so the toast
                // code below never runs on partly read values.
                e.printStackTrace();
                CrashReporter.logException(e);
                return;
            }

            try {
                // profile must hold a JSON object. If it is empty or not JSON, the constructor
                // throws, displayName stays empty and the body is left as received.
                JSONObject payload = new JSONObject(avatar);
                displayName = payload.optString("displayname");
                if (!TextFormatter.isBlank(body)) {
                    if (body.contains(displayName)) {
                        // Pattern.quote makes the name match literally, so characters such as "."
                        // or "+" in a name are not read as regex syntax. For example, "Alice sent
                        // a message" with displayname "Alice" becomes "sent a message" and then
                        // "Sent a message".
                        body = body.replaceFirst(Pattern.quote(displayName), "").trim();
                        //Viết hoa chữ cái đầu tiên
                        body = body.substring(0, 1).toUpperCase() + body.substring(1, body.length());
                    }
                }
                avatar = payload.optString("avatar");
            } catch (Exception e) {
                // This also catches a body that is exactly the display name. It becomes empty
                // after removal, substring(0, 1) throws, and the empty body is replaced by the app
                // name below.
                avatar = "";
            }
            // A toast always gets text: a missing notification body falls back to the app name.
            if (TextFormatter.isBlank(body)) {
                body = getString(R.string.app_name);
            }
            // The toast needs a live activity whose UI thread it can run on.
            BaseActivity current = Navigator.getCurrentActivity();
            if(current == null) return;
            if (current instanceof StreamActivity2 || current instanceof LoginActivity)
                return;
            // Final copies are needed because the anonymous Runnable can only capture effectively
            // final locals, and these variables were reassigned above.
            final String content = body;
            final String profile = avatar;
            final String name = displayName;
            final String target = action;
            // The toast is a view, so it is built and shown on the activity's UI thread; a failure
            // there is only reported.
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PublicChatToast toastNoti = new PublicChatToast(name, content, target, profile);
                        toastNoti.show();
                    }catch (Exception e){
                        e.printStackTrace();
                        CrashReporter.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is registered only for a signed-in user, found by prefUserId in
        // FootballTipPref. With no saved id, nothing is sent.
        SharedPreferences preferences = getSharedPreferences(
                "FootballTipPref", MODE_PRIVATE);
        String id = preferences.getString("prefUserId", null);
        if(id != null){
            id = preferences.getString("prefUserId", null);
            // The request goes to the URL built from the user id and the new token; no response is
            // read here.
            new Request.RequestBuilder(null, null).build().execute(AppUtils.getRegisterNotifyTokenUrl(id, s));
        }
    }
}
