/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Both public methods first call setKey, which rebuilds a shared static key from a
 * SHA-1 digest of a fixed phrase, so encryption and decryption use the same key. Any failure is
 * logged and returned as null rather than thrown.
 */
package com.evvotec.childjournal.app.utilities;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    /**
     * Shared by both methods and rewritten on every call; if derivation fails it keeps its
     * previous value, null before the first success.
     */
    private static SecretKeySpec secretKey ;

    public static final String TAG = AES.class.getSimpleName();

    /*
     * This method decrypts cipher string using AES
     * @param :encypted string
     * return :decrypted string
     * */

    public static String decrypt(String encryptedString) {
        try {
            // Must run before init; the key is derived again on each call rather than cached.
            setKey();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // Flag 0 equals Base64.DEFAULT, the same flag encrypt writes with.
            byte[] decode = Base64.decode(encryptedString,0);
            // Malformed Base64, a different key or broken padding makes decode or doFinal throw,
            // which ends in the catch and returns null.
            return new String(cipher.doFinal(decode));
        } catch (Exception e) {
            AppLogger.Logger.error(TAG, "Error while decrypting: " + e.toString());
            return null;
        }
    }

    /*
     * This method encrypts cipher string using AES
     * @param :unencypted string
     * return :encrypted string
     * */


    public static String encrypt(String strEncrypt) {
        try {
            setKey();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // The text is encoded as UTF-8 before encryption; a null input throws here and the
            // method returns null.
            String encrypted = Base64.encodeToString
                            (cipher.doFinal(strEncrypt.getBytes("UTF-8")), Base64.DEFAULT);
            return encrypted;
        } catch (Exception e) {
            AppLogger.Logger.error(TAG, "Error while encrypting: " + e.toString());
        }
        return null;
    }

    /*
     * This method sets key using the SHA-1
     * */



    private static void setKey(){
        try {
            byte[] key = ("Child Journal").getBytes("UTF-8");
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            // SHA-1 yields 20 bytes; the next line keeps the first 16, which gives an AES-128 key.
            key = sha.digest(key);
            key = Arrays.copyOf(key, 16);
            secretKey = new SecretKeySpec(key, "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
