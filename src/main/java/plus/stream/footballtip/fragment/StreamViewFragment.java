package plus.stream.footballtip.fragment;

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
import plus.stream.footballtip.widget.stream.viewer.NewViewerController;

public class StreamViewFragment extends android.support.v4.app.i implements View.OnClickListener, View.OnTouchListener {
    private Bitmap[]                                  heartImages;
    private Bitmap[]                                  heartImageSet;
    private Bitmap[]                                  scaledHeartImages;
    private String                                    heartMessage;
    private LiveRoom                                  streamRoom;
    private HashMap<String, Integer>                  heartIndexByUser;
    private TextView                                  viewCountText, coinText;
    private boolean                                   touchPending = false, horizontalSwipe = false;
    private boolean                                   loading      = false;
    private MultiShowCaseView                         overlayController;
    private ShowCaseView                              popupController;
    private Timer                                     heartTimer;
    private SimpleDraweeView                          loadingView;
    private RelativeLayout                            chatInputLayout;
    private FlyLayout.OnGiftFinishedListener          flyCallback  = new FlyLayout.OnGiftFinishedListener() {
        @Override
        public void onFinished(FlyGiftView giftView) {
            FlyLayout.GiftEntry entry = giftView.getEntry();
            // When the entry carries per-combo counts, the last one is the final total shown in
            // chat; otherwise the view's own count is used.
            final int           count = entry.hasCounts()? (Integer) entry.getCounts().get(entry.getCounts().size() - 1) : giftView.getCount();
            // Gift icons are scaled to text height once per image URL and reused, so later gifts
            // of the same kind skip the image pipeline fetch.
            if (imageCacheMap.get(entry.getGift().getImageUrl()) != null) {
                FeedItem feedItem = new FeedItem(entry.getSpamId() + "", entry.getSenderId(), entry.getSenderName(), entry.isVip(), entry.isSuperVip(), entry.getGift().getName(), entry.getGift().getPrice(), imageCacheMap.get(entry.getGift().getImageUrl()), count);
                handleFeedItem(feedItem);
            } else {
                com.facebook.c.c_2<com.facebook.common.h.a_2<com.facebook.imagepipeline.i.c_2>> dataSource = com.facebook.drawee.a.a.c_2.c()
                        .a(com.facebook.imagepipeline.m.c_2.a(Uri.parse(entry.getGift().getImageUrl()))
                                .a(new com.facebook.imagepipeline.d.e_2(AppUtils.textHeight, AppUtils.textHeight))
                                .a(com.facebook.imagepipeline.d.d_2.HIGH)
                                .o(), com.facebook.common.b.i.b());
                dataSource.a(new com.facebook.imagepipeline.f.b_2() {
                    @Override
                    protected void a(Bitmap bitmap) {
                        // A null bitmap means no chat item is added for this gift at all.
                        if (bitmap == null) {
                            return;
                        }
                        Bitmap loadedBitmap = null;
                        try {
                            // Keeps the icon's aspect ratio at text height: a 200x100 image gives
                            // ratio 0.5, so with textHeight 40 the width is 80.
                            double ratio   = (double) bitmap.getHeight() / (double) bitmap.getWidth();
                            int    widthPx = (int) ((double) AppUtils.textHeight / ratio);

                            loadedBitmap = Bitmap.createScaledBitmap(bitmap, widthPx, AppUtils.textHeight, true);
                        } catch (OutOfMemoryError e) {
                            // On OutOfMemoryError the scale is retried once after a GC hint; a
                            // second failure is not caught here.
                            System.gc();
                            double ratio   = (double) bitmap.getHeight() / (double) bitmap.getWidth();
                            int    widthPx = (int) ((double) AppUtils.textHeight / ratio);
                            loadedBitmap = Bitmap.createScaledBitmap(bitmap, widthPx, AppUtils.textHeight, true);
                        }
                        // The cache is filled from the pipeline callback, so two gifts with the
                        // same new URL that finish together may both fetch and both put.
                        imageCacheMap.put(entry.getGift().getImageUrl(), loadedBitmap);
                        FeedItem feedItem = new FeedItem(entry.getSpamId() + "", entry.getSenderId(), entry.getSenderName(), entry.isVip(), entry.isSuperVip(), entry.getGift().getName(), entry.getGift().getPrice(), loadedBitmap, count);
                        handleFeedItem(feedItem);
                    }

                    @Override
                    protected void f(com.facebook.c.c_2<com.facebook.common.h.a_2<com.facebook.imagepipeline.i.c_2>> dataSource) {
                        // No cleanup required here.
                    }
                }, com.facebook.common.b.i.b());
            }
        }
    };
    NewViewerController viewerController;
    private boolean chatOpen;
    private boolean                                   movingToNext;
    private float                                     downX, downY, startOffset, followButtonWidth;
    private com.facebook.g.k                          springSystem;
    private com.facebook.g.e_2                        pagerSpring, verticalSpring, controlSpring, giftSpring, followSpring;
    private RecyclerView                              chatList;
    private RelativeLayout                            newMessageLayout;
    private Avatar                                    avatarView;
    private LinearLayoutManager                       chatLayoutManager;
    private ArrayList<FeedItem>                       messages;
    private ChatAdapter                               chatAdapter;
    private AppCompatImageView                        followButton, sendButton, bulletButton;
    private EditText                                  messageInput;
    private BarrageView                               barrageView;
    private boolean bulletMode = false;
    private Random random = new Random();
    private ChooseGiftPanel giftPanel;
    private View                                      rootView;
    private HeartLayout                               heartLayout;
    private FlyLayout                                 flyLayout;
    private AppCompatImageView                        fullScreenImage;
    private int                                       randomHeartIndex = -1, keyboardHeight;
    private int                                       touchSlop;
    private User                                      currentUser;
    private HashMap<String, Bitmap> imageCacheMap = new HashMap<>();
    RecyclerView newViewerList;

    public static StreamViewFragment newInstance(LiveRoom room, User user) {

        StreamViewFragment fragment = new StreamViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", room);
        bundle.putParcelable("GLF_User", user);
        fragment.g(bundle);
        return fragment;
    }

    private void sendToViewers(JSONObject jsonObject) {
        if (viewerController == null) {
            return;
        }
        viewerController.addViewer(jsonObject);
    }

    @SuppressLint({"UseSparseArrays", "SetJavaScriptEnabled"})
    private void initViews() {
        streamRoom = k().getParcelable("data");
        currentUser = k().getParcelable("GLF_User");

        springSystem = com.facebook.g.k.d();
        pagerSpring = springSystem.b();
        verticalSpring = springSystem.b();
        controlSpring = springSystem.b();
        giftSpring = springSystem.b();
        followSpring = springSystem.b();
        // Spring config arguments are tension and friction; the vertical spring is stiffer so room
        // swipes settle faster than the side panel.
        pagerSpring.a(com.facebook.g.g.a(50, 10));
        verticalSpring.a(com.facebook.g.g.a(70, 10));
        controlSpring.a(com.facebook.g.g.a(50, 10));
        giftSpring.a(com.facebook.g.g.a(50, 10));

        giftPanel = new ChooseGiftPanel(springSystem, ((android.support.v7.app.e_2) o()));
        o().findViewById(R.id.btSendGift).setOnClickListener(this);

        this.newViewerList = (RecyclerView) this.rootView.findViewById(R.id.rcvNewViewer);
        viewerController = new NewViewerController(o(), newViewerList);
        pagerSpring.a(new com.facebook.g.d_2() {
            @Override
            public void a(com.facebook.g.e_2 spring) {
                rootView.findViewById(R.id.rlHeartLayout).setTranslationX((float) spring.c());
                rootView.findViewById(R.id.rlControl).setTranslationX((float) spring.c());
                rootView.findViewById(R.id.llContent).setTranslationX((float) spring.c());
                giftPanel.getPanelView().setTranslationX((float) spring.c());
            }

            @Override
            public void b(com.facebook.g.e_2 spring) {
                // The panel is treated as out only when the spring rests exactly at screenWidth,
                // and in only when it rests exactly at zero; in between, the enabled state of fly
                // and heart layouts is left unchanged.
                if (spring.c() == AppUtils.screenWidth) {
                    flyLayout.setEnable(false);
                    heartLayout.clearAnimation();
                    heartLayout.setEnable(false);
                } else if (spring.c() == 0) {
                    flyLayout.setEnable(true);
                    heartLayout.setEnable(true);
                }
            }
        });
        // Placed at zero with no animation so the stream starts with controls visible.
        pagerSpring.a(0).i();

        verticalSpring.a(new com.facebook.g.d_2() {
            @Override
            public void a(com.facebook.g.e_2 spring) {
                // Vertical drags only move the loading view while a room change is allowed
                // (startLoading was called); otherwise the listener ignores the motion.
                if (loading) {
                    loadingView.setTranslationY((float) spring.c());
                    Logger.log("LoadingSpring", String.valueOf(spring.c()));
                    if (o() != null && o() instanceof StreamViewActivity && loadingView != null) {
                        ((StreamViewActivity) o()).updateLoadingView(loadingView, !movingToNext);
                    }
                }
            }

            @Override
            public void b(com.facebook.g.e_2 spring) {
                // Resting at zero means the loading view fully covers the screen, so the room
                // request is sent here and the root view is disabled until hideLoading.
                if (loading && spring.c() == 0) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("id", "moreStream");
                        data.put("type", movingToNext? "next" : "prev");
                        if (o() != null) {
                            ((StreamViewActivity) o()).sendMessage(data.toString());
                            ((StreamViewActivity) o()).showRoomLoading();
                        }
                        rootView.setEnabled(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void c(com.facebook.g.e_2 spring) {
                super.c(spring);
                if (loading) {
                    loadingView.bringToFront();
                } else {
                    // Shown whenever a vertical drag starts while loading is false, which tells
                    // the user the room cannot be changed now.
                    AppUtils.showToast(m(), StreamViewFragment.this.a(R.string.err_change_room_2_people));
                }
            }
        });

        controlSpring.a(new com.facebook.g.d_2() {
            @Override
            public void a(com.facebook.g.e_2 spring) {
                Logger.log("StreamViewFragment", "StreamViewFragment : " + spring.c());
                rootView.setTranslationY((float) spring.c());
                chatInputLayout.setTranslationY((float) spring.c());
                chatInputLayout.bringToFront();
                // The spring runs between 0 and -keyboardHeight in pixels, so this alpha is
                // usually 0 as soon as the controls move, not a gradual fade.
                rootView.findViewById(R.id.rlControl).setAlpha((float) (1 - Math.abs(spring.c())));
                rootView.findViewById(R.id.ivthantai).setAlpha((float) (1 - Math.abs(spring.c())));
                rootView.findViewById(R.id.rlControl).requestLayout();
                rootView.findViewById(R.id.ivthantai).requestLayout();
            }

            @Override
            public void b(com.facebook.g.e_2 spring) {
                if (spring.c() == 0) {
                    chatOpen = false;
                } else if (spring.c() == -keyboardHeight) {
                    chatOpen = true;
                    popupController = TipPresenter.emptyMenu();
                }
            }
        });
        // Starts fully shown (alpha 1); showing the gift panel drives it to 0 and closing drives
        // it back to 1.
        giftSpring.a(1).i();
        giftSpring.a(new com.facebook.g.d_2() {
            @Override
            public void a(com.facebook.g.e_2 spring) {
                chatList.setAlpha((float) spring.c());
                rootView.findViewById(R.id.rlControl).setAlpha((float) spring.c());
            }

            @Override
            public void b(com.facebook.g.e_2 spring) {
                // Views become INVISIBLE only after the fade ends; callers that close the panel
                // make them VISIBLE again before the spring returns to 1.
                if (spring.c() == 0) {
                    chatList.setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.rlControl).setVisibility(View.INVISIBLE);
                }
            }
        });

        followSpring.a(new com.facebook.g.d_2() {

            private RelativeLayout.LayoutParams params;

            @Override
            public void a(com.facebook.g.e_2 spring) {
                if (params != null) {
                    // Shrinks the follow button linearly as the spring goes 0 to 1: with width
                    // 120, spring 0.25 gives 90; negative results are clamped to 0.
                    params.width = (int) (followButtonWidth - (followButtonWidth * (double) spring.c()));
                    if (params.width <= 0) {
                        params.width = 0;
                    }
                    followButton.setLayoutParams(params);
                }
            }

            @Override
            public void b(com.facebook.g.e_2 spring) {
                if (spring.c() == 1) {
                    followButton.setVisibility(View.GONE);
                    params = null;
                }
            }

            @Override
            public void c(com.facebook.g.e_2 spring) {
                super.c(spring);
                // Layout params are captured when the spring starts moving, so a spring update
                // before any activation leaves the button width untouched.
                params = (RelativeLayout.LayoutParams) followButton.getLayoutParams();
            }
        });

        rootView.setOnTouchListener(this);

        avatarView = (Avatar) rootView.findViewById(R.id.vAvatar);
        avatarView.setOnClickListener(this);
        if (streamRoom.avatar != null) {
            avatarView.load(streamRoom.avatar, streamRoom.level, streamRoom.streamId, this);
        }

        ((TextView) rootView.findViewById(R.id.tvName)).setText(streamRoom.name);

        rootView.findViewById(R.id.rlUserInformation).setOnClickListener(this);

        viewCountText = (TextView) rootView.findViewById(R.id.tvView);
        viewCountText.setText(String.valueOf(streamRoom.viewerCount));

        coinText = (TextView) rootView.findViewById(R.id.tvCoin);

        coinText.setText("0");

        followButton = (AppCompatImageView) rootView.findViewById(R.id.btFollow);
        followButton.setOnClickListener(this);
        // The width is read after layout, since getWidth returns 0 before the first pass; the
        // spring is then set to 0 so the button starts full size.
        followButton.post(new Runnable() {
            @Override
            public void run() {
                followButtonWidth = followButton.getWidth();
                followSpring.a(0);
            }
        });

        View endStreamButton = o().findViewById(R.id.btEndStream);

        endStreamButton.setVisibility(View.VISIBLE);
        endStreamButton.setOnClickListener(this);

        heartLayout = (HeartLayout) rootView.findViewById(R.id.heart_layout);
        heartLayout.setEnable(false);
        heartLayout.setRandom(random);
        try {
            JSONObject data = new JSONObject();
            data.put("id", "streamMsg");
            data.put("type", "heart");
            heartMessage = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        flyLayout = (FlyLayout) rootView.findViewById(R.id.rlFly);
        flyLayout.setEnable(false);
        fullScreenImage = (AppCompatImageView) rootView.findViewById(R.id.ivAnimFullScreen);

        chatList = (RecyclerView) rootView.findViewById(R.id.rvChat);
        chatList.a(new SpaceItemDecoration(AppUtils.dpToPx(p().getDisplayMetrics(), 5)));
        chatLayoutManager = new LinearLayoutManager(m(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void c(RecyclerView.p recycler, RecyclerView.u state) {
                try {
                    super.c(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    CrashReporter.logException(new IndexOutOfBoundsException("IndexOutOfBoundsException streamview fragment"));
                }
            }
        };
        chatList.setLayoutManager(chatLayoutManager);
        chatList.a(new RecyclerView.n() {
            @Override
            public void a(RecyclerView recyclerView, int dx, int dy) {
                super.a(recyclerView, dx, dy);
                // Hides the new-message banner once the last item is fully visible.
                if (chatLayoutManager.n() + 1 == messages.size()) {
                    if (newMessageLayout.getVisibility() == View.VISIBLE) {
                        newMessageLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        messages = new ArrayList<>();
        heartIndexByUser = new HashMap<>();
        chatAdapter = new ChatAdapter(m(), messages);
        chatAdapter.setListener(new ChatAdapter.ChatListener() {
            @Override
            public void onItemClick(FeedItem item) {
                if (chatOpen) {
                    chatInputLayout.setVisibility(View.GONE);
                    ((StreamViewActivity) o()).hideKeyboard();
                    hideChatInput();
                }
            }

            @Override
            public void onUserClick(FeedItem item) {
                // Type 4 items have no user to open, so only the chat input is closed for them.
                if (item.getType() != 4) {
                    if (o() != null && o() instanceof StreamViewActivity) {
                        ((StreamViewActivity) o()).showUserInfo(item.getUserId());
                    }
                }
                if (chatOpen) {
                    chatInputLayout.setVisibility(View.GONE);
                    ((StreamViewActivity) o()).hideKeyboard();
                    hideChatInput();
                }
            }

            @Override
            public void onFollowClick(FeedItem item) {
                if (item != null && item.getType() == 5) {
                    if (o() != null && o() instanceof StreamViewActivity) {
                        // The status is concatenated with an empty string so a null status
                        // compares as the text "null" and counts as not followed.
                        if (!(item.getFollowStatus() + "").equals("followed")) {
                            setFollowState(false);
                            ((StreamViewActivity) o()).follow();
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

        overlayController = TipPresenter.showLiveChatTip(rootView);

        o().findViewById(R.id.rlUserCoin).setOnClickListener(this);

        // init chat input
        chatInputLayout = (RelativeLayout) o().findViewById(R.id.rlChat);
        chatInputLayout.setOnClickListener(this);

        bulletButton = (AppCompatImageView) o().findViewById(R.id.btBullet);
        bulletButton.setOnClickListener(this);

        sendButton = (AppCompatImageView) o().findViewById(R.id.btSendMessage);
        sendButton.setOnClickListener(this);

        messageInput = (EditText) o().findViewById(R.id.etMessage);
        // The input type is an unexplained numeric constant passed straight to the widget.
        messageInput.setInputType(524288);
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

                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    try {
                        if (messageInput.getText() != null && messageInput.getText().toString().trim().length() > 0) {
                            JSONObject data = new JSONObject();
                            data.put("id", "streamMsg");
                            data.put("type", "chat");
                            data.put("bullet", bulletMode);
                            data.put("text", messageInput.getText().toString().trim());
                            ((StreamViewActivity) o()).sendMessage(data.toString());
                            // Bullet messages are not added to local chat here; only plain chat is
                            // echoed right away.
                            if (!bulletMode) {
                                FeedItem feedItem;
                                // The vip fields are parsed as integers; a non-numeric value
                                // throws NumberFormatException, which the JSONException handler
                                // does not catch.
                                feedItem = new FeedItem(0, currentUser.getId(), Integer.parseInt(currentUser.getVip()) > 0, Integer.parseInt(currentUser.getSuperVip()) > 0, currentUser.getName(), currentUser.getAvatar(), messageInput.getText().toString());
                                handleFeedItem(feedItem);
                            }
                            messageInput.setText("");
                            // This cast to StreamActivity2 differs from the StreamViewActivity
                            // casts around it, so the host activity must be both types for this
                            // line to run.
                            if (((StreamActivity2) o()).isFullScreen()) {
                                ((StreamViewActivity) o()).hideKeyboard();
                                chatInputLayout.setVisibility(View.GONE);
                            }
                        } else {
                            AppUtils.showToast(m(), a(R.string.not_null));
                            // Returning false on empty text lets the IME handle the action itself,
                            // so the keyboard may stay up.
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
                sendButton.setImageResource(R.drawable.ic_send);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        barrageView = (BarrageView) rootView.findViewById(R.id.barrageView);
        barrageView.setVisibility(View.GONE);
    }

    private void loadHeartImages() {
        if (heartImages == null) {
            heartImages = new Bitmap[]{BitmapFactory.decodeResource(p(), R.drawable.ic_heart_1), BitmapFactory.decodeResource(p(), R.drawable.ic_heart_2), BitmapFactory.decodeResource(p(), R.drawable.f1), BitmapFactory
                    .decodeResource(p(), R.drawable.f2), BitmapFactory.decodeResource(p(), R.drawable.f3), BitmapFactory.decodeResource(p(), R.drawable.f4), BitmapFactory.decodeResource(p(), R.drawable.f5)};
        }

        if (heartImageSet == null) {
            heartImageSet = new Bitmap[]{BitmapFactory.decodeResource(p(), R.drawable.ic_heart_1), BitmapFactory.decodeResource(p(), R.drawable.ic_heart_2), BitmapFactory.decodeResource(p(), R.drawable.f1), BitmapFactory
                    .decodeResource(p(), R.drawable.f2), BitmapFactory.decodeResource(p(), R.drawable.f3), BitmapFactory.decodeResource(p(), R.drawable.f4), BitmapFactory.decodeResource(p(), R.drawable.f5)};
        }

        // The chosen index is stored but not read anywhere in this class.
        randomHeartIndex = random.nextInt(heartImageSet.length);

        TextView      textView = new TextView(m());
        Paint.FontMetricsInt metrics  = textView.getPaint().getFontMetricsInt();

        AppUtils.textAscent = Math.abs(metrics.ascent);
        // Text height is ascent plus descent, since ascent is negative: ascent -30 and descent 8
        // give 38.
        AppUtils.textHeight = Math.abs(metrics.ascent - metrics.descent);

        double imageRatio = (double) heartImageSet[0].getHeight() / (double) heartImageSet[0].getWidth();
        // Heart icons are scaled to the ascent, not the full text height, so they sit on the text
        // baseline; width keeps the first image's ratio and is reused for all five.
        int    widthPx    = (int) ((double) AppUtils.textAscent / imageRatio);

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
            vipDrawableTemp = android.support.v4.content.b_2.a(m(), R.drawable.ic_vip_live_stream_chat);
            assert vipDrawableTemp != null;
            vipDrawableTemp.setBounds(0, 0, (int) (AppUtils.textAscent * ((float) vipDrawableTemp.getIntrinsicWidth() / (float) vipDrawableTemp.getIntrinsicHeight())), AppUtils.textAscent);
            vipDrawable = vipDrawableTemp;

            superVipDrawableTemp = android.support.v4.content.b_2.a(m(), R.drawable.ic_supervip_live_stream_chat);
            assert superVipDrawableTemp != null;
            superVipDrawableTemp.setBounds(0, 0, (int) (AppUtils.textAscent * ((float) superVipDrawableTemp.getIntrinsicWidth() / (float) superVipDrawableTemp.getIntrinsicHeight())), AppUtils.textAscent);
            superVipDrawable = superVipDrawableTemp;

            // Only the first five images go into the scaled set used by chat heart items.
            scaleHeart0 = Bitmap.createScaledBitmap(heartImageSet[0],
                                                    widthPx,
                                                    AppUtils.textAscent,
                                                    true);
            scaleHeart1 = Bitmap.createScaledBitmap(heartImageSet[1],
                                                    widthPx,
                                                    AppUtils.textAscent,
                                                    true);
            scaleHeart2 = Bitmap.createScaledBitmap(heartImageSet[2],
                                                    widthPx,
                                                    AppUtils.textAscent,
                                                    true);
            scaleHeart3 = Bitmap.createScaledBitmap(heartImageSet[3],
                                                    widthPx,
                                                    AppUtils.textAscent,
                                                    true);
            scaleHeart4 = Bitmap.createScaledBitmap(heartImageSet[4],
                                                    widthPx,
                                                    AppUtils.textAscent,
                                                    true);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError all drawables and scaled hearts are rebuilt once after a GC
            // hint; a second failure is not caught.
            System.gc();
            vipDrawableTemp = android.support.v4.content.b_2.a(m(), R.drawable.ic_vip_live_stream_chat);
            assert vipDrawableTemp != null;
            vipDrawableTemp.setBounds(0, 0, (int) (AppUtils.textAscent * ((float) vipDrawableTemp.getIntrinsicWidth() / (float) vipDrawableTemp.getIntrinsicHeight())), AppUtils.textAscent);
            vipDrawable = vipDrawableTemp;

            superVipDrawableTemp = android.support.v4.content.b_2.a(m(), R.drawable.ic_supervip_live_stream_chat);
            assert superVipDrawableTemp != null;
            superVipDrawableTemp.setBounds(0, 0, (int) (AppUtils.textAscent * ((float) superVipDrawableTemp.getIntrinsicWidth() / (float) superVipDrawableTemp.getIntrinsicHeight())), AppUtils.textAscent);
            superVipDrawable = superVipDrawableTemp;

            scaleHeart0 = Bitmap.createScaledBitmap(heartImageSet[0],
                                                    widthPx,
                                                    AppUtils.textAscent,
                                                    true);
            scaleHeart1 = Bitmap.createScaledBitmap(heartImageSet[1],
                                                    widthPx,
                                                    AppUtils.textAscent,
                                                    true);
            scaleHeart2 = Bitmap.createScaledBitmap(heartImageSet[2],
                                                    widthPx,
                                                    AppUtils.textAscent,
                                                    true);
            scaleHeart3 = Bitmap.createScaledBitmap(heartImageSet[3],
                                                    widthPx,
                                                    AppUtils.textAscent,
                                                    true);
            scaleHeart4 = Bitmap.createScaledBitmap(heartImageSet[4],
                                                    widthPx,
                                                    AppUtils.textAscent,
                                                    true);
        }
        com.facebook.h.a.a.a_2 vipBadgeSpan = new com.facebook.h.a.a.a_2(vipDrawable, com.facebook.h.a.a.a_2.a(1));
        com.facebook.h.a.a.a_2 superVipBadgeSpan = new com.facebook.h.a.a.a_2(superVipDrawable, com.facebook.h.a.a.a_2.a(1));
        // Heart and fly layouts stay disabled until the badge spans and bitmaps are ready, so
        // animations never run without them.
        heartLayout.setEnable(true);
        flyLayout.init(springSystem, random, vipBadgeSpan, superVipBadgeSpan, flyCallback, fullScreenImage);
        flyLayout.setEnable(true);

        chatAdapter.setBadgeSpans(vipBadgeSpan, superVipBadgeSpan);
        scaledHeartImages = new Bitmap[]{scaleHeart0, scaleHeart1, scaleHeart2, scaleHeart3, scaleHeart4};

        barrageView = (BarrageView) rootView.findViewById(R.id.barrageView);
        barrageView.setBadgeSpans(vipBadgeSpan, superVipBadgeSpan);
    }

    private void sendToChat(JSONObject jsonObject) {
        if (viewerController == null) {
            return;
        }
        viewerController.removeViewer(jsonObject);
    }

    private void addChatMessage(FeedItem item) {
        if (barrageView.getVisibility() == View.VISIBLE) {
            barrageView.addItem(item);
            return;
        }
        messages.add(item);
        // Auto-scroll happens only when the user is within two items of the bottom; further up,
        // the banner is offered instead so reading is not interrupted.
        boolean needUpdate = chatLayoutManager.n() + 2 < messages.size();
        chatAdapter.e();
        if (needUpdate) {
            if (!giftPanel.isShowing() && !giftPanel.isSubPanelShowing()) {
                if (flyLayout.isEnable()) {
                    newMessageLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With a single message there is nothing to scroll to.
            if (messages.size() > 1) {
                chatList.c(messages.size() - 1);
            }
        }
    }

    private void setChatMargin(int margin) {
        // The chat margin can change only while the fragment is added and its view exists.
        if (u() && this.rootView != null) {
            if (chatList == null) {
                this.chatList = (RecyclerView) this.rootView.findViewById(R.id.rvChat);
            }
            if (chatList != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) chatList.getLayoutParams();
                params.rightMargin = margin;
                chatList.setLayoutParams(params);
            }
        }
    }

    @Override
    public void B() {
        super.B();
        if (heartTimer == null) {
            heartTimer = new Timer();
            final Handler handler = new Handler();
            // Every 3 s after a 500 ms delay, a random 0 to 9 ambient hearts are queued 300 ms
            // apart on the main thread.
            heartTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    heartLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            int times = random.nextInt(10);
                            for (int i = 0; i < times; i++) {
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
        // Hearts are re-enabled on every start, as C turns them off and cancels the timer.
        heartLayout.setEnable(true);
    }

    @Override
    public void C() {
        super.C();
        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer = null;
        }
        heartLayout.setEnable(false);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_stream, container, false);

        touchSlop = ViewConfiguration.get(m()).getScaledTouchSlop();

        initViews();

        return rootView;
    }

    public void showGiftFly(int giftId, int jsonSpamId, int jsonGiftCount, String sender, String senderName, boolean vip, boolean superVip, int coinCount) {
        setCoinCount(coinCount);
        GiftItem gift = giftPanel.findGift(giftId);
        if (gift != null) {
            Logger.log("StreamViewFragment", gift.toString() + "-" + jsonSpamId + "-" + jsonGiftCount);
            flyLayout.showGift(gift, jsonSpamId, jsonGiftCount, sender, senderName, vip, superVip);
        }
    }

    public void updateViewerCount(int count, JSONObject viewers, boolean... isInform) {
        viewCountText.setText(String.valueOf(count));
        // The optional flag picks the list action: true adds the viewers, anything else (including
        // no argument) removes them.
        if (isInform != null && isInform.length > 0 && isInform[0]) {
            sendToViewers(viewers);
        } else {
            sendToChat(viewers);
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        e(true);
    }

    public void setLoadingView(SimpleDraweeView loadingView) {
        this.loadingView = loadingView;
    }

    public void onHeartReceived(String sender, String senderKey, String senderName, int totalHeart, boolean vip, boolean superVip) {
        Logger.log("StreamViewFragment", "Total heart : " + totalHeart);
        if (heartImageSet.length == 0) {
            return;
        }
        // Each sender gets one chat line for their first heart in a room; later hearts from others
        // only animate. The map is cleared on changeRoom.
        if (heartIndexByUser.get(senderKey) == null) {
            FeedItem feedItem;
            // When the key equals the sender, the heart is this user's own echo: index 0 is stored
            // and no animation runs, since the tap already showed one.
            if (senderKey.equalsIgnoreCase(sender)) {
                heartIndexByUser.put(sender, 0);
                feedItem = new FeedItem(sender, "Me", scaledHeartImages[0], vip, superVip);
            } else {
                int heartIndex = random.nextInt(scaledHeartImages.length);
                heartLayout.addHeart(heartImageSet[0]);
                heartIndexByUser.put(senderKey, heartIndex);
                feedItem = new FeedItem(senderKey, senderName, scaledHeartImages[heartIndex], vip, superVip);
            }

            if (barrageView.getVisibility() == View.VISIBLE) {
                barrageView.addItem(feedItem);
                return;
            }
            messages.add(feedItem);
            boolean needUpdate = chatLayoutManager.n() + 2 < messages.size();
            chatAdapter.e();
            if (needUpdate) {
                if (!giftPanel.isShowing() && !giftPanel.isSubPanelShowing()) {
                    if (flyLayout.isEnable()) {
                        newMessageLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Unlike addChatMessage this scrolls even with one message.
                chatList.c(messages.size() - 1);
            }
        } else if (heartIndexByUser.get(senderKey) != null && !sender.equalsIgnoreCase(senderKey)) {
            heartLayout.addHeart(heartImageSet[0]);
        }
    }

    public void setGifts(ArrayList<GiftItem> gifts, boolean hasMore) {
        giftPanel.setGifts(gifts, hasMore);
    }

    public void handleFeedItem(FeedItem feedItem) {
        // Type 1 (gift) items also give their view back to the fly layout; types 0, 3, 4 and 5 go
        // straight to chat and all other types are dropped.
        if (feedItem.getType() == 1) {
            flyLayout.recycleGift(feedItem);
        } else if (feedItem.getType() == 0 || feedItem.getType() == 4 || feedItem.getType() == 3 || feedItem.getType() == 5) {

        } else {
            return;
        }
        addChatMessage(feedItem);
    }

    public void changeRoom(LiveRoom room) {
        streamRoom = room;
        Logger.log("TAG", "Change stream room : " + room.streamId + " - " + room.roomId);
        if (room.avatar != null) {
            avatarView.load(room.avatar, room.level, room.streamId);
        }
        ((TextView) rootView.findViewById(R.id.tvName)).setText(room.name);
        viewCountText.setText(String.valueOf(room.viewerCount));
        setCoinCount(room.coin);
        // Chat, hearts and per-user heart state are reset so the new room starts empty.
        messages.clear();
        chatAdapter.e();
        heartLayout.clearAnimation();
        flyLayout.clearAnimation();
        heartIndexByUser.clear();
    }

    public void setFollowState(boolean follow) {
        if (follow) {
            followButton.setVisibility(View.VISIBLE);
        }
        // The follow spring hides the button at 1 and shows it at 0; type 5 chat items get the
        // matching status label.
        followSpring.b(follow? 0 : 1);
        for (FeedItem item : messages) {
            if (item.getType() == 5) {
                item.setFollowStatus(follow? "not_follow" : "followed");
            }
        }
        if (chatAdapter != null) {
            chatAdapter.e();
        }
    }

    public void raiseControls() {
        // Does nothing until a keyboard height has been reported. The 100 ms delay lets the
        // keyboard start opening before the controls rise.
        if (keyboardHeight != 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    controlSpring.b(-keyboardHeight);
                }
            }, 100);
        }
    }

    public void hideChatInput() {
        if (chatInputLayout != null) {
            chatInputLayout.setVisibility(View.GONE);
        }

        if (popupController != null) {
            popupController.dismiss();
        }

        // The drop is delayed by the same 100 ms as raiseControls so a quick close after an open
        // runs in order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                controlSpring.b(0);
            }
        }, 100);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        rootView.setEnabled(true);
        if (o() != null) {
            ((StreamViewActivity) o()).hideRoomLoading();
        }
    }

    public void resetViewers() {
        if (viewerController == null) {
            return;
        }
        viewerController.clear();
    }

    public void setChatWide() {
        setChatMargin(AppUtils.dpToPx(110));
    }

    public void setChatNarrow() {
        setChatMargin(AppUtils.dpToPx(75));
    }

    public void startLoading() {
        this.loading = true;
    }

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSendMessage: {
                try {
                    // Unlike the IME send path, the text sent and echoed here is not trimmed; only
                    // the emptiness check trims.
                    if (!TextUtils.isEmpty(messageInput.getText().toString().trim()) && o() != null) {
                        JSONObject data = new JSONObject();
                        data.put("id", "streamMsg");
                        data.put("type", "chat");
                        data.put("bullet", bulletMode);
                        data.put("text", messageInput.getText().toString());
                        ((BaseActivity) o()).sendMessage(data.toString());
                        if (!bulletMode) {
                            FeedItem feedItem;
                            feedItem = new FeedItem(0, currentUser.getId(), Integer.parseInt(currentUser.getVip()) > 0, Integer.parseInt(currentUser.getSuperVip()) > 0, currentUser.getName(), currentUser.getAvatar(), messageInput.getText().toString());
                            handleFeedItem(feedItem);
                        }
                        messageInput.setText("");
                    } else {
                        AppUtils.showToast(m(), a(R.string.not_null));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.btEndStream: {
                if (o() != null && o() instanceof StreamViewActivity) {
                    o().onBackPressed();
                }
                break;
            }
            case R.id.btSendGift: {
                if (giftPanel.getSelectedGift() != null) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("id", "streamMsg");
                        data.put("type", "gift");
                        data.put("giftId", giftPanel.getSelectedGift().getId());
                        data.put("quantity", giftPanel.getQuantity());
                        assert o() != null;
                        ((BaseActivity) o()).sendMessage(data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.btShowGiftLayout: {
                giftPanel.show();
                giftSpring.b(0);
                break;
            }
            case R.id.rlUserInformation: {
                if (o() != null && o() instanceof StreamViewActivity) {
                    ((StreamViewActivity) o()).showUserInfo(streamRoom.userId);
                }
                break;
            }
            case R.id.vAvatar: {
                if (o() != null && o() instanceof StreamViewActivity) {
                    ((StreamViewActivity) o()).showUserInfo(streamRoom.userId);
                }
                break;
            }
            case R.id.btFollow: {
                followSpring.b(1);
                if (o() != null && o() instanceof StreamViewActivity) {
                    ((StreamViewActivity) o()).follow();
                }
                break;
            }
            case R.id.rlNewMsg: {
                newMessageLayout.setVisibility(View.INVISIBLE);
                if (messages.size() > 1) {
                    chatList.c(messages.size() - 1);
                }
                break;
            }
            case R.id.btChat: {
                chatInputLayout.setVisibility(View.VISIBLE);
                AppUtils.showKeyboard(o(), messageInput);
                break;
            }
            case R.id.btBullet: {
                bulletMode = !bulletMode;
                bulletButton.setImageResource(bulletMode? R.drawable.bt_bullet1 : R.drawable.bt_bullet);
                if (bulletMode) {
                    if (currentUser != null) {
                        // A super-VIP value other than "0" means bullet messages are free;
                        // otherwise the hint shows the bullet price.
                        if (!currentUser.getSuperVip().equalsIgnoreCase("0")) {
                            messageInput.setHint(a(R.string.chat_vip_free));
                        } else {
                            messageInput.setHint(String.format(a(R.string.chat_vip_with_money), AppUtils.bulletPrice));
                        }
                    } else {
                        messageInput.setHint(String.format(a(R.string.chat_vip_with_money), AppUtils.bulletPrice));
                    }
                } else {
                    messageInput.setHint("");
                }
                break;
            }
            case R.id.btShare: {
                if (o() != null && o() instanceof StreamViewActivity) {
                    ((StreamViewActivity) o()).share();
                }
                break;
            }
            case R.id.rlUserCoin: {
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

        float currentX = event.getRawX();
        float currentY = event.getRawY();
        float offsetX = currentX - downX;
        float offsetY = currentY - downY;

        // While a touch is still undecided, the first move past the touch slop on either axis
        // fixes it as a horizontal or vertical drag for the rest of the gesture; a tap is a touch
        // that never left this state.
        if (touchPending) {
            if (Math.abs(offsetX) >= touchSlop || Math.abs(offsetY) >= touchSlop) {
                touchPending = false;
                // Horizontal wins only when strictly greater; an exact diagonal at the slop leaves
                // horizontalSwipe as it was from the last gesture, and a vertical drag while the
                // gift panel is showing also keeps the old value.
                if (Math.abs(offsetX) > Math.abs(offsetY)) {
                    horizontalSwipe = true;
                } else if (Math.abs(offsetX) < Math.abs(offsetY) && !giftPanel.isShowing()) {
                    horizontalSwipe = false;
                    if (loading) {
                        // Jumps the vertical spring to a full screen height away without
                        // animating, so the loading view starts off screen on the side the finger
                        // is moving from and is then pulled in by the drag.
                        verticalSpring.a(offsetY > 0? -AppUtils.screenHeight : AppUtils.screenHeight, true);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (action == MotionEvent.ACTION_DOWN) {
            downX = currentX;
            downY = currentY;
            startOffset = (float) pagerSpring.c();
            touchPending = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!touchPending) {
                if (horizontalSwipe) {
                    // Blocks dragging past the resting ends: near zero (within a fifth of the
                    // screen) a leftward drag is ignored, and near screenWidth (past four fifths)
                    // a rightward one is ignored. With screenWidth 1080 the bounds are 216 and
                    // 864.
                    if (pagerSpring.c() <= AppUtils.screenWidth / 5 && offsetX <= 0 ||
                        pagerSpring.c() >= AppUtils.screenWidth * 4 / 5 && offsetX > 0) {
                        return false;
                    }
                    // The pager follows the finger from where it stood at ACTION_DOWN, not from
                    // zero, so a drag that begins mid-animation does not jump.
                    pagerSpring.a((double) startOffset + offsetX);
                } else {
                    // Offsets the spring by a full screen so the loading view enters from the
                    // edge: dragging up 200 px on a 1920 px screen gives 1720, dragging down 200
                    // px gives -1720.
                    verticalSpring.a((offsetY < 0? AppUtils.screenHeight : -AppUtils.screenHeight) + offsetY);
                    movingToNext = offsetY < 0;
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            if (!touchPending) {
                if (horizontalSwipe) {
                    // Snaps back to zero inside the first fifth, or when released leftward
                    // anywhere short of the last fifth; otherwise slides the panel fully out to
                    // screenWidth.
                    if (pagerSpring.c() <= AppUtils.screenWidth / 5 || !(pagerSpring.c() >= AppUtils.screenWidth * 4 / 5) && offsetX < 0) {
                        pagerSpring.b(0);
                    } else {
                        pagerSpring.b(AppUtils.screenWidth);
                    }
                } else {
                    // Only a drag that brings the view within a fifth of the screen of zero
                    // commits; the callback on line 230 then asks for the next or previous room
                    // when the spring settles at zero, and a committed vertical spring is
                    // otherwise sent back to a full screen away.
                    if (verticalSpring.c() <= -AppUtils.screenHeight * 4 / 5) {
                        verticalSpring.b(-AppUtils.screenHeight);
                    } else if (verticalSpring.c() >= AppUtils.screenHeight * 4 / 5) {
                        verticalSpring.b(AppUtils.screenHeight);
                    } else {
                        verticalSpring.b(0);
                    }
                }
            } else {
                // A tap while chat input is open only closes the input; it does not also send a
                // heart.
                if (chatOpen) {
                    chatInputLayout.setVisibility(View.GONE);
                    if (o() != null && o() instanceof StreamViewActivity) {
                        ((StreamViewActivity) o()).hideKeyboard();
                    }
                    hideChatInput();
                    return false;
                }
                if (!giftPanel.isShowing()) {
                    // A tap on the stream sends one heart to the server and shows it locally at
                    // once, without waiting for the echo; onHeartReceived skips the animation when
                    // the sender is this user.
                    heartLayout.addHeart(heartImageSet[0]);
                    assert o() != null;
                    ((BaseActivity) o()).sendMessage(heartMessage);
                } else {
                    // With the gift panel open, a tap closes the sub panel first and the main
                    // panel only on a later tap, matching handleBackPress.
                    if (giftPanel.getSubPanel() != null && giftPanel.isSubPanelShowing()) {
                        giftPanel.hideSubPanel();
                        return true;
                    }
                    giftPanel.hide();
                    if (o() != null && o() instanceof StreamViewActivity && !((StreamViewActivity) o()).isFullScreen()) {
                        chatList.setVisibility(View.VISIBLE);
                    }
                    rootView.findViewById(R.id.rlControl).setVisibility(View.VISIBLE);
                    giftSpring.b(1);
                }
            }
        }
        return true;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        loadHeartImages();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        Logger.log("StreamViewFragment", "keyBoardHeight : " + this.keyboardHeight);
    }

    public void setCoinCount(int coinCount) {
        coinText.setText(TextFormatter.formatInt(coinCount));
    }

    /**
     * Returns true only when the gift panel consumed the back press; closing the chat input still
     * returns false so the activity also handles it.
     */
    public boolean handleBackPress() {
        try {
            if (giftPanel.isShowing()) {
                if (giftPanel.getSubPanel() != null && giftPanel.isSubPanelShowing()) {
                    giftPanel.hideSubPanel();
                } else {
                    giftPanel.hide();
                    if (o() != null && o() instanceof StreamViewActivity && !((StreamViewActivity) o()).isFullScreen()) {
                        chatList.setVisibility(View.VISIBLE);
                    }
                    rootView.findViewById(R.id.rlControl).setVisibility(View.VISIBLE);
                    giftSpring.b(1);
                }
                return true;
            }
            if (chatOpen) {
                chatInputLayout.setVisibility(View.GONE);
                if (o() != null && o() instanceof StreamViewActivity) {
                    ((StreamViewActivity) o()).hideKeyboard();
                }
                hideChatInput();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void f() {
        try {
            if (overlayController != null) {
                overlayController.dismiss();
            }
            if (giftPanel != null) {
                giftPanel.hide();
            }
            if (popupController != null) {
                popupController.dismiss();
            }
            chatInputLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.f();
    }

    public void updateRoomInfo(LiveRoom room) {
        streamRoom = room;
        if (room.avatar != null) {
            avatarView.load(room.avatar, room.level, room.streamId);
        }
        ((TextView) rootView.findViewById(R.id.tvName)).setText(room.name);
        viewCountText.setText(String.valueOf(room.viewerCount));
    }

    public void setUserCoin(String coin) {
        assert o() != null;
        TextView textView = (TextView) o().findViewById(R.id.tvUserCoin);
        assert textView != null;
        textView.setText(coin);
    }

    public void stopLoading() {
        this.loading = false;
    }

    public void setStreamMode(int mode) {
        if (mode == 1) {
            giftPanel.setBarrageMode(false);
            chatList.setVisibility(View.VISIBLE);
            barrageView.setVisibility(View.GONE);
            // The side panel, if shown, is snapped fully out without animating whenever the mode
            // changes.
            if (pagerSpring != null && pagerSpring.c() > 0) {
                pagerSpring.a(AppUtils.screenWidth);
            }
        } else {
            giftPanel.setBarrageMode(true);
            chatList.setVisibility(View.INVISIBLE);
            newMessageLayout.setVisibility(View.INVISIBLE);
            barrageView.setVisibility(View.VISIBLE);
            if (pagerSpring != null && pagerSpring.c() > 0) {
                pagerSpring.a(AppUtils.screenWidth);
            }
        }
        // Fly animations are suspended in every mode but 1.
        flyLayout.setSuspended(mode != 1);
    }
}
