/*
 * Replaces the shared host list with two UTF-8 feeds and then hands creation to the base activity;
 * initAdKeys sets the three ad fields that the base activity declares.
 */
package tb.android.matomeengine;

import android.os.Bundle;

/**
 * The app's start: TopPage on the two feeds, with placeholder ad keys.
 */
public class MainActivity extends TopPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, so that the base activity's creation already finds
        // the overridden host list.
        RssHostManager hostManager = RssHostManager.getInstance();
        hostManager.overrideHostList(new RssHostManager.RssHost[] {
                hostManager.new RssHost(RssHostManager.MH4GCH, RssHostManager.ENCODING_UTF8),
                hostManager.new RssHost(RssHostManager.MH4G_LDBLOG, RssHostManager.ENCODING_UTF8)});
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initAdKeys() {
        admobAdUnitId = "admob-ad-unit-placeholder";
        nendSpotId = 0;
        nendApiKey = "nend-api-key-placeholder";
    }
}
