/*
 * Turns an RSS stream into RssArticleData objects, using an XmlPullParser with the encoding given
 * to the constructor. One pass walks the events. The channel title becomes the subtitle of each
 * later item, and each item start tag creates an article. Title, date, link, description and
 * content:encoded tags inside the item fill its fields, and the first src value in description or
 * encoded HTML becomes the image when it ends in a listed extension. A closed item is validated
 * and appended; a parse or read error ends the walk and returns the items gathered so far minus
 * the last one.
 */
package tb.android.matomeengine;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tb.android.multirowcustom.RssArticleData;

public class RssParser {
    private final static String TAG = RssParser.class.getCanonicalName();
    private final static String RSS_TITLE = "title";
    private final static String RSS_ITEM = "item";
    private final static String RSS_DESC = "description";
    private final static String RSS_DATE = "date";
    private final static String RSS_LINK = "link";
    private final static String CONTENT = "content";
    private final static String ENCODED = "encoded";
    /**
     * A char widened to int, so indexOf(int, int) finds the closing quote of the src value.
     */
    private final static int IMG_END = '\"';
    private final static String IMG_START = "src=\"";
    private final static String IMG_START_GAWKER = IMG_START;
    /**
     * Matched with a case-sensitive endsWith, which is why each extension is listed in both lower
     * and upper case; a mixed spelling such as .Jpg does not match.
     */
    private final static String[] IMG_EXTENSION = {".jpg",
                                         ".JPG",
                                         ".jpeg",
                                         ".JPEG",
                                         ".gif",
                                         ".GIF",
                                         ".png",
                                         ".PNG",
                                         ".bmp",
                                         ".BMP",
                                         ".webp",
                                         ".WEBP",};
    private String encoding;

    public RssParser(String encoding) {
        this.encoding = encoding;
    }

    public List<RssArticleData> parseRss(InputStream is) {
        Log.v(TAG, "start parsing");
        XmlPullParser parser = Xml.newPullParser();
        ArrayList<RssArticleData> rssArticles = new ArrayList<RssArticleData>();
        try {
            parser.setInput(is, encoding);
            int eventType = parser.getEventType();
            // Null outside an item; while it is null, title, date, link and description tags are
            // ignored.
            RssArticleData currentItem = null;
            // Set from the first channel title found and copied into every item created after it.
            String subtitle = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equals("channel")) {
                            // Read the channel title as subtitle, giving up after a few events
                            int infiniteLoopStopper = 0;
                            // Looks at no more than ten events after the channel start. If no
                            // title start tag appears among them, the subtitle stays null and a
                            // later channel tag would try again. Events consumed here are never
                            // seen by the outer switch.
                            while (subtitle == null && infiniteLoopStopper < 10) {
                                eventType = parser.next();
                                Log.d("", "eventType: " + eventType);
                                if (eventType == XmlPullParser.START_TAG &&
                                        parser.getName().equals("title")) {
                                    parser.next();
                                    subtitle = parser.getText();
                                    Log.d("", "subtitle: " + subtitle);
                                }
                                infiniteLoopStopper++;
                            }
                        }
                        try {
                            // Each branch that calls nextText leaves the parser on that element's
                            // end tag, which the outer next() then steps past; no item tag is read
                            // with nextText, so item end tags still reach the switch.
                            if (tag.equals(RSS_ITEM)) {
                                currentItem = new RssArticleData();
                                currentItem.setSubtitle(subtitle);
                            } else if (tag.equals(RSS_TITLE) && 
                                    currentItem != null) {
                                currentItem.setTitle(parser.nextText());
                            } else if (tag.equals(RSS_DATE) &&
                                    currentItem != null) {
                                currentItem.setDate(parser.nextText());
                            } else if (tag.equals(RSS_LINK) &&
                                    currentItem != null) {
                                currentItem.setUrl(parser.nextText());
                            } else if (tag.equals(ENCODED) &&
                                    parser.getPrefix().equals(CONTENT)) {
                                String content = parser.nextText();
                                // Example: for <img src="a.jpg">, indexOf finds src=" at 5, so
                                // imgStart is 10 and imgEnd is the next quote at 15, giving the
                                // candidate a.jpg.
                                int imgStart = 
                                    content.indexOf(IMG_START_GAWKER) + 
                                        IMG_START_GAWKER.length();
                                int imgEnd = content.indexOf(IMG_END, imgStart);
                                Log.v(TAG, "imgStart : " + imgStart +
                                        ", imgEnd : " + imgEnd);
                                // A URL is taken only when the closing quote comes after the
                                // start, which excludes an empty value and a missing closing
                                // quote, where imgEnd is -1.
                                if (imgStart < imgEnd &&
                                        imgEnd - imgStart < content.length()) {
                                    Log.v(TAG, "imgStart : " + imgStart +
                                            ", imgEnd : " + imgEnd +
                                            ", substr : " +
                                            content.substring(imgStart, imgEnd));
                                    String imgUrl = content.substring(imgStart, imgEnd);
                                    // A later valid image from the other of the two HTML-bearing
                                    // tags in the same item replaces this one.
                                    if (isValidImgUrl(imgUrl)) {
                                        currentItem.setImgUrl(imgUrl);
                                    }
                                }
                            } else if (tag.equals(RSS_DESC) &&
                                    currentItem != null) {
                                // Same extraction as for content:encoded, applied to the
                                // description text.
                                String content = parser.nextText();
                                int imgStart = 
                                    content.indexOf(IMG_START) + 
                                        IMG_START.length();
                                int imgEnd = content.indexOf(IMG_END, imgStart);
                                if (imgStart < imgEnd &&
                                        imgEnd - imgStart < content.length()) {
                                    String imgUrl = content.substring(imgStart, imgEnd);
                                    if (isValidImgUrl(imgUrl)) {
                                        currentItem.setImgUrl(imgUrl);
                                    }
                                }
                            }
                        } catch (UnsupportedOperationException e) {
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        // validateItem throws IllegalStateException for an item without a title or
                        // link. It leaves parseRss, and RssParserTask drops that host's whole feed.
                        if (tag != null && tag.equals(RSS_ITEM)) {
                            validateItem(currentItem);
                            // The item is appended only after validation passes. currentItem is
                            // then reset, so field tags outside the next item are ignored.
                            rssArticles.add(currentItem);
                            currentItem = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Items closed before the error are kept except the last one added, and the partly
            // read item in currentItem is dropped.
            removeLastIndexItem(rssArticles);
        } catch (IOException e) {
            e.printStackTrace();
            removeLastIndexItem(rssArticles);
        }
        return rssArticles;
    }

    /**
     * True when the URL ends with any listed extension; a query after the extension, as in
     * a.jpg?x=1, makes it fail.
     */
    private boolean isValidImgUrl(String imgUrl) {
        boolean isValid = false;
        Log.d(TAG, "imgUrl is " + imgUrl);
        for (String validExt : IMG_EXTENSION) {
            if (imgUrl.endsWith(validExt)) {
                isValid = true;
                break;
            }
        }
        return isValid;
    }

    private void removeLastIndexItem(ArrayList<RssArticleData> list) {
        // Does nothing on an empty list.
        if (list.size() != 0) {
            list.remove(list.size() - 1);
        }
    }

    private void validateItem(RssArticleData currentItem) {
        // getUrl gives "" for a missing link.
        if (currentItem.getTitle() == null ||
                currentItem.getUrl().length() == 0) {
            // The message lists the item's fields, so the stack trace shows which entry was
            // refused.
            StringBuilder sb = new StringBuilder();
            sb.append("title: ")
                    .append(currentItem.getTitle())
                    .append(", subTitle: ")
                    .append(currentItem.getSubTitle())
                    .append(", date: ")
                    .append(currentItem.getDate())
                    .append(", url")
                    .append(currentItem.getUrl());
            throw new IllegalStateException(sb.toString());
        }
    }
}
