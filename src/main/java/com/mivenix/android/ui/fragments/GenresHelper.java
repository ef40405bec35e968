/*
 * Lets the user change their favourite genres in a multi-choice dialog built from the configured
 * genre list. showGenresSelection first loads the user's genre keys from the account when none are
 * cached, then opens the dialog with the matching positions checked. Confirming at least one
 * choice maps the chosen names back to keys, sends them joined by "|", and then requests an
 * account invalidation. The name list and the key list are built together in config order, so an
 * index means the same genre in both.
 */
package com.mivenix.android.ui.fragments;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.model.Account;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.Genre;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetAccountRequest;
import com.mivenix.android.network.request.UpdateGenresRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Utility class for fetching current user genres from the server
 * and showing a dialog to update the selected values.
 *
 */

class GenresHelper {

    static final String tag = GenresHelper.class.getSimpleName();

    /**
     * Shared by the account load and the dialog. Empty means nothing is cached, so an account with
     * no genres is fetched again on every showGenresSelection.
     */
    List<String> selectedGenreKeys;
    private List<Genre> genresFromConfig;
    private List<String> genreCodes;
    private Collection<String> genresNames;
    private Integer[] selectedGenres;

    GenresHelper(List<Genre> genresFromConfig) {
        int size = genresFromConfig.size();

        // A copy, so later changes to the caller's list cannot shift the indices used by the
        // dialog.
        this.genresFromConfig = new ArrayList<>(size);
        this.genresFromConfig.addAll(genresFromConfig);

        this.genreCodes = new ArrayList<>(size);
        genresNames = new ArrayList<>(size);
        selectedGenreKeys = new ArrayList<>(size);

        // Fills the names and keys in step, so genreCodes.get(i) is the key of the i-th name in
        // the dialog.
        for (int i = 0; i < size; i++) {
            Genre genre = genresFromConfig.get(i);
            genresNames.add(genre.getName());
            genreCodes.add(genre.getKey());
        }

    }

    void showGenresSelection(final BaseActivity activity, final Handler.Callback
        onDataSet) {

        if (selectedGenreKeys.isEmpty()) {
            // Load failures also call this lambda through handleGenresLoadFailure. The dialog
            // therefore still opens, with nothing checked.
            loadAccountGenres(activity, message -> {

                showGenresDialog(activity);
                // In both branches the caller's callback runs with an empty Message once the
                // dialog is shown.
                onDataSet.handleMessage(new Message());
                return false;
            });
        } else {
            showGenresDialog(activity);
            onDataSet.handleMessage(new Message());
        }
    }

    private void fillSelectedGenres() {
        int size = selectedGenreKeys.size();
        selectedGenres = new Integer[size];
        List<Integer> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String key = selectedGenreKeys.get(i);
            // A cached key missing from the config gives -1. For example, keys ["a","x"] against
            // codes ["a","b"] give [0,-1].
            values.add(genreCodes.indexOf(key));
        }

        selectedGenres = values.toArray(selectedGenres);
    }

    private void showGenresDialog(final BaseActivity activity) {
        fillSelectedGenres();

        new MaterialDialog.Builder(activity)
            .title(R.string.favorite_genres_question)
            .items(genresNames)
            .itemsCallbackMultiChoice(selectedGenres, (d, which, cs) -> {

                // The boolean from onGenresSelected goes back to the dialog as the callback's
                // result.
                return GenresHelper.this.onGenresSelected(activity, which, cs);
            })
            .positiveText("Update")
            .show();
    }

    /**
     * Stores the keys of the selected genres and sends an update request if at least one genre is selected.
     *
     * @param which selected genres indices
     * @param cs selected genres names
     * @return a flag indicating if at least one genre is selected.
     */
    private boolean onGenresSelected(final BaseActivity activity, Integer[] which, CharSequence[] cs) {
        // With nothing checked, no request is sent, the cached keys stay as they were, and false
        // is returned.
        boolean selected = which.length > 0;
        if (selected) {
            // The keys must be rebuilt first, because updateUserGenres reads selectedGenreKeys
            // when it builds the request.
            getGenreCodesByNames(cs);
            updateUserGenres(activity);
            activity.showProgressDialog();
        }

        return selected;
    }

    private void updateUserGenres(BaseActivity activity) {
        // Keys are joined in config order. For example, ["drama","comedy"] becomes "drama|comedy".
        RetrofitManager.getInstance(activity)
            .buildUpdateGenresCall(activity, new UpdateGenresRequest(TextUtils
                .join("|", selectedGenreKeys)))
            .enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(activity) {
                @Override
                public void onSuccess(Boolean success) {
                    activity.dismissProgressDialog();
                    // A false result shows an error toast but still goes on to invalidate the
                    // account.
                    if (!success) {
                        activity.showToast(R.string.api_message_error);
                    }

                    invalidateAccount(activity);
                }

                @Override
                public void onApiError(int code) {
                    activity.dismissProgressDialog();
                }

                @Override
                public void onServerError(int code) {
                    activity.dismissProgressDialog();
                }

                @Override
                public void onFailure(Throwable t) {
                    activity.dismissProgressDialog();
                    // The toast appears only when checkWifiAndAsk returns true.
                    if (activity.checkWifiAndAsk()) {
                        activity.showToast(R.string.api_message_error);
                    }
                }
            });
    }

    /**
     * Requests the invalidated account from the server, ignoring the result.
     *
     * @param activity activity which is used for the request
     */
    static void invalidateAccount(BaseActivity activity) {
        // Uses the service directly with a no-op callback, so the response and any failure are
        // discarded.
        RetrofitManager.getInstance(activity)
            .getService().getAccountInvalidate(new GetAccountRequest())
            .enqueue(new EmptyCallback());
    }

    /**
     * After an optional toast, onDataSet is always called, so a caller that is waiting still
     * continues.
     */
    static void handleGenresLoadFailure(BaseActivityPresenter activity, Handler.Callback onDataSet) {
        if (activity.checkWifiAndAsk()) {
            activity.showToast(R.string.api_message_error);
        }

        onDataSet.handleMessage(new Message());
    }

    /**
     * Loads current user genres from the account.
     *
     * @param activity activity which is used to load the genres
     * @param onDataSet callback invoked once loading has finished, successfully or not
     */
    void loadAccountGenres(final BaseActivity activity, final Handler.Callback onDataSet) {

        RetrofitManager.getInstance(activity)
            .buildGetAccountCall(activity, new GetAccountRequest())
            .enqueue(new CallbackErrorHandler<CallResultWrapper<Account>, Account>(activity) {
                @Override
                public void onSuccess(Account account) {
                    // Replaces the cached keys with the account's list instead of merging the two.
                    selectedGenreKeys.clear();
                    selectedGenreKeys.addAll(account.getGenres());

                    onDataSet.handleMessage(new Message());
                }

                @Override
                public void onApiError(int code) {
                    handleGenresLoadFailure(activity, onDataSet);
                }

                @Override
                public void onServerError(int code) {
                    handleGenresLoadFailure(activity, onDataSet);
                }

                @Override
                public void onFailure(Throwable t) {
                    handleGenresLoadFailure(activity, onDataSet);
                }
            });
    }

    /**
     * Rebuilds the keys by matching names. The order follows the config, not the order of the
     * clicks. For example, checked ["B","A"] with config [A,B] gives keys [keyA,keyB]. Two config
     * genres with the same name are both added.
     */
    private void getGenreCodesByNames(CharSequence[] cs) {
        selectedGenreKeys.clear();
        for (int i = 0, genresFromConfigSize = genresFromConfig.size(); i < genresFromConfigSize; i++) {
            Genre genre = genresFromConfig.get(i);
            for (CharSequence c : cs) {
                if (genre.getName().equals(c.toString())) {
                    selectedGenreKeys.add(genre.getKey());
                    break;
                }
            }
        }
    }

    /**
     * Accepts both outcomes and does nothing.
     */
    private static class EmptyCallback implements Callback<CallResultWrapper<Account>> {
        @Override
        public void onResponse(Call<CallResultWrapper<Account>> call, Response<CallResultWrapper<Account>> response) {

        }

        @Override
        public void onFailure(Call<CallResultWrapper<Account>> call, Throwable t) {

        }
    }
}
