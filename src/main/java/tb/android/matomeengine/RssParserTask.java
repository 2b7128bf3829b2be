/*
 * Downloads and parses a list of RSS hosts on an AsyncTask, then hands the combined articles to an
 * ArticleReceiver. onPreExecute shows a cancellable progress dialog only when the task runs in the
 * foreground. doInBackground reads each host in turn on a worker thread, with an RssParser chosen
 * by the host's encoding. onPostExecute then closes the dialog and delivers the list on the UI
 * thread.
 */
package tb.android.matomeengine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tb.android.multirowcustom.RssArticleData;

public class RssParserTask extends AsyncTask<RssHostManager.RssHost,
Integer, List<RssArticleData>> {
    private final static String TAG = RssParserTask.class.getCanonicalName();
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private RssLoader.ArticleReceiver articleReceiver;
    /**
     * Defaults to IN_FORGROUND, so the two-argument constructor always shows the progress dialog.
     */
    private Run runningAt = Run.IN_FORGROUND;
    /**
     * Holds one RssParser per encoding name, reused for later hosts with the same encoding within
     * this task.
     */
    private Map<String, RssParser> cachedParser = new HashMap<String, RssParser>();
    public static enum Run{
        IN_BACKGROUND,
        IN_FORGROUND,
    }
    public RssParserTask(Context context, 
            RssLoader.ArticleReceiver articleReceiver) {
        Log.d("Constructor", "Context:" + context);
        this.mContext = context;
        this.articleReceiver = articleReceiver;
    }
    
    public RssParserTask(Context context, RssLoader.ArticleReceiver articleReceiver,
            Run whereRunning) {
        Log.d("Constructor", "Context:" + context);
        this.mContext = context;
        this.articleReceiver = articleReceiver;
        this.runningAt = whereRunning;
    }

    @Override
    protected void onPreExecute() {
        if (runningAt == Run.IN_FORGROUND) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(R.string.wait_message));
            // Cancelling passes null to the receiver and cancels the task, so onPostExecute delivers
            // no list afterwards.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    ProgressDialog cancelProgress = new ProgressDialog(mContext);
                    cancelProgress.setMessage("cancelling");
                    articleReceiver.setArticles(null);
                    RssParserTask.this.cancel(true);
                    cancelProgress.dismiss();
                }
            });
            mProgressDialog.show();
        }
    }

    @Override
    protected List<RssArticleData> doInBackground(RssHostManager.RssHost... params) {
        List<RssArticleData> result = new ArrayList<RssArticleData>();
        // A host that can't be read (IOException), or whose feed RssParser refuses for an item
        // without a title or link (IllegalStateException), adds nothing, and the others still
        // load. The result is never null.
        for (int i = 0; i < params.length; i++) {
            InputStream is = null;
            try {
                Log.v(TAG, "Connect to " + params[i].getUrl());
                URL url = new URL(params[i].getUrl());
                URLConnection con = url.openConnection();
                // A host that does not connect within one second throws an IOException and is
                // skipped.
                con.setConnectTimeout(1000);
                is = con.getInputStream();
                String encoding = params[i].getEncoding();
                RssParser parser;
                // Example: two hosts in UTF-8 share one parser, and a third host in another
                // encoding gets its own.
                if (cachedParser.containsKey(encoding)) {
                    parser = cachedParser.get(encoding);
                } else {
                    parser = new RssParser(encoding);
                    cachedParser.put(encoding, parser);
                }
                result.addAll(parser.parseRss(is));
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether parsing succeeded or not; it stays null if the
                // connection failed before the stream opened.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<RssArticleData> articles) {
        // Null when running in the background, because no dialog was created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        articleReceiver.setArticles(articles);
    }
}
