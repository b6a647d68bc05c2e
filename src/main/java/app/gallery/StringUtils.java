/*
 * Small text helpers for file names, SQL strings, counts and whitespace.
 */
package app.gallery;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringUtils {
    private static DecimalFormat decimalFormat;

    public static String findIllegalChars(String str) {
        Matcher matcher = Pattern.compile("[\\[\\\\/:*?\"<>|\\]]").matcher(str);
        // Returns one fixed description of the forbidden characters whenever any of them appears,
        // not the character found, and null otherwise.
        if (matcher.matches() || matcher.find()) {
            return "[\\\"/|:*?<>]";
        }
        return null;
    }

    public static String escapeLikePattern(String str) {
        if (str == null) {
            return "%";
        }
        // Backslashes are escaped first so that the escapes added later are not doubled; "a_b"
        // becomes "%a\_b%", a contains-match pattern.
        return "%" + str.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("-", "\\-") + "%";
    }

    public static String escapeSqlString(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\\", "\\\\").replace("\"", "\\\"").replace("%", "%%");
    }

    public static String formatCount(int count) {
        if (decimalFormat == null) {
            // Created on first use and then reused; 1234567 formats as 1,234,567 with the default
            // locale's separator.
            decimalFormat = new DecimalFormat("#,###");
        }
        return decimalFormat.format(count);
    }

    public static String removeWhitespace(String str) {
        // Removes every whitespace character; null gives an empty string.
        return str != null ? Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("") : "";
    }
}
