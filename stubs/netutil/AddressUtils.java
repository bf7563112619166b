package netutil;

/**
 * Stands in for the IPv6 literal check of Apache HttpClient's InetAddressUtils (not served here),
 * which app.net.uri.UriBuilder calls to bracket IPv6 hosts.
 */
public class AddressUtils {

    /**
     * True for eight ':'-separated groups of 1 to 4 hex digits, or fewer groups with one "::"
     * standing for the missing ones ("::1", "fe80::1"). No lookup is made.
     */
    public static boolean isIPv6Address(final String input) {
        if (input == null) {
            return false;
        }
        final int gap = input.indexOf("::");
        if (gap < 0) {
            return groups(input) == 8;
        }
        if (input.indexOf("::", gap + 1) >= 0) {
            return false;
        }
        final int left = gap == 0 ? 0 : groups(input.substring(0, gap));
        final int right = gap + 2 == input.length() ? 0 : groups(input.substring(gap + 2));
        return left >= 0 && right >= 0 && left + right <= 7;
    }

    // the number of hex groups in text, or -1 when text is not such a list
    private static int groups(final String text) {
        final String[] parts = text.split(":", -1);
        for (final String part : parts) {
            if (part.length() < 1 || part.length() > 4) {
                return -1;
            }
            for (int i = 0; i < part.length(); i++) {
                final char c = part.charAt(i);
                if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
                    return -1;
                }
            }
        }
        return parts.length;
    }
}
