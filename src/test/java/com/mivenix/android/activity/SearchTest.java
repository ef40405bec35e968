package com.mivenix.android.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.mivenix.android.R;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.host.PlayBillingHost;
import com.mivenix.android.ui.fragments.main.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void toolbarSearchSuggestsTitlesAndOpensTheChosenOne() throws Exception {
        MainActivity main = MainScreen.open();
        main.searchMenuItem.expandActionView();
        // Passing false sets the text without submitting it, so only suggestions are requested;
        // the settle gives that request time to return.
        main.searchView.setQuery("robot", false);
        AppHost.settle(1500);

        Cursor suggestions = main.searchView.getSuggestionsAdapter().getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        // Column 1 of the suggestion cursor holds the text shown for the suggestion.
        assertEquals("Robot Chef", suggestions.getString(1));

        ((SearchView.OnSuggestionListener) main.searchView.getSuggestionsAdapter()).onSuggestionClick(0);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TitleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t_robot", next.getStringExtra("key"));
        // Choosing a suggestion must also collapse the toolbar search.
        assertFalse(main.searchMenuItem.isActionViewExpanded());
    }

    @Test
    public void submittedSearchListsItsResultsPageByPage() throws Exception {
        // Titles, the bundle and the creators whose names hold an "a": twelve, six a page.
        SearchResultsActivity results = search("a");

        assertEquals(results.getString(R.string.results_for) + " \"a\"", results.getSupportActionBar().getTitle().toString());
        // The grid asks for the second page as soon as it shows the end of the first.
        RecyclerView grid = results.recyclerView;
        // Scrolling to the last loaded item, the sixth, triggers the request for the second page
        // of six.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        AppHost.settle(1000);
        assertEquals(12, grid.getAdapter().getItemCount());
        // Once both pages are in, the adapter must report no request still running.
        assertFalse(results.searchAdapter.isLoading());
        assertEquals(View.GONE, results.emptySearchResultLayout.getVisibility());
    }

    @Test
    public void searchThatMatchesNothingSaysSo() throws Exception {
        SearchResultsActivity results = search("zzz");

        assertEquals(View.VISIBLE, results.emptySearchResultLayout.getVisibility());
        assertEquals(View.GONE, results.recyclerView.getVisibility());
    }

    /**
     * Starts the results screen as the toolbar's search view does on submit (the system's search
     * dispatch, which Robolectric doesn't run).
     */
    private static SearchResultsActivity search(String query) throws ClassNotFoundException {
        MainScreen.passFirstRun();
        PlayBillingHost.install(RuntimeEnvironment.getApplication());
        // Setting the class makes the intent explicit, so it reaches SearchResultsActivity without
        // the system's search dispatch. The query goes in SearchManager.QUERY, where a real submit
        // would put it.
        SearchResultsActivity results = (SearchResultsActivity) AppHost.start(new Intent(Intent.ACTION_SEARCH)
                .setClass(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                .putExtra(SearchManager.QUERY, query));
        AppHost.settle(1500);
        return results;
    }
}
