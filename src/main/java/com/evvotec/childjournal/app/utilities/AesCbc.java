/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a fixed key and a
 * fixed IV built once in the constructor. Ciphertext travels as lowercase hex text, turned back
 * and forth by bytesToHex and hexToBytes. One Cipher object is kept and reinitialised before each
 * operation, so an instance should not be used from two threads at once. Errors are logged and
 * reported as an empty string.
 */
package com.evvotec.childjournal.app.utilities;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbc {
	private IvParameterSpec ivspec;
	private SecretKeySpec keyspec;

    private Cipher cipher;
    public static final String TAG = AesCbc.class.getSimpleName();




    /**
     * Both strings are 16 ASCII characters, giving a 16-byte IV and an AES-128 key.
     */
    public AesCbc() {
        this.ivspec =  new IvParameterSpec("fedcba9876543210".getBytes());
        this.keyspec = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");

        try {

            // If this lookup fails, cipher stays null and every later encrypt or decrypt lands in
            // its catch and returns an empty string.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes two hex digits per byte; masking with 0xFF turns a signed byte such as -1 into 255,
     * which becomes "ff".
     */
    private static String bytesToHex(byte[] data) {
        StringBuilder sb = null;
        if (data == null) {
            return null;
        }
        sb = new StringBuilder();
        for (int i = 0, len = data.length; i < len; i++) {
            // Values below 16 get a leading zero, so 0x0A becomes "0a" rather than "a" and every
            // byte takes exactly two characters.
            if ((data[i] & 0x000000FF) < 0x10)// 1-2 digit
                sb.append("0" + Integer.toHexString((data[i] & 0x000000FF)));
            else
                sb.append(Integer.toHexString((data[i] & 0x000000FF)));
        }
        return sb.toString();
    }


    /**
     * Reads the string two characters at a time, so "0aff" gives bytes 10 and 255; with an odd
     * length the last character is ignored.
     */
    private static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() < 2) {
            return null;
        }
        int len = hex.length() / 2;
        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            buffer[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }


    private static String padString(String source) {
        String paddingChar = " ";

        int size = 16;
        int x = source.length() % size;
        int padLength = size - x;
        for (int i = 0; i < padLength; i++) {
            source += paddingChar;
        }

        return source;
    }

    /**
     * Expects hex from encrypt; a wrong length, bad padding or non-hex text ends in the catch and
     * returns "".
     */
    public String decrypt(String code) {
        try {

            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] decrypted1 = cipher.doFinal(hexToBytes(code));

            // Uses the platform default charset, as encrypt does when it turns the text into
            // bytes.
            return new String(decrypted1);
        } catch (Exception e) {
            AppLogger.Logger.error(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * Init runs on every call because the shared cipher may last have been set up for decryption.
     */
    public String encrypt(String code) {
        try {

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal((code.getBytes()));
            return bytesToHex(encrypted);
        } catch (Exception e) {
            AppLogger.Logger.error(TAG, e.getMessage());
            return "";
        }
    }


}
