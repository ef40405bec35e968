/*
 * Shows titles in one series: loadPage takes the series key from the intent, and fetchTitles wraps
 * it with stored language and parental-control settings in a series request, passing the call to
 * ResultActivity's enqueueFetch for paging.
 */
package com.mivenix.android.activity.title.result;

import com.mivenix.android.R;
import com.mivenix.android.network.request.GetTitlesBySeriesRequest;
import com.mivenix.android.storage.UserSharedPreferences;

public class SeriesResultActivity extends ResultActivity {

    @Override
    protected int getTitleResId() {
        return R.string.series;
    }

    @Override
    protected void loadPage(boolean showLoader) {
        final String series = getQueryKey();
        fetchTitles(series, showLoader);
    }

    private void fetchTitles(String series, boolean showLoader) {
        String isFilterEnabled = UserSharedPreferences.readParentalControlsEnabled(this);
        // pagesFetched is still the old value here because enqueueFetch increments it only after
        // queuing, so requests number pages from 0.
        enqueueFetch(retrofitManager
                        .buildGetTitlesBySeriesCall(this, new GetTitlesBySeriesRequest(
                                        UserSharedPreferences.readNativeLanguageCode(this),
                                        UserSharedPreferences.readLearningLanguageCode(this),
                                        series, pagesFetched, isFilterEnabled)
                        )
                , showLoader
        );
    }
}
