/*
 * Describes one die face with a name, colour, bounds and two image resource ids, and lazily
 * decodes a square bitmap for it. getBitmap uses faceResId when selected and resId otherwise,
 * caching each result in its own field, so later calls return that bitmap whatever size they pass.
 */
package plus.stream.footballtip.widget.dice.d;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.Serializable;

public class DiceFace implements Serializable {
    public Rect bounds;
    public Bitmap cachedBitmap;
    public int faceResId;
    public int color;
    public String name;
    public int resId;
    public boolean selected = false;
    private Bitmap scaledBitmap;

    public DiceFace(String name, int resId) {
        this.name = name;
        this.resId = resId;
        this.color = Color.YELLOW;
    }

    private Bitmap decodeScaled(Resources resources, int resId, int size) {
        try {
            Bitmap rawBitmap = BitmapFactory.decodeResource(resources, resId);
            return scaleBitmap(rawBitmap, size, size);
        } catch (Exception ex) {
            return null;
        }
    }

    public Bitmap getBitmap(Resources resources, int size) {
        if (this.selected) {
            if (this.cachedBitmap == null) {
                this.cachedBitmap = decodeScaled(resources, this.faceResId, size);
            }
            return this.cachedBitmap;
        } else {
            if (this.scaledBitmap == null) {
                this.scaledBitmap = decodeScaled(resources, this.resId, size);
            }
            return this.scaledBitmap;
        }
    }

    @Override
    public String toString() {
        // Needs a name of at least three characters; "yellow" gives "YEL".
        return this.name.substring(0, 3).toUpperCase();
    }


    Bitmap scaleBitmap(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, false);
    }
}
