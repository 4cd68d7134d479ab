package com.dorrevo.billing.google;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the RSA signatures the store and the receipt servers put on what they send.
 */
public class SignatureUtil {

  /** The RSA public key in a Base64 X.509 text, or null when the text is no such key. */
  public static PublicKey decode(String encodedPublicKey) {
    try {
      byte[] bytes = Base64.decode(encodedPublicKey, Base64.DEFAULT);
      return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
    } catch (Exception e) {
      return null;
    }
  }

  /** Whether the Base64 signature is the SHA1withRSA signature of data under the key; false on any error. */
  public static boolean verify(PublicKey key, String data, String signature) {
    try {
      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(key);
      sig.update(data.getBytes("UTF-8"));
      return sig.verify(Base64.decode(signature, Base64.DEFAULT));
    } catch (Exception e) {
      return false;
    }
  }
}
