/*
 * Shows one image from a URL in a dialog that a tap on the root dismisses. After view creation, a
 * posted task starts a Fresco load. When the final image arrives, the image view is resized to
 * keep the image's aspect ratio within the root's size, and the root turns black.
 */
package plus.stream.footballtip.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;

public class FullscreenImageDialog extends BaseDialogFragment {


    /**
     * The URL travels in the fragment arguments and is read when the load starts.
     */
    public static FullscreenImageDialog newInstance(String url) {
        FullscreenImageDialog dialog = new FullscreenImageDialog();
        // style no title
        dialog.setStyle(STYLE_NO_TITLE, R.style.NoPaddingDialog);
        Bundle args = new Bundle();
        args.putString("url", url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final View view = inflater.inflate(R.layout.dialog_fullscreen_image, container, false);
        view.findViewById(R.id.flRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.ivChat);
        // Posted to the root's queue, so the load starts after onCreateView returns rather than
        // during view creation.
        view.findViewById(R.id.flRoot).post(new Runnable() {

            @Override
            public void run() {
                final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(getArguments().getString("url"))
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {

                            @Override
                            public void onFinalImageSet(final String id, final ImageInfo imageInfo, final Animatable anim) {
                                int width = imageInfo.getWidth();
                                int height = imageInfo.getHeight();
                                int parentHeight = view.findViewById(R.id.flRoot).getHeight();
                                int parentWidth = view.findViewById(R.id.flRoot).getWidth();
                                // Width over height; a 1600x800 image gives 2.0.
                                float ratio = width / (float) height;
                                // shrink the width in 10dp steps until the image height fits the parent
                                int step = 0, childWidth, childHeight;
                                // The do-while runs at least once, so an image that fits at full
                                // width takes the whole root width, even when it is smaller.
                                // Example: with a 1000x500 px root, ratio 1 and 10dp as 30 px,
                                // step 16 gives 520x520, still too tall, and step 17 gives
                                // 490x490, which fits.
                                do {
                                    childWidth = parentWidth - AppUtils.dpToPixels(10) * step++;
                                    childHeight = (int) (childWidth / ratio);
                                } while (childHeight > parentHeight);

                                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                                lp.width = childWidth;
                                lp.height = childHeight;
                                imageView.setLayoutParams(lp);
                                imageView.requestLayout();
                                // Black is set only after the image is sized, so the backdrop
                                // appears together with the image.
                                view.findViewById(R.id.flRoot).setBackgroundColor(Color.BLACK);

                            }
                        })
                        .setOldController(imageView.getController())
                        .build();
                imageView.setController(controller);
            }
        });
        return view;
    }
}
