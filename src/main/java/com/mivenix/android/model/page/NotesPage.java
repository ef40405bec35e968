/*
 * One page of Note items read from the Notes key; getData hands back the list itself, not a copy.
 */
package com.mivenix.android.model.page;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivenix.android.model.Note;
import com.mivenix.android.model.base.BasePage;

import java.util.List;

public class NotesPage extends BasePage<Note> {
    @SerializedName("Notes")
    @Expose
    public List<Note> data;

    @Override
    public List<Note> getData() {
        return data;
    }
}
