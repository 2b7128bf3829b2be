/*
 * Feeds small RSS 1.0 documents through RssParser.parseRss and checks the articles it builds.
 * CHANNEL holds the header with its namespaces and a channel title; item builds an item and leaves
 * out the title or link when given null. parse runs the parser on UTF-8 bytes, and imgUrl reads an
 * article's private image URL by reflection. The tests cover field mapping and image extraction,
 * an ignored channel description image, items missing a title or link, and a feed cut off
 * mid-item.
 */
package tb.android.matomeengine;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import tb.android.AppTest;
import tb.android.multirowcustom.RssArticleData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

public class RssParserTest extends AppTest {
    /**
     * The document is left open, so each test appends items and, except in the truncated case, its
     * own closing tag.
     */
    private static final String CHANNEL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<rdf:RDF xmlns=\"http://purl.org/rss/1.0/\""
            + " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
            + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
            + "<channel><title>Channel</title><link>http://c.example/</link></channel>";

    /**
     * A null title or link omits that element altogether, which is how the refusal test builds
     * incomplete items.
     */
    private static String item(String title, String link, String rest) {
        return "<item>" + (title != null ? "<title>" + title + "</title>" : "")
                + (link != null ? "<link>" + link + "</link>" : "") + rest + "</item>";
    }

    private static List<RssArticleData> parse(String xml) {
        return new RssParser("utf-8").parseRss(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The field is looked up by its name imgUrl, so renaming it breaks these tests.
     */
    private static Object imgUrl(RssArticleData article) throws ReflectiveOperationException {
        Field imgUrl = RssArticleData.class.getDeclaredField("imgUrl");
        imgUrl.setAccessible(true);
        return imgUrl.get(article);
    }

    @Test
    public void itemsCarryTitleLinkDateTheirImageAndTheChannelTitle() throws Exception {
        List<RssArticleData> articles = parse(CHANNEL
                + item("One", "http://c.example/1", "<dc:date>2026-12-01T10:00:00+09:00</dc:date>"
                        + "<content:encoded><![CDATA[<img src=\"http://c.example/1.jpg\">]]></content:encoded>")
                + item("Two", "http://c.example/2",
                        "<description>&lt;img src=\"http://c.example/2.png\"&gt;</description>")
                + item("Three", "http://c.example/3",
                        "<description>&lt;img src=\"http://c.example/3.jpg?w=1\"&gt;</description>")
                + "</rdf:RDF>");
        assertEquals(3, articles.size());
        RssArticleData one = articles.get(0);
        assertEquals("One", one.getTitle());
        assertEquals("http://c.example/1", one.getUrl());
        assertEquals("2026-12-01T10:00:00+09:00", one.getDate());
        // The channel title becomes the article's subtitle.
        assertEquals("Channel", one.getSubTitle());
        assertEquals("http://c.example/1.jpg", imgUrl(one));
        // The image may come from an img tag in content:encoded CDATA or from an escaped img tag
        // in description.
        assertEquals("http://c.example/2.png", imgUrl(articles.get(1)));
        // Only a URL ending in an image suffix is taken.
        assertNull(imgUrl(articles.get(2)));
    }

    @Test
    public void aChannelDescriptionWithAnImageIsSkipped() throws Exception {
        List<RssArticleData> articles = parse(CHANNEL.replace("</channel>",
                "<description>&lt;img src=\"http://c.example/logo.png\"&gt;</description></channel>")
                + item("One", "http://c.example/1", "") + "</rdf:RDF>");
        assertEquals(1, articles.size());
        // The channel's logo must not end up as the first item's image.
        assertNull(imgUrl(articles.get(0)));
    }

    @Test
    public void anItemWithoutTitleOrLinkIsRefused() {
        // A missing link or a missing title makes the whole parse throw IllegalStateException
        // rather than skipping that item.
        assertThrows(IllegalStateException.class,
                () -> parse(CHANNEL + item("No link", null, "") + "</rdf:RDF>"));
        assertThrows(IllegalStateException.class,
                () -> parse(CHANNEL + item(null, "http://c.example/1", "") + "</rdf:RDF>"));
    }

    @Test
    public void aBrokenFeedGivesTheItemsBeforeTheLastWhole() {
        // The feed stops inside the third item's title. Item Two is complete yet left out, so only
        // One, the item before the last whole one, is returned.
        List<RssArticleData> articles = parse(CHANNEL + item("One", "http://c.example/1", "")
                + item("Two", "http://c.example/2", "") + "<item><title>Thr");
        assertEquals(1, articles.size());
        assertEquals("One", articles.get(0).getTitle());
    }
}
