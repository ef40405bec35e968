/*
 * Declares a base AsyncTask for downloads, which subclasses must make stoppable.
 */
package com.mivenix.android.storage.download;

import android.os.AsyncTask;

import com.mivenix.android.delegate.download.Stoppable;

public abstract class DownloadTask<T> extends AsyncTask<Void, T, Integer> implements Stoppable {
}
