package plus.stream.footballtip.widget.image;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Fresco postprocessor that blurs the call cover, the full-screen picture behind the caller's
 * avatar.
 */
public class ImageProcessor extends BasePostprocessor {

    @Override
    public void process(Bitmap bitmap) {
        // Three box-blur passes of radius 25, written into the given bitmap rather than into a
        // copy.
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, 3, 25);
    }
}
