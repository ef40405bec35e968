package com.mivenix.android.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivenix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the section rows a SectionAdapter list shows: their titles, and the row of titles under a
 * given section title.
 */
public final class Sections {

    private Sections() {
    }

    /** The titles of the section rows laid out, top to bottom. */
    public static List<String> titles(RecyclerView sections) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            titles.add(title(sections.getChildAt(i)));
        }
        return titles;
    }

    /** The section row whose title is the given one. */
    public static View row(RecyclerView sections, String title) {
        for (int i = 0; i < sections.getChildCount(); i++) {
            View row = sections.getChildAt(i);
            if (title.equals(title(row))) {
                return row;
            }
        }
        throw new AssertionError("no section " + title + " in " + titles(sections));
    }

    /** Taps the title card at the given position of a section's cards. */
    public static void openCard(RecyclerView cards, int position) {
        cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.parent_view).performClick();
    }

    /** A row's section title, without the padding spaces its font view adds. */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.section_title)).getText().toString().trim();
    }

    /** The list of title cards under the given section title. */
    public static RecyclerView cards(RecyclerView sections, String title) {
        return row(sections, title).findViewById(R.id.titles_recycler_view);
    }
}
