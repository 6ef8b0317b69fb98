/*
 * Runs a public chat screen split into three region tabs, backed by one shared socket connection.
 * The host pushes server JSON in through loadEmotions, loadData/loadMessages, onNewMessage,
 * updateLikes, onFeelRemoved and showLikers, which fill or patch three per-region Comment lists.
 * showTab copies one of those lists into currentMessages, the list the adapter draws. Outgoing
 * text, images, stickers and reactions are built as JSON objects and sent through
 * WebSocketManager, and a five-second cooldown limits sends. loadEmotions should run before the
 * message loaders, because company ids are resolved to names from the map it fills, and unknown
 * ids become null.
 */
package plus.stream.footballtip.fragment;

import android.text.Spanned;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soccer.gfb.R;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.activities.AbstractScreenActivity;
import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.adapter.EmotionAdapter;
import plus.stream.footballtip.adapter.QuestionAdapter;
import plus.stream.footballtip.feed.Comment;
import plus.stream.footballtip.feed.FeelingItem;
import plus.stream.footballtip.feed.LabeledValue;
import plus.stream.footballtip.feed.ReactionSummary2;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.service.ImagePicker;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.widget.EditText;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dialog.FullscreenImageDialog;
import plus.stream.footballtip.widget.dialog.ListFeelingDialog;
import plus.stream.footballtip.widget.topsnackbar.TopSnackBar;

public class PublicChatFragment extends android.support.v4.app.Fragment implements View.OnClickListener, BaseActivity.StateListener {
    /**
     * Message id to jump to, kept as a string. showTab parses it as an int, and scrollToMessage
     * clears it once the jump is scheduled, so later tab switches scroll to the bottom instead.
     */
    String keyword;
    private RecyclerView chatList;
    private ViewGroup chatLayout;
    private ProfileListener profileListener;
    private QuestionAdapter chatAdapter;
    private AppCompatImageButton sendButton;
    private EditText messageInput;
    private RelativeLayout sendImageLayout;
    private PopupWindow emotionPopup;
    private View rootView;
    private TextView regionText;
    private SimpleDraweeView imagePreview;
    /**
     * The exact list instance handed to QuestionAdapter. It is cleared and refilled in place,
     * never reassigned, so each notify call shows its current contents. While showTab filled it,
     * its indices line up with the region list of currentTab.
     */
    private ArrayList<Comment> currentMessages = new ArrayList<>();
    /**
     * One list per region, tabs 0, 1 and 2. The stored Comment objects are the same instances that
     * showTab copies into currentMessages, so changing one here also changes what the adapter
     * shows.
     */
    private ArrayList<Comment> northMessages = new ArrayList<>();
    private ArrayList<Comment> centralMessages = new ArrayList<>();
    private ArrayList<Comment> southMessages = new ArrayList<>();
    /**
     * 0, 1 or 2. It selects the region list for display and is sent as "topicsid" with every
     * outgoing message.
     */
    private int currentTab = 0;
    /**
     * Company id to display name, filled by parseCompanyNames and looked up for the "companyid"
     * field of incoming messages.
     */
    private HashMap<String, String> companyNames = new HashMap<>();
    /**
     * Written by the send paths with companyId to soket pairs, and not read in this class.
     */
    private HashMap<String, String> socketByCompany = new HashMap<>();
    private WebSocketManager socket;
    /**
     * Shared by the text, image and sticker send paths. It is set false on each send and set true
     * again by sendCooldown after 5000 ms, so at most one send per five seconds.
     */
    private boolean canSend = true;
    private final String tooFastMessage = "You type too fast. Please wait for 5s";
    /**
     * Counts down 5000 ms with 1000 ms ticks. Only onFinish matters, and start() is called right
     * after each send.
     */
    private CountDownTimer sendCooldown = new CountDownTimer(5000, 1000) {

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            canSend = true;
        }
    };
    /**
     * Base64 JPEG of the attached image, or null when none is attached. When non-null, the send
     * button sends it, and the text watcher stops swapping the send icon.
     */
    private String encodedImage;
    /**
     * Id of the message being replied to, or -1. When set, it is sent as "parentid" by both send
     * paths. It is set by onAnswerSelected and cleared by onAnswerCleared and onOverlayClicked.
     */
    private int replyToId = -1;

    private User currentUser;
    /**
     * When true, onNewMessage skips the list refresh for new top-level messages that are not from
     * currentUser. It stays at its initial false here.
     */
    private boolean onlyMyMessages = false;
    /**
     * Last height reported by onKeyboardHeightChanged, with 0 meaning closed. toggleEmotionPopup
     * uses it as the popup height.
     */
    private int lastKeyboardHeight = 0;

    /**
     * Created at field init with this fragment. It receives the forwarded activity and permission
     * results and owns the temp image folder cleared in resetInputState.
     */
    private ImagePicker imagePicker = new ImagePicker(this);

    /**
     * Loaded once in initViews and kept as fields, because onClick decides what the send button
     * does by comparing its current drawable against sendImageIcon by reference.
     */
    private Drawable sendImageIcon, sendIcon;

    /**
     * The "GLF_User" key must match the one read in initViews, where the profile becomes
     * currentUser.
     */
    public static PublicChatFragment newInstance(User profile) {
        PublicChatFragment fragment = new PublicChatFragment();
        Bundle args = new Bundle();
        args.putParcelable("GLF_User", profile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs here because it needs rootView and the fragment arguments.
        rootView = inflater.inflate(R.layout.viewpager_chemgio_item, container, false);
        initViews();
        return rootView;
    }

    /**
     * Paired with the unregister call in onDetach(), so keyboard callbacks stop once the fragment is
     * gone.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AbstractScreenActivity) getActivity()).addStateListener(this);

    }

    private void onFocusChanged(View view, boolean isFocused) {
        if (isFocused && getActivity() != null)
            if (getActivity() instanceof MainActivity) {
            }
    }

    /**
     * Shows the picked image and, in parallel, encodes it for sending. A null uri returns before
     * anything changes.
     */
    private void loadImagePreview(SimpleDraweeView imageView, Uri uri) {
        if (uri == null) return;

        // Decode is capped at 200x200 dp, so the bitmap that gets Base64-encoded below is the
        // resized one, not the full-resolution file.
        com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(AppUtils.dpToPixels(200), AppUtils.dpToPixels(200)))
                .setRequestPriority(com.facebook.imagepipeline.common.Priority.HIGH)
                .build();

        com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> controllerListener =
                new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
            // Scales the preview to a 70 dp height and keeps the aspect ratio. For example, a
            // 400x300 image gives ratio 1.333, so at a 2x density the view becomes 186 px wide by
            // 140 px high.
            @Override
            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo info, Animatable animatable) {
                if (info != null) {
                    int targetHeight = AppUtils.dpToPixels(70);
                    float ratio = (float) info.getWidth() / info.getHeight();

                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = (int) (ratio * targetHeight);
                    params.height = targetHeight;
                    imageView.setLayoutParams(params);
                    imageView.requestLayout();
                }
            }
        };

        com.facebook.drawee.controller.AbstractDraweeController controller = ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener))
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .build();

        // A second fetch of the same request, this time for the bitmap. It runs on the caller
        // thread executor, so the result may arrive off the UI thread, which is why the icon
        // update is posted with runOnUiThread.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, com.facebook.common.executors.CallerThreadExecutor.getInstance()).subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // JPEG at quality 100. Base64.DEFAULT inserts line breaks into the encoded
                    // string.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                    byte[] bytes = byteArrayOutputStream.toByteArray();

                    encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
                    // With encodedImage now set, the button shows the plain send icon, so the next
                    // tap sends the image instead of opening the picker.
                    getActivity().runOnUiThread(() -> resetSendIcon());
                }
            }

            @Override
            public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {

            }
        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());

        imageView.setController(controller);
    }

    /**
     * Turns a reaction name into its numeric code: like 1, love 3, smile 4, sad 5, surprise 6,
     * angry 7. Any other string, including the literal "null" that callers pass for a missing
     * myfeel, gives -1. sendFeel does the reverse mapping.
     */
    private int feelToCode(String feel) {
        int feelInt;
        switch (feel) {
            case "like":
                feelInt = 1;
                break;
            case "love":
                feelInt = 3;
                break;
            case "smile":
                feelInt = 4;
                break;
            case "sad":
                feelInt = 5;
                break;
            case "surprise":
                feelInt = 6;
                break;
            case "angry":
                feelInt = 7;
                break;
            default:
                feelInt = -1;
                break;
        }
        return feelInt;
    }

    /**
     * Builds the view tree, the adapter and the listeners, then shows currentTab from whatever the
     * region lists already hold. If loadMessages ran before the view existed, its data appears
     * here.
     */
    private void initViews() {
        assert getArguments() != null;
        // Reads the profile stored by newInstance. It may be null, and the later comparisons check
        // currentUser for null first.
        currentUser = getArguments().getParcelable("GLF_User");
        socket = WebSocketManager.getInstance();

        regionText = (TextView) rootView.findViewById(R.id.tvRegion);

        AppCompatImageButton leftButton = (AppCompatImageButton) rootView.findViewById(R.id.btLeft);
        leftButton.setOnClickListener(this);

        AppCompatImageButton rightButton = (AppCompatImageButton) rootView.findViewById(R.id.btRight);
        rightButton.setOnClickListener(this);

        chatList = (RecyclerView) rootView.findViewById(R.id.rvChat);
        chatLayout = (ViewGroup) rootView.findViewById(R.id.rlChat);
        // An IndexOutOfBoundsException during layout is reported to CrashReporter and swallowed
        // instead of crashing. That layout pass is then skipped.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    CrashReporter
                            .logException(new IndexOutOfBoundsException("IndexOutOfBoundsException PagerPublicChatFragment"));
                }
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        chatList.setLayoutManager(layoutManager);
        // The adapter gets currentMessages itself, not a copy, and callbacks into this fragment.
        chatAdapter = new QuestionAdapter(this, currentMessages,
                new QuestionAdapter.QuestionActionListener() {
                    @Override
                    public void onAnswerCleared() {
                        replyToId = -1;
                    }

                    // Scrolls the chosen message to the top of the list and remembers its id as
                    // the reply target for the next send.
                    @Override
                    public void onAnswerSelected(Comment feed, int position) {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                        replyToId = feed.getId();
                        hideKeyboard();
                    }

                    @Override
                    public void onAvatarClicked(Comment feed) {
                        Logger.log("TAG", feed.toString());
                        if (profileListener != null)
                            profileListener.onGetProfileListener(feed.getSenderId());
                    }

                    // Clears reply mode. Every message goes back to NONE, but the full redraw only
                    // happens when at least one had been in ANSWER state.
                    @Override
                    public void onOverlayClicked() {
                        if (!isAdded()) return;

                        dismissKeyboard();
                        replyToId = -1;
                        boolean changed = false;
                        for (int i = 0; i < currentMessages.size(); i++) {
                            if (currentMessages.get(i).getState() == Comment.ReplyState.ANSWER) {
                                changed = true;
                            }
                            currentMessages.get(i).setState(Comment.ReplyState.NONE);
                        }
                        if (changed) {
                            chatAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onReactionsClicked(Comment feed) {
                        // A message with zero reactions sends no request. Otherwise it asks the
                        // server with "getpublicfeel", and the reply is expected to reach
                        // showLikers.
                        if (feed.getReactions().getTotal() == 0) return;
                        try {
                            JSONObject msgObj = new JSONObject();
                            msgObj.put("id", "getpublicfeel");
                            msgObj.put("msgid", feed.getId());
                            socket.sendMessage(msgObj.toString());
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onChatClicked(Comment feed) {
                        FullscreenImageDialog.newInstance(feed.getImageUrl()).show(getFragmentManager(), null);
                    }
                });
        // disables the item change animations
        ((SimpleItemAnimator) chatList.getItemAnimator()).setSupportsChangeAnimations(false);
        chatList.setAdapter(chatAdapter);

        messageInput = (EditText) rootView.findViewById(R.id.etMessage);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
                // With an image attached, the icon stays as set by loadImagePreview. Otherwise
                // empty text shows the image-picker icon, if image sending is enabled, and any
                // text shows the send icon.
                if (encodedImage == null)
                    sendButton.setImageDrawable(messageInput.getText().length() == 0 && AppUtils.imageSendEnabled ? sendImageIcon : sendIcon);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        messageInput.setOnFocusChangeListener(this::onFocusChanged);

        sendButton = (AppCompatImageButton) rootView.findViewById(R.id.btSend);
        sendButton.setOnClickListener(this);

        sendImageIcon = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.bt_send_image);
        sendIcon = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_send);
        // The starting icon assumes empty input: picker icon when image sending is enabled, plain
        // send icon otherwise.
        sendButton.setImageDrawable(AppUtils.imageSendEnabled ? sendImageIcon : sendIcon);

        sendImageLayout = (RelativeLayout) rootView.findViewById(R.id.rlSendImage);

        AppCompatImageView closeImageSend = (AppCompatImageView) rootView.findViewById(R.id.btCloseImageSend);
        closeImageSend.setOnClickListener(this);

        imagePreview = (SimpleDraweeView) rootView.findViewById(R.id.ivSend);
        imagePreview.setBackgroundColor(Color.BLACK);

        // currentTab is 0 on first creation, so this fills the adapter from northMessages and sets
        // the region label.
        showTab(currentTab);

        AppCompatImageView emotionButton = (AppCompatImageView) rootView.findViewById(R.id.btEmoji);
        emotionButton.setOnClickListener(this::onEmojiClick);
    }

    private void resetEmojiIcon() {
        AppCompatImageView emotionButton = (AppCompatImageView) rootView.findViewById(R.id.btEmoji);
        emotionButton.setImageResource(R.drawable.ic_emoji);
    }

    /**
     * Builds the sticker popup once and reuses it. Ten labeled stickers go into a four-column
     * grid. Picking one calls sendEmoticon, and dismissing the popup restores the emoji button
     * icon.
     */
    private void initEmotionPopup() {
        if (emotionPopup == null) {
            emotionPopup = new PopupWindow(getContext());

            View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_emotion, null);

            RecyclerView emotionList = (RecyclerView) view.findViewById(R.id.rvEmotion);
            emotionList.setLayoutManager(new GridLayoutManager(getContext(), 4));

            ArrayList<LabeledValue> emotions = new ArrayList<>();

            emotions.add(new LabeledValue(R.mipmap.ic_popup_emotion_1, "emotion1"));
            emotions.add(new LabeledValue(R.mipmap.ic_popup_emotion_2, "emotion2"));
            emotions.add(new LabeledValue(R.mipmap.ic_popup_emotion_3, "emotion3"));
            emotions.add(new LabeledValue(R.mipmap.ic_popup_emotion_4, "emotion4"));
            emotions.add(new LabeledValue(R.mipmap.ic_popup_emotion_5, "emotion5"));
            emotions.add(new LabeledValue(R.mipmap.ic_popup_emotion_6, "emotion6"));
            emotions.add(new LabeledValue(R.mipmap.ic_popup_emotion_7, "emotion7"));
            emotions.add(new LabeledValue(R.mipmap.ic_popup_emotion_8, "emotion8"));
            emotions.add(new LabeledValue(R.mipmap.ic_popup_emotion_9, "emotion9"));
            emotions.add(new LabeledValue(R.mipmap.ic_popup_emotion_10, "emotion10"));

            emotionList.setAdapter(new EmotionAdapter(emotions, this::sendEmoticon, emotionPopup));

            emotionPopup.setContentView(view);
            // The width is fixed to the full screen width. The height is set later from the
            // keyboard height in toggleEmotionPopup.
            emotionPopup.setWidth(AppUtils.screenWidth);
            emotionPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f2f2f2")));
            emotionPopup.setOnDismissListener(this::resetEmojiIcon);
        }
    }

    /**
     * The first call creates the popup. Later calls alternate between showing and dismissing it,
     * and the emoji button shows the alternate icon while the popup is up.
     */
    private void toggleEmotionPopup() {
        initEmotionPopup();

        if (!emotionPopup.isShowing()) {
            AppCompatImageView emotionButton = (AppCompatImageView) rootView.findViewById(R.id.btEmoji);
            emotionButton.setImageResource(R.drawable.ic_emoji1);

            // The popup is shown over the keyboard, at the keyboard's height, only while the
            // keyboard is open; otherwise the keyboard is opened instead.
            if (lastKeyboardHeight > 0) {
                emotionPopup.setHeight(lastKeyboardHeight);
                showEmotionPopup();
            } else {
                AppUtils.showKeyboardWithFlags(getActivity(), messageInput, 1);
            }
        } else {
            emotionPopup.dismiss();
        }
    }

    private void showEmotionPopup() {
        // y equals screen height minus popup height, so the popup's bottom edge meets the screen
        // bottom. For example, 1920 - 700 puts its top at 1220.
        emotionPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, AppUtils.screenHeight - emotionPopup.getHeight());
    }

    private void onEmojiClick(View v) {
        toggleEmotionPopup();
    }

    /**
     * Attaches a reply to the first message whose id, as text, matches parentId ignoring case. It
     * returns that message's index, or -2 when no parent is found, a value the callers treat as no
     * UI change.
     */
    private int updateMessage(ArrayList<Comment> messages, Comment reply, String parentId) {
        for (int i = 0; i < messages.size(); i++) {
            Comment message = messages.get(i);
            if (("" + message.getId()).equalsIgnoreCase(parentId)) {
                message.addReply(reply);
                return i;
            }
        }
        return -2;
    }

    /**
     * Searches north, then central, then south for msgId and replaces the first match's reaction
     * summary. It returns {region, index}, for example {1, 4} for the fifth central message, or
     * {-1, -1} when the id is absent.
     */
    private int[] updateMessageFeel(int msgId, ReactionSummary2 summary) {
        for (int i = 0; i < northMessages.size(); i++) {
            Comment q = northMessages.get(i);
            if ((q.getId()) == msgId) {
                q.setReactions(summary);
                return new int[]{0, i};
            }
        }

        for (int i = 0; i < centralMessages.size(); i++) {
            Comment q = centralMessages.get(i);
            if ((q.getId()) == msgId) {
                q.setReactions(summary);
                return new int[]{1, i};
            }
        }

        for (int i = 0; i < southMessages.size(); i++) {
            Comment q = southMessages.get(i);
            if ((q.getId()) == msgId) {
                q.setReactions(summary);
                return new int[]{2, i};
            }
        }

        return new int[]{-1, -1};
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends a reaction for msgId. Codes outside 1 and 3 to 7, including 2, leave feelString empty,
     * and it is still sent that way.
     */
    public void sendFeel(int msgId, int feel) {
        String feelString = "";
        switch (feel) {
            case 1:
                feelString = "like";
                break;
            case 3:
                feelString = "love";
                break;
            case 4:
                feelString = "smile";
                break;
            case 5:
                feelString = "sad";
                break;
            case 6:
                feelString = "surprise";
                break;
            case 7:
                feelString = "angry";
                break;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("id", "publicfeel");
            obj.put("msgid", msgId);
            obj.put("feel", feelString);
            socket.sendMessage(obj.toString());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Used only for image sends. Unlike sendCompanyMessage, it adds the Base64 image under "image"
     * and always sends empty "soket" and "companyid".
     */
    private void sendMessage(String message, String encodedImage) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", "publicmsgnew");
            obj.put("content", message);
            obj.put("topicsid", currentTab);
            obj.put("soket", "");
            obj.put("companyid", "");

            // Reply mode applies to image sends too. replyToId is not reset here, but clearInput,
            // called after the send, does not touch it either.
            if (replyToId != -1) {
                obj.put("parentid", replyToId);
            }

            if (encodedImage != null) {
                obj.put("image", encodedImage);
            }

            socketByCompany.put("", "");
            socket.sendMessage(obj.toString());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stickers share the text cooldown. The sticker itself is sent as a JSON string with its own
     * "id" and the sticker label, nested as the "content" of a regular public message.
     */
    private void sendEmoticon(LabeledValue emoticon) {
        if (canSend) {
            canSend = false;
            sendCooldown.start();
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", "Sticker_KQL");
                obj.put("content", emoticon.getLabel());
                sendCompanyMessage("", "", obj.toString());
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        } else {
            AppUtils.showToast(getActivity(), tooFastMessage);
        }
    }

    private void resetSendIcon() {
        sendButton.setImageDrawable(sendIcon);
    }

    /**
     * Gson reads the whole object as string-to-string pairs and merges them into companyNames,
     * where later keys overwrite earlier ones. obj must not be null, because toString() is called
     * on it.
     */
    private void parseCompanyNames(com.google.gson.Gson gson, JSONObject obj) {
        Type t = new com.google.gson.reflect.TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> map = gson.fromJson(obj.toString(), t);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            companyNames.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Fills company names from the "north", "central" and "south" objects, in that order. Each of
     * the three must be present as an object, since a missing key gives null to parseCompanyNames.
     */
    public void loadEmotions(JSONObject obj) {
        JSONObject northObj = obj.optJSONObject("north");
        JSONObject centralObj = obj.optJSONObject("central");
        JSONObject southObj = obj.optJSONObject("south");
        com.google.gson.Gson gson = new com.google.gson.Gson();

        parseCompanyNames(gson, northObj);
        parseCompanyNames(gson, centralObj);
        parseCompanyNames(gson, southObj);
    }

    /**
     * The keyword is stored before loading, so the showTab at the end of loadMessages can jump to
     * that message id.
     */
    public void loadData(JSONObject obj, String keyword) throws JSONException {
        this.keyword = keyword;
        loadMessages(obj);
    }

    public void setProfileListener(ProfileListener profileListener) {
        this.profileListener = profileListener;
    }

    /**
     * Rebuilds all lists from a full snapshot. Parents from "dataParent" are placed first, then
     * replies from "dataChild" are attached, so a reply never arrives before its parent. Any
     * missing key throws JSONException to the caller, leaving the lists cleared and partly filled.
     */
    public void loadMessages(JSONObject obj) throws JSONException {
        currentMessages.clear();
        northMessages.clear();
        centralMessages.clear();
        southMessages.clear();

        JSONArray parentArray = obj.getJSONArray("dataParent");
        Logger.log("ChemGioFragmentNew", parentArray.toString());
        for (int i = 0; i < parentArray.length(); i++) {
            JSONObject qObj = parentArray.getJSONObject(i);
            Logger.log("ChemGioFragmentNew", qObj.toString());

            // topicsid 0 goes to north and 1 to central. Any other value, not only 2, goes to
            // south.
            int region = qObj.getInt("topicsid");

            String soket = qObj.getString("soket");
            // Yields null when the company id is unknown, for example if loadEmotions has not run
            // yet.
            String stock = companyNames.get(qObj.getString("companyid"));

            int id = qObj.getInt("msgid");
            int state = qObj.getInt("status");
            String content = qObj.getString("content");
            String userName = qObj.getString("sender");
            int userId = qObj.getInt("senderid");

            boolean vip = qObj.getInt("vip") == 1;
            boolean isSuperVip = qObj.getInt("isSuperVip") == 1;
            String avatarURL = qObj.getString("avatar");
            String dateString = qObj.getString("time");
            String imageUrl = qObj.getString("image");
            // myfeel is the viewer's own reaction on this message, converted to a code, with -1
            // when there is none.
            int userFeel = feelToCode(qObj.getString("myfeel"));
            int likes = qObj.getInt("like");
            int dislikes = qObj.getInt("dislike");
            int loves = qObj.getInt("love");
            int haha = qObj.getInt("smile");
            int sad = qObj.getInt("sad");
            int wow = qObj.getInt("surprise");
            int angry = qObj.getInt("angry");

            ReactionSummary2 reactions = new ReactionSummary2(likes, dislikes, loves, haha, sad, wow, angry);

            Comment comment;

            // A soket value that is neither empty nor the literal "null" makes a stock-style
            // comment, with soket and the resolved company name. Otherwise the comment is plain
            // text with an optional image URL.
            if (!soket.equalsIgnoreCase("null") && !soket.equalsIgnoreCase("")) {
                comment = new Comment(id, state, soket, stock, userName, userId, vip, isSuperVip, avatarURL, dateString, reactions, userFeel);
            } else {
                comment = new Comment(id, state, content, userName, userId, vip, isSuperVip, avatarURL, dateString,
                        imageUrl, reactions, userFeel);
            }

            addMessage(region == 0
                            ? northMessages
                            : region == 1
                            ? centralMessages
                            : southMessages,
                    comment);
        }

        JSONArray childArray = obj.getJSONArray("dataChild");
        Logger.log("ChemGioFragmentNew", childArray.toString());
        for (int i = 0; i < childArray.length(); i++) {
            JSONObject qObj = childArray.getJSONObject(i);

            int id = qObj.getInt("msgid");
            int state = qObj.getInt("status");
            String content = qObj.getString("content");
            String soket = qObj.getString("soket");
            String stock = companyNames.get(qObj.getString("companyid"));
            String userName = qObj.getString("sender");
            int userId = qObj.getInt("senderid");
            boolean vip = qObj.getInt("vip") == 1;
            boolean isSuperVip = qObj.getInt("isSuperVip") == 1;
            String avatarURL = qObj.getString("avatar");
            String dateString = qObj.getString("time");
            String parentId = qObj.getString("parentid");
            String imageUrl = qObj.getString("image");

            // Replies always use the constructor that takes both content and soket, plus the raw
            // parentid string.
            Comment reply = new Comment(id, state, content, soket, stock, userName, userId, vip, isSuperVip,
                    avatarURL, dateString, imageUrl, parentId);
            int region = qObj.getInt("topicsid");

            // A reply whose parent is not in that region's list is dropped, because the -2 from
            // updateMessage is ignored here.
            updateMessage(region == 0
                    ? northMessages
                    : region == 1
                    ? centralMessages
                    : southMessages, reply, parentId);
        }

        // Redraws only when attached. If the fragment is not added, the lists stay filled, and
        // initViews shows them later.
        if (isAdded()) {
            showTab(currentTab);
        }
    }

    /**
     * Sends typed text and stickers. The pair is recorded in socketByCompany before sending, and
     * "parentid" is added only while a reply target is set.
     */
    private void sendCompanyMessage(String soket, String companyId, String message) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", "publicmsgnew");
            obj.put("content", message);
            obj.put("topicsid", currentTab);
            obj.put("soket", soket);
            obj.put("companyid", companyId);

            if (replyToId != -1) {
                obj.put("parentid", replyToId);
            }

            socketByCompany.put(companyId, soket);
            socket.sendMessage(obj.toString());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    private void addMessage(ArrayList<Comment> messages, Comment q) {
        messages.add(q);
    }

    @Override
    public void onDetach() {
        ((AbstractScreenActivity) getActivity()).removeStateListener(this);
        super.onDetach();
    }

    /**
     * Dispatches the send button, the image-remove button and the two region arrows. Every arrow
     * tap first discards any attached image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSend:
                // since we cant check the drawables equality we compare it by reference
                if (sendButton.getDrawable() == sendImageIcon) {
                    // The picker icon can only be present when image sending is enabled, but the
                    // flag is checked again before opening the source dialog.
                    if (AppUtils.imageSendEnabled)
                        imagePicker.showImageSourceDialog(
                                getString(R.string.sendImage)
                        );
                } else {
                    // Image sends go through even with empty text, since the trimmed text,
                    // possibly "", is sent along with the image. Text-only sends need non-blank
                    // text, and a blank tap does nothing, not even the cooldown toast.
                    if (encodedImage != null) {
                        if (canSend) {
                            sendMessage(messageInput.getText().toString().trim(), encodedImage);

                            canSend = false;
                            sendCooldown.start();
                            clearInput();
                        } else {
                            AppUtils.showToast(getActivity(), tooFastMessage);
                        }
                    } else if (!TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                        // The cooldown starts only after a send actually happened. A tap during
                        // the cooldown shows the toast and keeps the typed text.
                        if (canSend) {
                            sendCompanyMessage("", "", messageInput.getText().toString().trim());
                            canSend = false;
                            sendCooldown.start();

                            clearInput();
                        } else {
                            AppUtils.showToast(getActivity(), tooFastMessage);
                        }
                    }
                }
                break;
            case R.id.btCloseImageSend:
                resetInputState();
                break;

            // The left arrow steps back through the tabs, 2 to 1, 1 to 0 and 0 to 2, working out
            // the current tab by comparing the label text with the region strings.
            case R.id.btLeft:
                resetInputState();

                if (regionText.getText().toString().equalsIgnoreCase(getString(R.string.mientrung))) {
                    showTab(0);// Mien bac
                } else if (regionText.getText().toString().equalsIgnoreCase(getString(R.string.miennam))) {
                    showTab(1);
                } else {
                    showTab(2);
                }
                break;
            // The right arrow steps forward through the tabs, 0 to 1, 1 to 2 and 2 to 0, by the
            // same label comparison.
            case R.id.btRight:
                resetInputState();

                if (regionText.getText().toString().equalsIgnoreCase(getString(R.string.mienbac))) {
                    showTab(1); // Mien Trung
                } else if (regionText.getText().toString().equalsIgnoreCase(getString(R.string.mientrung))) {
                    showTab(2);
                } else {
                    showTab(0);
                }
                break;
        }
    }

    /**
     * The text must be emptied before resetInputState. That method chooses the icon from the
     * current text, so clearing afterwards would leave the plain send icon on an empty field.
     */
    private void clearInput() {
        messageInput.setText("");

        resetInputState();
    }

    /**
     * Replaces the adapter contents with the chosen region list. Tab values other than 0, 1 and 2
     * leave the list empty and currentTab unchanged.
     */
    private void showTab(int tab) {
        synchronized (this) {
            // Notifying right after the clear makes the adapter see the empty list before the
            // refill.
            currentMessages.clear();
            chatAdapter.notifyDataSetChanged();
            if (tab == 0) {
                if (getActivity() != null) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).logAnalyticsEvent("Tab_GiaiTri_ChemGio_MB");
                    }
                }

                currentTab = 0;
                regionText.setText(getString(R.string.mienbac));
                currentMessages.addAll(northMessages);
            } else if (tab == 1) {
                if (getActivity() != null) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).logAnalyticsEvent("Tab_GiaiTri_ChemGio_MT");
                    }
                }

                currentTab = 1;
                regionText.setText(getString(R.string.mientrung));
                currentMessages.addAll(centralMessages);
            } else if (tab == 2) {
                if (getActivity() != null) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).logAnalyticsEvent("Tab_GiaiTri_ChemGio_MN");
                    }
                }

                currentTab = 2;
                regionText.setText(getString(R.string.miennam));
                currentMessages.addAll(southMessages);
            }
            chatAdapter.notifyDataSetChanged();
            // A pending keyword jump takes priority. Otherwise the list scrolls to the last
            // message.
            if (currentMessages.size() > 0) {
                if (scrollToMessage(keyword)) {
                    return;
                }
                // Long lists first jump near the end, then animate the rest of the way. For
                // example, with 100 messages it jumps to 80 and smooth-scrolls to 99, covering 19
                // rows. With 30 or fewer, it smooth-scrolls the whole way.
                int size = 30;
                if (currentMessages.size() > size) {
                    chatList.scrollToPosition(currentMessages.size() - 20);
                    chatList.smoothScrollToPosition(currentMessages.size() - 1);
                } else {
                    chatList.smoothScrollToPosition(currentMessages.size() - 1);
                }
            }
        }
    }

    private void scrollToPosition(int pos) {
        chatList.scrollToPosition(pos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results with request codes 4 or 5 are handled. Code 4 takes the URI held
        // by imagePicker, and code 5 takes the URI from the returned intent.
        if (resultCode == Activity.RESULT_OK && (requestCode == 4 || requestCode == 5)) {
            Uri uri = imagePicker.getImageUri();

            sendImageLayout.setVisibility(View.VISIBLE);
            // The preview row is shown before the image loads. encodedImage is set later,
            // asynchronously, by loadImagePreview.
            loadImagePreview(imagePreview, requestCode == 4 ? uri : data.getData());

            imagePicker.onCameraResult(requestCode);
        }
    }

    /**
     * Forwarded so imagePicker can continue after the user answers its permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onPermissionResult(requestCode, grantResults);
    }

    /**
     * Shows who reacted to a message, using the response to "getpublicfeel". One malformed entry
     * throws JSONException, which is caught, and then no dialog is shown at all.
     */
    public void showLikers(JSONArray array) {
        try {
            ArrayList<FeelingItem> feelingItems = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject userFeel = array.getJSONObject(i);
                String avatar = userFeel.getString("avatar");
                String displayName = userFeel.getString("displayname");
                String userFeelType = userFeel.getString("feel_type");
                // Missing VIP flags count as 0, meaning not VIP. Any nonzero value counts as VIP.
                boolean isVip = userFeel.optInt("isvip", 0) != 0;
                boolean isSuperVip = userFeel.optInt("isSuperVip", 0) != 0;

                // Stays 0, meaning no icon, for any feel_type outside the six known names.
                int reactionResource = 0;
                switch (userFeelType) {
                    case "like":
                        reactionResource = R.mipmap.reaction_like;
                        break;
                    case "love":
                        reactionResource = R.mipmap.reaction_love;
                        break;
                    case "smile":
                        reactionResource = R.mipmap.reaction_smile;
                        break;
                    case "sad":
                        reactionResource = R.mipmap.reaction_sad;
                        break;
                    case "surprise":
                        reactionResource = R.mipmap.reaction_suprise;
                        break;
                    case "angry":
                        reactionResource = R.mipmap.reaction_angry;
                        break;
                }

                FeelingItem item = new FeelingItem(avatar, displayName, reactionResource, isVip, isSuperVip);
                feelingItems.add(item);
            }

            ListFeelingDialog.newInstance(feelingItems).show(getFragmentManager(), "");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Succeeds when keyword parses as an int and matches a loaded message id. The last matching
     * index wins. A null or non-numeric keyword throws NumberFormatException, which is caught and
     * returns false, leaving keyword as given.
     */
    public boolean scrollToMessage(String keyword) {
        try {
            this.keyword = keyword;
            int id = Integer.parseInt(keyword);

            int scrollTo = -1;

            for (int i = 0; i < currentMessages.size(); i++) {
                if (currentMessages.get(i).getId() == id) {
                    scrollTo = i;
                }
            }

            if (scrollTo >= 0 && scrollTo < currentMessages.size()) {
                int finalScrollTo = scrollTo;

                // The scroll is posted 500 ms later instead of running at once.
                chatList.postDelayed(() -> scrollToPosition(finalScrollTo), 500);

                // Cleared only on success, so a jump request for an id not yet loaded stays
                // pending for the next showTab.
                this.keyword = null;
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Called through StateListener. It stores the height for the emoji popup and lifts the chat
     * layout above the keyboard. The host activity must be a MainActivity, because of the cast.
     */
    @Override
    public void onKeyboardHeightChanged(int keyboardHeight) {
        lastKeyboardHeight = keyboardHeight;
        RelativeLayout.LayoutParams params;
        // When the layout has no params yet, a fresh full-width, wrap-height RelativeLayout set is
        // used.
        if (chatLayout.getLayoutParams() == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();
        }

        // Open keyboard: margin = height - the value returned by initStreamWidget() - 20 dp. For
        // example, 800 - 200 - 50 at a 2.5x density gives 550. A closed keyboard resets the margin
        // to 0.
        params.bottomMargin = keyboardHeight != 0 ? keyboardHeight
                - ((MainActivity) getActivity()).initStreamWidget()
                - AppUtils.dpToPixels(20) : keyboardHeight;
        chatLayout.setLayoutParams(params);
    }

    /**
     * Drops any attached image and hides its preview, then chooses the send icon from the current
     * text. It also empties imagePicker's temp folder.
     */
    private void resetInputState() {
        sendImageLayout.setVisibility(View.GONE);
        encodedImage = null;

        sendButton.setImageDrawable(messageInput.getText().toString().trim().isEmpty() && AppUtils.imageSendEnabled
                ? sendImageIcon
                : sendIcon);

        imagePicker.clearTempFolder();
    }

    /**
     * Does nothing when messageInput is null or the fragment has no activity. Any exception from
     * the hide call is caught and printed.
     */
    private void hideKeyboard() {
        try {
            if (messageInput == null) return;
            if (getActivity() != null) {
                AppUtils.hideKeyboard(getActivity(), false);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void dismissKeyboard() {
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Told the sender id when an avatar is tapped. With no listener set, avatar taps only log.
     */
    interface ProfileListener {
        void onGetProfileListener(int senderId);
    }

    private static void hideSnackBar(TopSnackBar topSnackBar) {
        topSnackBar.dismiss();
    }

    /**
     * Handles one pushed message. Sender id 1 is shown only as a top banner and never stored. A
     * top-level message goes into its region list, and into currentMessages when that region is on
     * screen. A reply is attached to its parent, and the list is refreshed as described below.
     */
    public void onNewMessage(JSONObject obj) {
        try {
            int region = obj.getInt("topicsid");
            String soket = obj.getString("soket");
            String stock = companyNames.get(obj.getString("companyid"));
            String parentId = obj.getString("parentid");
            int id = obj.getInt("msgid");
            String content = obj.getString("content");
            String userName = obj.getString("sender");
            int userId = obj.getInt("senderid");

            // This branch returns after showing the banner, so these messages skip the vip and
            // reaction fields read below.
            if (userId == 1) {
                TopSnackBar topSnackBar = TopSnackBar.make(rootView, "", -2);

                View snackBarView = topSnackBar.getView();
                TextView tv = (TextView) snackBarView.findViewById(R.id.snackbar_text);
                tv.setMaxLines(10);
                String textContent = "Tin nhắn hệ thống: " + content;
                SpannableString ss1 = new SpannableString(textContent);
                // The red span covers characters 0 to 19, exactly the length of the fixed prefix
                // on the line above, so only the prefix is colored.
                ss1.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.red_color)), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(ss1);

                snackBarView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));

                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;
                snackBarView.setLayoutParams(params);
                topSnackBar.show();

                // The banner is dismissed after 15000 ms by a Handler on the current thread's
                // looper.
                new Handler().postDelayed(() -> hideSnackBar(topSnackBar), 15000);
                return;
            }

            // Unlike the snapshot in loadMessages, the push carries vip as a boolean, isSuperVip
            // is optional with false as default, and a missing myfeel becomes "null", which maps
            // to -1.
            boolean vip = obj.getBoolean("vip");
            boolean isSuperVip = obj.optBoolean("isSuperVip", false);
            String avatarURL = obj.getString("avatar");
            String dateString = obj.getString("time");
            String imageUrl = obj.getString("image");
            int userFeel = feelToCode(obj.optString("myfeel", "null"));
            int likes = obj.getInt("like");
            int dislikes = obj.getInt("dislike");
            int loves = obj.getInt("love");
            int haha = obj.getInt("smile");
            int sad = obj.getInt("sad");
            int wow = obj.getInt("surprise");
            int angry = obj.getInt("angry");

            ReactionSummary2 reactions = new ReactionSummary2(likes, dislikes, loves, haha, sad, wow, angry);

            // -1 marks a new top-level message. Otherwise this becomes the parent's index, or -2
            // when the parent is not found.
            int index = -1;

            // Top-level messages carry the literal string "null" as parentid, not a JSON null.
            // Live messages always get status 1.
            if (parentId.equalsIgnoreCase("null")) {
                Comment comment = null;

                if (!soket.equalsIgnoreCase("null") && !soket.equalsIgnoreCase("")) {
                    comment = new Comment(id, 1, soket, stock, userName, userId, vip, isSuperVip, avatarURL,
                            dateString, reactions, userFeel);
                } else {
                    comment = new Comment(id, 1, content, userName, userId, vip, isSuperVip,
                            avatarURL, dateString, imageUrl, reactions, userFeel);
                }

                addMessage(region == 0
                        ? northMessages
                        : region == 1
                        ? centralMessages
                        : southMessages, comment);

                // The message is added to currentMessages directly, because it is not rebuilt from
                // the region list until the next showTab.
                if (region == currentTab) {
                    currentMessages.add(comment);
                }
            } else {
                Comment reply = new Comment(id, 1, content, soket, stock, userName, userId, vip, isSuperVip,
                        avatarURL, dateString, imageUrl, parentId);

                index = updateMessage(region == 0
                        ? northMessages
                        : region == 1
                        ? centralMessages
                        : southMessages, reply, parentId);
            }

            // Nothing is redrawn for messages in other tabs or while detached. Their data is still
            // stored and appears on the next showTab.
            if (region == currentTab && isAdded()) {
                if (index == -1) {
                    // With the filter on, other users' new messages are stored and listed but
                    // trigger no scroll or redraw.
                    if (onlyMyMessages) {
                        if (currentUser == null
                                || !("" + userId).equalsIgnoreCase(currentUser.getUserId()))
                            return;
                    }
                    chatList.smoothScrollToPosition(currentMessages.size() - 1);
                    chatAdapter.notifyDataSetChanged();
                } else if (index >= 0 && index < currentMessages.size()) {
                    // if user has sent a comment, i.e this is his id
                    if (currentUser != null
                            && ("" + userId).equalsIgnoreCase(currentUser.getUserId())) {
                        chatList.smoothScrollToPosition(index);
                    }
                    chatAdapter.notifyDataSetChanged();// auto update comment
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Applies a reaction update from the server to the matching message. When the reacting user is
     * the current user, it also expands the item and records their reaction code from myfeel. The
     * redraw covers only that row.
     */
    public void updateLikes(JSONObject obj) {
        synchronized (this) {
            try {
                int msgId = obj.getInt("msgid");
                int userId = obj.getInt("userid");
                int likes = obj.getInt("like");
                int userFeel = feelToCode(obj.optString("myfeel", "null"));
                int dislikes = obj.getInt("dislike");
                int loves = obj.getInt("love");
                int haha = obj.getInt("smile");
                int sad = obj.getInt("sad");
                int wow = obj.getInt("surprise");
                int angry = obj.getInt("angry");

                ReactionSummary2 reactions = new ReactionSummary2(likes, dislikes, loves, haha, sad, wow, angry);

                // 0 -> north, 1 -> central, 2 -> south, -1 -> not found
                int[] data = updateMessageFeel(msgId, reactions);

                // An unknown message, another tab or a detached fragment ends the method after the
                // region list is updated, with no UI work.
                if (data[0] == -1) return;
                if (data[0] != currentTab || !isAdded())
                    return;

                // The index comes from the region list. Checking it against currentMessages keeps
                // a list that has drifted out of sync from throwing.
                if (data[1] >= 0 && data[1] <= currentMessages.size() - 1) {
                    if (currentUser != null && currentUser.getUserId().equalsIgnoreCase("" + userId)) {
                        currentMessages.get(data[1]).setExpanded(true);
                        currentMessages.get(data[1]).setReactionType(userFeel);
                    }
                    currentMessages.get(data[1]).setReactions(reactions);

                    chatAdapter.notifyItemChanged(data[1]);
                }
            } catch (JSONException exception) {
                exception.getMessage();
            }
        }
    }

    /**
     * Sends a request to remove the user's reaction from message id. The server's answer is
     * expected to reach onFeelRemoved.
     */
    public void removeFeel(int id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", "removepublicfeel");
            obj.put("msgid", id);
            socket.sendMessage(obj.toString());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Mirrors updateLikes for a removed reaction. It applies the new counts and, if the current
     * user removed it, collapses the item and resets their reaction code to -1.
     */
    public void onFeelRemoved(JSONObject obj) {
        synchronized (this) {
            try {
                int msgId = obj.getInt("msgid");
                int userId = obj.getInt("userid");
                int likes = obj.getInt("like");
                int dislikes = obj.getInt("dislike");
                int loves = obj.getInt("love");
                int haha = obj.getInt("smile");
                int sad = obj.getInt("sad");
                int wow = obj.getInt("surprise");
                int angry = obj.getInt("angry");

                ReactionSummary2 reactions = new ReactionSummary2(likes, dislikes, loves, haha,
                        sad, wow, angry);

                // 0 -> north, 1 -> central, 2 -> south
                int[] data = updateMessageFeel(msgId, reactions);

                if (data[0] == -1) return;
                if (data[0] != currentTab || !isAdded()) return;

                if (data[1] >= 0 && data[1] <= currentMessages.size() - 1) {
                    // The user id is compared as text, because User.getUserId() is a string and
                    // the server sends an int.
                    if (currentUser != null && currentUser.getUserId().equalsIgnoreCase("" + userId)) {
                        currentMessages.get(data[1]).setExpanded(false);
                        currentMessages.get(data[1]).setReactionType(-1);
                    }
                    currentMessages.get(data[1]).setReactions(reactions);

                    chatAdapter.notifyItemChanged(data[1]);
                }
            } catch (JSONException exception) {
                exception.getMessage();
            }
        }
    }
}
