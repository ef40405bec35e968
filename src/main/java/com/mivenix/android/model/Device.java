/*
 * Holds one device entry parsed by Gson and turns its stored last-use date into display text.
 * getLastUse reads the user's native language code from UserSharedPreferences and parses lastUse
 * as year-month-day. It then formats the result in that language's medium date style and falls
 * back to the raw text when parsing fails.
 */
package com.mivenix.android.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivenix.android.storage.UserSharedPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Device {

    @Expose
    @SerializedName("ID")
    private String id;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("LastUse")
    private String lastUse;

    @Expose
    @SerializedName("Platform")
    private String platform;

    public String getPlatform() {
        return platform;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @SuppressLint("SimpleDateFormat")
    public String getLastUse(Context context) {
        // The language is read on every call, so a changed setting shows at the next call without
        // reparsing the device.
        String langCode = UserSharedPreferences.readNativeLanguageCode(context);
        // The locale comes only from the stored language code, with no country part.
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale(langCode));
        Date date = null;
        // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over into
        // a valid date instead of failing.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

        // A missing value gives an empty string, which the device list appends as it is.
        if (lastUse == null) {
            return "";
        }
        try {
            // parse reads from the start of the string and ignores text after the date, so a value
            // that has a trailing time part still parses.
            date = inputFormat.parse(lastUse);
        } catch (ParseException e) {
            // On failure date stays null, and the raw string is returned below.
            Log.d(Device.class.getSimpleName(), "Input date was not correct. Cannot localize it.");
        }

        // Fall back to the raw value when it could not be parsed
        return date != null ? dateFormatter.format(date) : lastUse;
    }
}
