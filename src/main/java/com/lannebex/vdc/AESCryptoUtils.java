/*
 * Encrypts strings, bytes or ints with AES in CBC mode with PKCS7 padding and returns single-line
 * Base64, and decrypts such text back to UTF-8. The constructor builds one encrypting and one
 * decrypting Cipher from the same key and IV, and every encode and decode call reuses them. Static
 * helpers convert bytes to upper-case hex, hash strings with MD5 or SHA-256 into that hex, parse
 * hex back to bytes and supply fixed key and IV strings.
 */
package com.lannebex.vdc;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptoUtils {
    public final static char[] hexDigits = "0123456789ABCDEF".toCharArray();
    public Cipher encrypter = null;
    public Cipher decrypter = null;

    /**
     * Any failure while initializing either cipher is logged and rethrown as a plain Exception
     * that drops the original cause.
     */
    public AESCryptoUtils(byte[] Key, byte[] IV) throws Exception {
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);
        SecretKeySpec secretKeySpec = new SecretKeySpec(Key, "AES");

        try {
            encrypter = Cipher.getInstance("AES/CBC/PKCS7Padding");
            encrypter.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        }
        catch(Exception e){
            Log.e("","Error encrypter init" + e);
            throw new Exception();
        }

        try {
            decrypter = Cipher.getInstance("AES/CBC/PKCS7Padding");
            decrypter.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        }
        catch(Exception e){
            Log.e("AESCryptoUtils","Error decrypter init" + e);
            throw new Exception();
        }
    }

    public String encode(String input){
        return encode(input.getBytes());
    }

    //Encode using the array of bytes passed as parameter
    public String encode(byte[] inputBytes) {
        if(inputBytes==null) return null;
        byte[] encryptedBytes;
        try{
            // doFinal returns the cipher to its initialized state, so each call starts again from
            // the same IV; PKCS7 always adds padding, so 16 input bytes give 32 output bytes.
            encryptedBytes = encrypter.doFinal(inputBytes);
            String encoded = new String(Base64.encode(encryptedBytes, Base64.DEFAULT),"UTF-8");
            // Base64.DEFAULT wraps long output into lines and ends it with a newline; when that
            // trailing newline is present every newline is removed, giving one line.
            if (encoded.endsWith("\n")) encoded=encoded.replace("\n", "");
            return encoded;
        }catch(Exception e){
            Log.e("AESCryptoUtils","Error encode string" + e);
            return null;
        }

    }

    // decode using the string passed as parameter
    public String decode(String input){
        return decode(input.getBytes());
    }

    //Decode using the array of bytes passed as parameter
    public String decode(byte[] inputBytes) {
        byte[] decryptedBytes;
        try {
            // Malformed Base64 or a padding check that fails after decryption is caught here and
            // turns into a null result.
            decryptedBytes = decrypter.doFinal(Base64.decode(inputBytes, Base64.DEFAULT));
             return new String(decryptedBytes, "UTF-8");
        }
        catch(Exception e) {
            Log.e("AESCryptoUtils","Error decode string" + e);
            return null;
        }

    }

    //Encode using integer value passed as parameter
    public String encode(int val) {
        return encode(String.valueOf(val).getBytes());
    }


    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and is written as FF.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String md5Hash(String input) throws NoSuchAlgorithmException {
        // Null or empty input returns an empty string rather than the digest of zero bytes;
        // otherwise MD5 gives 32 hex characters and SHA-256 gives 64.
        if (input == null || input.length() == 0) {
            return "";
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(input.getBytes());
        byte[] hash = digest.digest();
        return bytesToHex(hash).toUpperCase();
    }

    public static String sha256Hash(String input) throws NoSuchAlgorithmException {
        if (input == null || input.length() == 0) {
            return "";
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(input.getBytes());
        byte[] hash = digest.digest();
        return bytesToHex(hash).toUpperCase();
    }

    /**
     * Expects an even-length string of hex digits, each pair becoming one byte, so "1F" gives (1
     * << 4) + 15 = 31.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static String getKey(){
        return "PLACEHOLDER_AES_KEY_0123456789AB";
    }

    public static String getIV(){
        return "PLACEHOLDER_IV_0";
    }

}
