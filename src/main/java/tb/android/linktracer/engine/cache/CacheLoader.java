/*
 * Contract for queuing URLs into a cache and starting or cancelling their loading.
 */
package tb.android.linktracer.engine.cache;

public interface CacheLoader {
    void loadOnCache(String url);
    void startLoading();
    void startLoading(CacheLoaderToWebView.LoadingProgressListener countListener);
    void cancelLoading();
}
