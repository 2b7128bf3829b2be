/*
 * Composes a tweet about the page shown in a LinkTracedWebView. The client's original URL and its
 * title, with articleTitle as fallback, are read on the calling thread. A new thread then asks the
 * shortener service for a short URL and builds the text from the title, the URL, an app line and
 * advertiseUrl. It then opens TweetComposer's composer with that text. Fabric is set up with
 * TweetComposer on every call, before the builder is made.
 */
package tb.android.linktracer.engine;

import android.app.Activity;
import android.util.Log;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import tb.android.linktracerengine.R;

public class TweetAds {
    protected static final String TAG = TweetAds.class.getCanonicalName();
    private static final String GOOGLE_URL_SHORTENER = "https://www.googleapis.com/urlshortener/v1/url";
    protected static final String SPACE = " ";
    /**
     * Fallback title for pages whose client title is null or empty; it is static, so all callers
     * share one value.
     */
    public static String articleTitle = "";
    public static String advertiseUrl = "ads.example/app";

    /**
     * Returns at once, while shortening and the composer run on a new thread. The text is the
     * title, a space, the URL, a space, the tw_ad_app string, a space and advertiseUrl.
     */
    public void tweet(final Activity context, LinkTracedWebView webView) {
        final String url = webView.getClient().getOriginalUrl();
        String title = webView.getClient().getTitle();
        // The page's own title, else the one set when its article was opened; articleTitle itself
        // is left unchanged, so a later tweet doesn't take this page's title.
        final String tweetTitle = (title != null && !title.isEmpty()) ? title : articleTitle;


        Fabric.with(context, new TweetComposer());
        final TweetComposer.Builder builder = new TweetComposer.Builder(context);
        Log.d(TAG, "title: " + tweetTitle);

        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                String shortUrl = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    URI shortener = new URI(GOOGLE_URL_SHORTENER);
                    HttpPost httpReq = new HttpPost(shortener);
                    httpReq.addHeader("Content-Type", "application/json");
                    StringBuilder jsonParam = new StringBuilder();
                    // The request body is a one-field JSON-style object holding the long URL.
                    jsonParam.append("{'longUrl': '");
                    jsonParam.append(url);
                    jsonParam.append("'}");
                    httpReq.setEntity(new StringEntity(jsonParam.toString()));
                    HttpResponse httpRes = httpClient.execute(httpReq);
                    try (BufferedReader inputReader = new BufferedReader(new InputStreamReader(httpRes.getEntity().getContent()))) {
                        String line;
                        while ((line = inputReader.readLine()) != null) {
                            line = line.trim();
                            if (line.startsWith("\"id")) {
                                String jsonVal = line.split(":")[2];
                                Log.d(TAG, "jsonVal: " + jsonVal);
                                shortUrl = jsonVal.substring(2, jsonVal.length() - 2);
                            }
                        }
                    }
                    Log.d(TAG, "url: " + shortUrl);
                } catch (URISyntaxException e) {
                    // Each failure is only printed; shortUrl stays null and the tweet still goes
                    // out with the long URL.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An empty title falls back to the tw_ad_article string resource, so the text
                // never begins with a bare URL.
                if (tweetTitle != null && !tweetTitle.isEmpty()) {
                    sb.append(tweetTitle);
                } else {
                    sb.append(context.getString(R.string.tw_ad_article));
                }
                // Without a short URL, as when the shortener fails or its reply has no id, the
                // article's own URL is given.
                sb.append(SPACE).append(shortUrl != null ? shortUrl : url).append(SPACE);
                Log.d(TAG, "StringBuilder: " + sb.toString());
                sb.append(context.getString(R.string.tw_ad_app))
                    .append(SPACE)
                    .append(advertiseUrl);
                // Opens the composer with the full text, whether or not shortening succeeded.
                builder.text(sb.toString()).show();
            }
        }).start();
    }

}
