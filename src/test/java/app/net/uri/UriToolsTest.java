/*
 * Calls the URI helpers and the request config directly. UriBuilder replaces parts of an existing
 * URI and encodes added query pairs. UriUtils.resolveReference resolves relative references.
 * RequestConfig's builder defaults show through toString, and ObjectCloner splits Cloneable from
 * other objects.
 */
package app.net.uri;

import static org.junit.Assert.*;

import org.apache.http.HttpHost;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.http.RequestConfig;

/** URI building and resolving, the request config and the cloner, called as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class UriToolsTest {

    @Test
    public void builderReplacesPartsAndEncodesAddedParameters() throws Exception {
        // User info and the existing query x=1 survive while host, port and path are replaced;
        // passing null drops the fragment, and a path given without a leading slash still comes
        // out as /api/posts.
        URI uri = new UriBuilder(URI.create("http://user@Example.com:8080/a/b?x=1#top"))
                .setHost("127.0.0.1").setPort(8090).setPath("api/posts").setFragment(null)
                .addQueryParams(Arrays.asList(new BasicNameValuePair("q", "PS 教程"))).toUri();
        // The added pair is form-encoded: the space turns into + and the non-ASCII text into
        // percent-encoded UTF-8 bytes.
        assertEquals("http://user@127.0.0.1:8090/api/posts?x=1&q=PS+%E6%95%99%E7%A8%8B", uri.toString());
    }

    @Test
    public void relativeReferencesResolveAgainstTheBase() {
        URI base = URI.create("http://h.com/a/b/c?q=1");
        // ../ from /a/b/c climbs to /a/, ./ is removed and the base query is not carried over; a
        // query-only reference keeps the base path and replaces just the query.
        assertEquals("http://h.com/a/d/e", UriUtils.resolveReference(base, URI.create("../d/./e")).toString());
        assertEquals("http://h.com/a/b/c?page=2", UriUtils.resolveReference(base, URI.create("?page=2")).toString());
    }

    @Test
    public void configIsBuiltAndPrinted() {
        RequestConfig config = RequestConfig.newBuilder().setConnectTimeout(3000).setCircularRedirectsAllowed(true)
                .setProxy(new HttpHost("127.0.0.1", 8090, "http")).build();
        String text = config.toString();
        assertTrue(text.contains("connectTimeout=3000"));
        assertTrue(text.contains("proxy=http://127.0.0.1:8090"));
        assertTrue(text.contains("circularRedirectsAllowed=true"));
        // maxRedirects and socketTimeout were never set, so these lines pin the builder defaults
        // of 50 and -1.
        assertTrue(text.contains("maxRedirects=50"));
        assertTrue(text.contains("socketTimeout=-1"));
    }

    @Test
    public void clonerCopiesCloneablesOnly() throws Exception {
        List<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        List<String> copy = ObjectCloner.cloneObject(list);
        assertNotSame(list, copy);
        assertEquals(list, copy);
        try {
            // A String is not Cloneable, so the cloner throws CloneNotSupportedException rather
            // than returning it.
            ObjectCloner.cloneObject("text");
            fail();
        } catch (CloneNotSupportedException expected) {
        }
    }
}
