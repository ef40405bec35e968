/*
 * Serves search results as a two-column cursor for a suggestions adapter, filling itself from
 * paged search requests. For a non-empty query the constructor resets its counters and requests
 * the first page; each response appends its entries, records the total page count and tells the
 * adapter to refresh. Further pages come through loadSearchPage, and per-row thumbnail, genre, key
 * and type data are read by position alongside the standard cursor getters.
 */
package com.mivenix.android.ui.adapters;

import android.content.Context;
import android.database.AbstractCursor;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivenix.android.R;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.ListEntryType;
import com.mivenix.android.model.ListSectionEntry;
import com.mivenix.android.model.SearchResultsPage;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.SearchRequest;
import com.mivenix.android.storage.UserSharedPreferences;

import java.util.ArrayList;
import java.util.List;

class SuggestionsCursor extends AbstractCursor {

  /**
   * Column 0 is the row id and column 1 the result title.
   */
  private static final String[] mFields = {
      "_id",
      "result"
      };
  List<ListSectionEntry> entries;
  CharSequence query;
  SearchSuggestionsAdapter adapter;
  private int nextPageIndex = 0;
  int pageCount = 1;
  Context context;
  private String lang;
  private String uxLang;

    SuggestionsCursor(CharSequence query, SearchSuggestionsAdapter adapter, Context context,
                      String uxLang, String lang, RetrofitManager retrofitManager) {
        entries = new ArrayList<>();
        // An empty or null query leaves the cursor empty with no request sent and the other fields
        // null, so loadSearchPage needs a cursor built with a non-empty query.
        if (TextUtils.isEmpty(query)) {
          return;
        }
        this.query = query;
        this.adapter = adapter;
        this.context = context;
        this.lang = lang;
        this.uxLang = uxLang;
        this.retrofitManager = retrofitManager;
        String queryString = query.toString();
        invalidateCounters();
        loadSearchPage(queryString);
    }

    private RetrofitManager retrofitManager;

    @Override
    public int getCount() {
        return entries.size();
    }

    public String[] getColumnNames() {
        return mFields;
    }

    public long getLong(int column) {
        // The row id is the cursor's current position; every other column is unsupported here.
        if (column == 0) {
          return getPosition();
        }
        throw new UnsupportedOperationException("unimplemented");
    }

    public String getString(int column) {
        // Returns the entry title whatever column is asked for, including column 0.
        return entries.get(getPosition()).getTitle();
    }

    /**
     * These position-based readers ignore the cursor's current position, so the caller passes the
     * row index directly.
     */
    String thumbUrlAt(int position) {
        return entries.get(position).getThumbURL();
    }

    String thumbCdnAt(int position) {
        return entries.get(position).getThumbCdn();
    }

    List<String> genresAt(int position) {
        return entries.get(position).getGnrs();
    }

    String keyAt(int position) {
        return entries.get(position).getKey();
    }

  ListEntryType typeAt(int position) {
    return entries.get(position).getType();
  }

    public short getShort(int column) {
        throw new UnsupportedOperationException("unimplemented");
    }

    public int getInt(int column) {
        throw new UnsupportedOperationException("unimplemented");
    }

    public float getFloat(int column) {
        throw new UnsupportedOperationException("unimplemented");
    }

    public double getDouble(int column) {
        throw new UnsupportedOperationException("unimplemented");
    }

    /**
     * No column value is ever reported as null.
     */
    public boolean isNull(int column) {
        return false;
    }

    void loadSearchPage(String query) {
      // the total page count is only known after the first page has been loaded
      if (nextPageIndex == 0 || nextPageIndex <= pageCount - 1) {
        // Before the first response pageCount is 1, so once the first request has moved the index
        // to 1 another call fails 1 <= 0 and sends nothing; after a response sets pageCount to 3,
        // indices 1 and 2 are requested and 3 is refused.
        String parentalControlsEnabled = UserSharedPreferences.readParentalControlsEnabled(context);
        retrofitManager.buildSearchCall(context,
            new SearchRequest(uxLang, lang, query, nextPageIndex, parentalControlsEnabled))
            .enqueue(new CallbackErrorHandler<CallResultWrapper<SearchResultsPage>, SearchResultsPage>(context) {
          @Override
          public void onSuccess(SearchResultsPage body) {
            // Pages are appended in arrival order, and notifyDataSetChanged lets the adapter
            // redraw with the grown count.
            entries.addAll(body.getData());
            pageCount = body.getPageCount();
            adapter.notifyDataSetChanged();
          }

          @Override
          public void onApiError(int code) {
            // Every failure path shows the same short server error toast and adds no entries.
            Toast.makeText(SuggestionsCursor.this.context, R.string.server_error, Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onServerError(int code) {
            Toast.makeText(SuggestionsCursor.this.context, R.string.server_error, Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onFailure(Throwable t) {
            Toast.makeText(SuggestionsCursor.this.context, R.string.server_error, Toast.LENGTH_SHORT).show();
          }
        });
        // The index advances as soon as the request is enqueued, not on success, so a failed page
        // is skipped rather than retried.
        nextPageIndex++;
      }

    }

    /**
     * Returns to the state before any page: no entries, next index 0 and a provisional count of
     * one page.
     */
    private void invalidateCounters() {
        entries.clear();
        nextPageIndex = 0;
        pageCount = 1;
    }
}
