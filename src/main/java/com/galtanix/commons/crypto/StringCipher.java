/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key derived from the app's package
 * name and the device's ANDROID_ID. The constructor derives the key once through PBE and
 * initialises both ciphers with the fixed iv; getInstance then keeps that single object for the
 * process. encrypt prefixes HEADER, encrypts and hex-encodes; decrypt reverses these steps and
 * accepts the result only if it still starts with HEADER. Ciphertext made under a different key
 * therefore fails either with a padding error or at the header check. Null passes through both
 * methods unchanged.
 */
package com.galtanix.commons.crypto;

import android.content.Context;
import android.provider.Settings;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A class to create a symmetric pair of ciphers (encryption and decryption)
 */
public class StringCipher {

    private static final byte[] iv = new byte[] { 0x4C, (byte) 0xA9, (byte) 0xD3, 0x0D, 0x0B, (byte) 0xC7, 0x25, 0x77, 0x0D, (byte) 0xF8, 0x00, (byte) 0xEF, 0x54, 0x29, (byte) 0xF9, 0x6A };
    private static final byte[] salt = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    private static final String HEADER = "com.galtanix.commons.security.Obfuscator-1|";

    /**
     * Created lazily by getInstance; the Context passed on later calls is ignored because the
     * first call already fixed the key.
     */
    private static StringCipher instance = null;

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    private StringCipher(Context context) {
        String password = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
            // 1024 iterations and a 256-bit key length; the same password always yields the same
            // key, so stored values can be decrypted again after a restart.
            KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 1024, 256);
            SecretKey secretKey = factory.generateSecret(keySpec);
            // The derived bytes are rewrapped as a plain AES key so they can be used with the
            // AES/CBC/PKCS5Padding transformation rather than with a PBE cipher.
            SecretKey secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a ciphering pair of the decryption and encryption ciphers if this hasn't yet been instantiated
     * 
     * @param context
     *            Any Android context
     * @return A ciphering pair of the decryption and encryption ciphers
     */
    public static synchronized StringCipher getInstance(Context context) {
        if (instance == null) {
            instance = new StringCipher(context);
        }
        return instance;
    }

    /**
     * Encrypts a string
     * 
     * @param property
     *            The string to be encrypted
     * @return The encrypted string
     */
    public String encrypt(String property) {
        try {
            if (property != null) {
                // The 43-character HEADER is prepended so decrypt can recognise a correct key. For
                // "hello", 48 bytes are encrypted; PKCS5 adds a full block to reach 64, giving 128
                // hex characters.
                byte[] utf8 = (HEADER + property).getBytes("UTF-8");
                property = Hex.encodeHexString(encryptCipher.doFinal(utf8));
            }
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        return property;
    }

    /**
     * Decrypts a string
     * 
     * @param property
     *            The string to be decrypted
     * @return The decrypted string
     */
    public String decrypt(String property) {
        try {
            if (property != null) {
                byte[] bytes = Hex.decodeHex(property);
                // doFinal returns the cipher to its initialised state, so the shared decryptCipher
                // can be reused on the next call. A wrong key usually fails here with a padding
                // exception.
                bytes = decryptCipher.doFinal(bytes);
                String decrypted = new String(bytes, "UTF-8");
                // indexOf == 0 means HEADER is a prefix. Anything else, including a wrong-key
                // decryption whose padding happened to look valid, raises "Header not found",
                // which is wrapped below.
                if (decrypted.indexOf(HEADER) == 0) {
                    property = decrypted.substring(HEADER.length());
                } else
                    throw new GeneralSecurityException("Header not found");
            }
        } catch (DecoderException e) {
            throw new RuntimeException(e);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return property;
    }
}
