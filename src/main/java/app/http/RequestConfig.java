/*
 * Holds settings for one HTTP request: expect-continue, proxy, local address, stale-connection
 * check, cookie spec, redirect rules, authentication and three timeouts. Values are set on the
 * nested Builder and copied into a RequestConfig's final fields by build(). DEFAULT is a config
 * built from an untouched Builder. Both the Builder constructor and the RequestConfig constructor
 * are package-private, so code outside app.http gets a builder from newBuilder() and a config from
 * build() or DEFAULT.
 */
package app.http;

import org.apache.http.HttpHost;

import java.net.InetAddress;
import java.util.Collection;

/**
 * Fields are final and set only in the constructor, so a built config does not change, though the
 * two collections it holds are the caller's own objects.
 */
public class RequestConfig implements Cloneable {

    /**
     * Built from the Builder defaults: stale check, redirects, relative redirects and
     * authentication on, at most 50 redirects, all three timeouts -1, expect-continue and circular
     * redirects off, and proxy, local address, cookie spec and both scheme lists null.
     */
    public static final RequestConfig DEFAULT = new Builder().build();

    /**
     * Determines whether the 'Expect: 100-Continue' handshake is enabled.
     * <p>
     * Default: <code>false</code>
     */
    private final boolean expectContinueEnabled;
    private final HttpHost proxy;
    private final InetAddress localAddress;

    private final boolean staleConnectionCheckEnabled;

    private final String cookieSpec;
    private final boolean redirectsEnabled;
    private final boolean relativeRedirectsAllowed;
    private final boolean circularRedirectsAllowed;
    private final int maxRedirects;
    private final boolean authenticationEnabled;
    /**
     * Stored by reference as passed to the builder, so changing that collection later shows
     * through this config.
     */
    private final Collection<String> targetPreferredAuthSchemes;
    private final Collection<String> proxyPreferredAuthSchemes;
    /**
     * These three timeouts default to -1 in the Builder.
     */
    private final int connectionRequestTimeout;
    private final int connectTimeout;
    private final int socketTimeout;

    /**
     * Arguments are taken by position; many are adjacent booleans or ints, so a caller that swaps
     * two of them still compiles.
     */
    RequestConfig(
            final boolean expectContinueEnabled,
            final HttpHost proxy,
            final InetAddress localAddress,
            final boolean staleConnectionCheckEnabled,
            final String cookieSpec,
            final boolean redirectsEnabled,
            final boolean relativeRedirectsAllowed,
            final boolean circularRedirectsAllowed,
            final int maxRedirects,
            final boolean authenticationEnabled,
            final Collection<String> targetPreferredAuthSchemes,
            final Collection<String> proxyPreferredAuthSchemes,
            final int connectionRequestTimeout,
            final int connectTimeout,
            final int socketTimeout) {
        super();
        this.expectContinueEnabled = expectContinueEnabled;
        this.proxy = proxy;
        this.localAddress = localAddress;
        this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
        this.cookieSpec = cookieSpec;
        this.redirectsEnabled = redirectsEnabled;
        this.relativeRedirectsAllowed = relativeRedirectsAllowed;
        this.circularRedirectsAllowed = circularRedirectsAllowed;
        this.maxRedirects = maxRedirects;
        this.authenticationEnabled = authenticationEnabled;
        this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
        this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
        this.connectionRequestTimeout = connectionRequestTimeout;
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
    }

    /**
     * Returns a new builder with the defaults on each call, so builders are not shared between
     * callers.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the proxy, the address and both
     * collections with the original; since the class is Cloneable, the declared exception is not
     * thrown.
     */
    @Override
    protected RequestConfig clone() throws CloneNotSupportedException {
        return (RequestConfig) super.clone();
    }

    /**
     * Defines cookie management specification.
     */
    public String getCookieSpec() {
        // Null unless set on the builder.
        return cookieSpec;
    }

    /**
     * Determines the order of preference for supported authentication schemes
     * when authenticating with the proxy.
     */
    public  Collection<String> getProxyPreferredAuthSchemes() {
        // Null unless set, and returned as stored rather than copied.
        return proxyPreferredAuthSchemes;
    }

    /**
     * Determines the order of preference for supported authentication schemes
     * when authenticating with the origin server.
     */
    public Collection<String> getTargetPreferredAuthSchemes() {
        return targetPreferredAuthSchemes;
    }


    /**
     * Determines whether circular redirects (redirects to the same location)
     * should be allowed.
     * <p>
     * Default: <code>false</code>
     */
    public boolean isCircularRedirectsAllowed() {
        return circularRedirectsAllowed;
    }

    /**
     * Determines whether relative redirects are allowed.
     * <p>
     * Default: <code>true</code>
     */

    public boolean isRelativeRedirectsAllowed() {
        return relativeRedirectsAllowed;
    }

    /**
     * Lists all fifteen fields in a fixed order; null references print as null.
     */
    @Override
    public String toString() {
        return "[expectContinueEnabled=" + expectContinueEnabled +
                ", proxy=" + proxy +
                ", localAddress=" + localAddress +
                ", staleConnectionCheckEnabled=" + staleConnectionCheckEnabled +
                ", cookieSpec=" + cookieSpec +
                ", redirectsEnabled=" + redirectsEnabled +
                ", relativeRedirectsAllowed=" + relativeRedirectsAllowed +
                ", maxRedirects=" + maxRedirects +
                ", circularRedirectsAllowed=" + circularRedirectsAllowed +
                ", authenticationEnabled=" + authenticationEnabled +
                ", targetPreferredAuthSchemes=" + targetPreferredAuthSchemes +
                ", proxyPreferredAuthSchemes=" + proxyPreferredAuthSchemes +
                ", connectionRequestTimeout=" + connectionRequestTimeout +
                ", connectTimeout=" + connectTimeout +
                ", socketTimeout=" + socketTimeout +
                "]";
    }

    /**
     * Mutable and chainable: each setter stores its value and returns this. build() can be called
     * more than once; each call makes a new config from the current values, and all of them share
     * any collections passed in.
     */
    public static class Builder {

        private boolean expectContinueEnabled;
        private HttpHost proxy;
        private InetAddress localAddress;
        private boolean staleConnectionCheckEnabled;
        private String cookieSpec;
        private boolean redirectsEnabled;
        private boolean relativeRedirectsAllowed;
        private boolean circularRedirectsAllowed;
        private int maxRedirects;
        private boolean authenticationEnabled;
        private Collection<String> targetPreferredAuthSchemes;
        private Collection<String> proxyPreferredAuthSchemes;
        private int connectionRequestTimeout;
        private int connectTimeout;
        private int socketTimeout;

        /**
         * Only these fields get values other than Java's defaults; the rest start false or null,
         * so new Builder().build().getCookieSpec() is null.
         */
        Builder() {
            super();
            this.staleConnectionCheckEnabled = true;
            this.redirectsEnabled = true;
            this.maxRedirects = 50;
            this.relativeRedirectsAllowed = true;
            this.authenticationEnabled = true;
            this.connectionRequestTimeout = -1;
            this.connectTimeout = -1;
            this.socketTimeout = -1;
        }

        /**
         * Passes the builder fields in the constructor's parameter order; a new field has to go in
         * the same slot in both places, or values land in the wrong setting.
         */
        public RequestConfig build() {
            return new RequestConfig(
                    expectContinueEnabled,
                    proxy,
                    localAddress,
                    staleConnectionCheckEnabled,
                    cookieSpec,
                    redirectsEnabled,
                    relativeRedirectsAllowed,
                    circularRedirectsAllowed,
                    maxRedirects,
                    authenticationEnabled,
                    targetPreferredAuthSchemes,
                    proxyPreferredAuthSchemes,
                    connectionRequestTimeout,
                    connectTimeout,
                    socketTimeout);
        }

        public Builder setAuthenticationEnabled(final boolean authenticationEnabled) {
            this.authenticationEnabled = authenticationEnabled;
            return this;
        }

        public Builder setCircularRedirectsAllowed(final boolean circularRedirectsAllowed) {
            this.circularRedirectsAllowed = circularRedirectsAllowed;
            return this;
        }

        /**
         * Stored as given with no range check; the default is -1.
         */
        public Builder setConnectTimeout(final int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setConnectionRequestTimeout(final int connectionRequestTimeout) {
            this.connectionRequestTimeout = connectionRequestTimeout;
            return this;
        }

        public Builder setCookieSpec(final String cookieSpec) {
            this.cookieSpec = cookieSpec;
            return this;
        }

        public Builder setExpectContinueEnabled(final boolean expectContinueEnabled) {
            this.expectContinueEnabled = expectContinueEnabled;
            return this;
        }

        public Builder setLocalAddress(final InetAddress localAddress) {
            this.localAddress = localAddress;
            return this;
        }

        /**
         * Any int is stored, including zero or negatives; setMaxRedirects(0).build() yields a
         * config whose toString shows maxRedirects=0.
         */
        public Builder setMaxRedirects(final int maxRedirects) {
            this.maxRedirects = maxRedirects;
            return this;
        }

        public Builder setProxy(final HttpHost proxy) {
            this.proxy = proxy;
            return this;
        }

        /**
         * Keeps the caller's collection itself, so later edits to it show in configs already
         * built.
         */
        public Builder setTargetPreferredAuthSchemes(final Collection<String> targetPreferredAuthSchemes) {
            this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
            return this;
        }

        public Builder setRedirectsEnabled(final boolean redirectsEnabled) {
            this.redirectsEnabled = redirectsEnabled;
            return this;
        }

        public Builder setRelativeRedirectsAllowed(final boolean relativeRedirectsAllowed) {
            this.relativeRedirectsAllowed = relativeRedirectsAllowed;
            return this;
        }

        public Builder setSocketTimeout(final int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        public Builder setStaleConnectionCheckEnabled(final boolean staleConnectionCheckEnabled) {
            this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
            return this;
        }

        public Builder setProxyPreferredAuthSchemes(final Collection<String> proxyPreferredAuthSchemes) {
            this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
            return this;
        }
    }
}
