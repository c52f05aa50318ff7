/*
 * Hashes text with a named MessageDigest algorithm and returns the digest as lowercase hex. MD5
 * and SHA256 are shortcuts that yield 32 and 64 characters.
 */
package com.rentalix.touchmebaby.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encryption {
    /**
     * An unknown algorithm name prints the stack trace and returns null. The text is turned into
     * bytes with the platform default charset.
     */
    public static String Encrypt(String text, String enc_type) {
        String returnString = null;
        try{
            MessageDigest md = MessageDigest.getInstance(enc_type);
            md.update(text.getBytes());
            byte[] md5Data = md.digest();

            StringBuffer sb = new StringBuffer();
            for (byte b : md5Data){
                // Adding 0x100 and dropping the first digit keeps leading zeros: byte 0x0A becomes
                // 0x10A, giving "10a", then "0a".
                sb.append(
                        Integer.toString(
                                (b & 0xFF) + 0x100, 16
                        ).substring(1)
                );
            }

            returnString = sb.toString();

        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return returnString;
    }

    public static String MD5(String text){
        return Encrypt(text,"MD5");
    }
    public static String SHA256(String text){
        return Encrypt(text,"SHA-256");
    }

}
