/*
 * Gson request body with a name, an email and a birth date stored as yyyy-MM-dd text, converted in
 * the constructor.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpdateAccountRequest {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("dob")
    private String dob;

    public UpdateAccountRequest(String name, String email, Date dob) {
        this.name = name;
        this.email = email;
        // Formatting then parsing drops the time of day, so the stored text is the calendar day in
        // the default time zone; Locale.US keeps digits ASCII, and only ParseException is caught.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date roundedDate = null;
        try {
            String dateToParse = df.format(dob);
            roundedDate = df.parse(dateToParse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.dob = df.format(roundedDate);
    }
}
