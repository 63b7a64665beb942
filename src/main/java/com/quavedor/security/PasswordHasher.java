package com.quavedor.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Reporter passwords are kept only as a salted PBKDF2 hash, so a copied world save does not give
 * them away.
 */
public final class PasswordHasher {
    private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
    /** Slow enough to make guessing costly, fast enough for a sign-in on the server thread. */
    private static final int ITERATIONS = 120_000;
    private static final int KEY_BITS = 256;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] newSalt() {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return salt;
    }

    public static byte[] hash(char[] password, byte[] salt) {
        PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, KEY_BITS);
        try {
            return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException exception) {
            // Every Java 17 runtime ships this algorithm.
            throw new IllegalStateException(ALGORITHM + " is not available", exception);
        } finally {
            spec.clearPassword();
        }
    }

    /** MessageDigest.isEqual takes the same time wherever the hashes differ. */
    public static boolean verify(char[] password, byte[] salt, byte[] expectedHash) {
        return MessageDigest.isEqual(hash(password, salt), expectedHash);
    }

    private PasswordHasher() {}
}
