/*
 * Checks TextFormatter's compact number text, decimal formatting, coin count wording and blank
 * test.
 */
package plus.stream.footballtip.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextFormatterTest {

    @Test
    public void compactNumbersAndUnits() {
        // Below a million the full number is grouped with dots; a million or more is shortened to
        // M with one decimal, dropped when it is zero, and 250000 becomes 250K.
        assertEquals("12.345", TextFormatter.formatCompact(12345, true));
        assertEquals("1.5M", TextFormatter.formatCompact(1500000, true));
        assertEquals("1M", TextFormatter.formatCompact(1000000, true));
        assertEquals("250K", TextFormatter.formatCompact(250000, true));
        // With false the number is never shortened, only grouped.
        assertEquals("1.500.000", TextFormatter.formatCompact(1500000, false));
        // Text that is not a number gives an empty string.
        assertEquals("", TextFormatter.formatDecimal("abc"));

        Application app = RuntimeEnvironment.getApplication();
        // The count picks singular or plural wording, and the string argument is the number shown.
        assertEquals("1 coin", TextFormatter.formatCoinCount(1, "1", app));
        assertEquals("5 coins", TextFormatter.formatCoinCount(5, "5", app));
    }

    @Test
    public void blankIncludesTheNullWord() {
        // Surrounding spaces are ignored and the word NULL counts as blank, while "0" does not.
        assertTrue(TextFormatter.isBlank(" NULL "));
        assertTrue(TextFormatter.isBlank(""));
        assertFalse(TextFormatter.isBlank("0"));
    }
}
