/*
 * Stand-in for the AesCbcWithIntegrity key helper of the secure-preferences library, which no
 * registry here serves. Written from the app's callers (UserSession, SecureSettings): it derives
 * an AES key from a password and salt, and SecurePreferences encrypts with it.
 */
package com.tozny.crypto.android;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCbcWithIntegrity {

    private AesCbcWithIntegrity() {
    }

    /** PBKDF2 over the password, salted with the given string, to a 256-bit AES key. */
    public static SecretKeys generateKeyFromPassword(String password, String salt, int iterations)
            throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), iterations, 256);
        byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeys(new SecretKeySpec(raw, "AES"));
    }

    public static final class SecretKeys {
        private final SecretKey confidentialityKey;

        SecretKeys(SecretKey confidentialityKey) {
            this.confidentialityKey = confidentialityKey;
        }

        public SecretKey getConfidentialityKey() {
            return confidentialityKey;
        }
    }
}
