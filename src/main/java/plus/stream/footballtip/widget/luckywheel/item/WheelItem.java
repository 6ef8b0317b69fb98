/*
 * Holds one slice of the lucky wheel: its label, colour, server ids and an optional icon. loadIcon
 * fetches the icon URL through the Fresco image pipeline, scales the decoded bitmap to an iconSize
 * square and stores it in icon. It then asks the given PielView to redraw on the UI thread.
 */
package plus.stream.footballtip.widget.luckywheel.item;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.Serializable;

import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.luckywheel.views.PielView;

/**
 * Represent every item of a PielView
 */

public class WheelItem implements Serializable {
    public String name;
    public int sliceColor;
    public int index;
    public int orderNum;
    public int itemId;
    public String iconUrl;
    public Bitmap icon;
    /**
     * Set before the request starts, so later loadIcon calls return at once whether the fetch is
     * pending, done or failed.
     */
    public boolean iconLoaded = false;

    public WheelItem() {

    }

    /**
     * Slices built this way are yellow, while the no-argument constructor leaves sliceColor at 0.
     */
    public WheelItem(String name, int index) {
        this.name = name;
        this.index = index;
        this.sliceColor = Color.YELLOW;
    }

    /**
     * Passing false scales without bilinear filtering.
     */
    Bitmap scaleBitmap(Bitmap src, int viewW, int viewH) {
        return Bitmap.createScaledBitmap(src, viewW, viewH, false);
    }

    public void loadIcon(final PielView view, final int iconSize) {
        if(iconLoaded) return;
        if(iconUrl == null) return;
        iconLoaded = true;

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl))
                .build();
        // The subscriber runs on CallerThreadExecutor, the thread that delivers the result, so the
        // invalidate is posted to the UI thread of the activity from Navigator.getCurrentActivity.
        final DataSource dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // Only a finished, non-null result is used; intermediate results are skipped, and
                // the source is closed after the icon is stored.
                if (dataSource.isFinished() && bitmap != null) {
                    Logger.log("Bitmap", "has come");
                    Bitmap bmp = Bitmap.createBitmap(bitmap);
                    icon = scaleBitmap(bmp, iconSize, iconSize);
                    Navigator.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.invalidate();
                        }
                    });
                    dataSource.close();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
