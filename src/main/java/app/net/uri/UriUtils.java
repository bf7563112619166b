/*
 * Helpers over java.net.URI for HTTP use: deriving an HttpHost target, resolving a reference
 * against a base, and normalizing or retargeting a URI. resolveReference resolves with URI.resolve
 * and then passes the result through normalizeBaseUri, which removes dot segments and lowercases
 * scheme and authority. normalizeUri and rewriteUri edit a UriBuilder copy and rebuild it, leaving
 * opaque URIs untouched.
 */
package app.net.uri;

import org.apache.http.HttpHost;

import org.apache.http.util.Args;
import org.apache.http.util.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Stack;

public class UriUtils {
    /**
     * Returns null for a null or relative URI, or when no non-blank host can be found.
     */
    public static HttpHost toHttpHost(final URI uri) {
        HttpHost target = null;
        if (uri == null) {
            return null;
        }
        if (uri.isAbsolute()) {
            int port = uri.getPort();
            String host = uri.getHost();
            // When getHost is null the host is taken from the authority: "user@h:8080" loses
            // everything up to "@" to give "h:8080", the digits after ":" set port 8080, and host
            // becomes "h".
            if (host == null) {
                host = uri.getAuthority();
                if (host != null) {
                    final int at = host.indexOf('@');
                    if (at >= 0) {
                        // An "@" as the last character leaves no host, so no HttpHost is built.
                        if (host.length() > at + 1) {
                            host = host.substring(at + 1);
                        } else {
                            host = null;
                        }
                    }
                    if (host != null) {
                        final int colon = host.indexOf(':');
                        if (colon >= 0) {
                            int parsed = 0;
                            final int off = colon + 1;
                            int i = off;
                            // Only the digit run right after ":" counts, so "h:80x" gives port 80
                            // and "h:" keeps the port from getPort.
                            while (i < host.length() && Character.isDigit(host.charAt(i))) {
                                i++;
                                parsed++;
                            }
                            if (parsed > 0) {
                                // If the digit run does not fit an int, the earlier port is kept.
                                try {
                                    port = Integer.parseInt(host.substring(off, off + parsed));
                                } catch (final NumberFormatException ex) {
                                }
                            }
                            host = host.substring(0, colon);
                        }
                    }
                }
            }
            final String scheme = uri.getScheme();
            if (!TextUtils.isBlank(host)) {
                target = new HttpHost(host, port, scheme);
            }
        }
        return target;
    }

    private static URI normalizeBaseUri(final URI baseUri) {
        if (baseUri.isOpaque() || baseUri.getAuthority() == null) {
            return baseUri;
        }
        Args.check(baseUri.isAbsolute(), "Base URI must be absolute");
        final String path = baseUri.getPath() == null ? "" : baseUri.getPath();
        final String[] inputSegments = path.split("/");
        final Stack<String> outputSegments = new Stack<String>();
        for (final String inputSegment : inputSegments) {
            if ((inputSegment.length() == 0) || (".".equals(inputSegment))) {
                // Do nothing
            } else if ("..".equals(inputSegment)) {
                if (!outputSegments.isEmpty()) {
                    outputSegments.pop();
                }
            } else {
                outputSegments.push(inputSegment);
            }
        }
        final StringBuilder outputBuffer = new StringBuilder();
        for (final String outputSegment : outputSegments) {
            outputBuffer.append('/').append(outputSegment);
        }
        if (path.lastIndexOf('/') == path.length() - 1) {
            // path.endsWith("/") || path.equals("")
            outputBuffer.append('/');
        }
        try {
            // The five-argument constructor quotes illegal path characters; the raw query and
            // fragment are appended afterwards to the ASCII form so they are not encoded twice.
            final URI newUri = new URI(baseUri.getScheme().toLowerCase(Locale.ENGLISH), baseUri.getAuthority()
                    .toLowerCase(Locale.ENGLISH), outputBuffer.toString(), null, null);
            if (baseUri.getQuery() != null || baseUri.getFragment() != null) {
                final StringBuilder normalized = new StringBuilder(newUri.toASCIIString());
                if (baseUri.getQuery() != null) {
                    normalized.append('?').append(baseUri.getRawQuery());
                }
                if (baseUri.getFragment() != null) {
                    normalized.append('#').append(baseUri.getRawFragment());
                }
                return URI.create(normalized.toString());
            } else {
                return newUri;
            }
        } catch (final URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A reference starting with "?" replaces only the base query and skips normalization; an empty
     * reference is resolved as "#" and then cut at the "#", yielding the base without its
     * fragment.
     */
    public static URI resolveReference(URI baseURI, URI reference) {
        Args.notNull(baseURI, "Base URI");
        Args.notNull(reference, "Reference URI");
        final String ref = reference.toString();
        if (ref.startsWith("?")) {
            return resolveQuery(baseURI, reference);
        }
        final boolean emptyReference = ref.length() == 0;
        if (emptyReference) {
            reference = URI.create("#");
        }
        URI resolved = baseURI.resolve(reference);
        if (emptyReference) {
            final String resolvedString = resolved.toString();
            resolved = URI.create(resolvedString.substring(0, resolvedString.indexOf('#')));
        }
        return normalizeBaseUri(resolved);
    }

    private static URI resolveQuery(final URI baseUri, final URI reference) {
        final String baseUriString = baseUri.toString();
        final int questionMark = baseUriString.indexOf('?');
        final String baseNoQuery = questionMark > -1 ? baseUriString.substring(0, questionMark) : baseUriString;
        final String refStr = baseNoQuery + reference.toString();
        return URI.create(refStr);
    }

    public static URI normalizeUri(final URI uri) throws URISyntaxException {
        Args.notNull(uri, "URI");
        if (uri.isOpaque()) {
            return uri;
        }
        final UriBuilder uribuilder = new UriBuilder(uri);
        if (uribuilder.getUserInfo() != null) {
            uribuilder.setUserInfo(null);
        }
        if (TextUtils.isEmpty(uribuilder.getPath())) {
            uribuilder.setPath("/");
        }
        if (uribuilder.getHost() != null) {
            uribuilder.setHost(uribuilder.getHost().toLowerCase(Locale.ENGLISH));
        }
        uribuilder.setFragment(null);
        return uribuilder.toUri();
    }

    public static URI rewriteUri(
            final URI uri, final HttpHost target, final boolean dropFragment) throws URISyntaxException {
        Args.notNull(uri, "URI");
        if (uri.isOpaque()) {
            return uri;
        }
        final UriBuilder uribuilder = new UriBuilder(uri);
        if (target != null) {
            uribuilder.setScheme(target.getSchemeName());
            uribuilder.setHost(target.getHostName());
            uribuilder.setPort(target.getPort());
        } else {
            uribuilder.setScheme(null);
            uribuilder.setHost(null);
            uribuilder.setPort(-1);
        }
        if (dropFragment) {
            uribuilder.setFragment(null);
        }
        // An empty path becomes "/", so a bare authority still yields a path.
        if (TextUtils.isEmpty(uribuilder.getPath())) {
            uribuilder.setPath("/");
        }
        return uribuilder.toUri();
    }
}
