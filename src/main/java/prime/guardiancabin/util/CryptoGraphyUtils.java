/*
 * Encrypts and decrypts the messages exchanged with the cabin: AES/CBC with PKCS5 padding, a
 * random IV in front of the cipher text. An empty key argument uses the key held in this class.
 */
package prime.guardiancabin.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stateless apart from constants, so one instance can serve any number of messages in either
 * direction.
 */
public class CryptoGraphyUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final byte[] DEFAULT_KEY = "c4b1n-l1nk-k3y16".getBytes(StandardCharsets.US_ASCII);

    public byte[] encryptInBA(String message, String key) throws GeneralSecurityException {
        // A fresh random IV for each message means the same text encrypts differently each time;
        // the IV travels in the output's first 16 bytes.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
        // Copying the IV into a buffer sized for both parts leaves room after it for the cipher
        // text. For example, a 20-byte message pads to 32 bytes, giving 48 bytes in all.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public String decryptInBA(byte[] message, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Expects the layout produced by encryptInBA, with the IV in bytes 0 to 15 and the cipher
        // text after them. A wrong key or damaged data raises a GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(message, 0, IV_LENGTH));
        return new String(cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) {
        // A non-empty key is used as its UTF-8 bytes, so it must be 16, 24 or 32 bytes long for
        // AES, or init throws.
        return new SecretKeySpec(key.isEmpty() ? DEFAULT_KEY : key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
