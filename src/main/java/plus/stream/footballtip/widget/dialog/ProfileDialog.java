/*
 * Shows a profile card for a chat participant (viewer), or for the current user when the ids
 * match, from Parcelable arguments that newInstance packs. onCreateView inflates the layout, and
 * bindViews reads those arguments back, fills the name, id, coin and follower text, loads the
 * avatar through Fresco, and picks which action buttons appear from the own-profile check, the
 * manager flag, the group-call flag and the orientation. Clicks go through onClick to a
 * ProfileListener. Its default methods send kick or mute messages over the web socket, follow or
 * unfollow through ProfileManager, or open the profile screen. onStart sizes the window from the
 * stored screen dimensions, and dismiss, cancel and dismiss callbacks each notify onClose when a
 * listener is set.
 */
package plus.stream.footballtip.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.widget.text.span.BetterImageSpan;
import com.soccer.gfb.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dice.util.DiceUiUtil;

public class ProfileDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Receives every action from this dialog. onMenuItemSelected calls it without a null check, so
     * it must be set before the report menu is used.
     */
    public ProfileListener listener;
    boolean isManager;
    boolean canGroupCall;
    boolean isLandscape;
    ViewGroup rootView;
    /**
     * Set to true only when the card shows the current user's own profile in landscape, where the
     * rlTrangCaNhan row is hidden.
     */
    boolean profileHidden = false;
    /**
     * Built lazily by showMenu and kept across openings, so the three strings are added only once
     * per dialog instance.
     */
    private ArrayList<String> menuItems = new ArrayList<>();
    User user;
    TipItem viewer;
    private PopupWindow popupWindow;

    /**
     * Orientation is captured here from AppUtils.screenWidth and screenHeight when the dialog is
     * created, not when it is shown. A later rotation does not change the stored isLandscape flag.
     */
    public static ProfileDialog newInstance(User user, TipItem viewer, boolean isManager, boolean canGroupCall, boolean displayAsSysWindow) {
        final ProfileDialog profileDialog = new ProfileDialog();
        profileDialog.setStyle(STYLE_NO_TITLE, 0);
        Bundle b = new Bundle();
        b.putParcelable("GLF_User", user);
        b.putParcelable("GLF_Viewer", viewer);
        b.putBoolean("Manager", isManager);
        b.putBoolean("canGroupCall", canGroupCall);
        b.putBoolean("isLandscape", AppUtils.screenWidth > AppUtils.screenHeight);
        b.putBoolean("displayAsSysWindow", displayAsSysWindow);
        profileDialog.setArguments(b);
        return profileDialog;
    }

    /**
     * The work is posted so that getHitRect reads the view's bounds after layout. Before layout
     * the rect would be empty. For example, a hit rect of (100,50,160,80) with a margin of 10
     * becomes (90,40,170,90). Only one TouchDelegate is installed per parent, so a later call on a
     * sibling replaces this one.
     */
    private void extendTouchArea(final View viewSource, final int margin) {
        viewSource.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                viewSource.getHitRect(bounds);
                bounds.left -= margin;
                bounds.top -= margin;
                bounds.right += margin;
                bounds.bottom += margin;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, viewSource);
                ((ViewGroup) viewSource.getParent()).setTouchDelegate(touchDelegate);
            }
        });
    }

    /**
     * Positions follow the order that showMenu adds the items: 0 kicks, 1 bans chat, and 2
     * (cancel) only closes the list. The list dialog is dismissed in every case.
     */
    private void onMenuItemSelected(ListOneChoiceDialog dialog, int position) {
        if (position == 0) {
            listener.onKick(viewer, this);
        } else if (position == 1) {
            listener.onBanChat(viewer, this);
        }
        dialog.dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void bindViews(View view) {
        view.findViewById(R.id.btClose).setOnClickListener(this);
        // The arguments are read back here instead of in onCreate, so these fields stay unset
        // until onCreateView runs.
        user = getArguments().getParcelable("GLF_User");
        viewer = getArguments().getParcelable("GLF_Viewer");
        isManager = getArguments().getBoolean("Manager");
        canGroupCall = getArguments().getBoolean("canGroupCall");
        isLandscape = getArguments().getBoolean("isLandscape");
        SimpleDraweeView imgAvatar = (SimpleDraweeView) view.findViewById(R.id.ivAvatar);
        imgAvatar.setOnClickListener(this);
        if (viewer.avatarUrl != null && viewer.avatarUrl.length() > 0) {
            // The resize target is a square whose side comes from the shorter screen side in
            // landscape, or from the width in portrait, scaled by 0.95 and passed through
            // AppUtils.dipToPx. For example, a 1080 width gives 1026 before conversion.
            int width = (int) AppUtils.dipToPx(view.getContext(), (float) ((isLandscape ? AppUtils.screenHeight : AppUtils.screenWidth) * 0.95));
            ImageRequest imageRequest =
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(viewer.avatarUrl))
                            .setResizeOptions(new ResizeOptions(width, width))
                            .setRequestPriority(Priority.HIGH)
                            .build();

            // setOldController lets Fresco reuse the view's existing controller instead of
            // building one from scratch.
            DraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(imgAvatar.getController())
                            .setImageRequest(imageRequest)
                            .build();

            imgAvatar.setController(controller);

            // The square aspect ratio is applied after the view is attached and laid out, so the
            // avatar's height matches its width.
            imgAvatar.post(new Runnable() {
                @Override
                public void run() {
                    imgAvatar.setAspectRatio(1.0f);
                }
            });
        }

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        if (viewer.isSuperVip) {
            // The badge height equals the font's ascent. For example, an ascent of -30 gives 30.
            // An icon of 48x32 has a ratio of 1.5, so its bounds become 45x30 and the badge
            // matches the text height without distortion.
            int text_size = Math.abs(tvName.getPaint().getFontMetricsInt().ascent);
            Drawable myIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_supervip_live_stream_chat);
            float ratio = (float) myIcon.getIntrinsicWidth() / (float) myIcon.getIntrinsicHeight();
            myIcon.setBounds(0, 0, (int) (text_size * ratio), text_size);
            BetterImageSpan imageSpan = new BetterImageSpan(myIcon, BetterImageSpan.normalizeAlignment(1));
            // The two leading spaces leave room for the badge. The span replaces only the first
            // character, and the second stays as a gap before the name.
            SpannableString ss = new SpannableString("  " + viewer.displayName);
            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvName.setText(ss);
        } else if (viewer.isVip) {
            int text_size = Math.abs(tvName.getPaint().getFontMetricsInt().ascent);
            Drawable myIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_vip_live_stream_chat);
            float ratio = (float) myIcon.getIntrinsicWidth() / (float) myIcon.getIntrinsicHeight();
            myIcon.setBounds(0, 0, (int) (text_size * ratio), text_size);
            BetterImageSpan imageSpan = new BetterImageSpan(myIcon, BetterImageSpan.normalizeAlignment(1));
            SpannableString ss = new SpannableString("  " + viewer.displayName);
            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvName.setText(ss);
        } else {
            tvName.setText("" + viewer.displayName);
        }
        TextView tvId = (TextView) view.findViewById(R.id.tvId);
        tvId.setText("" + viewer.userId);
        TextView tvUserCoin = (TextView) view.findViewById(R.id.tvUserCoin);
        tvUserCoin.setText(TextFormatter.formatInt(viewer.thoc));
        TextView tvFollower = (TextView) view.findViewById(R.id.tvFollower);
        tvFollower.setText("" + viewer.followerCount);

        // User ids are compared ignoring case. A match means the card shows the current user, so
        // the follow, chat and call row is hidden.
        if (!user.getUserId().equalsIgnoreCase(viewer.userId)) {
            view.findViewById(R.id.ll).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rlTrangCaNhan).setVisibility(View.GONE);

            // For a non-manager, only follow and chat can show. The weight sum matches the visible
            // buttons: 1 in landscape, where chat is hidden, and 2 in portrait.
            if (!isManager) {
                view.findViewById(R.id.llReport).setVisibility(View.GONE);
                view.findViewById(R.id.line).setVisibility(View.GONE);
                view.findViewById(R.id.rvCall).setVisibility(View.GONE);
                ((LinearLayout) view.findViewById(R.id.ll)).setWeightSum(isLandscape ? 1.0f : 2.0f);

                view.findViewById(R.id.rvFollow).setOnClickListener(this);
                // canFollow picks the icon and label. A plus sign offers to follow, and a tick
                // shows the user is already followed. onFollowToggle reads the same flag to choose
                // between follow and unfollow.
                if (viewer.canFollow) {
                    ((AppCompatImageView) view.findViewById(R.id.ivFollow)).setImageResource(R.drawable.ic_plus);
                    ((TextView) view.findViewById(R.id.tvFollow)).setText(getString(R.string.follow));
                } else {
                    ((AppCompatImageView) view.findViewById(R.id.ivFollow)).setImageResource(R.drawable.ic_tick);
                    ((TextView) view.findViewById(R.id.tvFollow)).setText(getString(R.string.followed));
                }
                if (isLandscape) {
                    view.findViewById(R.id.lineFollowChat).setVisibility(View.GONE);
                    view.findViewById(R.id.rvChat).setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.llReport).setVisibility(View.VISIBLE);
                view.findViewById(R.id.llReport).setOnClickListener(this);
                // The report control gets 10dp of extra touch area on each side through its
                // parent's TouchDelegate.
                extendTouchArea(view.findViewById(R.id.llReport), AppUtils.dpToPixels(10));
                // With group call enabled, the call button and its divider are shown, and the
                // weight sum of 3 covers follow, chat and call.
                if (canGroupCall) {
                    view.findViewById(R.id.line).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.rvCall).setVisibility(View.VISIBLE);
                    ((LinearLayout) view.findViewById(R.id.ll)).setWeightSum(3.0f);
                } else {
                    view.findViewById(R.id.line).setVisibility(View.GONE);
                    view.findViewById(R.id.rvCall).setVisibility(View.GONE);
                    ((LinearLayout) view.findViewById(R.id.ll)).setWeightSum(isLandscape ? 1.0f : 2.0f);
                    if (isLandscape) {
                        view.findViewById(R.id.lineFollowChat).setVisibility(View.GONE);
                        view.findViewById(R.id.rvChat).setVisibility(View.GONE);
                    }
                }

                view.findViewById(R.id.rvFollow).setOnClickListener(this);
                if (viewer.canFollow) {
                    ((AppCompatImageView) view.findViewById(R.id.ivFollow)).setImageResource(R.drawable.ic_plus);
                    ((TextView) view.findViewById(R.id.tvFollow)).setText(getString(R.string.follow));
                } else {
                    ((AppCompatImageView) view.findViewById(R.id.ivFollow)).setImageResource(R.drawable.ic_tick);
                    ((TextView) view.findViewById(R.id.tvFollow)).setText(getString(R.string.followed));
                }
            }
        } else {
            view.findViewById(R.id.llReport).setVisibility(View.GONE);
            view.findViewById(R.id.ll).setVisibility(View.GONE);
            if (isLandscape) {
                view.findViewById(R.id.rlTrangCaNhan).setVisibility(View.GONE);
                profileHidden = true;
            } else {
                view.findViewById(R.id.rlTrangCaNhan).setVisibility(View.VISIBLE);
            }

            // The listener is attached even when the row is hidden in landscape. onClick also
            // ignores this row while isLandscape is true.
            view.findViewById(R.id.rlTrangCaNhan).setOnClickListener(this);
        }
        // Chat and call get their listeners on every path, including views the branches above hid.
        view.findViewById(R.id.rvChat).setOnClickListener(this);
        view.findViewById(R.id.rvCall).setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void showMenu(View view) {
        // The null check is defensive. The field is initialised at declaration, so it only matters
        // if something clears it.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }

        if (menuItems.size() == 0) {
            menuItems.add(getString(R.string.kich));
            menuItems.add(getString(R.string.ban_chat));
            menuItems.add(getString(R.string.cancel));
        }
        // An empty title is passed, and the header is hidden after show, so the list appears
        // without a heading.
        ListOneChoiceDialog dialog = ListOneChoiceDialog.newInstance(menuItems, "");
        dialog.setListener((position) -> {
            onMenuItemSelected(dialog, position);
        });

        dialog.show(getFragmentManager(), "");
        dialog.hideHeader();
    }

    @Override
    public void onStart() {
        // Without a window there is nothing to size, so the dialog is dismissed.
        if (getDialog() == null || getDialog().getWindow() == null) {
            // The missing window is reported to CrashReporter. super.onStart still runs before
            // dismiss, so the fragment lifecycle stays consistent.
            CrashReporter.logException(new NullPointerException("ProfileDialog : getDialog.getWindow null"));
            super.onStart();
            dismiss();
            return;
        }
        {
            // The width is 85% of the short screen side in landscape and of the width in portrait.
            // For example, a 1080 portrait width gives 918. The first child of the root gets 80%
            // of that, 734 px, as its height.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = (int) ((isLandscape ? AppUtils.screenHeight : AppUtils.screenWidth) * 0.85);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Any failure here, such as a null root or a root with no children, is swallowed, so
            // the window is still sized below.
            try {
                assert rootView != null;
                rootView.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) (params.width * 0.8f)));
            } catch (Exception e) {
                //Do nothing
            }
            // The attributes are applied before super.onStart, so the dialog is first shown at the
            // computed size.
            getDialog().getWindow().setAttributes(params);
            super.onStart();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window type must be set before the dialog is shown. This happens only when
        // newInstance was asked to display as a system window, and the flag defaults to false if
        // absent.
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (getArguments() != null && getArguments().getBoolean("displayAsSysWindow", false)) {
                getDialog().getWindow().setType(AppUtils.getOverlayWindowType());
            }
        }

        // Inflating with attachToRoot false lets DialogFragment add the view to the dialog itself.
        // bindViews must run before the view is returned.
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_view_profile, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // The listener is notified before the popup and the dialog close, so it still sees this
        // dialog intact.
        if (listener != null) {
            listener.onClose();
        }

        // The popup is closed only if it exists and is showing, so it is not left attached after
        // the dialog goes.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling by back press or an outside touch also notifies the listener before the
        // default cancel handling runs.
        if (listener != null) {
            listener.onClose();
        }
        super.onCancel(dialogInterface);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btClose:
                dismiss();
                break;
            // Tapping the avatar or the own-profile row opens the profile through the listener,
            // but only in portrait.
            case R.id.rlTrangCaNhan:
            case R.id.ivAvatar:
                if (listener != null && !isLandscape) {
                    listener.onCallInvite(user, viewer, this);
                }
                break;
            case R.id.llReport:
                showMenu(v);
                break;
            case R.id.rvFollow:
                // The viewer check guards against a click arriving before bindViews has filled the
                // field.
                if (listener != null && viewer != null) {
                    listener.onFollowToggle(user, viewer, this);
                }
                break;
            case R.id.rvChat:
                // The chat button only shows a toast and triggers no listener action.
                AppUtils.showToast(getContext(), getString(R.string.function_developing));
                break;
            case R.id.rvCall:
                if (listener != null) {
                    listener.onCall();
                }
                break;
            default:
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told after the framework finishes its own dismissal work.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Each method has a default, so callers override only what they need. Kick, ban, follow and
     * profile opening already work through the base implementations.
     */
    public static abstract class ProfileListener {
        public void onClose() {
        }

        public void onCall() {
        }

        /**
         * This value is passed to Navigator.openUserProfile when the profile screen opens.
         * Subclasses override it to enable group calls.
         */
        public boolean isGroupCallEnabled() {
            return false;
        }

        public void onKick(TipItem viewer, ProfileDialog dialog) {
            if (viewer == null || dialog == null) {
                return;
            }
            SpannableString spannable = new SpannableString(
                    String.format(dialog.getString(R.string.kich_question), viewer.displayName));
            // The color span covers the name and assumes the formatted text ends with the name
            // followed by two more characters. For example, a 20-character result with a
            // 5-character name colors indices 13 to 18.
            spannable.setSpan(new ForegroundColorSpan(DiceUiUtil.getColor(dialog.getContext(), R.color.app_color)),
                    spannable.length() - 2 - viewer.displayName.length(), spannable.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            QuestionDialog dialog1 = DialogHelper.showConfirmDialog(spannable, dialog.getString(R.string.kich).toUpperCase(), false);
            dialog1.setListener(new QuestionDialog.QuestionListener() {
                @Override
                public void onPositiveClick(QuestionDialog questionDialog) {
                    try {
                        // The message sent over the socket has the form
                        // {"id":"streamKick","userid":<viewer id>}. A JSON error only prints a
                        // stack trace, and the profile dialog is still dismissed.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", "streamKick");
                        jsonObject.put("userid", viewer.userId);
                        WebSocketManager.getInstance().sendMessage(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(QuestionDialog questionDialog) {
                    assert questionDialog != null;
                    questionDialog.dismiss();
                }
            });
        }

        public void onFollowToggle(User user, TipItem viewer, ProfileDialog dialog) {
            assert dialog != null;
            // The profile dialog closes first, and then the follow or unfollow request is made
            // from the canFollow state shown on the card.
            dialog.dismiss();
            if (user != null && viewer != null) {
                if (viewer.canFollow) {
                    ProfileManager.getInstance().follow(user.getUserId(), viewer.userId);
                } else {
                    ProfileManager.getInstance().unfollow(user.getUserId(), viewer.userId);
                }
            }
        }

        public void onCallInvite(User user, TipItem viewer, ProfileDialog dialog) {
            assert dialog != null;
            dialog.dismiss();
            if (user != null && viewer != null) {
                // Only the viewer is passed to the navigator. The user argument serves just as a
                // null guard.
                Navigator.openUserProfile(viewer, false, isGroupCallEnabled());
            }
        }

        public void onBanChat(TipItem viewer, ProfileDialog dialog) {
            if (viewer == null || dialog == null) {
                return;
            }
            SpannableString spannable = new SpannableString(
                    String.format(dialog.getString(R.string.ban_chat_question), viewer.displayName));
            // The color span uses the same end offsets as onKick, so the ban question string must
            // also end with the name followed by two characters.
            spannable.setSpan(new ForegroundColorSpan(DiceUiUtil.getColor(dialog.getContext(), R.color.app_color)),
                    spannable.length() - viewer.displayName.length() - 2, spannable.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            QuestionDialog dialog1 = DialogHelper.showConfirmDialog(spannable, dialog.getString(R.string.ban_chat), false);
            dialog1.setListener(new QuestionDialog.QuestionListener() {
                @Override
                public void onPositiveClick(QuestionDialog questionDialog) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Same message shape as the kick, but with the id streamMute, sent through
                        // the shared WebSocketManager instance.
                        jsonObject.put("id", "streamMute");
                        jsonObject.put("userid", viewer.userId);
                        WebSocketManager.getInstance().sendMessage(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(QuestionDialog questionDialog) {
                }
            });
        }
    }
}
