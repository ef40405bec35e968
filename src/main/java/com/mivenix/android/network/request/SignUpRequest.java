/*
 * Gson request body for creating an account: it carries languages, credentials, profile data, a
 * contact opt-in, promo code, genres and device details, and turns the given birth date into a
 * yyyy-MM-dd string once in the constructor.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SignUpRequest {

    @Expose
    @SerializedName("uxlang")
    private String uxlang;
    @Expose
    @SerializedName("lang")
    private String lang;
    @Expose
    @SerializedName("login")
    private String login;
    @Expose
    @SerializedName("pass")
    private String pass;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("email")
    private String email;
    /**
     * Held as text rather than a Date, so the JSON value is exactly the formatted day with no time
     * part.
     */
    @Expose
    @SerializedName("dob")
    private String dob;
    @Expose
    @SerializedName("contact")
    private boolean contact;
    @Expose
    @SerializedName("promocode")
    private String promocode;
    @Expose
    @SerializedName("genres")
    private String genres;
    @Expose
    @SerializedName("platform")
    private String platform;
    @Expose
    @SerializedName("devID")
    private String deviceId;
    @Expose
    @SerializedName("devDesc")
    private String deviceDescription;

    public SignUpRequest(String uxlang, String lang, String login, String pass, String name, String email,
                         Date dob, boolean contact, String promocode, String genres, String platform,
                         String deviceId, String deviceDescription) {
        this.uxlang = uxlang;
        this.lang = lang;
        this.login = login;
        this.pass = pass;
        this.name = name;
        this.email = email;
        // Locale.US keeps the digits and separators ASCII whatever the device locale; the default
        // time zone decides which calendar day the Date falls on.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date roundedDate = null;
        // Formatting then parsing drops the time of day: a Date at any hour yields the same
        // yyyy-MM-dd text and a midnight Date, so the final format gives that same day string.
        // Only ParseException is caught, so other exceptions, such as from a null dob, leave the
        // constructor.
        try {
            String dateToParse = df.format(dob);
            roundedDate = df.parse(dateToParse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.dob = df.format(roundedDate);

        this.contact = contact;
        this.promocode = promocode;
        this.genres = genres;
        this.platform = platform;
        this.deviceId = deviceId;
        this.deviceDescription = deviceDescription;
    }
}
