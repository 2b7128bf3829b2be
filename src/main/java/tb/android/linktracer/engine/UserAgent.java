package tb.android.linktracer.engine;

import android.content.SharedPreferences;
import android.webkit.WebView;

import java.util.Arrays;

/**
 * Sets a web view's user agent from the settings: the PC user agent chosen in pc_mode_type, or the
 * text of pc_mode_manual when the choice is not a defined one.
 */
public class UserAgent {
    /**
     * The same values as the pc_mode_type list in the settings, but for its manual entry.
     */
    private static final String[] DEFINED_USER_AGENTS = {
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:121.0) Gecko/20100101 Firefox/121.0"};
    private SharedPreferences mPref;
    private WebView mWebView;
    private String mDefaultUserAgent;

    public UserAgent(SharedPreferences pref, WebView webView) {
        this.mPref = pref;
        this.mWebView = webView;
        this.mDefaultUserAgent = webView.getSettings().getUserAgentString();
    }

    public static boolean isDefinedUserAgent(String userAgent) {
        return Arrays.asList(DEFINED_USER_AGENTS).contains(userAgent);
    }

    /**
     * PC mode takes the chosen user agent, else the web view's own is put back.
     */
    public void setUserAgent(boolean isPcMode) {
        String userAgent = mDefaultUserAgent;
        if (isPcMode) {
            userAgent = mPref.getString("pc_mode_type", null);
            if (!isDefinedUserAgent(userAgent)) {
                userAgent = mPref.getString("pc_mode_manual", null);
            }
        }
        mWebView.getSettings().setUserAgentString(userAgent);
    }

    public void setPcUserAgent() {
        mWebView.getSettings().setUserAgentString(DEFINED_USER_AGENTS[0]);
    }
}
