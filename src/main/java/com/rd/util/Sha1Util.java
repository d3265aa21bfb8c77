/*
 * Hashes text with SHA-1 and returns the digest as 40 lowercase hex digits; HttpClientUtil uses it
 * to sign request headers.
 */
package com.rd.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Util  {
    public static String sha1(String strText) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so for non-ASCII text the hash depends
            // on it.
            messageDigest.update(strText.getBytes());
            byte[] byteBuffer = messageDigest.digest();
            StringBuffer strHexString = new StringBuffer();
            for (int i = 0; i < byteBuffer.length; i++) {
                // The mask stops sign extension: byte -1 alone would give ffffffff, masked it
                // gives ff.
                String hex = Integer.toHexString(0xff & byteBuffer[i]);
                // Pads single digits, so byte 10 gives a and is written as 0a.
                if (hex.length() < 2) {
                    strHexString.append(0);
                }
                strHexString.append(hex);
            }
            return strHexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 is unavailable.
        return "";
    }
}
