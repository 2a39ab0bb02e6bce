/*
 * Decodes the Base64 key, builds an RSA private key from it, signs the UTF-8 bytes of content with
 * SHA1withRSA and returns the signature as Base64.
 */
package com.solvilio.cordova.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs with the merchant's RSA private key (PKCS#8, Base64): SHA1withRSA, answered in Base64,
 * which is what sign_type="RSA" names.
 */
public class SignUtils {

	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the encoded signature on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// Bad Base64 or an unusable key both surface as one IllegalArgumentException with the
			// cause attached, so callers catch a single type.
			throw new IllegalArgumentException("cannot sign with the configured private key", e);
		}
	}
}
