/*
 * Keeps a process-wide, in-memory set of URL and cache-file-name pairs. CacheInterceptor adds an
 * entry each time it writes a successful response to disk, and reads the set to let session-scoped
 * requests reuse those files without expiry checks. Removing entries by URL leaves the files on
 * disk, so those requests fall back to the "SE"/"HE" validity check.
 */
package com.mivenix.android.network;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CachedUrlsManager{
    private static CachedUrlsManager instance = null;
    private Set<RequestInfo> cachedUrls;

    public CachedUrlsManager() {
        // The set is wrapped for thread safety because the interceptor can run on several OkHttp
        // threads at once.
        cachedUrls = Collections.synchronizedSet(new HashSet<RequestInfo>());
    }

    public static synchronized CachedUrlsManager getInstance() {
        if(instance == null) {
            instance = new CachedUrlsManager();
        }
        return instance;
    }

    void addCachedRequest(String url, String fileName) {
        RequestInfo ri = new RequestInfo(url, fileName);
        cachedUrls.add(ri);
    }

    public Set<RequestInfo> getCachedUrls() {
        return cachedUrls;
    }

    public void removeCachedRequest(String url) {
        // The whole iteration holds the set's lock, which a synchronizedSet requires when its
        // iterator is used to remove entries.
        synchronized (CachedUrlsManager.getInstance().getCachedUrls()) {
        for(Iterator<RequestInfo> iterator = CachedUrlsManager.getInstance().getCachedUrls().iterator();
            iterator.hasNext();) {
            RequestInfo rinfo = iterator.next();
            // Matching is on the full URL, so every POST variant of one endpoint is dropped
            // together, whatever its body hash.
            if (rinfo.url.equals(url)) {
                iterator.remove();
            }
        }
        }
    }

    /**
     * Drops the list-page, title-details, bundle-details and home entries so that those screens
     * are checked against expiry again.
     */
    public void removeCachedRequests() {
        CachedUrlsManager manager = getInstance();
        manager.removeCachedRequest(ApiHelper.GET_LIST_PAGE_URL);
        manager.removeCachedRequest(ApiHelper.GET_TITLE_DETAILS_URL);
        manager.removeCachedRequest(ApiHelper.GET_BUNDLE_DETAILS_URL);
        manager.removeCachedRequest(ApiHelper.GET_HOME_URL);
    }
}
