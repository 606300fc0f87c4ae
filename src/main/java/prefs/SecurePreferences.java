package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import app.security.DatabaseKeyProvider;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The SDK's preferences: keys are stored hashed ({@link #encodeKey}) and values encrypted with the
 * app's key material ({@link #encodeValue}). Writers put encoded pairs through {@link #edit()};
 * the getters take plain keys and return plain values.
 */
public class SecurePreferences implements SharedPreferences {

    private static SecretKey secretKey;

    public final Context context;
    private final SharedPreferences store;

    public SecurePreferences(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.store = this.context.getSharedPreferences("norrilor_secure_preferences", Context.MODE_PRIVATE);
    }

    private static synchronized SecretKey key(final Context context) {
        if (secretKey == null) {
            final Pair<String, byte[]> material = DatabaseKeyProvider.getKeyPair(context);
            secretKey = DatabaseKeyProvider.build(material.first, material.second);
        }
        return secretKey;
    }

    /** The stored name of a key: its SHA-256, in Base64. */
    public static String encodeKey(final String key) {
        try {
            final byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored form of a value: AES-GCM under the store's key, IV first, in Base64; null stays null. */
    public static String encodeValue(final SecurePreferences preferences, final String value) {
        if (value == null) {
            return null;
        }
        try {
            final byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(preferences.context), new GCMParameterSpec(128, iv));
            final byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            final byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decodeValue(final String stored) {
        if (stored == null) {
            return null;
        }
        try {
            final byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(context), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (final GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private String read(final String key) {
        return decodeValue(store.getString(encodeKey(key), null));
    }

    @Override
    public Map<String, ?> getAll() {
        final Map<String, String> all = new HashMap<>();
        for (final Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            all.put(entry.getKey(), entry.getValue() instanceof String ? decodeValue((String) entry.getValue()) : null);
        }
        return all;
    }

    @Override
    public String getString(final String key, final String defValue) {
        final String value = read(key);
        return value != null ? value : defValue;
    }

    @Override
    public Set<String> getStringSet(final String key, final Set<String> defValues) {
        return defValues;
    }

    @Override
    public int getInt(final String key, final int defValue) {
        final String value = read(key);
        try {
            return value != null ? Integer.parseInt(value) : defValue;
        } catch (final NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public long getLong(final String key, final long defValue) {
        final String value = read(key);
        try {
            return value != null ? Long.parseLong(value) : defValue;
        } catch (final NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(final String key, final float defValue) {
        final String value = read(key);
        try {
            return value != null ? Float.parseFloat(value) : defValue;
        } catch (final NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(final String key, final boolean defValue) {
        final String value = read(key);
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    @Override
    public boolean contains(final String key) {
        return store.contains(encodeKey(key));
    }

    @Override
    public Editor edit() {
        return store.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        store.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        store.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
