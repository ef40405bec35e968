/*
 * Shows titles for one publisher: loadPage reads the publisher key from the intent, and
 * fetchTitles turns it and the user's stored language and parental-control settings into a
 * publisher request whose call goes to ResultActivity's enqueueFetch.
 */
package com.mivenix.android.activity.title.result;

import com.mivenix.android.R;
import com.mivenix.android.network.request.GetTitlesByPublisherRequest;
import com.mivenix.android.storage.UserSharedPreferences;

public class PublisherResultActivity extends ResultActivity {

    @Override
    protected int getTitleResId() {
        return R.string.publisher;
    }

    @Override
    protected void loadPage(boolean showLoader) {
        final String publisher = getQueryKey();
        fetchTitles(publisher, showLoader);
    }

    private void fetchTitles(String publisher, boolean showLoader) {
        String isFilterEnabled = UserSharedPreferences.readParentalControlsEnabled(this);
        // The page number sent is pagesFetched before enqueueFetch raises it, so the first request
        // carries 0.
        enqueueFetch(retrofitManager
                        .buildGetTitlesByPublisherCall(this, new GetTitlesByPublisherRequest(
                                        UserSharedPreferences.readNativeLanguageCode(this),
                                        UserSharedPreferences.readLearningLanguageCode(this),
                                        publisher, pagesFetched, isFilterEnabled)
                        )
                , showLoader
        );
    }

}
