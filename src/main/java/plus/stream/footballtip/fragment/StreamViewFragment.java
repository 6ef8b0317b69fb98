/*
 * Runs the overlay drawn over a live stream: the chat list or the barrage, floating hearts, flying
 * gifts, the new-viewer strip, the follow button, the gift panel and the chat input. The host
 * activity pushes incoming events in through public methods such as handleFeedItem, showGiftFly,
 * onHeartReceived, updateViewerCount and changeRoom. User actions go out as JSON strings through
 * the activity's sendMessage or sendSocketMessage. Touches on the root view drive Rebound springs:
 * a horizontal drag slides the overlay sideways, and a vertical drag while loading moves a loading
 * view and asks the activity for the next or previous stream. Setup order matters: onCreateView
 * runs initViews, then onActivityCreated runs loadHeartImages, which sets the text metrics in
 * AppUtils and enables the heart and fly layouts.
 */
package plus.stream.footballtip.fragment;

import android.text.InputType;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.StreamActivity2;
import plus.stream.footballtip.activities.StreamViewActivity;
import plus.stream.footballtip.adapter.ChatAdapter;
import plus.stream.footballtip.feed.FeedItem;
import plus.stream.footballtip.feed.GiftItem;
import plus.stream.footballtip.feed.LiveRoom;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.util.TipPresenter;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.EditText;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.decoration.SpaceItemDecoration;
import plus.stream.footballtip.widget.showcase.MultiShowCaseView;
import plus.stream.footballtip.widget.showcase.ShowCaseView;
import plus.stream.footballtip.widget.stream.flylayout.BarrageView;
import plus.stream.footballtip.widget.stream.flylayout.FlyGiftView;
import plus.stream.footballtip.widget.stream.flylayout.FlyLayout;
import plus.stream.footballtip.widget.stream.gift.ChooseGiftPanel;
import plus.stream.footballtip.widget.stream.heartlayout.HeartLayout;
import plus.stream.footballtip.widget.stream.viewers.NewViewerController;

/**
 * Implements both the click and touch listeners for its own views and for several views that live
 * in the host activity's layout, so the fragment expects to be hosted by an activity that owns
 * those ids.
 */
public class StreamViewFragment extends android.support.v4.app.Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Full-size heart bitmaps that the onResume timer picks from at random; they stay null until
     * loadHeartImages runs, and the timer checks for that.
     */
    private Bitmap[]                                  heartImages;
    /**
     * A second decoded copy of the same seven resources; index 0 is the heart floated for taps and
     * received hearts, and the first five are scaled into scaledHeartImages.
     */
    private Bitmap[]                                  heartImageSet;
    /**
     * Five hearts scaled to the text ascent height so they can sit inline in a chat line;
     * onHeartReceived picks one per sender.
     */
    private Bitmap[]                                  scaledHeartImages;
    /**
     * JSON payload built once in initViews and sent through the socket on every tap that adds a
     * heart.
     */
    private String                                    heartMessage;
    private LiveRoom                                  streamRoom;
    /**
     * Maps a sender key to the index of its scaled heart. A key's first heart adds a chat line;
     * later hearts only float. changeRoom clears it.
     */
    private HashMap<String, Integer>                  heartIndexByUser;
    private TextView                                  viewCountText, coinText;
    /**
     * touchPending is true from ACTION_DOWN until the finger passes touch slop; if the gesture
     * ends while it is still true, the gesture counts as a tap. horizontalSwipe then picks which
     * spring the drag moves.
     */
    private boolean                                   touchPending = false, horizontalSwipe = false;
    /**
     * Set by startLoading and cleared by stopLoading. Only while it is true does a vertical drag
     * move the loading view and end in a request for another stream.
     */
    private boolean                                   loading      = false;
    private MultiShowCaseView                         overlayController;
    private ShowCaseView                              popupController;
    /**
     * Created in onResume when null, and cancelled and nulled in onPause, so at most one timer
     * runs while the fragment is resumed.
     */
    private Timer                                     heartTimer;
    private SimpleDraweeView                          loadingView;
    private RelativeLayout                            chatInputLayout;
    /**
     * Passed to the fly layout in loadHeartImages and called when a flying gift view finishes. It
     * turns the gift into a chat FeedItem carrying the gift image, scaled to one text line and
     * cached by image URL.
     */
    private FlyLayout.OnGiftFinishedListener          flyCallback  = new FlyLayout.OnGiftFinishedListener() {
        @Override
        public void onFinished(FlyGiftView giftView) {
            FlyLayout.GiftEntry entry = giftView.getEntry();
            // A merged entry reports its latest amount rather than the view's count; for example,
            // amounts [1, 5, 10] give a count of 10.
            final int           count = entry.isMerged()? entry.getAmounts().get(entry.getAmounts().size() - 1) : giftView.getCount();
            // On a cache hit the chat entry is built at once; on a miss the image is fetched and
            // the entry is added only after it decodes.
            if (imageCacheMap.get(entry.getGift().getImageUrl()) != null) {
                FeedItem feedItem = new FeedItem(entry.getUserId() + "", entry.isVip(), entry.isSuperVip(), entry.getUserName(), entry.getAvatarUrl(), entry.getGift().getContentPrefix(), entry.getGift().getContentSuffix(), imageCacheMap.get(entry.getGift().getImageUrl()), count);
                handleFeedItem(feedItem);
            } else {
                // Asks Fresco for a decoded bitmap resized to about lineHeight square, with
                // results delivered on the UI thread, so handleFeedItem can touch views directly.
                com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline()
                        .fetchDecodedImage(com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(entry.getGift().getImageUrl()))
                                .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(AppUtils.lineHeight, AppUtils.lineHeight))
                                .setRequestPriority(com.facebook.imagepipeline.common.Priority.HIGH)
                                .build(), com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
                dataSource.subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        // A null bitmap produces no chat entry for this gift.
                        if (bitmap == null) {
                            return;
                        }
                        Bitmap loadedBitmap = null;
                        try {
                            // Keeps the aspect ratio at lineHeight tall. For example, a 200x100
                            // bitmap has ratio 0.5, so with lineHeight 40 the width is 40 / 0.5 =
                            // 80.
                            double ratio   = (double) bitmap.getHeight() / (double) bitmap.getWidth();
                            int    widthPx = (int) ((double) AppUtils.lineHeight / ratio);

                            loadedBitmap = Bitmap.createScaledBitmap(bitmap, widthPx, AppUtils.lineHeight, true);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            double ratio   = (double) bitmap.getHeight() / (double) bitmap.getWidth();
                            int    widthPx = (int) ((double) AppUtils.lineHeight / ratio);
                            loadedBitmap = Bitmap.createScaledBitmap(bitmap, widthPx, AppUtils.lineHeight, true);
                        }
                        // Cached under the gift's image URL so later finishes of the same gift
                        // take the synchronous branch above.
                        imageCacheMap.put(entry.getGift().getImageUrl(), loadedBitmap);
                        FeedItem feedItem = new FeedItem(entry.getUserId() + "", entry.isVip(), entry.isSuperVip(), entry.getUserName(), entry.getAvatarUrl(), entry.getGift().getContentPrefix(), entry.getGift().getContentSuffix(), loadedBitmap, count);
                        handleFeedItem(feedItem);
                    }

                    // When the fetch fails, no chat entry is produced for that gift.
                    @Override
                    protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                        // No cleanup required here.
                    }
                }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
            }
        }
    };
    /**
     * Built in initViews around newViewerList; sendToViewers, sendToChat and resetViewers all
     * return early while it is null.
     */
    NewViewerController viewerController;
    /**
     * Tracks whether the chat input is raised. It becomes true only when controlSpring rests at
     * -keyboardHeight and false when it rests at 0, and taps and back presses check it before
     * doing anything else.
     */
    private boolean chatOpen;
    /**
     * Direction of the latest vertical drag: true when the finger moved up (offsetY < 0). It picks
     * "next" or "prev" in the moreStream request and is passed negated to loadSideAvatar.
     */
    private boolean                                   movingToNext;
    /**
     * downX and downY are the raw coordinates at ACTION_DOWN, startOffset is pagerSpring's value
     * at that moment, and followButtonWidth is the follow button's width measured after the first
     * layout.
     */
    private float                                     downX, downY, startOffset, followButtonWidth;
    private com.facebook.rebound.SpringSystem                          springSystem;
    /**
     * pagerSpring is the horizontal overlay offset in pixels, verticalSpring the loading view
     * offset, controlSpring the keyboard lift, giftSpring the chat and controls alpha (1 shown, 0
     * hidden), and followSpring the follow button collapse (0 full width, 1 gone).
     */
    private com.facebook.rebound.Spring                        pagerSpring, verticalSpring, controlSpring, giftSpring, followSpring;
    private RecyclerView                              chatList;
    private RelativeLayout                            newMessageLayout;
    private Avatar                                    avatarView;
    private LinearLayoutManager                       chatLayoutManager;
    /**
     * The same list instance is handed to ChatAdapter, so every change here must be followed by a
     * notify call on chatAdapter.
     */
    private ArrayList<FeedItem>                       messages;
    private ChatAdapter                               chatAdapter;
    private AppCompatImageView                        followButton, sendButton, bulletButton;
    private EditText                                  messageInput;
    private BarrageView                               barrageView;
    /**
     * Toggled by btBullet and sent as the "bullet" flag. When it is true, the user's own message
     * is not echoed into the local chat list.
     */
    private boolean bulletMode = false;
    private Random random = new Random();
    private ChooseGiftPanel giftPanel;
    private View                                      rootView;
    private HeartLayout                               heartLayout;
    private FlyLayout                                 flyLayout;
    private AppCompatImageView                        fullScreenImage;
    /**
     * randomHeartIndex gets a random index into heartImageSet in loadHeartImages. keyboardHeight
     * comes from setKeyboardHeight; while it is 0, raiseControls does nothing.
     */
    private int                                       randomHeartIndex = -1, keyboardHeight;
    /**
     * Scaled touch slop read in onCreateView; onTouch compares movement on each axis against it to
     * tell a tap from a drag.
     */
    private int                                       touchSlop;
    private User                                      currentUser;
    /**
     * Gift image URL to bitmap already scaled to lineHeight, filled by flyCallback.
     */
    private HashMap<String, Bitmap> imageCacheMap = new HashMap<>();
    RecyclerView newViewerList;

    /**
     * Packs the room under "data" and the user under "GLF_User", the keys initViews reads back, so
     * the values come back as fragment arguments when the system recreates the fragment.
     */
    public static StreamViewFragment newInstance(LiveRoom room, User user) {

        StreamViewFragment fragment = new StreamViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", room);
        bundle.putParcelable("GLF_User", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Forwards the viewer payload to the controller's onViewerLeft; updateViewerCount calls it
     * when its optional flag is true.
     */
    private void sendToViewers(JSONObject jsonObject) {
        if (viewerController == null) {
            return;
        }
        viewerController.onViewerLeft(jsonObject);
    }

    /**
     * Called from onCreateView right after inflation. It reads the arguments, builds the springs
     * and their listeners, and wires views in rootView and in the host activity's layout. It must
     * run before loadHeartImages, which uses heartLayout, flyLayout, chatAdapter and barrageView
     * set here.
     */
    @SuppressLint({"UseSparseArrays", "SetJavaScriptEnabled"})
    private void initViews() {
        streamRoom = getArguments().getParcelable("data");
        currentUser = getArguments().getParcelable("GLF_User");

        // One SpringSystem is shared by all five springs and is also handed to the gift panel and
        // the fly layout, so all of them animate on the same loop.
        springSystem = com.facebook.rebound.SpringSystem.create();
        pagerSpring = springSystem.createSpring();
        verticalSpring = springSystem.createSpring();
        controlSpring = springSystem.createSpring();
        giftSpring = springSystem.createSpring();
        followSpring = springSystem.createSpring();
        // Origami tension and friction pairs; verticalSpring is stiffer at 70. followSpring gets
        // no explicit config and keeps the spring default.
        pagerSpring.setSpringConfig(com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(50, 10));
        verticalSpring.setSpringConfig(com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(70, 10));
        controlSpring.setSpringConfig(com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(50, 10));
        giftSpring.setSpringConfig(com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(50, 10));

        // The gift panel needs an AppCompatActivity, so this cast fails for any other host. Its
        // send button lives in the activity's layout.
        giftPanel = new ChooseGiftPanel(springSystem, ((android.support.v7.app.AppCompatActivity) getActivity()));
        getActivity().findViewById(R.id.btSendGift).setOnClickListener(this);

        this.newViewerList = (RecyclerView) this.rootView.findViewById(R.id.rcvNewViewer);
        viewerController = new NewViewerController(getActivity(), newViewerList);
        // Moves the heart layer, controls, content and gift panel by the same x, so the whole
        // overlay slides as one piece.
        pagerSpring.addListener(new com.facebook.rebound.SimpleSpringListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                rootView.findViewById(R.id.rlHeartLayout).setTranslationX((float) spring.getCurrentValue());
                rootView.findViewById(R.id.rlControl).setTranslationX((float) spring.getCurrentValue());
                rootView.findViewById(R.id.llContent).setTranslationX((float) spring.getCurrentValue());
                giftPanel.getPanelView().setTranslationX((float) spring.getCurrentValue());
            }

            @Override
            public void onSpringAtRest(com.facebook.rebound.Spring spring) {
                // Only the two exact end values act: resting fully off screen at screenWidth
                // disables gifts and hearts, and resting at 0 enables them again. Any other
                // resting value leaves them as they are.
                if (spring.getCurrentValue() == AppUtils.screenWidth) {
                    flyLayout.setEnable(false);
                    heartLayout.clearAnimation();
                    heartLayout.setEnable(false);
                } else if (spring.getCurrentValue() == 0) {
                    flyLayout.setEnable(true);
                    heartLayout.setEnable(true);
                }
            }
        });
        // Starts the overlay in place and at rest before any drag.
        pagerSpring.setCurrentValue(0).setAtRest();

        // Every vertical drag updates this spring, but the listener acts only while loading is
        // true. It then moves the loading view and asks the activity to load the neighbouring
        // stream's avatar.
        verticalSpring.addListener(new com.facebook.rebound.SimpleSpringListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                if (loading) {
                    loadingView.setTranslationY((float) spring.getCurrentValue());
                    Logger.log("LoadingSpring", String.valueOf(spring.getCurrentValue()));
                    if (getActivity() != null && getActivity() instanceof StreamViewActivity && loadingView != null) {
                        ((StreamViewActivity) getActivity()).loadSideAvatar(loadingView, !movingToNext);
                    }
                }
            }

            @Override
            public void onSpringAtRest(com.facebook.rebound.Spring spring) {
                // Resting at 0 means the loading view has covered the screen. The fragment then
                // sends a moreStream request with the drag direction and starts the call.
                if (loading && spring.getCurrentValue() == 0) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("id", "moreStream");
                        data.put("type", movingToNext? "next" : "prev");
                        if (getActivity() != null) {
                            ((StreamViewActivity) getActivity()).sendMessage(data.toString());
                            ((StreamViewActivity) getActivity()).startCall();
                        }
                        // The root view stays disabled until hideLoading enables it again after
                        // the new stream arrives.
                        rootView.setEnabled(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A vertical drag that starts this spring while not loading only shows a toast,
            // because the update and rest handlers above ignore it.
            @Override
            public void onSpringActivate(com.facebook.rebound.Spring spring) {
                super.onSpringActivate(spring);
                if (loading) {
                    loadingView.bringToFront();
                } else {
                    AppUtils.showToast(getContext(), StreamViewFragment.this.getString(R.string.err_change_room_2_people));
                }
            }
        });

        // The value is 0 or negative: it lifts the root view and the chat input by the keyboard
        // height. The input is brought to front on each step so the lifted overlay does not cover
        // it.
        controlSpring.addListener(new com.facebook.rebound.SimpleSpringListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                Logger.log("StreamViewFragment", "StreamViewFragment : " + spring.getCurrentValue());
                rootView.setTranslationY((float) spring.getCurrentValue());
                chatInputLayout.setTranslationY((float) spring.getCurrentValue());
                chatInputLayout.bringToFront();
                // The value is in pixels, so 1 - |value| reaches 0 once the lift is one pixel or
                // more; the controls and that image are faded whenever the overlay is raised at
                // all.
                rootView.findViewById(R.id.rlControl).setAlpha((float) (1 - Math.abs(spring.getCurrentValue())));
                rootView.findViewById(R.id.ivthantai).setAlpha((float) (1 - Math.abs(spring.getCurrentValue())));
                rootView.findViewById(R.id.rlControl).requestLayout();
                rootView.findViewById(R.id.ivthantai).requestLayout();
            }

            @Override
            public void onSpringAtRest(com.facebook.rebound.Spring spring) {
                // chatOpen flips only when the spring rests exactly at 0 or at -keyboardHeight.
                // The popup controller stored at the raised position is the one hideChatInput
                // dismisses.
                if (spring.getCurrentValue() == 0) {
                    chatOpen = false;
                } else if (spring.getCurrentValue() == -keyboardHeight) {
                    chatOpen = true;
                    popupController = TipPresenter.emptyMenu();
                }
            }
        });
        // Set to 1 and at rest before the listener is attached, so this initial value does not
        // fade or hide anything.
        giftSpring.setCurrentValue(1).setAtRest();
        giftSpring.addListener(new com.facebook.rebound.SimpleSpringListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                // Fades the chat list and the controls together with the gift panel opening.
                // Reaching 0 makes them invisible; the close paths in onTouch and handleBackPress
                // make them visible again before they set the spring back to 1.
                chatList.setAlpha((float) spring.getCurrentValue());
                rootView.findViewById(R.id.rlControl).setAlpha((float) spring.getCurrentValue());
            }

            @Override
            public void onSpringAtRest(com.facebook.rebound.Spring spring) {
                // The views become invisible only at exactly 0, so they no longer take touches
                // behind the gift panel.
                if (spring.getCurrentValue() == 0) {
                    chatList.setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.rlControl).setVisibility(View.INVISIBLE);
                }
            }
        });

        // Collapses the follow button's width. It captures the layout params when the spring
        // activates and rewrites their width on each update.
        followSpring.addListener(new com.facebook.rebound.SimpleSpringListener() {

            private RelativeLayout.LayoutParams params;

            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                if (params != null) {
                    // width = W * (1 - value). For example, W = 120 and value 0.25 give 90.
                    // Overshoot past 1 would go negative, so the width is clamped at 0.
                    params.width = (int) (followButtonWidth - (followButtonWidth * (double) spring.getCurrentValue()));
                    if (params.width <= 0) {
                        params.width = 0;
                    }
                    followButton.setLayoutParams(params);
                }
            }

            @Override
            public void onSpringAtRest(com.facebook.rebound.Spring spring) {
                // When fully collapsed the button becomes GONE and params is dropped.
                // setFollowState(true) makes it visible again before driving the spring back to 0.
                if (spring.getCurrentValue() == 1) {
                    followButton.setVisibility(View.GONE);
                    params = null;
                }
            }

            @Override
            public void onSpringActivate(com.facebook.rebound.Spring spring) {
                super.onSpringActivate(spring);
                // Uses followButtonWidth from the post below, so a collapse before the first
                // layout computes widths from 0.
                params = (RelativeLayout.LayoutParams) followButton.getLayoutParams();
            }
        });

        // All gestures on the overlay, such as taps for hearts, sideways slides and vertical room
        // changes, go through onTouch.
        rootView.setOnTouchListener(this);

        avatarView = (Avatar) rootView.findViewById(R.id.vAvatar);
        avatarView.setOnClickListener(this);
        // The avatar is loaded only when the room has a presenter avatar; otherwise the view keeps
        // whatever it shows from the layout.
        if (streamRoom.presenterAvatar != null) {
            avatarView.loadImageWithClick(streamRoom.presenterAvatar, streamRoom.presenterIsVip, streamRoom.presenterIsSuperVip, this);
        }

        ((TextView) rootView.findViewById(R.id.tvName)).setText(streamRoom.name);

        rootView.findViewById(R.id.rlUserInformation).setOnClickListener(this);

        viewCountText = (TextView) rootView.findViewById(R.id.tvView);
        viewCountText.setText(String.valueOf(streamRoom.viewers));

        coinText = (TextView) rootView.findViewById(R.id.tvCoin);

        // Starts at 0; setCoinCount replaces it when a gift arrives or the room changes.
        coinText.setText("0");

        followButton = (AppCompatImageView) rootView.findViewById(R.id.btFollow);
        followButton.setOnClickListener(this);
        // The button has no width until it has been laid out, so the measurement is posted to run
        // after layout. The spring is then set to 0, which is full width.
        followButton.post(new Runnable() {
            @Override
            public void run() {
                followButtonWidth = followButton.getWidth();
                followSpring.setCurrentValue(0);
            }
        });

        // The end-stream button belongs to the host layout; it is made visible here and routed to
        // onClick.
        View endStreamButton = getActivity().findViewById(R.id.btEndStream);

        endStreamButton.setVisibility(View.VISIBLE);
        endStreamButton.setOnClickListener(this);

        // Kept disabled until loadHeartImages has the bitmaps ready; onResume and onPause then
        // toggle it.
        heartLayout = (HeartLayout) rootView.findViewById(R.id.heart_layout);
        heartLayout.setEnable(false);
        heartLayout.setRandom(random);
        // JSONException can only come from put, and then heartMessage stays null.
        try {
            JSONObject data = new JSONObject();
            data.put("id", "streamMsg");
            data.put("type", "heart");
            heartMessage = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays disabled until loadHeartImages has given it its spans and callback through
        // setDependencies.
        flyLayout = (FlyLayout) rootView.findViewById(R.id.rlFly);
        flyLayout.setEnable(false);
        fullScreenImage = (AppCompatImageView) rootView.findViewById(R.id.ivAnimFullScreen);

        chatList = (RecyclerView) rootView.findViewById(R.id.rvChat);
        chatList.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPixelsAtLeastOne(getResources().getDisplayMetrics(), 5)));
        // This layout manager catches an IndexOutOfBoundsException raised during child layout and
        // reports it through CrashReporter, so that layout pass ends without throwing.
        chatLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    CrashReporter.logException(new IndexOutOfBoundsException("IndexOutOfBoundsException streamview fragment"));
                }
            }
        };
        chatList.setLayoutManager(chatLayoutManager);
        // Hides the new-message badge once the last item is on screen. For example, with 10
        // messages, the last visible position 9 gives 9 + 1 == 10.
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (chatLayoutManager.findLastVisibleItemPosition() + 1 == messages.size()) {
                    if (newMessageLayout.getVisibility() == View.VISIBLE) {
                        newMessageLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Both collections are replaced with empty ones each time initViews runs, so a new view
        // hierarchy starts with an empty chat.
        messages = new ArrayList<>();
        heartIndexByUser = new HashMap<>();
        chatAdapter = new ChatAdapter(getContext(), messages);
        chatAdapter.setChatListener(new ChatAdapter.ChatListener() {
            @Override
            public void onMessageClick(FeedItem item) {
                if (chatOpen) {
                    chatInputLayout.setVisibility(View.GONE);
                    AppUtils.hideKeyboard(getActivity());
                    hideChatInput();
                }
            }

            @Override
            public void onSenderClick(FeedItem item) {
                // Sender taps on kind 4 entries do not set a follow target; every sender tap still
                // closes an open chat input.
                if (item.getKind() != 4) {
                    if (getActivity() != null && getActivity() instanceof StreamViewActivity) {
                        ((StreamViewActivity) getActivity()).setFollowTarget(item.getUserId());
                    }
                }
                if (chatOpen) {
                    chatInputLayout.setVisibility(View.GONE);
                    AppUtils.hideKeyboard(getActivity());
                    hideChatInput();
                }
            }

            @Override
            public void onFollowClick(FeedItem item) {
                // Only kind 5 entries carry a follow action. Their caption holds the follow state
                // that setFollowState writes.
                if (item != null && item.getKind() == 5) {
                    if (getActivity() != null && getActivity() instanceof StreamViewActivity) {
                        // Appending "" turns a null caption into "null", so an entry with no
                        // caption counts as not followed.
                        if (!(item.getCaption() + "").equals("followed")) {
                            // Collapses the button and marks every kind 5 entry "followed" before
                            // the request goes out.
                            setFollowState(false);
                            ((StreamViewActivity) getActivity()).followRoomPresenter();
                        }
                    }
                }
            }
        });
        chatList.setAdapter(chatAdapter);

        newMessageLayout = (RelativeLayout) rootView.findViewById(R.id.rlNewMsg);
        newMessageLayout.setOnClickListener(this);

        rootView.findViewById(R.id.btChat).setOnClickListener(this);
        rootView.findViewById(R.id.btShare).setOnClickListener(this);
        rootView.findViewById(R.id.btShowGiftLayout).setOnClickListener(this);

        // The returned controller is kept so onDetach can clear the tip.
        overlayController = TipPresenter.showLiveChatTip(rootView);

        getActivity().findViewById(R.id.rlUserCoin).setOnClickListener(this);

        // init chat input
        chatInputLayout = (RelativeLayout) getActivity().findViewById(R.id.rlChat);
        chatInputLayout.setOnClickListener(this);

        bulletButton = (AppCompatImageView) getActivity().findViewById(R.id.btBullet);
        bulletButton.setOnClickListener(this);

        sendButton = (AppCompatImageView) getActivity().findViewById(R.id.btSendMessage);
        sendButton.setOnClickListener(this);

        messageInput = (EditText) getActivity().findViewById(R.id.etMessage);
        // Sets the input type to the no-suggestions flag alone.
        messageInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Back on the input field closes the chat input and consumes the key, so the activity does
        // not also handle it.
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.log("TAG", keyCode + " - " + event.getKeyCode());
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideChatInput();
                    chatInputLayout.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
        messageInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {

                // Send from the keyboard: it sends the trimmed text through
                // StreamViewActivity.sendMessage and clears the field. Empty or blank text shows a
                // toast and returns false, so the IME keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    try {
                        // Whitespace-only input counts as empty because the text is trimmed before
                        // the length check.
                        if (messageInput.getText() != null && messageInput.getText().toString().trim().length() > 0) {
                            JSONObject data = new JSONObject();
                            data.put("id", "streamMsg");
                            data.put("type", "chat");
                            data.put("bullet", bulletMode);
                            data.put("text", messageInput.getText().toString().trim());
                            ((StreamViewActivity) getActivity()).sendMessage(data.toString());
                            // A bullet message is not echoed locally, and the local echo uses the
                            // untrimmed text while the payload carries the trimmed one.
                            if (!bulletMode) {
                                FeedItem feedItem;
                                // The VIP flags come from parsing the days-remaining strings,
                                // where any value above 0 counts. A non-numeric string throws
                                // NumberFormatException, which the JSONException catch below does
                                // not handle.
                                feedItem = new FeedItem(0, currentUser.getUserId(), Integer.parseInt(currentUser.getVipDaysRemaining()) > 0, Integer.parseInt(currentUser.getSuperVipDaysRemaining()) > 0, currentUser.getDisplayName(), currentUser.getAvatar(), messageInput.getText().toString());
                                handleFeedItem(feedItem);
                            }
                            messageInput.setText("");
                            // In landscape, the keyboard and the input are hidden after each send.
                            // This cast requires the host to be a StreamActivity2.
                            if (((StreamActivity2) getActivity()).isLandscape()) {
                                AppUtils.hideKeyboard(getActivity());
                                chatInputLayout.setVisibility(View.GONE);
                            }
                        } else {
                            AppUtils.showToast(getContext(), getString(R.string.not_null));
                            // Returning false for empty input lets the editor fall back to its
                            // default action handling.
                            return false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                messageInput.getText().length();
                // Sets the send icon on every text change.
                sendButton.setImageResource(R.drawable.ic_send);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The barrage is hidden at start; setStreamMode shows it for any mode other than 1.
        barrageView = (BarrageView) rootView.findViewById(R.id.barrageView);
        barrageView.setVisibility(View.GONE);
    }

    /**
     * Called from onActivityCreated, after initViews. It decodes the heart resources and measures
     * the text font, storing ascent and lineHeight in AppUtils, which flyCallback later uses for
     * gift images. It then scales the badges and hearts to the ascent height and hands the badge
     * spans to the fly layout, chat adapter and barrage, enabling hearts and gifts as it goes.
     */
    private void loadHeartImages() {
        if (heartImages == null) {
            heartImages = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.ic_heart_1), BitmapFactory.decodeResource(getResources(), R.drawable.ic_heart_2), BitmapFactory.decodeResource(getResources(), R.drawable.f1), BitmapFactory
                    .decodeResource(getResources(), R.drawable.f2), BitmapFactory.decodeResource(getResources(), R.drawable.f3), BitmapFactory.decodeResource(getResources(), R.drawable.f4), BitmapFactory.decodeResource(getResources(), R.drawable.f5)};
        }

        // Decoded separately from heartImages, so the same seven resources are held twice in
        // memory.
        if (heartImageSet == null) {
            heartImageSet = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.ic_heart_1), BitmapFactory.decodeResource(getResources(), R.drawable.ic_heart_2), BitmapFactory.decodeResource(getResources(), R.drawable.f1), BitmapFactory
                    .decodeResource(getResources(), R.drawable.f2), BitmapFactory.decodeResource(getResources(), R.drawable.f3), BitmapFactory.decodeResource(getResources(), R.drawable.f4), BitmapFactory.decodeResource(getResources(), R.drawable.f5)};
        }

        // Picks an index from 0 to 6.
        randomHeartIndex = random.nextInt(heartImageSet.length);

        TextView      textView = new TextView(getContext());
        Paint.FontMetricsInt metrics  = textView.getPaint().getFontMetricsInt();

        // Ascent is negative and descent positive, so for ascent -30 and descent 8,
        // AppUtils.ascent is 30 and lineHeight is |-30 - 8| = 38.
        AppUtils.ascent = Math.abs(metrics.ascent);
        AppUtils.lineHeight = Math.abs(metrics.ascent - metrics.descent);

        // All five hearts use heart 0's aspect ratio. For a 60 wide by 50 high image, the ratio is
        // 0.833, so with ascent 30 the width is 36.
        double imageRatio = (double) heartImageSet[0].getHeight() / (double) heartImageSet[0].getWidth();
        int    widthPx    = (int) ((double) AppUtils.ascent / imageRatio);

        Bitmap scaleHeart0;
        Bitmap scaleHeart1;
        Bitmap scaleHeart2;
        Bitmap scaleHeart3;
        Bitmap scaleHeart4;

        Drawable vipDrawableTemp;
        Drawable superVipDrawableTemp;
        Drawable vipDrawable;
        Drawable superVipDrawable;

        try {
            vipDrawableTemp = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_vip_live_stream_chat);
            assert vipDrawableTemp != null;
            // Each badge is ascent high and keeps its intrinsic aspect ratio. For example, a 40x20
            // drawable with ascent 30 gets bounds 0,0,60,30.
            vipDrawableTemp.setBounds(0, 0, (int) (AppUtils.ascent * ((float) vipDrawableTemp.getIntrinsicWidth() / (float) vipDrawableTemp.getIntrinsicHeight())), AppUtils.ascent);
            vipDrawable = vipDrawableTemp;

            superVipDrawableTemp = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_supervip_live_stream_chat);
            assert superVipDrawableTemp != null;
            superVipDrawableTemp.setBounds(0, 0, (int) (AppUtils.ascent * ((float) superVipDrawableTemp.getIntrinsicWidth() / (float) superVipDrawableTemp.getIntrinsicHeight())), AppUtils.ascent);
            superVipDrawable = superVipDrawableTemp;

            scaleHeart0 = Bitmap.createScaledBitmap(heartImageSet[0],
                                                    widthPx,
                                                    AppUtils.ascent,
                                                    true);
            scaleHeart1 = Bitmap.createScaledBitmap(heartImageSet[1],
                                                    widthPx,
                                                    AppUtils.ascent,
                                                    true);
            scaleHeart2 = Bitmap.createScaledBitmap(heartImageSet[2],
                                                    widthPx,
                                                    AppUtils.ascent,
                                                    true);
            scaleHeart3 = Bitmap.createScaledBitmap(heartImageSet[3],
                                                    widthPx,
                                                    AppUtils.ascent,
                                                    true);
            scaleHeart4 = Bitmap.createScaledBitmap(heartImageSet[4],
                                                    widthPx,
                                                    AppUtils.ascent,
                                                    true);
        } catch (OutOfMemoryError e) {
            System.gc();
            vipDrawableTemp = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_vip_live_stream_chat);
            assert vipDrawableTemp != null;
            vipDrawableTemp.setBounds(0, 0, (int) (AppUtils.ascent * ((float) vipDrawableTemp.getIntrinsicWidth() / (float) vipDrawableTemp.getIntrinsicHeight())), AppUtils.ascent);
            vipDrawable = vipDrawableTemp;

            superVipDrawableTemp = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_supervip_live_stream_chat);
            assert superVipDrawableTemp != null;
            superVipDrawableTemp.setBounds(0, 0, (int) (AppUtils.ascent * ((float) superVipDrawableTemp.getIntrinsicWidth() / (float) superVipDrawableTemp.getIntrinsicHeight())), AppUtils.ascent);
            superVipDrawable = superVipDrawableTemp;

            scaleHeart0 = Bitmap.createScaledBitmap(heartImageSet[0],
                                                    widthPx,
                                                    AppUtils.ascent,
                                                    true);
            scaleHeart1 = Bitmap.createScaledBitmap(heartImageSet[1],
                                                    widthPx,
                                                    AppUtils.ascent,
                                                    true);
            scaleHeart2 = Bitmap.createScaledBitmap(heartImageSet[2],
                                                    widthPx,
                                                    AppUtils.ascent,
                                                    true);
            scaleHeart3 = Bitmap.createScaledBitmap(heartImageSet[3],
                                                    widthPx,
                                                    AppUtils.ascent,
                                                    true);
            scaleHeart4 = Bitmap.createScaledBitmap(heartImageSet[4],
                                                    widthPx,
                                                    AppUtils.ascent,
                                                    true);
        }
        // The same two span instances are shared by the fly layout, the chat adapter and the
        // barrage.
        com.facebook.widget.text.span.BetterImageSpan vipBadgeSpan = new com.facebook.widget.text.span.BetterImageSpan(vipDrawable, com.facebook.widget.text.span.BetterImageSpan.normalizeAlignment(1));
        com.facebook.widget.text.span.BetterImageSpan superVipBadgeSpan = new com.facebook.widget.text.span.BetterImageSpan(superVipDrawable, com.facebook.widget.text.span.BetterImageSpan.normalizeAlignment(1));
        heartLayout.setEnable(true);
        // Dependencies are set before the fly layout is enabled, so it never runs without its
        // spans and finish callback.
        flyLayout.setDependencies(springSystem, random, vipBadgeSpan, superVipBadgeSpan, flyCallback, fullScreenImage);
        flyLayout.setEnable(true);

        chatAdapter.setGiftSpans(vipBadgeSpan, superVipBadgeSpan);
        // Only the first five of the seven hearts get scaled copies; onHeartReceived picks from
        // these five.
        scaledHeartImages = new Bitmap[]{scaleHeart0, scaleHeart1, scaleHeart2, scaleHeart3, scaleHeart4};

        // Looks the barrage up again in rootView; it is the same view initViews found.
        barrageView = (BarrageView) rootView.findViewById(R.id.barrageView);
        barrageView.setBadgeIcons(vipBadgeSpan, superVipBadgeSpan);
    }

    /**
     * Forwards the viewer payload to the controller's onViewerJoined; updateViewerCount uses it
     * when the flag is absent or false.
     */
    private void sendToChat(JSONObject jsonObject) {
        if (viewerController == null) {
            return;
        }
        viewerController.onViewerJoined(jsonObject);
    }

    /**
     * While the barrage is visible, messages go to it and the chat list is left untouched.
     * Otherwise the item is appended and the list either scrolls to the bottom or shows the
     * new-message badge.
     */
    private void addChatMessage(FeedItem item) {
        if (barrageView.getVisibility() == View.VISIBLE) {
            barrageView.addMessage(item);
            return;
        }
        messages.add(item);
        // Checked before notifying. True means the reader is more than one item above the end. For
        // example, with size 10, last visible 7 gives 9 < 10, which means the badge; last visible
        // 8 gives 10 < 10, which is false, so the list scrolls.
        boolean needUpdate = chatLayoutManager.findLastVisibleItemPosition() + 2 < messages.size();
        chatAdapter.notifyDataSetChanged();
        if (needUpdate) {
            if (!giftPanel.isShown() && !giftPanel.isPopupShowing()) {
                if (flyLayout.canShow()) {
                    newMessageLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Scrolls only once there are two or more messages.
            if (messages.size() > 1) {
                chatList.smoothScrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * Changes only the chat list's right margin, and does nothing while the fragment is not added
     * or has no view. The params cast requires the list's parent to be a FrameLayout.
     */
    private void setChatMargin(int margin) {
        if (isAdded() && this.rootView != null) {
            if (chatList == null) {
                this.chatList = (RecyclerView) this.rootView.findViewById(R.id.rvChat);
            }
            if (chatList != null) {
                // Changes the existing params object in place and sets it back so the new margin
                // is applied.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) chatList.getLayoutParams();
                params.rightMargin = margin;
                chatList.setLayoutParams(params);
            }
        }
    }

    /**
     * Starts the ambient heart timer: after 500 ms, and then every 3000 ms, a random burst of
     * hearts floats up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (heartTimer == null) {
            heartTimer = new Timer();
            final Handler handler = new Handler();
            // TimerTask.run is on the timer's thread, so it posts to the heart layout. The Handler
            // was created on the main thread in onResume, so the delayed adds run there too.
            heartTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    heartLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // 0 to 9 hearts per tick; for example, 4 gives hearts at 0, 300, 600
                            // and 900 ms.
                            int times = random.nextInt(10);
                            for (int i = 0; i < times; i++) {
                                // Checks heartImages on each run, because the timer may fire
                                // before loadHeartImages has decoded them.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (heartImages != null && heartImages.length > 0) {
                                            heartLayout.addHeart(heartImages[random.nextInt(heartImages.length)]);
                                        }
                                    }
                                }, i * 300);
                            }
                        }
                    });
                }
            }, 500, 3000);
        }
        // Hearts are re-enabled on every start, as onPause turns them off and cancels the timer.
        heartLayout.setEnable(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer = null;
        }
        heartLayout.setEnable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to the container.
        rootView = inflater.inflate(R.layout.fragment_view_stream, container, false);

        // Read before initViews so onTouch has a slop value as soon as the touch listener is
        // attached.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        initViews();

        return rootView;
    }

    /**
     * Updates the coin total first, even when the gift id is unknown. An id the gift panel does
     * not know adds no flying gift.
     */
    public void showGiftFly(int giftId, int quantity, int userId, String userName, String avatarUrl, boolean vip, boolean superVip, int donatedTotal) {
        setCoinCount(donatedTotal);
        // Gifts are resolved from the panel's list, so setGifts must have supplied them before
        // this can animate anything.
        GiftItem gift = giftPanel.findGiftById(giftId);
        if (gift != null) {
            Logger.log("StreamViewFragment", gift.toString() + "-" + quantity + "-" + userId);
            flyLayout.addGift(gift, quantity, userId, userName, avatarUrl, vip, superVip);
        }
    }

    /**
     * The count text is always updated; the flag only picks which controller method gets the
     * payload.
     */
    public void updateViewerCount(int count, JSONObject viewers, boolean... isInform) {
        viewCountText.setText(String.valueOf(count));
        // The optional flag picks the list action: true removes the viewer (removeviewer), anything
        // else (including no argument) adds it (newviewer).
        if (isInform != null && isInform.length > 0 && isInform[0]) {
            sendToViewers(viewers);
        } else {
            sendToChat(viewers);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across host recreation. onCreateView, and so initViews, still runs
        // for each new view hierarchy, replacing the springs, lists and adapters.
        setRetainInstance(true);
    }

    /**
     * Must be set before loading starts, because the vertical spring listener and onTouch use
     * loadingView without a null check while loading.
     */
    public void setLoadingView(SimpleDraweeView loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * The first heart from a sender key adds one chat line with a scaled heart; later hearts from
     * other users only float. When senderKey equals sender ignoring case, the heart is the
     * viewer's own: it gets index 0 and the label "Me", and nothing floats here because onTouch
     * already floated it on the tap.
     */
    public void onHeartReceived(String sender, String senderKey, String senderName, int totalHeart, boolean vip, boolean superVip) {
        Logger.log("StreamViewFragment", "Total heart : " + totalHeart);
        if (heartImageSet.length == 0) {
            return;
        }
        if (heartIndexByUser.get(senderKey) == null) {
            FeedItem feedItem;
            // Later hearts from the viewer's own key match neither branch and do nothing.
            if (senderKey.equalsIgnoreCase(sender)) {
                heartIndexByUser.put(sender, 0);
                feedItem = new FeedItem(sender, "Me", scaledHeartImages[0], vip, superVip);
            } else {
                // Each other sender gets one of the five scaled hearts at random on their first
                // heart and keeps it until the room changes.
                int heartIndex = random.nextInt(scaledHeartImages.length);
                heartLayout.addHeart(heartImageSet[0]);
                heartIndexByUser.put(senderKey, heartIndex);
                feedItem = new FeedItem(senderKey, senderName, scaledHeartImages[heartIndex], vip, superVip);
            }

            // This repeats addChatMessage's steps inline, except that it scrolls even when only
            // one message exists.
            if (barrageView.getVisibility() == View.VISIBLE) {
                barrageView.addMessage(feedItem);
                return;
            }
            messages.add(feedItem);
            boolean needUpdate = chatLayoutManager.findLastVisibleItemPosition() + 2 < messages.size();
            chatAdapter.notifyDataSetChanged();
            if (needUpdate) {
                if (!giftPanel.isShown() && !giftPanel.isPopupShowing()) {
                    if (flyLayout.canShow()) {
                        newMessageLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Scrolls to the newest item when the reader was already near the end.
                chatList.smoothScrollToPosition(messages.size() - 1);
            }
        } else if (heartIndexByUser.get(senderKey) != null && !sender.equalsIgnoreCase(senderKey)) {
            heartLayout.addHeart(heartImageSet[0]);
        }
    }

    /**
     * Passes the list straight to the gift panel; showGiftFly looks gifts up there by id.
     */
    public void setGifts(ArrayList<GiftItem> gifts, boolean hasMore) {
        giftPanel.setGifts(gifts, hasMore);
    }

    /**
     * Kind 1 both joins the fly layout's queue and is added to the chat. Kinds 0, 3, 4 and 5 are
     * added to the chat only, and any other kind is dropped.
     */
    public void handleFeedItem(FeedItem feedItem) {
        // The empty branch exists to let kinds 0, 3, 4 and 5 fall through to addChatMessage.
        if (feedItem.getKind() == 1) {
            flyLayout.enqueue(feedItem);
        } else if (feedItem.getKind() == 0 || feedItem.getKind() == 4 || feedItem.getKind() == 3 || feedItem.getKind() == 5) {

        } else {
            return;
        }
        addChatMessage(feedItem);
    }

    /**
     * Switches the overlay to a new room: header, viewer count and coin total change, and per-room
     * state (chat, running animations, the per-sender heart map) is cleared.
     */
    public void changeRoom(LiveRoom room) {
        streamRoom = room;
        Logger.log("TAG", "Change stream room : " + room.presenterId + " - " + room.id);
        if (room.presenterAvatar != null) {
            avatarView.loadImageOptions(room.presenterAvatar, room.presenterIsVip, room.presenterIsSuperVip);
        }
        ((TextView) rootView.findViewById(R.id.tvName)).setText(room.name);
        viewCountText.setText(String.valueOf(room.viewers));
        setCoinCount(room.donated);
        messages.clear();
        chatAdapter.notifyDataSetChanged();
        heartLayout.clearAnimation();
        flyLayout.clearAnimation();
        heartIndexByUser.clear();
    }

    /**
     * true shows the button and expands it; false collapses it, and at rest the spring listener
     * hides it. Every kind 5 chat entry's caption is rewritten to match.
     */
    public void setFollowState(boolean canFollow) {
        if (canFollow) {
            followButton.setVisibility(View.VISIBLE);
        }
        // The button is made visible first because the collapse listener left it GONE.
        followSpring.setEndValue(canFollow? 0 : 1);
        for (FeedItem item : messages) {
            if (item.getKind() == 5) {
                item.setCaption(canFollow? "not_follow" : "followed");
            }
        }
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Raises the controls by the keyboard height after a 100 ms delay; it does nothing until
     * setKeyboardHeight has supplied a non-zero height.
     */
    public void raiseControls() {
        if (keyboardHeight != 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    controlSpring.setEndValue(-keyboardHeight);
                }
            }, 100);
        }
    }

    /**
     * Hides the input and any popup, then lowers the controls after 100 ms. chatOpen becomes false
     * only when controlSpring rests at 0.
     */
    public void hideChatInput() {
        if (chatInputLayout != null) {
            chatInputLayout.setVisibility(View.GONE);
        }

        if (popupController != null) {
            popupController.dismissWithAnimation();
        }

        // This Handler is created on the calling thread's Looper, so callers must be on a thread
        // with a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                controlSpring.setEndValue(0);
            }
        }, 100);
    }

    /**
     * Ends a room switch: it hides the loading view, enables the root view again (disabled when
     * the vertical spring rested at 0), and asks the activity to show its controls.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        // Re-enables the root view, which was disabled when the switch was requested.
        rootView.setEnabled(true);
        if (getActivity() != null) {
            ((StreamViewActivity) getActivity()).showControls();
        }
    }

    public void resetViewers() {
        if (viewerController == null) {
            return;
        }
        viewerController.clearViewers();
    }

    /**
     * The wide chat uses a 110 dp right margin; the narrow chat uses 75 dp.
     */
    public void setChatWide() {
        setChatMargin(AppUtils.dpToPixels(110));
    }

    /**
     * Applies the narrower 75 dp right margin.
     */
    public void setChatNarrow() {
        setChatMargin(AppUtils.dpToPixels(75));
    }

    /**
     * Allows vertical drags to move the loading view and request a new stream until stopLoading is
     * called.
     */
    public void startLoading() {
        this.loading = true;
    }

    /**
     * Dispatches clicks for both fragment and host-activity views by id; ids not listed here are
     * ignored.
     */
    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSendMessage: {
                try {
                    // This path sends through BaseActivity.sendSocketMessage, unlike the keyboard
                    // path, and does not hide the keyboard in landscape.
                    if (!TextUtils.isEmpty(messageInput.getText().toString().trim()) && getActivity() != null) {
                        JSONObject data = new JSONObject();
                        data.put("id", "streamMsg");
                        data.put("type", "chat");
                        data.put("bullet", bulletMode);
                        // Unlike the keyboard path, the payload here carries the untrimmed text.
                        data.put("text", messageInput.getText().toString());
                        ((BaseActivity) getActivity()).sendSocketMessage(data.toString());
                        if (!bulletMode) {
                            FeedItem feedItem;
                            feedItem = new FeedItem(0, currentUser.getUserId(), Integer.parseInt(currentUser.getVipDaysRemaining()) > 0, Integer.parseInt(currentUser.getSuperVipDaysRemaining()) > 0, currentUser.getDisplayName(), currentUser.getAvatar(), messageInput.getText().toString());
                            handleFeedItem(feedItem);
                        }
                        messageInput.setText("");
                    } else {
                        AppUtils.showToast(getContext(), getString(R.string.not_null));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Ends the stream by delegating to the activity's back handling, and only when the
            // host is a StreamViewActivity.
            case R.id.btEndStream: {
                if (getActivity() != null && getActivity() instanceof StreamViewActivity) {
                    getActivity().onBackPressed();
                }
                break;
            }
            case R.id.btSendGift: {
                // Does nothing until a gift is selected; any exception while sending is printed
                // and swallowed.
                if (giftPanel.getSelectedGift() != null) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("id", "streamMsg");
                        data.put("type", "gift");
                        data.put("giftId", giftPanel.getSelectedGift().getId());
                        data.put("quantity", giftPanel.getSelectedQuantity());
                        assert getActivity() != null;
                        ((BaseActivity) getActivity()).sendSocketMessage(data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Opens the panel and fades the chat and controls to 0, which the gift spring listener
            // then makes invisible.
            case R.id.btShowGiftLayout: {
                giftPanel.open();
                giftSpring.setEndValue(0);
                break;
            }
            case R.id.rlUserInformation: {
                if (getActivity() != null && getActivity() instanceof StreamViewActivity) {
                    ((StreamViewActivity) getActivity()).setFollowTarget(streamRoom.presenterId);
                }
                break;
            }
            case R.id.vAvatar: {
                if (getActivity() != null && getActivity() instanceof StreamViewActivity) {
                    ((StreamViewActivity) getActivity()).setFollowTarget(streamRoom.presenterId);
                }
                break;
            }
            // Collapses the button before the follow request, without waiting for any reply.
            case R.id.btFollow: {
                followSpring.setEndValue(1);
                if (getActivity() != null && getActivity() instanceof StreamViewActivity) {
                    ((StreamViewActivity) getActivity()).followRoomPresenter();
                }
                break;
            }
            // Jumps to the newest message and hides the badge.
            case R.id.rlNewMsg: {
                newMessageLayout.setVisibility(View.INVISIBLE);
                if (messages.size() > 1) {
                    chatList.smoothScrollToPosition(messages.size() - 1);
                }
                break;
            }
            // Shows the input and the keyboard only; raiseControls does the lifting.
            case R.id.btChat: {
                chatInputLayout.setVisibility(View.VISIBLE);
                AppUtils.showKeyboard(getActivity(), messageInput);
                break;
            }
            // Toggles the bullet mode and its icon, and sets the hint. A super VIP days string
            // other than "0" gets the free hint; any other user, including a null user, gets the
            // priced hint using AppUtils.bulletPrice.
            case R.id.btBullet: {
                bulletMode = !bulletMode;
                bulletButton.setImageResource(bulletMode? R.drawable.bt_bullet1 : R.drawable.bt_bullet);
                if (bulletMode) {
                    if (currentUser != null) {
                        // This is a string comparison, so a value like "00" still counts as super
                        // VIP here.
                        if (!currentUser.getSuperVipDaysRemaining().equalsIgnoreCase("0")) {
                            messageInput.setHint(getString(R.string.chat_vip_free));
                        } else {
                            messageInput.setHint(String.format(getString(R.string.chat_vip_with_money), AppUtils.bulletPrice));
                        }
                    } else {
                        messageInput.setHint(String.format(getString(R.string.chat_vip_with_money), AppUtils.bulletPrice));
                    }
                } else {
                    messageInput.setHint("");
                }
                break;
            }
            // The share button calls the activity's sendEndCall.
            case R.id.btShare: {
                if (getActivity() != null && getActivity() instanceof StreamViewActivity) {
                    ((StreamViewActivity) getActivity()).sendEndCall();
                }
                break;
            }
            case R.id.rlUserCoin: {
                // Opens the coin shop with an empty bundle and no int arguments.
                Navigator.openBuyCoin(new Bundle(), new int[0]);
                break;
            }
        }
    }

    // Tells taps from horizontal swipes (side panel) and vertical swipes (room change).
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        // Raw screen coordinates are used because the root view itself moves with the springs, and
        // view-relative coordinates would shift under the finger.
        float currentX = event.getRawX();
        float currentY = event.getRawY();
        float offsetX = currentX - downX;
        float offsetY = currentY - downY;

        // Classifies the gesture once, when movement on either axis reaches touch slop. For
        // example, offsets (12, 5) with slop 8 make it horizontal.
        if (touchPending) {
            if (Math.abs(offsetX) >= touchSlop || Math.abs(offsetY) >= touchSlop) {
                touchPending = false;
                // An exact tie, or a vertical move while the gift panel is shown, leaves
                // horizontalSwipe at its previous value.
                if (Math.abs(offsetX) > Math.abs(offsetY)) {
                    horizontalSwipe = true;
                } else if (Math.abs(offsetX) < Math.abs(offsetY) && !giftPanel.isShown()) {
                    horizontalSwipe = false;
                    if (loading) {
                        // While loading, the loading view is placed off screen at rest on the side
                        // the drag comes from (-height for a downward drag, +height for an upward
                        // one) and made visible.
                        verticalSpring.setCurrentValue(offsetY > 0? -AppUtils.screenHeight : AppUtils.screenHeight, true);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Records the gesture origin and where the pager stood, so the moves below are applied
        // relative to that starting point.
        if (action == MotionEvent.ACTION_DOWN) {
            downX = currentX;
            downY = currentY;
            startOffset = (float) pagerSpring.getCurrentValue();
            touchPending = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!touchPending) {
                if (horizontalSwipe) {
                    // A drag that would push further in the direction the overlay already lies is
                    // ignored. With width 1000, a pager at or below 200 ignores leftward moves,
                    // and one at or above 800 ignores rightward moves.
                    if (pagerSpring.getCurrentValue() <= AppUtils.screenWidth / 5 && offsetX <= 0 ||
                        pagerSpring.getCurrentValue() >= AppUtils.screenWidth * 4 / 5 && offsetX > 0) {
                        return false;
                    }
                    // The overlay follows the finger from where it stood at ACTION_DOWN.
                    pagerSpring.setCurrentValue((double) startOffset + offsetX);
                } else {
                    // The loading view follows the finger from its off-screen side. With height
                    // 1000 and an upward drag of 300, the value is 1000 - 300 = 700.
                    verticalSpring.setCurrentValue((offsetY < 0? AppUtils.screenHeight : -AppUtils.screenHeight) + offsetY);
                    movingToNext = offsetY < 0;
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            if (!touchPending) {
                if (horizontalSwipe) {
                    // Parsed as A || (!B && C). With width 1000, a value of 150 snaps to 0; 500
                    // dragged left snaps to 0; 500 dragged right slides off to 1000; and 900
                    // dragged left still goes to 1000.
                    if (pagerSpring.getCurrentValue() <= AppUtils.screenWidth / 5 || !(pagerSpring.getCurrentValue() >= AppUtils.screenWidth * 4 / 5) && offsetX < 0) {
                        pagerSpring.setEndValue(0);
                    } else {
                        pagerSpring.setEndValue(AppUtils.screenWidth);
                    }
                } else {
                    // Past 80% toward either side the loading view returns off screen; otherwise
                    // it settles at 0 and requests the switch. With height 1000, 700 goes to 0,
                    // while 900 goes back to 1000.
                    if (verticalSpring.getCurrentValue() <= -AppUtils.screenHeight * 4 / 5) {
                        verticalSpring.setEndValue(-AppUtils.screenHeight);
                    } else if (verticalSpring.getCurrentValue() >= AppUtils.screenHeight * 4 / 5) {
                        verticalSpring.setEndValue(AppUtils.screenHeight);
                    } else {
                        verticalSpring.setEndValue(0);
                    }
                }
            } else {
                // A tap while the chat is open only closes the chat and returns false, so no heart
                // is sent.
                if (chatOpen) {
                    chatInputLayout.setVisibility(View.GONE);
                    if (getActivity() != null && getActivity() instanceof StreamViewActivity) {
                        AppUtils.hideKeyboard(getActivity());
                    }
                    hideChatInput();
                    return false;
                }
                // A tap with no gift panel floats a heart at once and sends the prebuilt heart
                // message; onHeartReceived then skips floating the viewer's own hearts.
                if (!giftPanel.isShown()) {
                    heartLayout.addHeart(heartImageSet[0]);
                    assert getActivity() != null;
                    ((BaseActivity) getActivity()).sendSocketMessage(heartMessage);
                } else {
                    // With the panel open, the first tap dismisses its popup and is consumed. A
                    // later tap closes the panel, restores the chat (portrait only) and the
                    // controls, and fades them back in.
                    if (giftPanel.getPopupWindow() != null && giftPanel.isPopupShowing()) {
                        giftPanel.dismissPopup();
                        return true;
                    }
                    giftPanel.close();
                    if (getActivity() != null && getActivity() instanceof StreamViewActivity && !((StreamViewActivity) getActivity()).isLandscape()) {
                        chatList.setVisibility(View.VISIBLE);
                    }
                    rootView.findViewById(R.id.rlControl).setVisibility(View.VISIBLE);
                    giftSpring.setEndValue(1);
                }
            }
        }
        // Every event that reaches here is consumed, so the root view keeps receiving the rest of
        // the gesture.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initViews has already set heartLayout, flyLayout,
        // chatAdapter and barrageView by the time the images are loaded.
        loadHeartImages();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Used by raiseControls and by controlSpring's rest check; the two only agree if the height
     * does not change while the chat is open.
     */
    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        Logger.log("StreamViewFragment", "keyBoardHeight : " + this.keyboardHeight);
    }

    /**
     * Formats the number with TextFormatter before showing it as the coin total.
     */
    public void setCoinCount(int coinCount) {
        coinText.setText(TextFormatter.formatInt(coinCount));
    }

    /**
     * Returns true only when the gift panel handled back, either by dismissing its popup or by
     * closing. Closing the chat returns false so the caller still handles back, and any exception
     * also returns false.
     */
    public boolean handleBackPress() {
        try {
            if (giftPanel.isShown()) {
                if (giftPanel.getPopupWindow() != null && giftPanel.isPopupShowing()) {
                    giftPanel.dismissPopup();
                } else {
                    giftPanel.close();
                    if (getActivity() != null && getActivity() instanceof StreamViewActivity && !((StreamViewActivity) getActivity()).isLandscape()) {
                        chatList.setVisibility(View.VISIBLE);
                    }
                    rootView.findViewById(R.id.rlControl).setVisibility(View.VISIBLE);
                    giftSpring.setEndValue(1);
                }
                return true;
            }
            // Closing the chat falls through to return false, so the activity also sees this back
            // press.
            if (chatOpen) {
                chatInputLayout.setVisibility(View.GONE);
                if (getActivity() != null && getActivity() instanceof StreamViewActivity) {
                    AppUtils.hideKeyboard(getActivity());
                }
                hideChatInput();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the tip, closes the panel and popup, and hides the activity-owned chat input before
     * detaching. Failures are printed so that super.onDetach still runs.
     */
    @Override
    public void onDetach() {
        try {
            if (overlayController != null) {
                overlayController.clear();
            }
            if (giftPanel != null) {
                giftPanel.close();
            }
            if (popupController != null) {
                popupController.dismissWithAnimation();
            }
            chatInputLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Like changeRoom, but it keeps the chat, hearts, coin total and heart map; only the header
     * and viewer count are refreshed.
     */
    public void updateRoomInfo(LiveRoom room) {
        streamRoom = room;
        if (room.presenterAvatar != null) {
            avatarView.loadImageOptions(room.presenterAvatar, room.presenterIsVip, room.presenterIsSuperVip);
        }
        ((TextView) rootView.findViewById(R.id.tvName)).setText(room.name);
        viewCountText.setText(String.valueOf(room.viewers));
    }

    /**
     * Writes the text into the host layout's tvUserCoin view as given, without formatting.
     */
    public void setUserCoin(String coin) {
        assert getActivity() != null;
        TextView textView = (TextView) getActivity().findViewById(R.id.tvUserCoin);
        assert textView != null;
        textView.setText(coin);
    }

    public void stopLoading() {
        this.loading = false;
    }

    /**
     * Mode 1 uses the chat list and lets gifts fly; any other mode switches to the barrage and
     * suspends the fly layout. In both cases the gift panel adapter is rebuilt for the mode, and a
     * partly slid overlay is snapped fully off screen.
     */
    public void setStreamMode(int mode) {
        if (mode == 1) {
            giftPanel.rebuildAdapter(false);
            chatList.setVisibility(View.VISIBLE);
            barrageView.setVisibility(View.GONE);
            // A pager anywhere between 0 and screenWidth, such as 300, jumps straight to
            // screenWidth without animating.
            if (pagerSpring != null && pagerSpring.getCurrentValue() > 0) {
                pagerSpring.setCurrentValue(AppUtils.screenWidth);
            }
        } else {
            giftPanel.rebuildAdapter(true);
            chatList.setVisibility(View.INVISIBLE);
            newMessageLayout.setVisibility(View.INVISIBLE);
            barrageView.setVisibility(View.VISIBLE);
            if (pagerSpring != null && pagerSpring.getCurrentValue() > 0) {
                pagerSpring.setCurrentValue(AppUtils.screenWidth);
            }
        }
        // Suspends gift flights in every mode except 1.
        flyLayout.setSuspended(mode != 1);
    }
}
