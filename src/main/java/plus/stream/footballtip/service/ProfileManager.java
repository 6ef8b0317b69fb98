/*
 * Sends profile and follow requests as JSON text over the shared WebSocketManager and turns the
 * replies into TipItem objects for registered listeners. Each request carries an id field that
 * names the command. Replies arrive through handleResponse, which the caller feeds with the parsed
 * message and its command name. One listener list serves every call, and each result goes to every
 * non-null listener in registration order.
 */
package plus.stream.footballtip.service;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.service.listener.ProfileListener;

public class ProfileManager {

    private static ProfileManager instance;
    private ArrayList<ProfileListener> listenerList = new ArrayList<>();

    private ProfileManager() {
    }

    /**
     * Created lazily on the first call; all callers then share one listener list.
     */
    public static ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    /**
     * Required keys use get methods, so a missing one throws before any listener is called, and
     * the exception leaves through handleResponse. Gender "0" maps to Male, "1" to Female and
     * anything else to null. isvip counts for any non-zero number.
     */
    private void parseProfile(JSONObject json) throws Exception {
        TipItem profile = new TipItem();
        profile.userId = json.getString("id");
        profile.username = json.getString("username");
        profile.displayName = json.getString("displayname");
        profile.avatarUrl = json.getString("avatar");
        profile.coverUrl = json.getString("cover");
        profile.isVip = json.getInt("isvip") != 0;
        profile.isSuperVip = json.optInt("isSuperVip", 0) != 0;
        profile.thoc = json.getInt("thoc");
        profile.canFollow = json.getBoolean("canFollow");
        profile.birthday = json.optString("birthday", "");
        String gender = json.optString("gender", "");
        profile.email = json.optString("email", "");
        profile.gender = gender.equalsIgnoreCase("0") ? "Male" : (gender.equalsIgnoreCase("1") ? "Female" : null);
        profile.followingCount = json.getInt("totalFollowing");
        profile.followerCount = json.getInt("totalFollowers");

        for (ProfileListener listener : listenerList) {
            if (listener != null)
                listener.onProfileLoaded(profile);
        }
    }

    private void notifyFollowChanged(boolean isFollow, String userId) {
        for (ProfileListener listener : listenerList) {
            if (listener != null)
                listener.onFollowChanged(isFollow, userId);
        }
    }

    /**
     * The whole list is built first, so one entry missing a required key aborts it and no listener
     * hears anything. presenterId 42 becomes userId "42", and canFollow defaults to true. All
     * listeners receive the same list instance.
     */
    private void parseFollowing(JSONObject json) throws Exception {
        ArrayList<TipItem> listItems = new ArrayList<>();
        JSONArray following = json.getJSONArray("following");
        for (int i = 0; i < following.length(); i++) {
            JSONObject itemObj = following.getJSONObject(i);
            int presenterId = itemObj.getInt("presenterId");
            String presenterName = itemObj.getString("presenterName");
            String presenterAvatar = itemObj.getString("presenterAvatar");
            String presenterCover = itemObj.getString("presenterCover");
            boolean isvip = itemObj.optInt("isvip", 0) != 0;
            boolean isSuperVip = itemObj.optInt("isSuperVip", 0) != 0;

            TipItem item = new TipItem();
            item.userId = presenterId + "";
            item.displayName = presenterName;
            item.avatarUrl = presenterAvatar;
            item.coverUrl = presenterCover;
            item.isVip = isvip;
            item.isSuperVip = isSuperVip;
            item.canFollow = itemObj.optBoolean("canFollow", true);
            listItems.add(item);
        }

        for (ProfileListener listener : listenerList) {
            if (listener != null)
                listener.onFollowingLoaded(listItems);
        }
    }

    /**
     * Same as parseFollowing, but reads the follower array and the lower-case followerid key.
     */
    private void parseFollowers(JSONObject json) throws Exception {
        ArrayList<TipItem> listItems = new ArrayList<>();
        JSONArray follower = json.getJSONArray("follower");
        for (int i = 0; i < follower.length(); i++) {
            JSONObject itemObj = follower.getJSONObject(i);
            int followerId = itemObj.getInt("followerid");
            String followerName = itemObj.getString("followerName");
            String followerAvatar = itemObj.getString("followerAvatar");
            String followerCover = itemObj.getString("followerCover");
            boolean isvip = itemObj.optInt("isvip", 0) != 0;
            boolean isSuperVip = itemObj.optInt("isSuperVip", 0) != 0;

            TipItem item = new TipItem();
            item.userId = followerId + "";
            item.displayName = followerName;
            item.avatarUrl = followerAvatar;
            item.coverUrl = followerCover;
            item.isVip = isvip;
            item.isSuperVip = isSuperVip;
            item.canFollow = itemObj.optBoolean("canFollow", true);
            listItems.add(item);
        }

        for (ProfileListener listener : listenerList) {
            if (listener != null)
                listener.onFollowersLoaded(listItems);
        }
    }

    /**
     * Nulls are rejected. A listener added twice receives each event twice.
     */
    public void addListener(ProfileListener listener) {
        if (listener == null) return;
        listenerList.add(listener);
    }

    /**
     * Returns false without sending when either id is null. Otherwise it returns what sendMessage
     * reports, for a message such as {"id":"follow","myid":"7","userid":"42"}.
     */
    public boolean follow(String myId, String userId) {
        if (myId == null || userId == null) return false;
        try {
            JSONObject params = new JSONObject();
            params.put("id", "follow");
            params.put("myid", myId);
            params.put("userid", userId);
            return WebSocketManager.getInstance().sendMessage(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A guest login sends id loginguest, and cpid is added only when a device token is given.
     */
    public boolean login(String token, boolean isGuest, String deviceToken) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("id", isGuest ? "loginguest" : "login");
            jo.put("token", token);
            jo.put("os", "android");
            if (deviceToken != null)
                jo.put("cpid", deviceToken);
            return WebSocketManager.getInstance().sendMessage(jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean handleResponse(JSONObject json, String command) throws Exception {
        // With no listeners the message is not parsed and false is returned.
        if (listenerList.isEmpty()) return false;
        boolean handled = true;
        // Commands compare case-insensitively, and only the three data responses return true.
        if (command.equalsIgnoreCase("getProfileResponse")) {
            parseProfile(json.getJSONObject("profile"));
        } else if (command.equalsIgnoreCase("getFollowingResponse")) {
            parseFollowing(json);
        } else if (command.equalsIgnoreCase("getFollowerResponse")) {
            parseFollowers(json);
        } else {
            // Follow and unfollow replies notify listeners only when status is true. They still
            // return false, as any unknown command does, so the caller sees them as unhandled.
            if ((command.equalsIgnoreCase("followResponse") || command.equalsIgnoreCase("unFollowResponse"))
                    && json.optBoolean("status", false)) {
                notifyFollowChanged(command.equalsIgnoreCase("followResponse"), json.optString("userid"));
            }
            handled = false;
        }
        return handled;
    }

    /**
     * Removes every registration of the listener, by identity.
     */
    public void removeListener(ProfileListener listener) {
        if (listener == null) return;
        for (int i = 0; i < listenerList.size(); i++) {
            // Decrementing i re-checks the slot the next element shifted into, so adjacent
            // duplicates are also removed.
            if (listenerList.get(i) == listener) listenerList.remove(i--);
        }
    }

    public boolean unfollow(String myId, String userId) {
        if (myId == null || userId == null) return false;
        try {
            JSONObject params = new JSONObject();
            params.put("id", "unfollow");
            params.put("myid", myId);
            params.put("userid", userId);
            return WebSocketManager.getInstance().sendMessage(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Ignores null ids like follow does, but discards sendMessage's result.
     */
    public void getProfile(String myId, String userId) {
        if (myId == null || userId == null) return;
        try {
            JSONObject params = new JSONObject();
            params.put("id", "getProfile");
            params.put("myid", myId);
            params.put("userid", userId);
            WebSocketManager.getInstance().sendMessage(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no null guard here. A null id passed to put removes that key instead of sending
     * null.
     */
    public void getFollowers(String myId, String userId) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", "getFollower");
            params.put("myid", myId);
            params.put("userid", userId);
            WebSocketManager.getInstance().sendMessage(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getFollowing(String myId, String userId) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", "getFollowing");
            params.put("myid", myId);
            params.put("userid", userId);
            WebSocketManager.getInstance().sendMessage(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
