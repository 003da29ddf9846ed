/*
 * Turns a base64 X.509 key into an RSA PublicKey, then checks a base64 signature over the UTF-8
 * bytes of the signed text. Key building throws on a bad key. Verification turns every failure
 * into false.
 */
package com.solvetor.gwtunsafehelper.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Checks store receipts signed with SHA1withRSA against a base64 X.509 public key.
 */
public class RsaSecurity {

    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.getDecoder().decode(encodedPublicKey);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (GeneralSecurityException e) {
            // A key the RSA factory rejects is rethrown unchecked; bad base64 also throws
            // IllegalArgumentException from the decoder.
            throw new IllegalArgumentException(e);
        }
    }

    /** False on any failure: a bad key, signature or data. */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // The signature must cover exactly these UTF-8 bytes; any other encoding of the same
            // text fails to verify.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
