package com.lannebex.vdc;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA key pairs for device registration, and their Base64 forms as kept in the store file (public
 * key X.509, private key PKCS#8).
 */
public class RSAKeyGenUtils {

    public enum KeySize {
        INVALID(0),
        KEY_1024(1024),
        KEY_2048(2048),
        KEY_4096(4096);

        public final int bits;

        KeySize(int bits) {
            this.bits = bits;
        }
    }

    /** A new key pair of the given size, or null for INVALID or when generation fails. */
    public static KeyPair KeyGenration(KeySize size) {
        if (size == null || size == KeySize.INVALID) {
            return null;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(size.bits);
            return generator.generateKeyPair();
        } catch (Exception e) {
            return null;
        }
    }

    public static RSAErrorCode KeyPairObjToBase64(KeyPair keyPair, StringBuilder outPubKey, StringBuilder outPrivKey) {
        if (keyPair == null || outPubKey == null || outPrivKey == null) {
            return RSAErrorCode.RSAInputError;
        }
        outPubKey.setLength(0);
        outPubKey.append(Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP));
        outPrivKey.setLength(0);
        outPrivKey.append(Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP));
        return RSAErrorCode.OK;
    }

    /** The private key, or null when the text is not a Base64 PKCS#8 RSA key. */
    public static PrivateKey Base64PrivKeyToPrivKeyObj(String privKeyBase64) {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privKeyBase64, Base64.DEFAULT)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The public key, or null when the text is not a Base64 X.509 RSA key. */
    public static PublicKey Base64PubKeyToPubKeyObj(String pubKeyBase64) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pubKeyBase64, Base64.DEFAULT)));
        } catch (Exception e) {
            return null;
        }
    }
}
