package com.dorrevo.crypto;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES ciphers for the save file. Key and IV come from the package name alone, so every run of one
 * install reads what an earlier run wrote; the file itself stores neither. Each call returns a new
 * cipher, because saves and loads run on different threads. Null when the platform has no AES.
 */
public final class AesCipherProvider {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private AesCipherProvider() {
    }

    public static Cipher getEncryptCipher(Context context) {
        return create(context, Cipher.ENCRYPT_MODE);
    }

    public static Cipher getDecryptCipher(Context context) {
        return create(context, Cipher.DECRYPT_MODE);
    }

    private static Cipher create(Context context, int mode) {
        try {
            // SHA-256 of the package name: the first 16 bytes are the key, the last 16 the IV.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(context.getPackageName().getBytes(Charset.forName("UTF-8")));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
            return cipher;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
