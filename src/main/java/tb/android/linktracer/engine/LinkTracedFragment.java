/*
 * Shows a web page in a fragment with a toolbar of back, forward, refresh, add-favorite and tweet
 * buttons. onCreateView inflates the layout, gives all five buttons one touch listener, wraps the
 * WebView in LinkTracedWebView, and loads the INIT_URL argument or DEFAULT_URL. loadUrl rereads
 * the default shared preferences on every call and applies offline, article, image and PC modes
 * before the wrapper loads the URL. Favorites are read from file into favList in setUpFavHandling,
 * added to by the add-favorite button, and written back in onPause. setOfflineMode may be called
 * before the view exists; the value is then kept and applied once onCreateView builds the wrapper.
 */
package tb.android.linktracer.engine;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tb.android.linktracerengine.R;
import tb.android.z.gpfw.AndroidFileReader;
import tb.android.z.gpfw.AndroidFileWriter;
import tb.android.z.gpfw.save.Row;

@SuppressWarnings("deprecation")
public class LinkTracedFragment extends Fragment {

    /**
     * Name under which favWriter writes and favReader reads the favorites list, so both must use
     * the same value.
     */
    public static final String SHARED_PREF_FAV = "LINK_TRACED_FAV_DATA";
    public static final String INIT_URL = "init_url";
    private static final String TAG = LinkTracedFragment.class.getName();
    private static final String DEFAULT_URL = "http://www.google.com";
    private LinkTracedWebView customWebView;
    private View mView;
    protected ImageButton forwardButton;
    protected ImageButton backwardButton;
    protected ImageButton addFavButton;
    protected ImageButton refreshButton;
    private ImageButton tweetButton;
    /**
     * Null until setUpFavHandling runs; after that it is never null, since an empty list replaces
     * a null read.
     */
    protected List<Row<String>> favList;
    protected AndroidFileWriter<List<Row<String>>> favWriter;
    protected AndroidFileReader<List<Row<String>>> favReader;
    private UserAgent userAgent;

    /**
     * Offline setting requested before customWebView existed; setOfflineMode stores it here only
     * while customWebView is null.
     */
    private boolean offlineMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView called");
        
        mView = inflater.inflate(R.layout.fragment_custom_webview, container, false);
        ButtonTouchListener buttonListener = new ButtonTouchListener();
        forwardButton = (ImageButton)mView.findViewById(R.id.webview_forward);
        forwardButton.setOnTouchListener(buttonListener);
        backwardButton = (ImageButton)mView.findViewById(R.id.webview_backward);
        backwardButton.setOnTouchListener(buttonListener);
        addFavButton = (ImageButton)mView.findViewById(R.id.webview_add_fav);
        addFavButton.setOnTouchListener(buttonListener);
        refreshButton = (ImageButton)mView.findViewById(R.id.webview_refresh);
        refreshButton.setOnTouchListener(buttonListener);
        tweetButton = (ImageButton)mView.findViewById(R.id.tweet_button);
        tweetButton.setOnTouchListener(buttonListener);

        WebView webView = (WebView) mView.findViewById(R.id.webView1);
        customWebView = new LinkTracedWebView(webView, inflater.getContext());
        // Applies an offline mode requested before the view existed. It must come after
        // customWebView is built, or setOfflineMode would only store the value again.
        setOfflineMode(offlineMode);
        // Created after customWebView because it needs its WebView, and before loadUrl, whose PC
        // and article modes use it.
        userAgent = new UserAgent(PreferenceManager.getDefaultSharedPreferences(getActivity()), customWebView.getWebView());
        customWebView.getWebView().clearHistory();

        String urlToLoad = DEFAULT_URL;
        if (this.getArguments() != null) {
            // A bundle without INIT_URL gives null here, which replaces DEFAULT_URL.
            urlToLoad = this.getArguments().getString(INIT_URL);
            Log.d(TAG, "getArguments.getString: " + urlToLoad);
        }
        loadUrl(urlToLoad);
        // Runs after the first load; until it does, favWriter is null and onPause writes nothing.
        setUpFavHandling(inflater);
        return mView;
    }

    /**
     * Must run after onCreateView, because customWebView and userAgent are used without a null
     * check. Article mode forces the PC user agent and pc_mode is then not applied, so it can't
     * undo that; with article mode off, pc_mode alone picks the agent.
     */
    public void loadUrl(String urlToLoad) {
        Log.d(TAG, "Activity is " + getActivity());
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Log.w(TAG, "calling package is " + getActivity().getCallingPackage());
        // The stored preference replaces any value passed to setOfflineMode earlier; for example,
        // offline_mode false turns offline off again on every load.
        setOfflineMode(sharedPref.getBoolean("offline_mode", false));

        boolean isArticleModeOn = sharedPref.getBoolean("article_mode", false);
        setArticleMode(isArticleModeOn);
        setDisableImage(sharedPref.getBoolean("disable_img", false));
        if (!isArticleModeOn) {
            setPcMode(sharedPref.getBoolean("pc_mode", false));
        }
        customWebView.loadUrl(urlToLoad);
    }

    private void setPcMode(boolean isPcMode) {
        userAgent.setUserAgent(isPcMode);
    }

    private void setDisableImage(boolean isDisable) {
        customWebView.getClient().setDisableImage(isDisable);
    }

    private void setArticleMode(boolean isArticleMode) {
        customWebView.getClient().setArticleMode(isArticleMode);
        if (isArticleMode) {
            userAgent.setPcUserAgent();
        }
    }

    public void setOfflineMode(boolean isEnable) {
        if (customWebView != null) {
            if (isEnable) {
                customWebView.enableOfflineMode();
            } else {
                customWebView.disableOfflineMode();
            }
        } else {
            offlineMode = isEnable;
        }
    }

    /**
     * Saves the favorites each time the fragment pauses, so additions made since the last pause
     * are kept on file.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (favWriter != null) {
            favWriter.write(favList);
        } else {
            Log.d(TAG, "favWriter is null");
        }
    }

    /**
     * お気に入りの読み込みと書き込みのセットアップをする。
     * onCreateViewの中で呼び出す必要がある。
     * @param inflater
     */
    private void setUpFavHandling(LayoutInflater inflater) {
        favWriter = new AndroidFileWriter<List<Row<String>>>(inflater.getContext(), SHARED_PREF_FAV);
        favReader = new AndroidFileReader<List<Row<String>>>(inflater.getContext());
        // When read returns null, an empty list is used, so the add-favorite button can append
        // without a check.
        favList = favReader.read(SHARED_PREF_FAV);
        if (favList == null) {
            favList = new ArrayList<Row<String>>();
        }
    }


    /**
     * One listener serves all five buttons; onTouch tells them apart by comparing the view with
     * the fields set in onCreateView.
     */
    private class ButtonTouchListener implements View.OnTouchListener {

        private static final int SUBTITLE_LENGTH = 40;

        /**
         * Builds a favorite from the page shown now, with the URL as its data. For example, a
         * 55-character URL gives a 40-character subtitle, and a 30-character one is kept whole.
         * getUrl must not return null here, because its length is read.
         */
        private Row<String> createFavData() {
            WebView webView = customWebView.getWebView();
            String url = webView.getUrl();
            String title = webView.getTitle();
            String date = getNowDate();
            Row<String> favData = new Row<String>();
            favData.setTitle(title);
            // Subtitle としてURLのうち、先頭の40文字をセット
            favData.setSubtitle(url.length() >= SUBTITLE_LENGTH ? url.substring(0, SUBTITLE_LENGTH) : url);
            favData.setDate(date);
            favData.setData(url);
            return favData;
        }

        /**
         * Formats the current time in the default time zone as year/month/day and a 24-hour clock
         * with seconds.
         */
        public String getNowDate(){
            final DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            final Date date = new Date(System.currentTimeMillis());
            return df.format(date);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WebView webView = customWebView.getWebView();
            // A tap sends several events; it acts once, when the finger lifts.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                // Events other than the final lift are still consumed, so the buttons get no
                // default touch handling from them.
                return true;
            } else if (v == forwardButton) {
                webView.goForward();
            } else if (v == backwardButton) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    //WebViewの履歴がない場合にはフラグメントのバックスタックを戻る
                    getFragmentManager().popBackStack();
                }
            } else if (v == refreshButton) {
                webView.reload();
            } else if (v == addFavButton) {
                Row<String> favData = createFavData();
                Log.d(TAG, favData.toString());
                // Only the list in memory changes here; the file is updated in onPause.
                favList.add(favData);
                Toast.makeText(getActivity(), 
                               getResources().getString(R.string.add_to_fav),
                               Toast.LENGTH_SHORT).show();
            } else if (v == tweetButton) {
                TweetAds tweetAds = new TweetAds();
                // TweetAds reads the URL and title it posts from this wrapper's client.
                tweetAds.tweet(getActivity(), customWebView);
            }
            // Every event is consumed, so no click listener on these buttons would ever fire.
            return true;
        }
    }

}
