/*
 * Checks that GiftType.fromCode maps gift codes to constants, returning null for an unknown code,
 * and that every premium gift's resId points to an animation drawable.
 */
package plus.stream.footballtip.support;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftTypeTest {

    @Test
    public void premiumGiftsResolveToAnimations() {
        assertSame(GiftType.kiss, GiftType.fromCode("NU_HON"));
        assertSame(GiftType.goal, GiftType.fromCode("ban_thang"));
        // An unknown code gives null rather than throwing.
        assertNull(GiftType.fromCode("unknown"));
        for (GiftType type : GiftType.values()) {
            if (type.premium) {
                // The type's name is the failure message, naming the premium gift whose drawable
                // is not animated.
                assertTrue(type.name(), RuntimeEnvironment.getApplication().getDrawable(type.resId) instanceof AnimationDrawable);
            }
        }
    }
}
