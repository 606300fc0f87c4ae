package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's key material: a password for its encrypted databases and a salt, both made at random
 * on first use and kept in the app's private storage.
 */
public final class DatabaseKeyProvider {

    private static final String FILE = "norrilor_key_material";

    /** Returns (database password, salt), making and storing them on first use. */
    public static synchronized Pair<String, byte[]> getKeyPair(final Context context) {
        final SharedPreferences store = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        String password = store.getString("password", null);
        String salt = store.getString("salt", null);
        if (password == null || salt == null) {
            final SecureRandom random = new SecureRandom();
            final byte[] passwordBytes = new byte[24];
            final byte[] saltBytes = new byte[16];
            random.nextBytes(passwordBytes);
            random.nextBytes(saltBytes);
            password = Base64.encodeToString(passwordBytes, Base64.NO_WRAP);
            salt = Base64.encodeToString(saltBytes, Base64.NO_WRAP);
            store.edit().putString("password", password).putString("salt", salt).commit();
        }
        return new Pair<>(password, salt.getBytes(StandardCharsets.UTF_8));
    }

    /** Derives the AES key of the given password and salt (PBKDF2, 256 bits). */
    public static SecretKey build(final String password, final byte[] salt) {
        try {
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            final byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1000, 256)).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
