/*
 * Base activity for the top page. It hosts a navigation drawer whose selections go to a
 * NavigationCallback and set the action-bar title, shows one banner ad in the adSpace layout, and
 * schedules download jobs. On each resume the subclass's initAdKeys runs first, because setupAds
 * reads the keys it sets. The ads are then rebuilt, and a job named Download Stop is scheduled
 * through AlermRegister, while each pause schedules DownloadService.DOWNLOAD_START instead.
 */
package tb.android.matomeengine;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

import tb.android.dlservice.AlermRegister;
import tb.android.dlservice.DownloadService;

public abstract class TopPage extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * A null AdMob id means only nend is used.
     */
    protected String admobAdUnitId = null;
    protected int nendSpotId = -1;
    protected String nendApiKey = "";

    private static final String TAG = null;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    protected NavigationCallback mNaviCallback;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_page);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        // Uses the framework fragment manager, the one onBackPressed pops, not the support manager
        // that holds the drawer.
        this.mNaviCallback = new NavigationCallback(this.getFragmentManager());
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Guards against a selection arriving while mNaviCallback is still null.
        if (mNaviCallback == null) {
            mNaviCallback = new NavigationCallback(this.getFragmentManager());
        }
        mNaviCallback.onNavigationDrawerItemSelected(position);
        // Drawer positions start at 0 and sections at 1. Position 0 shows new_arrivals, 1 shows
        // fav_list, and any other position keeps the current title.
        onSectionAttached(position + 1);
    }

    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.new_arrivals);
                break;
            case 2:
                mTitle = getString(R.string.fav_list);
                break;
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.top_page, menu);
            restoreActionBar();
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        int backStackCnt = this.getFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "backStackCnt: " + backStackCnt);
        // super.onBackPressed is never called, so Back only pops the fragment back stack and does
        // nothing when the stack is empty, leaving the activity open.
        if (backStackCnt != 0) {
            this.getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.initAdKeys();
        this.setupAds();
        AlermRegister alermRegister = AlermRegister.getInstance(this);
        alermRegister.scheduleJob(
                "Download Stop", 0, 1, DownloadService.class);
        DownloadService.setHostManager(RssHostManager.getInstance());
    }

    private void setupAds() {
        final LinearLayout adSpace = (LinearLayout) findViewById(R.id.adSpace);
        // The banners of an earlier resume are destroyed and removed before new ones are added.
        for (int i = 0; i < adSpace.getChildCount(); i++) {
            if (adSpace.getChildAt(i) instanceof AdView) {
                ((AdView) adSpace.getChildAt(i)).destroy();
            }
        }
        adSpace.removeAllViews();
        // nend is used when no AdMob id is set or when the default locale is exactly ja_JP. A
        // device set to plain Japanese without a country is not Locale.JAPAN, so it gets AdMob
        // when an id exists.
        if (this.admobAdUnitId == null ||
                Locale.JAPAN.equals(Locale.getDefault())) {
            // nend作成
            NendAdView nendAdView = new NendAdView(
                    this, this.nendSpotId, this.nendApiKey);
            // Viewを加える
            adSpace.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            adSpace.addView(nendAdView,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

            // リスナ登録
            nendAdView.setListener(new NendAdListener() {
                // 読み込みに失敗
                public void onFailedToReceiveAd(NendAdView arg0) {
                    // On a nend failure, and only when an AdMob id exists, an AdMob banner is
                    // added next to the nend view, which stays in the layout.
                    if (TopPage.this.admobAdUnitId != null) {
                        setAdView(adSpace);
                    }
                    Log.d("nend", "onFailedToReceiveAd");
                }
                // 読み込み成功
                public void onReceiveAd(NendAdView arg0) {
                    Log.d("nend", "onReceiveAd");
                }
                // 広告がクリックされた
                public void onClick(NendAdView arg0) {
                    Log.d("nend", "onClick");
                }

                // モーダルビュー終了
                public void onDismissScreen(NendAdView arg0) {
                    Log.d("nend", "onClick");
                }
            });
            // ロード開始
            nendAdView.loadAd();
        } else {
            // admob
            AdView adView = new AdView(this);
            adView.setAdUnitId(this.admobAdUnitId);
            adView.setAdSize(AdSize.BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();
            adSpace.addView(adView);
            adView.loadAd(adRequest);
            adView.resume();
        }
    }

    /**
     * Builds an AdMob banner and appends it to the given layout without removing what is already
     * there; it is used only as the nend fallback.
     */
    private void setAdView(LinearLayout layout) {
        AdView adView = new AdView(this);
        adView.setAdUnitId(this.admobAdUnitId);
        adView.setAdSize(AdSize.BANNER);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        AlermRegister alermRegister = AlermRegister.getInstance(this);
        // Scheduled with the same arguments as the job in onResume; only the job name differs.
        alermRegister.scheduleJob(
                DownloadService.DOWNLOAD_START, 0, 1, DownloadService.class);
        super.onPause();
    }

    /**
     * Subclasses assign admobAdUnitId, nendSpotId and nendApiKey here; fields left unassigned keep
     * their defaults.
     */
    protected abstract void initAdKeys();

}
