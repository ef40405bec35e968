/*
 * Holds a user's account profile as read from JSON. Each field is bound to a server key by its
 * @SerializedName, and the values are exposed through getters only, with no setters or logic of
 * their own.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Account {

    @Expose
    @SerializedName("Login")
    private String login;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("Email")
    private String email;

    @Expose
    @SerializedName("DOB")
    private Date dateOfBirth;

    /**
     * Bound to the short key Dbg; as a primitive it reads false when the key is absent.
     */
    @Expose
    @SerializedName("Dbg")
    private boolean isDebugAccount;

    @Expose
    @SerializedName("PrimaryLanguage")
    private String primaryLanguage;

    @Expose
    @SerializedName("LearnLanguage")
    private String learnLanguage;

    @Expose
    @SerializedName("Genres")
    private List<String> genres;

    @Expose
    @SerializedName("Balance")
    private double balance;

    /**
     * Unlike the other fields this list is public and has no getter, so callers read it directly;
     * it stays null if the JSON has no Promos key.
     */
    @Expose
    @SerializedName("Promos")
    public List<Promo> promos;

    @Expose
    @SerializedName("MaxStash")
    private int maxStash;

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public boolean isDebugAccount() {
        return isDebugAccount;
    }

    public String getPrimaryLanguage() {
        return primaryLanguage;
    }

    public String getLearnLanguage() {
        return learnLanguage;
    }

    public List<String> getGenres() {
        return genres;
    }

    public double getBalance() {
        return balance;
    }

    public int getMaxStash() {
        return maxStash;
    }
}
