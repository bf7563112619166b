// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers (MQUtility.str()).
 */
public class StringUtils {

    private static final StringUtils INSTANCE = new StringUtils();
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

    public static StringUtils instance() {
        return INSTANCE;
    }

    /**
     * Replaces {0}, {1}, ... by the arguments as plain text; other braces are left as they are.
     */
    public String format(String format, Object... args) {
        if (format == null) {
            return null;
        }
        Matcher m = PLACEHOLDER.matcher(format);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int index = Integer.parseInt(m.group(1));
            String value = args != null && index < args.length ? String.valueOf(args[index]) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * At most maxLength characters of s.
     */
    public String cut(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        return s.substring(0, maxLength);
    }

    public String join(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }
}
