/*
 * Public chat screen that embeds a PublicChatFragment and feeds it socket messages. initViews
 * reads the user and an optional parent id from the arguments, attaches the child panel, builds
 * the tabs and sends a join request carrying the user's access token; onSocketConnected repeats
 * that request on every connection. onMessageReceived parses each JSON message and dispatches on
 * its "id" field to the panel. Profile lookups take two steps: openChatWith records pendingChatId
 * and asks ProfileManager for the profile, then chatListener opens a profile dialog when a profile
 * arrives while that id is set.
 */
package plus.stream.footballtip.fragment;

import android.os.Bundle;
import android.view.View;

import com.soccer.gfb.R;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.service.listener.ProfileListener;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TabLayout;
import plus.stream.footballtip.widget.dialog.ProfileDialog;

public class ChatFragment extends BaseFragment {

    private PublicChatFragment chatPanel;
    private User user;
    private String parentId;
    private ProfileDialog dialog;
    /**
     * Ignores loaded profiles unless openChatWith has set pendingChatId, so profiles fetched
     * elsewhere do not open a dialog here.
     */
    private ProfileListener chatListener = new ProfileListener() {
        @Override
        public void onProfileLoaded(TipItem item){
            if(pendingChatId != null){
                showChatDialog(item);
            }
        }
    };
    private String pendingChatId = null;

    @Override
    protected int getLayoutId(){
        return R.layout.fragment_giaitri;
    }

    @Override
    protected String getTitle(){
        return getString(R.string.GiaiTriFragmentTitle);
    }

    public static ChatFragment newInstance(Bundle b){
        ChatFragment frag = new ChatFragment();
        frag.setArguments(b);
        return frag;
    }

    /**
     * Turns the numeric id into its decimal text, e.g. 42 becomes "42", for openChatWith.
     */
    private void openChatWithId(int uid){
        openChatWith(uid + "");
    }

    /**
     * Socket and profile listeners are registered in onResume and removed in onPause, so they stay active only
     * between those two calls.
     */
    @Override
    public void onResume(){
        super.onResume();
        registerCallback();
        ProfileManager.getInstance().addListener(chatListener);
    }

    @Override
    public void onPause(){
        super.onPause();
        removeCallback();
        ProfileManager.getInstance().removeListener(chatListener);
    }

    @Override
    public void onSocketConnected(ServerMessage socket, boolean reconnect) {
        // Each connection re-sends the join request; user must already be set by initViews.
        super.onSocketConnected(socket, reconnect);
        try {
            JSONObject json = new JSONObject();
            json.put("id", "joinpublicchatnew");
            json.put("token", user.getAccessToken());
            socket.sendTextMessage(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void onMessageReceived(String s){
        // Messages arriving while isAdded() is false are dropped.
        if(!isAdded()) return;
        logDebug("ChatFragment", s);
        try {
            JSONObject json = new JSONObject(s);
            // getString throws JSONException when "id" is missing, so such messages end in the
            // catch below and are dropped.
            String id = json.getString("id");
            // The parent id is used once: the first history arriving with a non-blank parentId is
            // handed to loadData and the field is then nulled, so later histories skip that step.
            if(id.equalsIgnoreCase("chatHistoryNew")) {
                chatPanel.loadMessages(json);
                if(!TextFormatter.isBlank(parentId)){
                    chatPanel.loadData(json, parentId);
                    parentId = null;
                }else{
                    chatPanel.loadMessages(json);
                }
            }else if(id.equalsIgnoreCase("listProvince")){
                chatPanel.loadEmotions(json.getJSONObject("data"));
            }else if(id.equalsIgnoreCase("publicmsgnew")){
                chatPanel.onNewMessage(json);
            }else if(id.equalsIgnoreCase("publicfeel")){
                chatPanel.updateLikes(json);
            }else if(id.equalsIgnoreCase("getpublicfeelResponse")){
                chatPanel.showLikers(json.getJSONArray("data"));
            }else if(id.equalsIgnoreCase("removepublicfeel")){
                chatPanel.onFeelRemoved(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showChatDialog(TipItem tip){
        // Prevents stacking a second profile dialog while one is already open per dialog.isAdded().
        if(dialog != null && dialog.isAdded()){
            return;
        }
        // The close listener clears pendingChatId, so a profile arriving after the dialog closes
        // does not reopen it.
        dialog = DialogHelper.showProfileDialog(tip, false, false, false, new ProfileDialog.ProfileListener[]{new ProfileDialog.ProfileListener(){
            @Override
            public void onClose() {
                pendingChatId = null;
            }
        }});
    }

    @Override
    protected boolean showsBackButton() {
        return false;
    }

    @Override
    protected void initViews() {
        assert getArguments() != null;
        user = getArguments().getParcelable("GLF_User");
        parentId = getArguments().getString("parent");
        // The panel lives on this fragment instance and survives view recreation; the replace
        // below re-attaches the same panel to the new container each time.
        if(chatPanel == null){
            chatPanel = PublicChatFragment.newInstance(user);
            chatPanel.setProfileListener((uid) -> openChatWithId(uid));
        }
        getChildFragmentManager().beginTransaction().replace(R.id.content_frame_chemgio, chatPanel).commit();

        TabLayout tabs = rootView.findViewById(R.id.tabLayout);
        // The tab titled TabLotoOnLineTitle never stays selected: choosing it jumps back to the
        // first tab and calls Navigator.reset().
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab != null && tab.getText() != null
                        && tab.getText().toString().equalsIgnoreCase(ChatFragment.this.getString(R.string.TabLotoOnLineTitle))){
                    tabs.getTabAt(0).select();
                    Navigator.reset();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabs.addTab(tabs.newTab().setText(getString(R.string.TabChatTitle)), true);
        tabs.addTab(tabs.newTab().setText(getString(R.string.TabLotoOnLineTitle)));
        tabs.setVisibility(View.GONE);

        setSubtitle("Tab_GiaiTri_ChemGio");

        try {
            JSONObject json = new JSONObject();
            json.put("id", "joinpublicchatnew");
            json.put("token", user.getAccessToken());
            // Goes through the host's socket manager, so the host must already have one when the
            // view is created.
            sendMessage(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * pendingChatId is set before the profile request so chatListener accepts the answer when it
     * comes back.
     */
    public void openChatWith(String uid){
        pendingChatId = uid;
        ProfileManager.getInstance().getProfile(user.getUserId(), uid);
    }

    @Override
    public void onResponse(String s, int i) {

    }

    /**
     * Also removes the callback in onDetach(), covering teardown paths where onPause was not reached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        removeCallback();
    }

    public void appendMessage(String s) {
        // Messages appended before initViews has created the panel are dropped.
        if (chatPanel == null){
            return;
        }
        chatPanel.scrollToMessage(s);
    }
}
