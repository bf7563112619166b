/*
 * Rebuilds a URI string from the components of an existing java.net.URI, letting callers replace
 * scheme, host, port, user info, path and fragment or append query parameters. The constructor
 * copies both the raw (already encoded) and decoded forms of each component. buildString writes a
 * raw form when present and otherwise encodes the decoded one through UriEncoder with UTF-8. Each
 * setter clears the raw field it supersedes and the stored scheme-specific part, which would
 * otherwise be written verbatim and hide the change; toUri parses the built string, while toString
 * returns it unparsed.
 */
package app.net.uri;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;

import org.apache.http.conn.util.InetAddressUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class UriBuilder {
    private String scheme;
    /**
     * While non-null, written verbatim after the scheme in place of authority, path and query.
     */
    private String schemeSpecificPart;
    private String rawAuthority;
    private String host;
    /**
     * -1 means no port; buildString writes ":port" only for values of zero or more.
     */
    private int port;
    private String rawUserInfo;
    private String userInfo;
    private String rawPath;
    private String path;
    /**
     * Null when the source URI had no query or an empty one; rawQuery wins over this list until
     * addQueryParams clears it.
     */
    private List<NameValuePair> queryParams;
    private String fragment;

    private String rawFragment;

    private String query;
    private String rawQuery;

    public UriBuilder(final URI uri) {
        setFromUri(uri);
    }

    private String buildString() {
        final StringBuilder buf = new StringBuilder();

        String s;
        if (scheme != null) {
            buf.append(scheme);
            buf.append(':');
        }
        if (this.schemeSpecificPart == null) {
            if (this.rawAuthority != null) {
                buf.append("//").append(this.rawAuthority);
            } else if (this.host != null) {
                buf.append("//");
                // User info precedes the host only when a host is set; the raw form is used as is,
                // the decoded form is encoded first.
                s = this.rawUserInfo;
                if (s == null) {
                    s = this.userInfo;
                    if (s != null) {
                        s = encodeUserInfo(s);
                        buf.append(s);
                        buf.append("@");
                    }
                } else {
                    buf.append(s);
                    buf.append("@");
                }
                s = this.host;
                // An IPv6 literal is bracketed: "[" and the host go in here and s becomes "]" for
                // the shared append below, so ::1 is written as [::1].
                if (InetAddressUtils.isIPv6Address(this.host)) {
                    buf.append("[");
                    buf.append(this.host);
                    s = "]";
                }
                buf.append(s);
                if (port >= 0) {
                    buf.append(":");
                    buf.append(port);
                }
            }
            if (this.rawPath != null) {
                // The raw path stays encoded; only a run of leading slashes is collapsed to one.
                s = stripLeadingSlashes(this.rawPath);
                buf.append(s);
            } else if (this.path != null) {
                s = stripLeadingSlashes(this.path);
                s = encodePath(s);
                // a relative path after an authority needs the '/' between them
                if ((this.rawAuthority != null || this.host != null) && s.length() > 0 && s.charAt(0) != '/') {
                    buf.append('/');
                }
                buf.append(s);
            }
            // Query precedence is rawQuery, then the parameter list, then the plain query string.
            if (this.rawQuery != null) {
                s = this.rawQuery;
                buf.append("?");
                buf.append(s);
            } else if (this.queryParams != null) {
                s = encodeParams(queryParams);
                buf.append("?");
                buf.append(s);
            } else if (this.query != null) {
                s = encodeComponent(this.query);
                buf.append("?");
                buf.append(s);
            }
        } else {
            buf.append(this.schemeSpecificPart);
        }
        if (this.rawFragment != null) {
            s = this.rawFragment;
            buf.append("#");
            buf.append(s);
        } else if (this.fragment != null) {
            s = encodeComponent(this.fragment);
            buf.append("#");
            buf.append(s);
        }
        return buf.toString();
    }

    /**
     * Called only from the constructor; uri.getPort gives -1 when the URI has no port.
     */
    private void setFromUri(final URI uri) {
        scheme = uri.getScheme();
        schemeSpecificPart = uri.getRawSchemeSpecificPart();
        rawAuthority = uri.getRawAuthority();
        host = uri.getHost();
        port = uri.getPort();
        rawUserInfo = uri.getRawUserInfo();
        userInfo = uri.getUserInfo();
        rawPath = uri.getRawPath();
        path = uri.getPath();
        rawQuery = uri.getRawQuery();
        queryParams = parseQuery(uri.getRawQuery(), Consts.UTF_8);
        rawFragment = uri.getRawFragment();
        fragment = uri.getFragment();
    }

    private String encodePath(final String s) {
        return UriEncoder.encodePath(s, Consts.UTF_8);
    }

    private String encodeComponent(final String s) {
        return UriEncoder.encodeComponent(s, Consts.UTF_8);
    }

    private String encodeParams(final List<NameValuePair> params) {
        return UriEncoder.formatParams(params, Consts.UTF_8);
    }

    private String encodeUserInfo(final String userInfo) {
        return UriEncoder.encodeUserInfo(userInfo, Consts.UTF_8);
    }

    /**
     * A run of leading slashes becomes one: for "///a" n reaches 3 and substring(2) gives "/a";
     * "/a" and "a" return unchanged since n is at most 1.
     */
    private static String stripLeadingSlashes(final String path) {
        if (path == null) {
            return null;
        }
        int n = 0;
        while ((n < path.length()) && (path.charAt(n) == '/')) {
            n++;
        }
        if (n <= 1) {
            return path;
        }
        return path.substring(n - 1);
    }

    private List<NameValuePair> parseQuery(final String rawQuery, final Charset charset) {
        if ((rawQuery != null) && (rawQuery.length() > 0)) {
            return UriEncoder.parseParams(rawQuery, charset);
        }
        return null;
    }

    /**
     * New parameters are appended to those parsed from the original query; clearing rawQuery makes
     * buildString re-encode the whole list, so the old parameters stay in the result.
     */
    public UriBuilder addQueryParams(List<NameValuePair> params) {
        if (this.queryParams == null) {
            queryParams = new ArrayList<>();
        }
        this.queryParams.addAll(params);
        this.rawQuery = null;
        this.schemeSpecificPart = null;
        this.query = null;
        return this;
    }

    public URI toUri() throws URISyntaxException {
        return new URI(buildString());
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return this.path;
    }

    public String getUserInfo() {
        return userInfo;
    }

    /**
     * Clearing rawFragment makes this value the one written; null with no raw form drops the "#"
     * part.
     */
    public UriBuilder setFragment(final String fragment) {
        this.fragment = fragment;
        this.rawFragment = null;
        return this;
    }

    /**
     * Clearing rawAuthority makes buildString assemble the authority from user info, host and
     * port; a null host with no raw authority writes no authority at all.
     */
    public UriBuilder setHost(final String host) {
        this.host = host;
        this.schemeSpecificPart = null;
        this.rawAuthority = null;
        return this;
    }

    public UriBuilder setPath(final String path) {
        this.path = path;
        this.schemeSpecificPart = null;
        this.rawPath = null;
        return this;
    }

    /**
     * Any negative port is stored as -1, meaning none.
     */
    public UriBuilder setPort(final int port) {
        this.port = port < 0 ? -1 : port;
        this.schemeSpecificPart = null;
        this.rawAuthority = null;
        return this;
    }

    /**
     * No raw field is cleared, since buildString writes the scheme separately ahead of every other
     * part.
     */
    public UriBuilder setScheme(final String scheme) {
        this.scheme = scheme;
        return this;
    }

    /**
     * Clearing rawUserInfo lets the new value be written in encoded form; null leaves no user info
     * and no "@".
     */
    public UriBuilder setUserInfo(final String userInfo) {
        this.userInfo = userInfo;
        this.schemeSpecificPart = null;
        this.rawAuthority = null;
        this.rawUserInfo = null;
        return this;
    }

    @Override
    public String toString() {
        return buildString();
    }
}
