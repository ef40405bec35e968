/*
 * Maps each kind of tappable span to the activity class that should open for it. getTargetClass
 * returns that class for a given constant.
 */
package com.mivenix.android.activity.title;

import com.mivenix.android.activity.CreatorBioActivity;
import com.mivenix.android.activity.title.result.GenreResultActivity;
import com.mivenix.android.activity.title.result.PublisherResultActivity;
import com.mivenix.android.activity.title.result.SeriesResultActivity;

public enum SpannableType {

    CREATOR(CreatorBioActivity.class),
    PUBLISHER(PublisherResultActivity.class),
    GENRE(GenreResultActivity.class),
    SERIES(SeriesResultActivity.class);

    private final Class value;

    SpannableType(Class value) {
        this.value = value;
    }

    public Class getValue() {
        return value;
    }

    /**
     * Scans all constants for one equal to the argument and returns its class, so the result
     * matches getValue; a null argument matches nothing and returns null.
     */
    public static Class getTargetClass(SpannableType spannableType) {
        Class value = null;
        for (SpannableType type : SpannableType.values()) {
            if (type == spannableType) {
                value = type.getValue();
                break;
            }
        }
        return value;
    }
}
