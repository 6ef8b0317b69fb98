/*
 * Checks InputValidator's URL pattern and its email and username rules as plain JUnit, with no
 * Android runner.
 */
package plus.stream.footballtip.util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InputValidatorTest {

    @Test
    public void urlPatternFindsWebAndStreamLinks() {
        // http, https and rtsp links are found, while ftp is not.
        Matcher matcher = InputValidator.URL_PATTERN.matcher("see http://a.example/x, https://b.example and rtsp://cam.example/live now");
        List<String> found = new ArrayList<>();
        while (matcher.find()) found.add(matcher.group());
        assertEquals(3, found.size());
        // Trailing punctuation stays in the match, so the first link ends with its comma.
        assertEquals("http://a.example/x,", found.get(0));
        assertEquals("rtsp://cam.example/live", found.get(2));
        assertFalse(InputValidator.URL_PATTERN.matcher("ftp://a.example").find());
    }

    @Test
    public void emailAndUsernameRules() {
        assertTrue(InputValidator.isValidEmail("ann@mail.example"));
        // A local part starting with a digit is rejected, as is a domain without a dot, and null
        // gives false rather than throwing.
        assertFalse(InputValidator.isValidEmail("1ann@mail.example"));
        assertFalse(InputValidator.isValidEmail("ann@mail"));
        assertFalse(InputValidator.isValidEmail(null));

        assertTrue(InputValidator.isValidUsername("user_01"));
        // Three characters are too few, and a hyphen is not allowed, while underscores and digits
        // are.
        assertFalse(InputValidator.isValidUsername("usr"));
        assertFalse(InputValidator.isValidUsername("user-01"));
    }
}
