package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for the browser's POST of a page: Robolectric's WebView drops postUrl. This shadow
 * keeps the address (getLastLoadedUrl, as for loadUrl) and the posted body, so a test or a run
 * can fetch the page as the browser would have. Use it with @Config(shadows = PostingWebView.class).
 */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

    private byte[] postData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        loadUrl(url);
        this.postData = postData;
    }

    /** The body of the last postUrl, or null. */
    public byte[] getPostData() {
        return postData;
    }
}
