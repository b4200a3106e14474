/*
 * Stand-in for the secure-preferences library's SecurePreferences, which no registry here serves.
 * Written from the app's callers (UserSession, SecureSettings): a preferences file whose keys are
 * stored as SHA-256 hashes and whose values are AES/CBC encrypted with the derived key.
 */
package com.securepreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Unlike the library's SecurePreferences, this stub class does not implement SharedPreferences,
 * offers only string, int and boolean reads, and its editor has no commit or remove.
 */
public final class SecurePreferences {

    private final SharedPreferences prefs;
    private final AesCbcWithIntegrity.SecretKeys keys;

    public SecurePreferences(Context context, AesCbcWithIntegrity.SecretKeys keys, String fileName) {
        this.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        this.keys = keys;
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    public boolean contains(String key) {
        return prefs.contains(hash(key));
    }

    public String getString(String key, String defValue) {
        String value = decrypt(prefs.getString(hash(key), null));
        return value == null ? defValue : value;
    }

    public int getInt(String key, int defValue) {
        String value = decrypt(prefs.getString(hash(key), null));
        return value == null ? defValue : Integer.parseInt(value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = decrypt(prefs.getString(hash(key), null));
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores only iv:ciphertext in Base64, while the library's AesCbcWithIntegrity format also
     * carries an HMAC that is checked on read, so values written by this stub and by the library
     * cannot be read by each other.
     */
    private String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keys.getConfidentialityKey(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(body, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            String[] parts = stored.split(":");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getConfidentialityKey(),
                    new IvParameterSpec(Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public final class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            if (value == null) {
                editor.remove(hash(key));
            } else {
                editor.putString(hash(key), encrypt(value));
            }
            return this;
        }

        public Editor putInt(String key, int value) {
            return putString(key, String.valueOf(value));
        }

        public Editor putBoolean(String key, boolean value) {
            return putString(key, String.valueOf(value));
        }

        public Editor clear() {
            editor.clear();
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
