package com.mivenix.android.network;

/**
 * A cached response: the URL it was requested from and the cache file holding its body. Entries
 * are equal when both match, so the set in CachedUrlsManager keeps each pair once.
 */
public class RequestInfo {

    final String url;
    final String fileName;

    public RequestInfo(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RequestInfo)) return false;
        RequestInfo that = (RequestInfo) o;
        return url.equals(that.url) && fileName.equals(that.fileName);
    }

    @Override
    public int hashCode() {
        return 31 * url.hashCode() + fileName.hashCode();
    }
}
