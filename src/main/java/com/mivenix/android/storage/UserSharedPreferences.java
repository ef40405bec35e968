/*
 * Static read and write helpers over one app-private SharedPreferences file, whose keys come from
 * string resources, so every call needs a Context. The auth token and password go through
 * EncryptionUtils on save and on read; a crypto exception is only logged to Crashlytics, leaving
 * the value unsaved or returned as stored. Most writes use commit(), which blocks until the file
 * is written; the terms, walk-through, terms-version and app-rated writes use apply().
 * saveAuthToken also sets the logged-in flag, and clearSharedPreferences resets the session
 * entries by saving empty or false values. Three flags are stored as the strings "true" or "false"
 * rather than as booleans.
 */
package com.mivenix.android.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.mivenix.android.R;
import com.mivenix.android.util.EncryptionUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class UserSharedPreferences {
    /**
     * Changing this name points every method at a new, empty file, so earlier saved values would
     * no longer be read.
     */
    private final static String preferenceFileKey =
        "com.mivenix.android.PREFERENCE_FILE_KEY";

    /**
     * Android returns the same cached instance for a given name within the process, so repeated
     * calls are cheap and see each other's edits.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(preferenceFileKey, Context.MODE_PRIVATE);
    }

    public static String readNativeLanguageCode(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        // Returned only when the key has never been written.
        String defaultLanguageCode = "EN";
        String nativeLanguageCode = sharedPref.getString(
            context.getString(R.string.shared_native_lang_code),
            defaultLanguageCode
        );

        return nativeLanguageCode;
    }

    @SuppressLint("ApplySharedPref")
    public static void saveNativeLanguageCode(Context context, String nativeLanguageCode) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(context.getString(R.string.shared_native_lang_code), nativeLanguageCode);
        // commit() writes synchronously and returns a success flag that is ignored here; the lint
        // suppression allows the blocking write.
        editor.commit();
    }

    public static String readLearningLanguageCode(Context context) {
        // Opens the same file and mode as getSharedPreferences, so the result is the same
        // instance.
        SharedPreferences sharedPref = context.getSharedPreferences(
            preferenceFileKey,
            Context.MODE_PRIVATE
        );

        String defaultLanguageCode = "EN";
        String learningLanguageCode = sharedPref.getString(
            context.getString(R.string.shared_learning_lang_code),
            defaultLanguageCode
        );

        return learningLanguageCode;
    }

    @SuppressLint("ApplySharedPref")
    public static void saveLearningLanguageCode(Context context, String learningLanguageCode) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(context.getString(R.string.shared_learning_lang_code), learningLanguageCode);
        editor.commit();
    }

    public static boolean readIsLogged(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other resource
        // text makes the default false.
        String defaultIsLoggedValue = context.getString(R.string.shared_default_boolean_value);
        boolean isLogged = sharedPref.getBoolean(
            context.getString(R.string.shared_is_logged),
            Boolean.parseBoolean(defaultIsLoggedValue)
        );

        return isLogged;
    }

    /**
     * Private so the logged-in flag changes only through saveAuthToken and stays in step with
     * whether the last saved token was empty.
     */
    @SuppressLint("ApplySharedPref")
    private static void saveIsLogged(Context context, Boolean isLogged) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(context.getString(R.string.shared_is_logged), isLogged);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void saveAuthToken(Context context, String authToken) {
        // An empty token marks the user as logged out and any other text as logged in; a null
        // token throws NullPointerException here before anything is written.
        if (authToken.equals("")) {
            saveIsLogged(context, false);
        } else {
            saveIsLogged(context, true);
        }

        // The flag is committed in its own edit before the token, so if encryption fails below the
        // flag is already updated while the old token entry remains.
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        try {
            // The empty string is encrypted and stored like any other token; the key is never
            // removed.
            editor.putString(
                context.getString(R.string.shared_auth_token),
                EncryptionUtils.encrypt(authToken)
            );

            editor.commit();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException |
            InvalidKeyException | BadPaddingException |
            UnsupportedEncodingException | IllegalBlockSizeException |
            InvalidKeySpecException e
        ) {
            // Nothing is written for the token on failure and the caller is not told.
            Crashlytics.log(e.getLocalizedMessage());
        }
    }

    public static String readAuthToken(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);

        String authTokenKey = context.getString(R.string.shared_auth_token);
        // When no token was ever saved this default also goes through decrypt.
        String defaultAuthToken = context.getString(R.string.shared_default_string_value);

        String encryptedAuthToken = sharedPref.getString(
            authTokenKey,
            defaultAuthToken
        );

        try {
            // IllegalArgumentException is caught here as well, though the save side does not catch
            // it.
            encryptedAuthToken = EncryptionUtils.decrypt(encryptedAuthToken);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException |
            BadPaddingException | UnsupportedEncodingException | IllegalBlockSizeException |
            InvalidKeySpecException | IllegalArgumentException e
        ) {
            Crashlytics.log(e.getLocalizedMessage());
        }

        // Holds the plaintext after a successful decrypt; after any caught exception it still
        // holds the stored or default string, and callers cannot tell which they got.
        return encryptedAuthToken;
    }

    /**
     * Each save commits separately, giving five writes in this order; language codes, terms,
     * walk-through, counters, last page and the dual-language and slow flags are left untouched.
     */
    @SuppressLint("CommitPrefEdits")
    public static void clearSharedPreferences(Context context) {
        // Saving an empty token also commits the logged-in flag as false.
        saveAuthToken(context, "");
        saveUserName(context, "");
        // Stores the encrypted empty string rather than removing the password entry.
        savePassword(context, "");
        saveIsDebuggable(context, false);
        saveParentalControlsEnabled(context, false);
    }

    @SuppressLint("ApplySharedPref")
    public static void saveUserName(Context context, String userName) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(context.getString(R.string.shared_user_name), userName);
        editor.commit();
    }

    /**
     * The user name is stored and read as plain text, unlike the token and password.
     */
    public static String readUserName(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);

        String storedUsername = sharedPref.getString(
            context.getString(R.string.shared_user_name),
            context.getString(R.string.shared_default_string_value)
        );

        return storedUsername;
    }

    @SuppressLint("ApplySharedPref")
    public static void savePassword(Context context, String password) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        try {
            editor.putString(
                context.getString(R.string.shared_password),
                EncryptionUtils.encrypt(password)
            );

            editor.commit();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
            IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException |
            InvalidKeySpecException e
        ) {
            Crashlytics.log(e.getLocalizedMessage());
        }
    }

    /**
     * Follows the same rules as readAuthToken: on a caught exception the stored or default string
     * is returned undecrypted.
     */
    public static String readPassword(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);

        String passwordKey = context.getString(R.string.shared_password);
        String defaultPassword = context.getString(R.string.shared_default_string_value);

        String encryptedPassword = sharedPref.getString(passwordKey, defaultPassword);

        try {
            encryptedPassword = EncryptionUtils.decrypt(encryptedPassword);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException |
            BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException |
            InvalidKeySpecException | IllegalArgumentException e
        ) {
            Crashlytics.log(e.getLocalizedMessage());
        }

        return encryptedPassword;
    }

    /**
     * Only ever stores true; no method here sets it back to false.
     */
    public static void saveTermsAgreed(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(context.getString(R.string.terms_agreed), true);
        // apply() updates the in-memory copy at once and writes to disk later, so an immediate
        // readTermsAgreed already sees true.
        editor.apply();
    }

    public static boolean readTermsAgreed(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);

        return sharedPref.getBoolean(context.getString(R.string.terms_agreed), false);
    }

    public static void saveWalkThroughSeen(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(context.getString(R.string.walk_through_seen), true);
        editor.apply();
    }

    public static boolean readWalkThroughSeen(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);

        return sharedPref.getBoolean(context.getString(R.string.walk_through_seen), false);
    }

    public static int readLastTermsVersion(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);

        // -1 marks that no version was ever saved.
        return sharedPref.getInt(context.getString(R.string.shared_terms_conditions_version), -1);
    }

    public static void saveLastTermsVersion(Context context, int version) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(context.getString(R.string.shared_terms_conditions_version), version);
        editor.apply();
    }

    public static void saveAppRated(Context context, boolean isAppRated) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(context.getString(R.string.shared_app_rated), isAppRated);
        editor.apply();
    }

    public static boolean readAppRated(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        // Default comes from the same resource as readIsLogged.
        String nullBoolean = context.getString(R.string.shared_default_boolean_value);
        boolean isAppRated = sharedPref.getBoolean(
            context.getString(R.string.shared_app_rated),
            Boolean.parseBoolean(nullBoolean)
        );

        return isAppRated;
    }

    @SuppressLint("ApplySharedPref")
    public static void saveIsDebuggable(Context context, boolean isDebuggable) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(context.getString(R.string.shared_is_debuggable), isDebuggable);
        editor.commit();
    }

    public static boolean readIsDebuggable(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        String nullBoolean = context.getString(R.string.shared_default_boolean_value);
        boolean isDebuggable = sharedPref.getBoolean(
            context.getString(R.string.shared_is_debuggable),
            Boolean.parseBoolean(nullBoolean)
        );

        return isDebuggable;
    }

    @SuppressLint("ApplySharedPref")
    public static void saveLastPage(Context context, String lastPageKey) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(context.getString(R.string.shared_last_page_key), lastPageKey);
        editor.commit();
    }

    public static String readLastPageKey(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        String defaultKey = context.getString(R.string.shared_default_string_value);

        String lastPageKey = sharedPref.getString(
            context.getString(R.string.shared_last_page_key),
            defaultKey
        );

        return lastPageKey;
    }

    public static int readStoryEntriesCount(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);

        // 0 when the counter has never been written.
        return sharedPref.getInt(context.getString(R.string.shared_story_entries_count), 0);
    }

    @SuppressLint("ApplySharedPref")
    public static void incrementStoryEntriesCount(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        // Reads the current value, 0 if absent, and writes it plus one, e.g. 4 becomes 5; at
        // Integer.MAX_VALUE the int addition wraps to Integer.MIN_VALUE.
        int currentCount = sharedPref.getInt(context.getString(R.string.shared_story_entries_count), 0);
        int newCount = currentCount + 1;

        // Returns the same cached instance as above, so the edit applies to the object that was
        // just read.
        sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(context.getString(R.string.shared_story_entries_count), newCount);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void clearStoryEntriesCount(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Writes 0 rather than removing the key; readStoryEntriesCount returns 0 either way.
        editor.putInt(context.getString(R.string.shared_story_entries_count), 0);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void saveFirstStartPassed(Context context, boolean firstStartPassed) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(
            context.getString(R.string.shared_first_start_passed),
            firstStartPassed
        );
        editor.commit();
    }

    public static boolean readFirstStartPassed(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        String nullBoolean = context.getString(R.string.shared_default_boolean_value);

        boolean firstStartPassed = sharedPref.getBoolean(
            context.getString(R.string.shared_first_start_passed),
            Boolean.parseBoolean(nullBoolean)
        );

        return firstStartPassed;
    }

    @SuppressLint("ApplySharedPref")
    public static void saveParentalControlsEnabled(Context context, boolean parentalControlsEnabled) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Stored as a string via String.valueOf, so this key must be read with getString;
        // getBoolean on it would throw ClassCastException.
        editor.putString(
            context.getString(R.string.shared_parental_controls_enabled),
            String.valueOf(parentalControlsEnabled)
        );

        editor.commit();
    }

    /**
     * Returns the raw stored text without parsing it, unlike the dual-language and slow readers
     * below.
     */
    public static String readParentalControlsEnabled(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        String nullBoolean = context.getString(R.string.shared_default_boolean_value);

        // Falls back to the resource text when the key is missing.
        String parentalControlsEnabled = sharedPref.getString(
            context.getString(R.string.shared_parental_controls_enabled),
            nullBoolean
        );

        return parentalControlsEnabled;
    }

    @SuppressLint("ApplySharedPref")
    public static void saveDualLanguageLzPlayEnabled(Context context, boolean dualLanguageLzPlayEnabled) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Stored as "true" or "false" text, matching how readDualLanguageLzPlayEnabled reads it
        // back.
        editor.putString(
            context.getString(R.string.shared_dual_language_lz_play_enabled),
            String.valueOf(dualLanguageLzPlayEnabled)
        );

        editor.commit();
    }

    public static boolean readDualLanguageLzPlayEnabled(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        String nullBoolean = context.getString(R.string.shared_default_boolean_value);
        String dualLanguageLzPlayEnabled = sharedPref.getString(
            context.getString(R.string.shared_dual_language_lz_play_enabled),
            nullBoolean
        );

        // "true" in any letter case gives true; any other stored or default text gives false.
        return Boolean.parseBoolean(dualLanguageLzPlayEnabled);
    }

    @SuppressLint("ApplySharedPref")
    public static void saveSlowLzPlayEnabled(Context context, boolean slowLzPlayEnabled) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Stored as text like the other LzPlay flag, so it must also be read with getString.
        editor.putString(
            context.getString(R.string.shared_slow_lz_play_enabled),
            String.valueOf(slowLzPlayEnabled)
        );

        editor.commit();
    }

    public static boolean readSlowLzPlayEnabled(Context context) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        String nullBoolean = context.getString(R.string.shared_default_boolean_value);
        String slowLzPlayEnabled = sharedPref.getString(
            context.getString(R.string.shared_slow_lz_play_enabled),
            nullBoolean
        );

        // Parses the stored text the same way, so a missing key follows the default resource text.
        return Boolean.parseBoolean(slowLzPlayEnabled);
    }
}
