/*
 * Encrypts and decrypts strings with RSA/ECB/PKCS1Padding, taking keys as Base64 text that
 * RSAKeyGenUtils turns into key objects. Each method returns an RSAErrorCode and writes its result
 * into the caller's StringBuilder. The builder is cleared and filled only after the cipher
 * succeeds, so a failure leaves its contents unchanged. Ciphertext travels as Base64 both ways:
 * encryption emits Base64 of the cipher bytes, and decryption expects the same.
 */
package com.lannebex.vdc;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * StandardCharsets, used by the encrypt methods, requires API level 19, which this annotation
 * declares.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class RSACipherUtils {

    // Use Private key and return the decrypted data
    public static final RSAErrorCode decryptWithPrivateKey(String args, String privKeyinBase64, StringBuilder outDecryptedData) {
        // A null argument returns RSAInputError, and a null converted key returns KeyGenFailed.
        // Any later exception, such as invalid Base64, a wrong key or bad padding, prints a stack
        // trace and returns DecryptionFailed.
        if (args == null || privKeyinBase64 == null || outDecryptedData == null) return RSAErrorCode.RSAInputError;
        try {
            PrivateKey privKey= RSAKeyGenUtils.Base64PrivKeyToPrivKeyObj(privKeyinBase64);
            if (privKey == null) return RSAErrorCode.KeyGenFailed;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE,privKey);
            byte[] data = Base64.decode(args, Base64.DEFAULT);
            // The decrypted bytes are turned into text with the platform default charset, which is
            // UTF-8 on Android. That matches the UTF-8 bytes produced by the encrypt methods.
            byte[] decryptedData = cipher.doFinal(data);
            // Now convert bytes to String and return
            String plainText = new String(decryptedData);
            outDecryptedData.delete(0,outDecryptedData.length()); outDecryptedData.append(plainText);
            return RSAErrorCode.OK;
        } catch(Exception e){
            e.printStackTrace();
        }
        return RSAErrorCode.DecryptionFailed;
    }

    // Use Public key and return the decrypted data
    public static final RSAErrorCode decryptWithPubKey(String args, String pubKeyBase64, StringBuilder outDecryptedData) {
        // Same flow and error codes as decryptWithPrivateKey, but with a public key. It pairs with
        // output from encryptWithPrivateKey.
        if (args == null || pubKeyBase64 == null || outDecryptedData == null) return RSAErrorCode.RSAInputError;
        try {
            PublicKey privKey= RSAKeyGenUtils.Base64PubKeyToPubKeyObj(pubKeyBase64);
            if (privKey == null) return RSAErrorCode.KeyGenFailed;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE,privKey);
            byte[] data = Base64.decode(args, Base64.DEFAULT);
            byte[] decryptedData = cipher.doFinal(data);
            // Now convert bytes to String and return
            String plainText = new String(decryptedData);
            outDecryptedData.delete(0,outDecryptedData.length()); outDecryptedData.append(plainText);
            return RSAErrorCode.OK;
        } catch(Exception e){
            e.printStackTrace();
        }
        return RSAErrorCode.DecryptionFailed;
    }

    // Encrypt with the private key and return the data as Base64
    public static final RSAErrorCode encryptWithPrivateKey(String args, String privKeyinBase64, StringBuilder outEncyptedData) {
        // Key conversion runs before the try block here. A null key reports
        // privKeyGenFailedFrombase64, not the KeyGenFailed that decryption uses.
        if (args == null || privKeyinBase64 == null || outEncyptedData == null) return RSAErrorCode.RSAInputError;
        final PrivateKey privKey= RSAKeyGenUtils.Base64PrivKeyToPrivKeyObj(privKeyinBase64);
        if (privKey == null) {
            return RSAErrorCode.privKeyGenFailedFrombase64;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, privKey);
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11. A 2048-bit
            // key therefore takes at most 245 UTF-8 bytes; longer input throws, and the method
            // returns EncryptionFailed.
            byte[] cipherText = cipher.doFinal(args.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT wraps long output at 76 characters and ends it with a newline.
            // Base64.decode with DEFAULT in the decrypt methods accepts that form.
            String encodedCipherText = Base64.encodeToString(cipherText,Base64.DEFAULT);
            outEncyptedData.delete(0,outEncyptedData.length()); outEncyptedData.append(encodedCipherText);
            return RSAErrorCode.OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RSAErrorCode.EncryptionFailed;
    }

    // Encrypt with the public key and return the data as Base64
    public static final RSAErrorCode encryptWithPublicKey(String args, String publicKeyinBase64, StringBuilder outEncyptedData) {
        // A null argument returns RSAInputError, and a null public key returns
        // PubKeyGenFailedFrombase64. The conversion sits inside the try here, so an exception it
        // throws becomes EncryptionFailed.
        if (args == null || publicKeyinBase64 == null || outEncyptedData == null) return RSAErrorCode.RSAInputError;

        try {
            final PublicKey pubKey= RSAKeyGenUtils.Base64PubKeyToPubKeyObj(publicKeyinBase64);
            if (pubKey == null) {
                return RSAErrorCode.PubKeyGenFailedFrombase64;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] cipherText = cipher.doFinal(args.getBytes(StandardCharsets.UTF_8));
            String encodedCipherText = Base64.encodeToString(cipherText,Base64.DEFAULT);
            outEncyptedData.delete(0,outEncyptedData.length()); outEncyptedData.append(encodedCipherText);
            return RSAErrorCode.OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RSAErrorCode.EncryptionFailed;
    }

}
