/*
 * Validates email and username strings with regular expressions through one helper that rejects
 * null, empty and placeholder values first; the URL pattern is shared for finding links in message
 * text.
 */
package plus.stream.footballtip.util;

import java.util.regex.Pattern;

public class InputValidator {

    public static final Pattern URL_PATTERN = Pattern
            .compile("((http|https|rtsp)://\\S*)");

    public static boolean isValidEmail(String email) {
        String expression = "^[A-Za-z](.*)([@]{1})(.{1,})(\\.)(.{1,})";
        return matchesPattern(expression, email);
    }

    private static boolean matchesPattern(String expression, String email) {
        Pattern pattern = Pattern.compile(expression);
        // Null, empty, or "unknown", "invariable" or "invalid" in any letter case are rejected
        // before the pattern is ever tried.
        return !(email == null || email.length() == 0
                || email.equalsIgnoreCase("unknown")
                || email.equalsIgnoreCase("invariable") || email
                .equalsIgnoreCase("invalid"))
                && pattern.matcher(email).find() && true;
    }

    public static boolean isValidUsername(String username) {
        return matchesPattern("^[A-Za-z0-9_ ]{5,80}$", username);
    }
}
