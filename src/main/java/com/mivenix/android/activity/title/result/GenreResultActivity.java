/*
 * Shows titles for one genre: loadPage takes the genre from the launching intent, and fetchTitles
 * builds a genre request from stored language and parental-control settings, then hands the call
 * to the shared paging in ResultActivity.
 */
package com.mivenix.android.activity.title.result;

import com.mivenix.android.R;
import com.mivenix.android.network.request.GetTitlesByGenreRequest;
import com.mivenix.android.storage.UserSharedPreferences;

public class GenreResultActivity extends ResultActivity {

    @Override
    protected int getTitleResId() {
        return R.string.genre;
    }

    @Override
    protected void loadPage(boolean showLoader) {
        final String genre = getQueryKey();
        fetchTitles(genre, showLoader);
    }

    private void fetchTitles(String genre, boolean showLoader) {
        String isFilterEnabled = UserSharedPreferences.readParentalControlsEnabled(this);
        // pagesFetched is read before enqueueFetch increments it, so the first request asks for
        // page 0, the next for page 1, and so on.
        enqueueFetch(retrofitManager
                        .buildGetTitlesByGenreCall(this, new GetTitlesByGenreRequest(
                                        UserSharedPreferences.readNativeLanguageCode(this),
                                        UserSharedPreferences.readLearningLanguageCode(this),
                                        genre, pagesFetched, isFilterEnabled)
                        )
                , showLoader
        );
    }

}
