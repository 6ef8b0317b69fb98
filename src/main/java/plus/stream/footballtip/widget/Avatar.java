/*
 * Builds a square avatar from a Fresco SimpleDraweeView inflated from avatar_view, sized from XML
 * attributes when present. initAttributes runs from every constructor, reads the size, border
 * width and bordered flag, and then sizes and centers the image container. When bordered is set,
 * the background image is also shown and sized. loadImage and its wrappers then fetch the picture
 * at the sizePx computed there. setMaskVisibility lazily finds and caches the mask view.
 */
package plus.stream.footballtip.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soccer.gfb.R;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.TextFormatter;

public class Avatar extends RelativeLayout {

    /**
     * Fallback diameter in dp, used when no avatar_sizeRes is given; avatar_sizeDp overrides it
     * when attributes are present.
     */
    private int sizeDp = 90;
    private float borderWidth;
    public SimpleDraweeView avatarImage;
    private boolean bordered;
    /**
     * Pixel diameter of the avatar box, set once in initAttributes and reused as the decode size
     * in loadImage.
     */
    private int sizePx;
    /**
     * True when avatar_sizeRes supplied sizePx, so the dp conversion further down is skipped.
     */
    private boolean sizeSet;
    private AppCompatImageView maskView;

    public Avatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    public Avatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    /**
     * Without attributes, borderWidth stays 0, so no circular rounding or border is applied,
     * bordered stays false and the size falls back to 90 dp.
     */
    public Avatar(Context context) {
        super(context);
        initAttributes(null);
    }

    /**
     * The first call looks up imgMask and caches it in maskView; later calls reuse that reference.
     */
    public void setMaskVisibility(int visibility){
        if (maskView == null){
            maskView = (AppCompatImageView)findViewById(R.id.imgMask);
        }
        maskView.setVisibility(visibility);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    void initAttributes(AttributeSet attrs) {
        /* Attribute initialization */
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Avatar);

            sizeDp = a.getInt(R.styleable.Avatar_avatar_sizeDp, 90);
            borderWidth = a.getFloat(R.styleable.Avatar_avatar_borderWidth, 1f);
            // The XML width is in dp-like units and is scaled here; the default of 1 gives a
            // non-zero width, so the rounding block below is applied unless the attribute is set
            // to 0.
            borderWidth *= (float) AppUtils.dpToPixels(1);

            final int sizeResource = a.getResourceId(R.styleable.Avatar_avatar_sizeRes, -1);
            // A size resource takes precedence over sizeDp: its dimension is read in pixels and
            // sizeSet stops the dp value from replacing it.
            if (sizeResource != -1) {
                sizePx = (int) getResources().getDimension(sizeResource);
                sizeSet = true;
            }

            bordered = a.getBoolean(R.styleable.Avatar_avatar_bordered, false);
            a.recycle();
        }
        /* Attribute initialization */

        View view = LayoutInflater.from(getContext()).inflate(R.layout.avatar_view, this, true);
        avatarImage = (SimpleDraweeView) view.findViewById(R.id.simpRealAva);
        // Rounding and border are applied only when the width is non-zero.
        if (borderWidth != 0) {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(7);
            // The border is drawn in app_color, borderWidth pixels wide, around a circle because
            // of setRoundAsCircle below.
            roundingParams.setBorder(AppUtils.getColor(getContext(), R.color.app_color), borderWidth);// border width
            roundingParams.setRoundAsCircle(true);
            avatarImage.getHierarchy().setRoundingParams(roundingParams);
        }
        AppCompatImageView bgAvatar = (AppCompatImageView) view.findViewById(R.id.imgBg);

        /* Defining border container layout */

        if (!sizeSet)
            sizePx = (int) AppUtils.dipToPx(getContext(), sizeDp);

        RelativeLayout.LayoutParams imageParam;
        // Bordered mode shows the background at the full sizePx square and shrinks the photo
        // container to two thirds with integer division, e.g. 90 px gives 60 px and 100 px gives
        // 66 px.
        if (bordered) {
            bgAvatar.setVisibility(VISIBLE);

            LayoutParams rlp_bg = new LayoutParams(sizePx, sizePx);
            rlp_bg.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            bgAvatar.setLayoutParams(rlp_bg);

            imageParam = new LayoutParams((int)(sizePx*2/3) ,(int)( sizePx*2/3));
        } else {
            bgAvatar.setVisibility(GONE);
            imageParam = new RelativeLayout.LayoutParams(sizePx, sizePx);
        }
        // The layout params go on the SimpleDraweeView's parent container, so the container is
        // what gets sized and centered in this layout.
        imageParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ((View) avatarImage.getParent()).setLayoutParams(imageParam);
        /* Defining border container layout */
    }

    /**
     * A url that TextFormatter.isBlank reports as blank becomes Uri.EMPTY. The image is decoded
     * down to a sizePx square at low priority, and passing the old controller lets Fresco reuse it
     * when the view is rebound.
     */
    public void loadImage(String url) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(TextFormatter.isBlank(url) ? Uri.EMPTY : Uri.parse(url))
                .setResizeOptions(new ResizeOptions(sizePx, sizePx))
                .setRequestPriority(Priority.LOW)
                .build();


        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(avatarImage.getController())
                .build();

        avatarImage.setController(controller);
    }

    /**
     * vip and superVip are accepted but not used; both overloads load exactly as loadImage does.
     */
    public void loadImageOptions(String url, boolean vip, boolean superVip) {
        loadImage(url);
    }

    /**
     * The listener is set on the whole Avatar, so taps on the background and mask area count as
     * well.
     */
    public void loadImageWithClick(String url, boolean vip, boolean superVip, OnClickListener onAvatarClickListener) {
        loadImageOptions(url, vip, superVip);
        setOnClickListener(onAvatarClickListener);
    }

    /**
     * A null user leaves the current image in place.
     */
    public void setAvatarFrom(User user){
        if (user != null){
            loadImage(user.getAvatar());
        }
    }
}
