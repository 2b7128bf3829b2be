/*
 * Follows a chain of links by their visible text. traceUrl fetches a page with Jsoup, asks
 * LabelFinder for a node whose HTML contains linkLabel, and recurses into its link until no
 * further link turns up. tracedUrls keeps every URL this instance has fetched, so a link back to
 * one of them ends the chain. LabelFinder keeps its last match in labelCandidate, so find must run
 * before getNextUrl. Fetches block, so the caller shown runs traceUrl in an AsyncTask.
 */
package tb.android.linktracer.engine;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

/**
 * リンク追跡クラス
 *
 */
public class LinkTracer {
    private static final String ATTR_HREF = "href";
    /**
     * Matches inside these tags are dropped, since they hold no link to follow.
     */
    private static final String[] IGNORE_TAGS = { "meta", "title" };
    private final String linkLabel;
    private LabelFinder labelFinder;
    /**
     * Grows across calls, so reusing an instance for a second trace treats the first trace's URLs
     * as already visited.
     */
    private final Set<String> tracedUrls = new HashSet<String>();

    /**
     * コンストラクタ
     * @param linkLabel 追跡したいリンクのラベル
     */
    public LinkTracer(String linkLabel) {
        this.linkLabel = linkLabel;
        labelFinder = new LabelFinder();
    }

    /**
     * 入力されたURLのHTML内で指定ラベル付けされたリンクを再帰的に辿り、最終的なURLを返す。
     * 指定ラベル付けされたリンクが見つからない場合には入力されたURLを返す。
     * A link back to a page already traced also ends the trace at the input URL.
     *
     * @param url
     * @return 辿り着いたURL。HTMLの取得に失敗した場合にはnull
     */
    public String traceUrl(String url) {
        System.out.println("traceUrl: " + url);
        tracedUrls.add(url);
        try {
            Document doc = Jsoup.connect(url).get();
            List<Node> nodeList = doc.childNodes();
            // Only the document's top-level nodes are looped over here, and find descends into
            // each. For example, if page A links B with the label, B links C, and C has no such
            // link, then traceUrl(A) calls traceUrl(B), which calls traceUrl(C); that returns C,
            // and C is passed back up to A.
            for (Node n : nodeList) {
                if (labelFinder.find(n)) {
                    String nextUrl = labelFinder.getNextUrl();
                    System.out.println(labelFinder.getNextUrl());
                    if (nextUrl != null && !tracedUrls.contains(nextUrl)) {
                        // break makes the first top-level node that leads to a new URL decide the
                        // result; a null from a deeper failure is passed all the way up.
                        url = traceUrl(nextUrl);
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // null tells the caller that fetching failed, even if earlier pages in the chain were
            // fetched.
            url = null;
        }
        return url;
    }

    /**
     * Prints each visited node's name and, for elements, their inner HTML.
     */
    private class HtmlViewer implements NodeVisitor {

        @Override
        public void head(Node node, int depth) {
            System.out.println("node name: " + node.nodeName());
            if (node instanceof Element) {
                System.out.println("html: " + ((Element) node).html());
            }
        }

        @Override
        public void tail(Node node, int depth) {
            // nothing
        }

    }

    /**
     * 指定されたラベルの付いたリンクを探索するクラス
     */
    private class LabelFinder {
        /**
         * Deepest node matched by the last find call, or null if that match was in an ignored tag.
         */
        Node labelCandidate;
        boolean ignored;

        /**
         * 最終的に見つかったラベル付きリンクのエレメントを取得する
         * @return 見つかった場合はそのエレメント、見つからなかった場合はnull
         */
        public Node getLabel() {
            // ノードがaタグの場合とaタグの直下にテキストノードがある場合は
            // ノードの親要素を持ってくる
            return (labelCandidate != null) ? labelCandidate.parent() : null;
        }

        /**
         * 指定のelementの中でラベルと一致する要素があった場合にtrueを返す
         */
        public boolean find(Node n) {
            // n.toString() is the node's outer HTML, so the label can match inside attributes as
            // well as text. The search descends while children still contain the label and is true
            // only at a matching leaf, usually a text node whose parent is the link. For example,
            // with label Next and <p><a href=x>Next</a></p>, it goes p, then a, then the text
            // node, and getLabel returns the a element.
            boolean found = false;
            // ラベルとアンカータグ内テキストが一致するかの判定
            if (n.toString().contains(linkLabel)) {
                // これ以上nのchildNodeは検索しない
                if (isIgnored(n)) {
                    labelCandidate = null;
                    ignored = true;
                } else {
                    labelCandidate = n;
                    List<Node> nodeList = n.childNodes();
                    // A matching leaf ends the search; a match in an ignored tag returns false
                    // instead, after clearing labelCandidate.
                    if (nodeList.size() == 0) {
                        found = true;
                    } else {
                        for (Node child : nodeList) {
                            if (find(child)) {
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
            return found;
        }

        /**
         * 指定のタグが無視対象かどうか判定する。
         * 判定対象のタグは{@link LinkTracer#IGNORE_TAGS}に記載されている。
         * @param n 判定対象
         * @return 無視する場合はtrue
         */
        public boolean isIgnored(Node n) {
            boolean found = false;
            String tagName = n.nodeName();
            for (String tag : IGNORE_TAGS) {
                // nodeName is lower-cased, so tag names match whatever their case.
                if (tagName.toLowerCase().equals(tag)) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        public String getNextUrl() {
            // Reads href from the parent of the matched node. null, when nothing matched or that
            // parent has no href, ends the chain in traceUrl.
            if (labelCandidate != null && getLabel().hasAttr(ATTR_HREF)) {
                // Resolved against the page's own URL, so a relative link can be fetched too.
                return getLabel().absUrl(ATTR_HREF);
            } else {
                return null;
            }
        }

    }
}
