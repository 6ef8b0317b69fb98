/*
 * Pairs a reaction bitmap with a bounds rectangle that ReactionSummary fills in onLayout and draws
 * into in onDraw.
 */
package plus.stream.footballtip.widget.reaction;

import android.graphics.Bitmap;
import android.graphics.RectF;

class ReactionIcon
{
    private Bitmap bitmap;
    private RectF bounds;

    ReactionIcon(Bitmap bitmap)
    {
        this.bounds = new RectF();
        this.bitmap = bitmap;
    }

    public RectF getBounds()
    {
        return bounds;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }
}
