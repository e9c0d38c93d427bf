/*
 * Hashes a string's UTF-8 bytes with MD5. digest returns the raw 16-byte result, and md5Hex
 * renders it as 32 lowercase hexadecimal characters. Checked exceptions from either step are
 * rethrown wrapped in RuntimeException.
 */
package com.galtanix.commons.crypto;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A utility class to calculate the md5 hash of a given string
 */
public class Md5Utils {

    /**
     * Calculates the md5 hash of a given string in a byte array format
     * 
     * @param value
     *            The string to be hashed
     * @return A byte array containing the result of the hashing
     */
    public static byte[] digest(String value) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The string is encoded as UTF-8 explicitly, so the hash does not depend on the
            // platform's default charset; a null value throws NullPointerException here.
            messageDigest.update(value.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calculates the md5 hash of a given string in a hexadecimal string
     * 
     * @param value
     *            The string to be hashed
     * @return The hexadecimal string representation of the hash
     */
    public static String md5Hex(String value) {
        StringBuilder hash = new StringBuilder(32);
        byte[] digestedBytes = digest(value);
        for (byte b : digestedBytes) {
            // Masking with 0xFF turns the signed byte into 0–255, so -1 becomes "ff" rather than
            // "ffffffff". toHexString drops leading zeros, so a byte of 10 gives "a", which the
            // check below pads to "0a".
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() < 2) {
                hash.append('0');
            }
            hash.append(hex);
        }
        return hash.toString();
    }

}
