/*
 * Carries reader-side metadata for one comic title: series, title and store keys, two language
 * codes with matching titles, a preview flag, page dimensions and a page count. Every getter
 * returns a stored value except getRevisionDate, which parses the stored string into a Date on
 * each call.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ComicReaderTitle {

    @Expose
    @SerializedName("SeriesKey")
    private String seriesKey;

    @Expose
    @SerializedName("TitleKey")
    private String titleKey;

    @Expose
    @SerializedName("StoreTitleKey")
    private String storeTitleKey;

    @Expose
    @SerializedName("LanguageCode1")
    private String languageCode1;

    @Expose
    @SerializedName("LanguageCode2")
    private String languageCode2;

    @Expose
    @SerializedName("Title1")
    private String title1;

    @Expose
    @SerializedName("Title2")
    private String title2;

    @Expose
    @SerializedName("IsPreview")
    private boolean isPreview;

    @Expose
    @SerializedName("RevisionDate")
    private String revisionDate;

    @Expose
    @SerializedName("PageWidth")
    private int pageWidth;

    @Expose
    @SerializedName("PageHeight")
    private int pageHeight;

    @Expose
    @SerializedName("NumPages")
    private int numPages;

    public String getSeriesKey() {
        return seriesKey;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getStoreTitleKey() {
        return storeTitleKey;
    }

    public String getLanguageCode1() {
        return languageCode1;
    }

    public String getLanguageCode2() {
        return languageCode2;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public Date getRevisionDate() {
        // A fresh formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe; the pattern carries no zone, so the text is read in the device's default
        // time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Keeps only the first 19 characters, the length of a yyyy-MM-ddTHH:mm:ss value, so any
        // fractional seconds or zone suffix is dropped before parsing. A null string throws
        // NullPointerException, and one shorter than 19 characters throws
        // StringIndexOutOfBoundsException.
        String reducedDate = revisionDate.substring(0, 19);
        Date date = null;
        try {
            // On a ParseException the stack trace is printed and null is returned, so callers must
            // handle a null Date.
            date = formatter.parse(reducedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getNumPages() {
        return numPages;
    }
}
