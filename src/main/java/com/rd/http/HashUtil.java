package com.rd.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes used for cache and download file names.
 */
public final class HashUtil {

    /**
     * A name made of hex digits only, so it is safe as a file name.
     */
    public static String hash(String text) {
        return md5(text);
    }

    /**
     * The MD5 of the UTF-8 bytes as 32 lowercase hex digits.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
