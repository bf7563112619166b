/*
 * Converts strings to and from percent-encoding for the parts of a URI. Each public encoder calls
 * encode with its own set of characters to keep: the path, user-info and whole-query encoders keep
 * the delimiters legal there, while formatParams keeps only a few and writes blanks as '+'.
 * parseParams reverses formatParams by splitting the pairs and passing each side through decode.
 * Both directions work on the bytes of the given charset, so the same charset must be used on each
 * side.
 */
package app.net.uri;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Percent-encoding of the URI parts UriBuilder writes, and the form-encoded query
 * ("name=value&name2=value2", blanks as '+').
 */
public class UriEncoder {

    /**
     * Together with letters and digits, which encode always keeps, these form the unreserved set
     * of RFC 3986.
     */
    static final String UNRESERVED = "-._~";
    /**
     * The path, user-info and component encoders keep these sub-delimiters, so a '&' or '=' inside
     * a path value is not escaped.
     */
    static final String SUB_DELIMS = "!$&'()*+,;=";

    /**
     * Also keeps ':', '@' and '/', so separators survive: "a b/c" becomes "a%20b/c".
     */
    public static String encodePath(final String content, final Charset charset) {
        return encode(content, charset, UNRESERVED + SUB_DELIMS + ":@/", false);
    }

    /**
     * Drops '@' and '/' from the kept set, so "me@x" becomes "me%40x".
     */
    public static String encodeUserInfo(final String content, final Charset charset) {
        return encode(content, charset, UNRESERVED + SUB_DELIMS + ":", false);
    }

    // a query or fragment given as one text
    public static String encodeComponent(final String content, final Charset charset) {
        // Adds '?' to the path set; a '#' is escaped as %23.
        return encode(content, charset, UNRESERVED + SUB_DELIMS + ":@/?", false);
    }

    /**
     * Joins pairs with '&' and keeps only letters, digits and "-._*". For example, [("q","a
     * b"),("x",null)] gives "q=a+b&x", because a null value writes the name alone.
     */
    public static String formatParams(final List<NameValuePair> params, final Charset charset) {
        final StringBuilder buf = new StringBuilder();
        for (final NameValuePair param : params) {
            if (buf.length() > 0) {
                buf.append('&');
            }
            // '~' is not kept here, so it is written as %7E.
            buf.append(encode(param.getName(), charset, "-._*", true));
            if (param.getValue() != null) {
                buf.append('=').append(encode(param.getValue(), charset, "-._*", true));
            }
        }
        return buf.toString();
    }

    /**
     * Splits a raw query at '&' and each pair at its first '='; a pair without '=' gets a null
     * value. Empty pairs are skipped.
     */
    public static List<NameValuePair> parseParams(final String rawQuery, final Charset charset) {
        // rawQuery must not be null, because split is called on it directly. split drops trailing
        // empty pieces and the length check skips the others, so "a=1&&b" gives (a,"1") and
        // (b,null).
        final List<NameValuePair> params = new ArrayList<>();
        for (final String pair : rawQuery.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            // Only the first '=' splits, so "k=a=b" gives (k,"a=b"), and "k=" gives an empty
            // value, not null.
            final int eq = pair.indexOf('=');
            if (eq < 0) {
                params.add(new BasicNameValuePair(decode(pair, charset), null));
            } else {
                params.add(new BasicNameValuePair(decode(pair.substring(0, eq), charset),
                        decode(pair.substring(eq + 1), charset)));
            }
        }
        return params;
    }

    // letters and digits and the safe characters stay, every other byte becomes %XX
    static String encode(final String content, final Charset charset, final String safe, final boolean blankAsPlus) {
        final StringBuilder buf = new StringBuilder();
        // Charset.encode replaces characters the charset cannot map instead of failing.
        final ByteBuffer bytes = charset.encode(content);
        while (bytes.hasRemaining()) {
            // The mask gives the byte as 0 to 255; bytes from 0x80 up would otherwise be negative
            // and produce wrong hex digits.
            final int b = bytes.get() & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || safe.indexOf(b) >= 0) {
                buf.append((char) b);
            } else if (blankAsPlus && b == ' ') {
                buf.append('+');
            } else {
                // Writes each byte as two upper-case hex digits: UTF-8 'é' is bytes C3 A9 and
                // becomes "%C3%A9", and a blank with blankAsPlus false becomes "%20".
                buf.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        return buf.toString();
    }

    // '+' is a blank and %XX a byte; a '%' not followed by two hex digits is kept as it is
    static String decode(final String content, final Charset charset) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < content.length()) {
            final char c = content.charAt(i);
            // '+' always becomes a blank, including in text from encodePath, which leaves '+'
            // unescaped.
            if (c == '+') {
                out.write(' ');
                i++;
            } else if (c == '%' && i + 2 < content.length() && hex(content.charAt(i + 1)) >= 0 && hex(content.charAt(i + 2)) >= 0) {
                // Reached only when two hex digits follow the '%': "%41" at index 0 of a
                // three-character text passes because 0 + 2 < 3, and yields byte 0x41.
                out.write(hex(content.charAt(i + 1)) * 16 + hex(content.charAt(i + 2)));
                i += 3;
            } else {
                // Copies a run of literal text up to the next '+' or '%' as bytes of the charset,
                // so unescaped non-ASCII text survives. A lone '%' starts such a run, so "%zz"
                // comes back unchanged.
                int end = i + 1;
                while (end < content.length() && content.charAt(end) != '+' && content.charAt(end) != '%') {
                    end++;
                }
                final byte[] text = content.substring(i, end).getBytes(charset);
                out.write(text, 0, text.length);
                i = end;
            }
        }
        // All bytes become text together, so a character split over several escapes, such as
        // "%C3%A9" in UTF-8, is rebuilt; malformed sequences turn into replacement characters.
        return new String(out.toByteArray(), charset);
    }

    /**
     * Returns the value 0 to 15 of a hex digit in either case, or -1 for any other character.
     */
    static int hex(final char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        return -1;
    }
}
