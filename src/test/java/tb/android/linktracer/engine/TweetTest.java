package tb.android.linktracer.engine;

import org.junit.Test;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;
import tb.android.AppTest;
import tb.android.linktracerengine.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TweetTest extends AppTest {

    @Test
    public void theTweetButtonComposesTheTitleTheShortUrlAndTheAppsAd() throws Exception {
        HttpServer shortener = StandInServer.serveShortener();
        try {
            String text = tweetFirstArticle();
            // The short code is not fixed, so only a run of word characters after short.example/
            // is matched.
            assertTrue(text, text.matches("Snow closes the mountain pass short\\.example/\\w+ "
                    + "Read with Matome Engine: ads\\.example/app"));
        } finally {
            // Stopping in finally frees the server even when the assertion above fails.
            shortener.stop(0);
        }
    }

    @Test
    public void withTheShortenerUnreachableTheTweetGivesTheArticlesOwnUrl() throws Exception {
        assertEquals("Snow closes the mountain pass http://rss-feed-a.example/articles/1.html "
                + "Read with Matome Engine: ads.example/app", tweetFirstArticle());
    }

    private String tweetFirstArticle() throws Exception {
        sites = StandInServer.serveSites();
        tap(openArticle(startApp(4), 0).getView().findViewById(R.id.tweet_button));
        // The share activity may not have started by the time tap returns, so this polls until
        // Robolectric records a started intent before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent composer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, composer.getAction());
        return composer.getStringExtra(Intent.EXTRA_TEXT);
    }
}
