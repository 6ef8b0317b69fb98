/*
 * Turns events pushed by the hosting activity into on-screen effects for the broadcaster.
 * onNewMessage and addHeartFromUser append to the messages list that ChatAdapter renders. flyGift
 * looks a gift up in the list given to preloadGifts and hands it to FlyLayout, and updateViewCount
 * rewrites the viewer counter and passes its JSON on to NewViewerController. When FlyLayout
 * reports a finished gift, flyListener fetches and caches a small image of it and feeds a chat
 * item back through onNewMessage. Every inline image is sized from the text metrics that
 * loadHeartImages stores in AppUtils, so heart and gift chat items depend on that step having run.
 */
package plus.stream.footballtip.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import plus.stream.footballtip.activities.StreamActivity;
import plus.stream.footballtip.adapter.ChatAdapter;
import plus.stream.footballtip.feed.FeedItem;
import plus.stream.footballtip.feed.GiftItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.TipPresenter;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.decoration.SpaceItemDecoration;
import plus.stream.footballtip.widget.showcase.MultiShowCaseView;
import plus.stream.footballtip.widget.stream.viewers.NewViewerController;
import plus.stream.footballtip.widget.stream.flylayout.FlyGiftView;
import plus.stream.footballtip.widget.stream.flylayout.FlyLayout;
import plus.stream.footballtip.widget.stream.heartlayout.HeartLayout;

/**
 * Fragment for the broadcaster's side of a live stream: a 3-second countdown, then chat, viewer
 * count, coins, flying gifts and floating hearts. Views are built in initViews (from onViewCreated),
 * heart bitmaps and gift spans in loadHeartImages (from onActivityCreated), and the heart timer
 * runs between onResume() and onPause().
 */
public class PublishStreamFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    /**
     * Chat items in display order. The same list object is handed to ChatAdapter, so new rows
     * appear only when this list is appended and notifyDataSetChanged is called.
     */
    private ArrayList<FeedItem> messages;
    RecyclerView viewerList;
    private ChatAdapter chatAdapter;
    private RecyclerView chatRecycler;
    private LinearLayoutManager chatLayoutManager;
    private RelativeLayout newMsgLayout;
    private ArrayList<GiftItem> gifts;

    private RelativeLayout heartRoot;
    NewViewerController newViewerController;
    private AppCompatImageView switchCameraButton;
    private com.facebook.rebound.SpringSystem springSystem;

    /**
     * Stores the user in the arguments bundle under the key that initViews reads back, so the
     * framework can recreate the fragment with the same user.
     */
    public static PublishStreamFragment newInstance(User user) {

        Bundle args = new Bundle();
        args.putParcelable("GLF_User", user);

        PublishStreamFragment fragment = new PublishStreamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the JSON to NewViewerController.onViewerLeft. The null guard covers calls that arrive
     * before initViews has created the controller.
     */
    private void forwardToViewers(JSONObject content) {
        if (newViewerController == null) {return;}
        newViewerController.onViewerLeft(content);
    }

    private void initViews(View rootView) {

        // Precondition: the fragment was built through newInstance, otherwise the arguments hold
        // no user to read.
        user = (User) getArguments().getParcelable("GLF_User");
        RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.rootView);

        // One spring system drives both the countdown pop and the cross-fade. loadHeartImages
        // later passes the same system to flyLayout.
        springSystem = com.facebook.rebound.SpringSystem.create();
        final com.facebook.rebound.Spring scaleSpring = springSystem.createSpring();
        final com.facebook.rebound.Spring fadeSpring = springSystem.createSpring();

        final FrameLayout countDownLayout = (FrameLayout) rootView.findViewById(R.id.flCountDown);
        final TextView countDownText = (TextView) rootView.findViewById(R.id.tvCountDown);

        final LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.llContent);
        // Content, controls and the heart area start hidden and become visible only when the
        // countdown finishes.
        contentLayout.setVisibility(View.INVISIBLE);

        final RelativeLayout controlLayout = (RelativeLayout) rootView.findViewById(R.id.rlControl);
        controlLayout.setVisibility(View.INVISIBLE);

        heartRoot = (RelativeLayout) rootView.findViewById(R.id.rlHeartLayout);
        heartRoot.setOnClickListener(this);
        heartRoot.setVisibility(View.INVISIBLE);


        Avatar avatar = (Avatar) rootView.findViewById(R.id.vAvatar);
        avatar.setAvatarFrom(user);
        avatar.setOnClickListener(this);

        TextView username = (TextView) rootView.findViewById(R.id.tvName);
        username.setText(user.getDisplayName());

        TextView viewers = (TextView) rootView.findViewById(R.id.tvView);
        viewers.setText("0");
        viewCountText = viewers;

        TextView coins = (TextView) rootView.findViewById(R.id.tvCoin);
        coins.setText(user.getFormattedThoc());
        coinText = coins;

        View endStream = rootView.findViewById(R.id.btEndStream);
        endStream.setOnClickListener(this);

        flyLayout = (FlyLayout) rootView.findViewById(R.id.rlFly);
        // Gift animation stays off until loadHeartImages has supplied its dependencies and enables
        // it.
        flyLayout.setEnable(false);
        fullScreenButton = (AppCompatImageView) rootLayout.findViewById(R.id.ivAnimFullScreen);

        chatRecycler = (RecyclerView) rootView.findViewById(R.id.rvChat);
        // A 5 dp gap between chat rows, converted to pixels for this screen's density.
        final int spacing = AppUtils.dpToPixelsAtLeastOne(getResources().getDisplayMetrics(), 5);
        chatRecycler.addItemDecoration(new SpaceItemDecoration(spacing));
        chatLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // If a layout pass throws IndexOutOfBoundsException, that pass is dropped and
                // reported with a fixed message rather than crashing the screen.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    CrashReporter.logException(new IndexOutOfBoundsException("IndexOutOfBoundsException stream publish frag"));
                }
            }
        };
        chatRecycler.setLayoutManager(chatLayoutManager);
        // When the last message becomes visible through scrolling, the "new messages" banner is
        // hidden. findLastVisibleItemPosition() + 1 == size means the last visible position is the final index, e.g. 9 + 1
        // == 10 messages.
        chatRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (chatLayoutManager.findLastVisibleItemPosition() + 1 == messages.size()) {
                    if (newMsgLayout.getVisibility() == View.VISIBLE) {
                        newMsgLayout.setVisibility(View.INVISIBLE);
                    }

                }
            }
        });

        // Both collections are created anew on each view creation. A recreated view therefore
        // starts with an empty chat and forgets which users already had their first heart
        // announced.
        messages = new ArrayList<>();
        userHeartIndex = new HashMap<>();

        // The adapter receives the messages list itself; addMessage and addHeartFromUser rely on
        // appending to it and then calling notifyDataSetChanged.
        chatAdapter = new ChatAdapter(getContext(), messages);
        chatAdapter.setChatListener(new ChatAdapter.ChatListener() {
            @Override
            public void onMessageClick(FeedItem feedItem) {

            }

            @Override
            public void onSenderClick(FeedItem feedItem) {
                // Sender taps on kind 4 items do nothing. For other kinds the userId is passed to
                // the activity as the callee id.
                if (feedItem.getKind() == 4) {
                    return;
                }

                // Sender taps are ignored while detached or when the host is not a StreamActivity.
                if (getActivity() == null) {return;}
                if (!(getActivity() instanceof StreamActivity)) { return;}
                ((StreamActivity) getActivity()).setCalleeId(feedItem.getUserId());
            }

            @Override
            public void onFollowClick(FeedItem feedItem) {

            }
        });

        chatRecycler.setAdapter(chatAdapter);

        newMsgLayout = (RelativeLayout) rootView.findViewById(R.id.rlNewMsg);
        newMsgLayout.setOnClickListener(this);


        // Hearts stay disabled here; onResume and loadHeartImages turn them on. The shared Random
        // also picks hearts in addHeartFromUser and in the heart timer.
        heartLayout = (HeartLayout) rootView.findViewById(R.id.heart_layout);
        heartLayout.setEnable(false);
        heartLayout.setRandom(random);

        View shareButton = rootView.findViewById(R.id.btShare);
        shareButton.setOnClickListener(this);

        switchCameraButton = (AppCompatImageView) rootView.findViewById(R.id.btSwitchCamera);
        switchCameraButton.setOnClickListener(this);

        // Tension 30 with friction 5 gives a lively spring. On each tick the digit snaps to scale
        // 2 and then settles back to 1.
        scaleSpring.setSpringConfig(com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(30.0, 5.0));
        scaleSpring.addListener(new com.facebook.rebound.SimpleSpringListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                countDownText.setScaleX((float) spring.getCurrentValue());
                countDownText.setScaleY((float) spring.getCurrentValue());
            }
        });


        viewerList = (RecyclerView) rootView.findViewById(R.id.rcvNewViewer);
        newViewerController = new NewViewerController(getActivity(), viewerList);

        // A slower, damped spring for the cross-fade. As its value goes from 0 to 1 the countdown
        // fades out while content, controls and hearts fade in; at 0.25, for example, the
        // countdown alpha is 0.75 and the others are 0.25.
        fadeSpring.setSpringConfig(com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(10.0, 10.0));
        fadeSpring.addListener(new com.facebook.rebound.SimpleSpringListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                countDownLayout.setAlpha(1 - (float) spring.getCurrentValue());
                contentLayout.setAlpha((float) spring.getCurrentValue());
                controlLayout.setAlpha((float) spring.getCurrentValue());
                heartRoot.setAlpha((float) spring.getCurrentValue());
            }

            // At rest the countdown is removed from layout and streamPopup gets its value. onDetach()
            // clears that popup.
            @Override
            public void onSpringAtRest(com.facebook.rebound.Spring spring) {
                countDownLayout.setVisibility(View.GONE);
                streamPopup = TipPresenter.emptyBuyTip();
            }
        });

        // Puts the fade at 0 without animating, so the countdown is fully opaque and the rest
        // fully transparent before the first tick.
        fadeSpring.setCurrentValue(0.0, true);

        // Runs 4000 ms with 1000 ms ticks. Each tick shows the whole seconds left by integer
        // division, so 2990 ms remaining displays 2.
        CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                countDownText.setText(millisUntilFinished / 1000 + "");
                scaleSpring.setCurrentValue(2.0);
                scaleSpring.setEndValue(1.0);
            }

            @Override
            public void onFinish() {
                // The views are made visible at alpha 0 and faded in by fadeSpring. The heart
                // timer also waits for heartRoot alpha to reach exactly 1, so random hearts start
                // only after the fade settles.
                fadeSpring.setEndValue(1.0);
                contentLayout.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                heartRoot.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    /**
     * Passes the JSON to NewViewerController.onViewerJoined, with the same null guard as
     * forwardToViewers.
     */
    private void forwardToChat(JSONObject chatMessage) {
        if (newViewerController == null) {return;}
        newViewerController.onViewerJoined(chatMessage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_stream, container, false);
    }

    /**
     * Sets the broadcaster's coin total and refreshes the label before looking up the gift, so the
     * coins update even when the gift id is unknown.
     */
    public void flyGift(final int giftId,
                        final int quantity,
                        final int userId,
                        final String userName,
                        final String avatarUrl,
                        final boolean isVip,
                        final boolean isSuperVip,
                        final int totalThoc
    ) {

        user.setThoc(String.valueOf(totalThoc));
        refreshCoins();

        GiftItem item = null;
        // Linear search by id over the list given to preloadGifts. The first match wins, and an id
        // with no match animates nothing.
        for (int i = 0; i < gifts.size(); i++) {
            if (gifts.get(i).getId() == giftId) {
                item = gifts.get(i);
                break;
            }
        }

        if (item != null) {
            Logger.log("PublishStream", item.toString() + "-" + quantity + "-" + userId);
            flyLayout.addGift(item, quantity, userId, userName, avatarUrl, isVip, isSuperVip);
        }
    }

    /**
     * Only a first flag of true sends content to forwardToViewers; no flag, false or a null array
     * sends it to forwardToChat. The counter updates in every case: updateViewCount(12, json)
     * shows 12 and calls onViewerJoined.
     */
    public void updateViewCount(int viewer, JSONObject content, boolean... toViewers) {
        viewCountText.setText(String.valueOf(viewer));
        if (toViewers != null && toViewers.length > 0 && toViewers[0]) {
            forwardToViewers(content);
        } else {
            forwardToChat(content);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    /**
     * Maps a user token to the heart index chosen for that user's first chat item. Whether a key
     * is present is what marks a user as already announced.
     */
    private HashMap<String, Integer> userHeartIndex;
    /**
     * Every call animates one heart using the first alt image. Only the first call for a token
     * also posts a chat item with a randomly chosen scaled heart; totalHearts is only logged.
     */
    public void addHeartFromUser(final String userToken, String userName, final int totalHearts, final boolean isVip, boolean isSuperVip) {

        Logger.log("PublishStream", "Total heart : " + totalHearts);
        if (heartImagesAlt.length == 0) {
            return;
        }

        if (userHeartIndex.get(userToken) == null) {

            // Indexes the five scaled hearts built by loadHeartImages, so the value is 0 to 4.
            final int randomHeart = random.nextInt(scaledHeartImages.length);
            heartLayout.addHeart(heartImagesAlt[0]);

            userHeartIndex.put(userToken, randomHeart);
            FeedItem feedItem = new FeedItem(userToken, userName, scaledHeartImages[randomHeart], isVip, isSuperVip);
            messages.add(feedItem);
            // Computed after the append: the banner shows unless the reader was looking at the
            // previous last row. With 10 messages now, a last visible position of 8 gives 10 < 10,
            // which is false, so the list scrolls. A last visible position of 7 gives 9 < 10, so
            // the banner appears instead.
            final boolean shouldShowNewMsg = chatLayoutManager.findLastVisibleItemPosition() + 2 < messages.size();
            chatAdapter.notifyDataSetChanged();

            if (shouldShowNewMsg) {
                newMsgLayout.setVisibility(View.VISIBLE);
            } else {
                // No scroll is issued while only one message exists.
                if (messages.size() > 1) {
                    chatRecycler.smoothScrollToPosition(messages.size() - 1);
                }
            }
        } else {
            heartLayout.addHeart(heartImagesAlt[0]);
        }
    }

    /**
     * Keeps the list for flyGift lookups and warms Fresco's disk cache. Each gift URL is checked
     * asynchronously, and only URLs reported as absent are prefetched. Callbacks run on the UI
     * thread through the immediate executor.
     */
    public void preloadGifts(ArrayList<GiftItem> gifts) {
        this.gifts = gifts;

        final com.facebook.imagepipeline.core.ImagePipeline imagePipeline = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();
        for (int i = 0; i < gifts.size(); i++) {
            final GiftItem gift = gifts.get(i);
            Uri uri = Uri.parse(gifts.get(i).getImageUrl());
            com.facebook.datasource.DataSource<Boolean> cache = imagePipeline.isInDiskCache(uri);
            cache.subscribe(new com.facebook.datasource.BaseDataSubscriber<Boolean>() {

                @Override
                protected void onNewResultImpl(com.facebook.datasource.DataSource<Boolean> dataSource) {
                    // Intermediate results are ignored; only the finished cache answer decides. A
                    // null result prefetches nothing.
                    if (!dataSource.isFinished()) {return;}
                    Boolean result = dataSource.getResult();
                    // prefetch only when the image is known to be missing from the cache
                    if (result != null && !result.booleanValue()) {

                        com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(gift.getImageUrl()))
                                .setRequestListener(new com.facebook.imagepipeline.listener.BaseRequestListener() {
                                    @Override
                                    public void onProducerFinishWithSuccess(String s, String s1, Map<String, String> map) {
                                        Logger.log("PublishStream", gift.getImageUrl() + " producer finish with success");
                                    }
                                })
                                .setRequestPriority(com.facebook.imagepipeline.common.Priority.MEDIUM)
                                .build();

                        imagePipeline.prefetchToDiskCache(imageRequest, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
                    }
                }

                // A failed cache check leads to no prefetch for that gift.
                @Override
                protected void onFailureImpl(com.facebook.datasource.DataSource<Boolean> dataSource) {

                }
            }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());

        }
    }

    /**
     * Follows the same append-then-decide rule as addHeartFromUser. It shows the banner when the
     * reader is more than one row from the end; otherwise it scrolls smoothly to the new last row.
     */
    private void addMessage(FeedItem feedItem) {
        messages.add(feedItem);
        boolean shouldShowNewMessage = chatLayoutManager.findLastVisibleItemPosition() + 2< messages.size();
        chatAdapter.notifyDataSetChanged();

        if (shouldShowNewMessage) {
            newMsgLayout.setVisibility(View.VISIBLE);
        } else {
            if (messages.size() > 1) {
                chatRecycler.smoothScrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * Kind 1 items go both to flyLayout's queue and to chat. Kinds 0, 3 and 4 go only to chat, and
     * every other kind is dropped. Gift items built by flyListener also come back through here.
     */
    public void onNewMessage(FeedItem feedItem) {
        if (feedItem.getKind() == 1) {
            flyLayout.enqueue(feedItem);
        } else if (feedItem.getKind() != 0 && feedItem.getKind() != 3 && feedItem.getKind() != 4) {
            return;
        }
        addMessage(feedItem);
    }

    /**
     * Reads the formatted total from user, so callers must set the new value on user first, as
     * flyGift does.
     */
    public void refreshCoins() {
        coinText.setText(user.getFormattedThoc());
    }

    /**
     * True while attached to an activity; visibility on screen is not checked.
     */
    public boolean isShowing() {
        return isAdded();
    }

    /**
     * Sets the chat's right margin to 110 dp; lowerChat sets it to 75 dp.
     */
    public void raiseChat() {
        int newRightMargin = AppUtils.dpToPixels(110);
        setChatMargin(newRightMargin);
    }

    public void lowerChat() {
        int newRightMargin = AppUtils.dpToPixels(75);
        setChatMargin(newRightMargin);
    }

    /**
     * Does nothing when detached or without a view, and looks the chat list up again if the field
     * is unset.
     */
    private void setChatMargin(int newRightMargin) {
        if (!isAdded()) {return;}
        if (getView() == null) {return;}
        if (chatRecycler == null) {
            chatRecycler = (RecyclerView) getView().findViewById(R.id.rvChat);
        }

        if (chatRecycler == null) {return;}
        // The cast requires the chat list's parent to supply FrameLayout parameters. Setting the
        // edited params back makes the new margin take effect.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) chatRecycler.getLayoutParams();
        params.rightMargin = newRightMargin;
        chatRecycler.setLayoutParams(params);
    }

    private HeartLayout heartLayout;
    /**
     * Non-null exactly while resumed: onResume creates it only when null, and onPause cancels and
     * clears it.
     */
    private Timer heartTimer;
    /**
     * Shared by heart selection and the heart timer, and handed to heartLayout and flyLayout as
     * well.
     */
    private Random random = new Random();
    private Bitmap[] heartImages;
    /**
     * The same seven drawables as heartImages, decoded separately. addHeartFromUser animates only
     * element 0, and the first five are scaled into scaledHeartImages.
     */
    private Bitmap[] heartImagesAlt;
    /**
     * Heart icons sized to the text ascent for inline use in chat items.
     */
    private Bitmap[] scaledHeartImages;
    private TextView viewCountText;
    private User user;
    private TextView coinText;

    private FlyLayout flyLayout;
    private AppCompatImageView fullScreenButton;
    private HashMap<String, Bitmap> avatarBitmaps = new HashMap<>();
    /**
     * When a flying gift ends, it is posted to chat as a kind handled by onNewMessage. For merged
     * gifts the count is the last value in the amounts list, otherwise it is the view's own count.
     * Scaled images are cached by the gift image URL, which is also the URI that gets loaded.
     */
    private FlyLayout.OnGiftFinishedListener flyListener = new FlyLayout.OnGiftFinishedListener() {
        @Override
        public void onFinished(FlyGiftView view) {
            final FlyLayout.GiftEntry entry = view.getEntry();
            int totalCount = 0;
            if (entry.isMerged()) {
                totalCount = entry.getAmounts().get(entry.getAmounts().size() - 1);
            } else {
                totalCount = view.getCount();
            }

            // Copied into a final local so the asynchronous subscriber below can read it.
            final int totalCount_ = totalCount;
            // With a cached image the chat item is posted at once. Otherwise it is posted only
            // when the fetch below completes, so it can land after messages that arrived later.
            if (avatarBitmaps.get(entry.getGift().getImageUrl()) != null) {
                FeedItem flyFeedItem = new FeedItem(
                        "" + entry.getUserId(),
                        entry.isVip(),
                        entry.isSuperVip(),
                        entry.getUserName(),
                        entry.getAvatarUrl(),
                        entry.getGift().getContentPrefix(),
                        entry.getGift().getContentSuffix(),
                        avatarBitmaps.get(entry.getGift().getImageUrl()),
                        totalCount_
                );
                onNewMessage(flyFeedItem);
            } else {
                final com.facebook.imagepipeline.core.ImagePipeline imagePipeline = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();
                // Requests a decode resized toward a lineHeight square; the result is rescaled
                // below to exactly lineHeight tall.
                com.facebook.imagepipeline.request.ImageRequest iconRequest = com.facebook.imagepipeline.request.ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(entry.getGift().getImageUrl()))
                        .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(AppUtils.lineHeight, AppUtils.lineHeight))
                        .setRequestPriority(com.facebook.imagepipeline.common.Priority.HIGH)
                        .build();
                com.facebook.datasource.DataSource dataSource = imagePipeline.fetchDecodedImage(iconRequest, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
                dataSource.subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        // A null bitmap means no chat item is posted for this gift.
                        if (bitmap == null) {
                            return;
                        } else {
                            Bitmap scaledBitmap;
                            try {
                                // Keeps the aspect ratio at lineHeight height. A 120x60 image has
                                // ratio 0.5, so at lineHeight 38 it becomes 76x38.
                                double ratio = ((double) bitmap.getHeight()) / bitmap.getWidth();
                                int width = (int) (((double) AppUtils.lineHeight) / ratio);
                                scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, AppUtils.lineHeight, true);
                            } catch (OutOfMemoryError e) {
                                // free memory and try once more
                                System.gc();
                                double ratio = ((double) bitmap.getHeight()) / bitmap.getWidth();
                                int width = (int) (((double) AppUtils.lineHeight) / ratio);
                                // A second OutOfMemoryError here is not caught.
                                scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, AppUtils.lineHeight, true);
                            }
                            // Cached before posting, so later gifts with the same image URL skip
                            // the fetch.
                            avatarBitmaps.put(entry.getGift().getImageUrl(), scaledBitmap);

                            FeedItem flyFeedItem = new FeedItem(
                                    "" + entry.getUserId(),
                                    entry.isVip(),
                                    entry.isSuperVip(),
                                    entry.getUserName(),
                                    entry.getAvatarUrl(),
                                    entry.getGift().getContentPrefix(),
                                    entry.getGift().getContentSuffix(),
                                    scaledBitmap,
                                    totalCount_
                            );
                            onNewMessage(flyFeedItem);
                        }
                    }

                    // A failed fetch posts no chat item for this gift.
                    @Override
                    protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> failedSource) {
                    }
                }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
            }
        }
    };

    /**
     * Set when the countdown fade comes to rest and cleared in onDetach.
     */
    private MultiShowCaseView streamPopup;

    @Override
    public void onResume() {
        super.onResume();
        // The timer is created only when none exists, so repeated resumes keep a single timer.
        if (heartTimer == null) {
            heartTimer = new Timer();
            // Created on the main thread, so the delayed heart runnables run there.
            final Handler handler = new Handler();
            TimerTask adHeartTask = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's background thread; posting to heartLayout
                    // moves the view work to the UI thread.
                    heartLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (heartRoot != null) {
                                // No random hearts until the area is visible and fully faded in.
                                // If heartRoot is null the check is skipped.
                                if (heartRoot.getVisibility() != View.VISIBLE || heartRoot.getAlpha() != 1) {
                                    return;
                                }
                            }

                            // Each round adds 0 to 9 hearts spaced 300 ms apart; a count of 4
                            // posts them at 0, 300, 600 and 900 ms.
                            int count = random.nextInt(10);
                            for (int i = 0; i < count; i++) {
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
            };

            // The first round runs after 500 ms, then one every 3000 ms. A 9-heart round spans
            // 2400 ms, so rounds do not overlap.
            heartTimer.scheduleAtFixedRate(adHeartTask, 500, 3000);

        }

        // Re-enabled on each resume because onPause disables it.
        heartLayout.setEnable(true);
    }

    /**
     * Cancels the timer and clears the field so the next onResume() builds a new one. Hearts already
     * posted to the handler may still run.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer = null;
        }
        heartLayout.setEnable(false);
    }

    /**
     * The null guards load the bitmap arrays once per fragment instance. Metrics, badges and
     * scaled hearts are recomputed on every call, that is, on every onActivityCreated.
     */
    private void loadHeartImages() {
        if (heartImages == null) {
            heartImages = new Bitmap[]{
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_heart_1),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_heart_2),
                    BitmapFactory.decodeResource(getResources(), R.drawable.f1),
                    BitmapFactory.decodeResource(getResources(), R.drawable.f2),
                    BitmapFactory.decodeResource(getResources(), R.drawable.f3),
                    BitmapFactory.decodeResource(getResources(), R.drawable.f4),
                    BitmapFactory.decodeResource(getResources(), R.drawable.f5)

            };
        }

        if (heartImagesAlt == null) {
            heartImagesAlt = new Bitmap[]{
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_heart_1),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_heart_2),
                    BitmapFactory.decodeResource(getResources(), R.drawable.f1),
                    BitmapFactory.decodeResource(getResources(), R.drawable.f2),
                    BitmapFactory.decodeResource(getResources(), R.drawable.f3),
                    BitmapFactory.decodeResource(getResources(), R.drawable.f4),
                    BitmapFactory.decodeResource(getResources(), R.drawable.f5)

            };
        }

        // A throwaway TextView supplies the widget's default text paint, whose metrics become the
        // shared inline-image sizes in AppUtils.
        TextView dummy = new TextView(getContext());
        Paint textPaint = dummy.getPaint();
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // Font ascent is negative, hence abs. lineHeight is the magnitude of ascent plus descent:
        // ascent -30 and descent 8 give ascent 30 and lineHeight 38.
        AppUtils.ascent = Math.abs(fmi.ascent);
        AppUtils.lineHeight = Math.abs(fmi.ascent - fmi.descent);

        // Only the first alt heart's ratio is used, so all five scaled hearts share one width. A
        // heart 40 wide and 48 tall gives ratio 1.2 and, at ascent 30, a 25x30 icon.
        double ratio = ((double) heartImagesAlt[0].getHeight()) / (double)heartImagesAlt[0].getWidth();
        int dstWidth = (int) (((double) AppUtils.ascent / ratio));

        Drawable badge;
        Drawable badgeSuperVip;
        Bitmap resize0, resize1, resize2, resize3, resize4;
        try {
            badge = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_vip_live_stream_chat);

            // Each badge keeps its intrinsic aspect at ascent height. A 96x32 drawable has ratio
            // 3, so at ascent 30 its bounds are 90x30.
            float ratioDrawable = (float)badge.getIntrinsicWidth() / badge.getIntrinsicHeight();
            int width = (int)(AppUtils.ascent * ratioDrawable);
            badge.setBounds(0, 0, width, AppUtils.ascent);

            badgeSuperVip = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_supervip_live_stream_chat);

            ratioDrawable = (float)badgeSuperVip.getIntrinsicWidth() / badgeSuperVip.getIntrinsicHeight();
            width = (int)(AppUtils.ascent * ratioDrawable);
            badgeSuperVip.setBounds(0, 0, width, AppUtils.ascent);
            resize0 = Bitmap.createScaledBitmap(heartImagesAlt[0], dstWidth, AppUtils.ascent, true);
            resize1 = Bitmap.createScaledBitmap(heartImagesAlt[1], dstWidth, AppUtils.ascent, true);
            resize2 = Bitmap.createScaledBitmap(heartImagesAlt[2], dstWidth, AppUtils.ascent, true);
            resize3 = Bitmap.createScaledBitmap(heartImagesAlt[3], dstWidth, AppUtils.ascent, true);
            resize4 = Bitmap.createScaledBitmap(heartImagesAlt[4], dstWidth, AppUtils.ascent, true);
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError the whole block is repeated once following a GC request; a
            // second failure propagates.
            System.gc();

            badge = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_vip_live_stream_chat);

            float ratioDrawable = (float)badge.getIntrinsicWidth() / badge.getIntrinsicHeight();
            int width = (int)(AppUtils.ascent * ratioDrawable);
            badge.setBounds(0, 0, width, AppUtils.ascent);

            badgeSuperVip = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_supervip_live_stream_chat);

            ratioDrawable = (float)badgeSuperVip.getIntrinsicWidth() / badgeSuperVip.getIntrinsicHeight();
            width = (int)(AppUtils.ascent * ratioDrawable);
            badgeSuperVip.setBounds(0, 0, width, AppUtils.ascent);
            resize0 = Bitmap.createScaledBitmap(heartImagesAlt[0], dstWidth, AppUtils.ascent, true);
            resize1 = Bitmap.createScaledBitmap(heartImagesAlt[1], dstWidth, AppUtils.ascent, true);
            resize2 = Bitmap.createScaledBitmap(heartImagesAlt[2], dstWidth, AppUtils.ascent, true);
            resize3 = Bitmap.createScaledBitmap(heartImagesAlt[3], dstWidth, AppUtils.ascent, true);
            resize4 = Bitmap.createScaledBitmap(heartImagesAlt[4], dstWidth, AppUtils.ascent, true);
        }

        // badgeSpan wraps the vip drawable and badgeVipSpan the supervip one; both are shared by
        // flyLayout and the chat adapter.
        com.facebook.widget.text.span.BetterImageSpan badgeSpan = new com.facebook.widget.text.span.BetterImageSpan(badge, com.facebook.widget.text.span.BetterImageSpan.normalizeAlignment(1));
        com.facebook.widget.text.span.BetterImageSpan badgeVipSpan = new com.facebook.widget.text.span.BetterImageSpan(badgeSuperVip, com.facebook.widget.text.span.BetterImageSpan.normalizeAlignment(1));
        heartLayout.setEnable(true);

        // flyListener is registered here, so finished gifts reach chat only after this call. The
        // dependencies are set before flyLayout is enabled.
        flyLayout.setDependencies(springSystem, random, badgeSpan, badgeVipSpan, flyListener, fullScreenButton);
        flyLayout.setEnable(true);
        chatAdapter.setGiftSpans(badgeSpan, badgeVipSpan);
        scaledHeartImages = new Bitmap[]{
                resize0,
                resize1,
                resize2,
                resize3,
                resize4
        };
    }

    /**
     * Runs after onViewCreated, so initViews has already created the flyLayout, heartLayout and
     * chatAdapter that loadHeartImages uses.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadHeartImages();
    }

    /**
     * Clearing animations and the popup is best effort. Any failure is logged so that super.onDetach()
     * still runs.
     */
    @Override
    public void onDetach() {

        try {
            heartLayout.clearAnimation();
            flyLayout.clearAnimation();
            if (streamPopup != null) {
                streamPopup.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // A single listener serves all controls, dispatched by view id.
        switch (view.getId()) {
            // The end-stream, share and switch-camera cases cast the activity directly, so they
            // require a StreamActivity host.
            case R.id.btEndStream:
                if (getActivity() != null) {
                    ((StreamActivity)getActivity()).startCall();
                }
                break;
            case R.id.rlNewMsg:
                newMsgLayout.setVisibility(View.INVISIBLE);
                if (messages.size() > 1) {
                    chatRecycler.smoothScrollToPosition(messages.size() - 1);
                }
                break;
            case R.id.vAvatar:
                if (getActivity() == null) { break;}
                if (!(getActivity() instanceof StreamActivity)) { break;}
                ((StreamActivity)getActivity()).setCalleeId(user.getUserId());
                break;
            case R.id.btShare:
                if (getActivity() != null) {
                    ((StreamActivity) getActivity()).showControls();
                }
                break;
            // Delegates to the activity's initViews and resets the button image.
            case R.id.btSwitchCamera:
                if (getActivity() != null) {
                    ((StreamActivity)getActivity()).initViews();
                    switchCameraButton.setImageResource(R.drawable.bt_switch_camera);
                }

                break;
        }
    }

}
