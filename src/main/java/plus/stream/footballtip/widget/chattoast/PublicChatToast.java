/*
 * Shows an in-app banner for an incoming public chat message. The constructor captures the current
 * activity, the signed-in user and an inflated toast layout. show() fills in the avatar, title and
 * text, attaches the view, slides it down from the top and plays a sound. A gesture detector on
 * the view dismisses it on a fling, and on a tap also routes to the chat room, while a delayed
 * call removes it after displayDuration. Whenever the constructor leaves activity null, show()
 * does nothing.
 */
package plus.stream.footballtip.widget.chattoast;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.soccer.gfb.R;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.fragment.ChatFragment;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.support.SoundPlayer;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;

public class PublicChatToast {

    /**
     * Time the toast stays up before the automatic dismiss scheduled in show(); animationDuration
     * is the length of the slide-in.
     */
    private final long displayDuration = 5000; // milliseconds
    private final long animationDuration = 500; // milliseconds
    private final boolean showOnWindow = false;

    /**
     * Set to null by dismiss(); dismiss() and the animation listener both check it, so removal and
     * layout updates stop after the first dismissal.
     */
    private View toastView;
    /**
     * Selects the host: while null, the toast is added to contentView inside the activity,
     * otherwise it is added to this window manager as an overlay with WindowManager layout params.
     */
    private WindowManager windowManager = null;
    private ViewGroup contentView;
    private LayoutInflater inflater;
    private GestureDetector gestureDetector;

    private String title;
    private String content;
    private String chatRoomId;
    private String avatarUrl;

    private BaseActivity activity;
    private FootballTipService service;
    private User settings;

    @SuppressLint("InflateParams")
    public PublicChatToast(String title, String content, String chatRoomId, String avatarUrl) {
        this.title = title;
        this.content = content;
        this.chatRoomId = chatRoomId;
        this.avatarUrl = avatarUrl;

        // With no current activity nothing else is set up, and show() returns at once because
        // activity stays null.
        activity = Navigator.getCurrentActivity();
        if(activity == null) {
            return;
        }

        settings = activity.getCurrentUser();
        inflater = LayoutInflater.from(activity);
        service = activity.getService();

        // Clearing activity here makes show() skip the toast while the service panel is showing.
        if(service != null && service.isPanelShown()) {
            activity = null;
            return;
        }

        // The activity's root content frame is the parent the view is added to and removed from
        // when no window manager is used.
        if(windowManager == null) {
            contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        }

        // Inflated without a parent, so it has no layout params yet; show() assigns params that
        // match the host it adds the view to.
        toastView = inflater.inflate(R.layout.toast_public_chat, null);

        setupGestureDetector();
    }

    /**
     * Builds the detector that show() wires to the view's touch listener: a fling only dismisses,
     * while a single tap dismisses and then opens the chat room.
     */
    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            // Returning true for the down event makes the touch listener consume it, so the view
            // keeps receiving the rest of the gesture and flings and taps can be detected.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                dismiss();

                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                dismiss();

                // Reduces the room id to its first segment. For example, "openchatroom@abc@xyz"
                // becomes "abc@xyz" once the prefix is removed, then "abc" after splitting on '@'.
                // An id with no further '@' is used whole after the prefix removal.
                String parent = chatRoomId.replace("openchatroom@", "");
                if(parent.contains("@")) {
                    String[] split = parent.split("@");
                    if(split.length > 0) {
                        parent = split[0];
                    }
                }

                final String parentId = parent;

                if(activity instanceof MainActivity) {
                    final MainActivity mainActivity = (MainActivity) activity;
                    Fragment fragment = mainActivity.getContentFragment();
                    // When the chat screen is already showing, the room is handed to it directly,
                    // and the method returns before the panel check at the end.
                    if(fragment != null && fragment instanceof ChatFragment) {
                        ChatFragment chatFragment = (ChatFragment) fragment;
                        chatFragment.appendMessage(parentId);
                        return super.onSingleTapConfirmed(e);
                    } else {
                        // Otherwise the target tab and room are put into the current intent's
                        // extras, starting from an empty bundle when the intent has none.
                        Bundle bundle = activity.getIntent().getExtras();
                        if(bundle == null) {
                            bundle = new Bundle();
                        }
                        assert bundle != null;

                        bundle.putInt("OpenTab", 16);
                        bundle.putString("parent", parentId);

                        activity.getIntent().putExtras(bundle);

                        mainActivity.isTaiXiuEnabled();

                        // The drawer is closed 250 ms later through a handler on the thread
                        // handling the tap, after the extras have been written.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.closeDrawer();
                            }
                        }, 250);
                    }
                } else {
                    // Outside MainActivity, the main screen is opened in a new task that replaces
                    // the existing one, carrying the same tab and room plus the reopenTaiXiu flag.
                    Bundle bundle = new Bundle();
                    bundle.putInt("OpenTab", 16);
                    bundle.putString("parent", parentId);
                    bundle.putBoolean("reopenTaiXiu", true);
                    Navigator.openMain(bundle, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                // The panel is hidden only when a window manager is the host, and never after the
                // ChatFragment branch above, which has already returned.
                if(service != null && windowManager != null) {
                    service.hidePanel();
                }

                return super.onSingleTapConfirmed(e);
            }
        });
    }

    /**
     * Removes the view from whichever host show() used, then nulls toastView so the timed dismiss
     * after a tap or fling, or a second gesture, returns immediately. Any failure during removal
     * is reported to CrashReporter rather than thrown.
     */
    private void dismiss() {
        try {
            if(toastView == null) {
                return;
            }

            if(windowManager == null) {
                if(contentView != null) {
                    contentView.removeView(toastView);
                }
            } else {
                windowManager.removeView(toastView);
            }

            toastView = null;
        } catch(Exception e) {
            CrashReporter.logException(e);
        }
    }

    public void show() {
        if(activity == null) {
            return;
        }

        // The toast appears only when settings.getNotifyPchat() returns exactly 1 and the
        // constructor got as far as inflating the view.
        if(settings == null || settings.getNotifyPchat() != 1 || toastView == null) {
            return;
        }

        try {
            // Kept hidden while content, listeners and layout are set up; it is made visible only
            // after the slide animation has started.
            toastView.setVisibility(View.GONE);

            final Avatar vAvatar = (Avatar) toastView.findViewById(R.id.vAvatar);
            TextView tvName = (TextView) toastView.findViewById(R.id.tvName);
            TextView tvContent = (TextView) toastView.findViewById(R.id.tvContent);

            vAvatar.loadImage(avatarUrl);
            tvName.setText(title);
            tvContent.setText(content);

            toastView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // Schedules the automatic dismiss displayDuration after show(); if a gesture dismissed
            // it earlier, dismiss() finds toastView null and does nothing.
            toastView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, displayDuration);

            // Full width and wrapped height; the margins set by the animation position it.
            if(windowManager == null) {
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                toastView.setLayoutParams(params);
                contentView.addView(toastView);
            } else {
                // An overlay window that does not take focus, anchored at the top-left so that
                // params.y alone moves it down.
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, AppUtils.getOverlayWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.START | Gravity.TOP;
                params.x = 0;
                params.y = 0;
                windowManager.addView(toastView, params);
            }

            final int statusBarHeight = AppUtils.getStatusBarHeight((Context) activity);

            // The animated value is used as the top offset and ends at statusBarHeight. The side
            // margin is statusBarHeight / 2.5, rounded; for example, 60 px gives 24 px on each
            // side.
            final ValueAnimator animator = ValueAnimator.ofInt(statusBarHeight);
            final int margin = Math.round(statusBarHeight / 2.5f);

            // Slide the toast down from the top edge
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Stops updating once the toast has been dismissed, since the animation may
                    // still be running.
                    if(toastView == null) {
                        return;
                    }
                    int value = (Integer) animation.getAnimatedValue();

                    if(windowManager == null) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toastView.getLayoutParams();
                        params.setMargins(margin, value, margin, 0);
                        toastView.setLayoutParams(params);
                    } else {
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) toastView.getLayoutParams();
                        params.y = value;
                        windowManager.updateViewLayout(toastView, params);
                    }
                }
            });

            animator.setDuration(animationDuration);
            animator.start();

            toastView.setVisibility(View.VISIBLE);
            SoundPlayer.playNotificationSound(activity);
        } catch(Exception e) {
            CrashReporter.logException(e);
        }
    }
}
