/*
 * Declares only getters: a key, a ListEntryType, title and title key, two languages, thumbnail URL
 * and CDN, issue, a string list, price and two flags.
 */
package com.mivenix.android.model.base;

import com.mivenix.android.model.ListEntryType;

import java.util.List;

public interface BaseEntitlement {
    String getKey();

    ListEntryType getType();

    String getTitle();

    String getTitleKey();

    String getLanguage1();

    String getLanguage2();

    String getThumbURL();

    String getThumbCdn();

    String getIssue();

    List<String> getGnrs();

    double getPrice();

    boolean isNew();

    boolean isComingSoon();
}
