package com.mivenix.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.mivenix.android.MiveNixApp;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the values kept in the preferences, such as the auth token and password. The
 * key is derived with PBKDF2 from a random secret and salt made once per install and kept in a
 * private preferences file. An encrypted value is the Base64 of a random IV followed by the
 * AES/CBC ciphertext, so encrypting the same text twice gives different values.
 */
public final class EncryptionUtils {

    private static final String PREFERENCE_FILE_KEY = "com.mivenix.android.ENCRYPTION";
    private static final String SECRET_KEY = "secret";
    private static final String SALT_KEY = "salt";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_DERIVATION = "PBKDF2WithHmacSHA1";
    private static final String CHARSET = "UTF-8";
    private static final int RANDOM_LENGTH = 16;
    private static final int BLOCK_LENGTH = 16;
    private static final int ITERATIONS = 10000;
    private static final int KEY_BITS = 128;

    private static SecretKey key;

    private EncryptionUtils() {
    }

    public static String encrypt(String value) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, UnsupportedEncodingException,
            IllegalBlockSizeException, InvalidKeySpecException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Without parameters the cipher picks a random IV.
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(value.getBytes(CHARSET));
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * A value that was never encrypted fails: IllegalArgumentException when it is not Base64 or
     * too short, otherwise mostly a BadPaddingException or IllegalBlockSizeException. Callers then
     * keep the value as stored.
     */
    public static String decrypt(String value) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, UnsupportedEncodingException,
            IllegalBlockSizeException, InvalidKeySpecException {
        byte[] data = Base64.decode(value, Base64.NO_WRAP);
        if (data.length < BLOCK_LENGTH * 2) {
            throw new IllegalArgumentException("Not an encrypted value");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, BLOCK_LENGTH));
        } catch (InvalidAlgorithmParameterException e) {
            // The IV is always one block long, so this is not expected; it is reported as a key
            // failure, which callers already handle.
            throw new InvalidKeyException(e);
        }
        return new String(cipher.doFinal(data, BLOCK_LENGTH, data.length - BLOCK_LENGTH), CHARSET);
    }

    private static synchronized SecretKey getKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (key == null) {
            SharedPreferences preferences = MiveNixApp.getContext()
                    .getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
            char[] secret = readOrCreateRandom(preferences, SECRET_KEY).toCharArray();
            byte[] salt = Base64.decode(readOrCreateRandom(preferences, SALT_KEY), Base64.NO_WRAP);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_DERIVATION);
            byte[] keyBytes = factory.generateSecret(new PBEKeySpec(secret, salt, ITERATIONS, KEY_BITS)).getEncoded();
            key = new SecretKeySpec(keyBytes, "AES");
        }
        return key;
    }

    /**
     * Returns the Base64 value stored under name, storing random bytes there first if it is
     * missing. It is committed at once, since values encrypted from now on depend on it.
     */
    private static String readOrCreateRandom(SharedPreferences preferences, String name) {
        String value = preferences.getString(name, null);
        if (value == null) {
            byte[] bytes = new byte[RANDOM_LENGTH];
            new SecureRandom().nextBytes(bytes);
            value = Base64.encodeToString(bytes, Base64.NO_WRAP);
            preferences.edit().putString(name, value).commit();
        }
        return value;
    }
}
