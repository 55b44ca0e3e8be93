package com.jalderia.erfsa.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.LoggerFactory;

/**
 * Text helpers.
 */
public final class TextUtils {

	/** key of the JBoss encoded password format (SecureIdentityLoginModule) */
	private static final byte[] JBOSS_PW_KEY = "jaas is the way".getBytes(StandardCharsets.US_ASCII);

	private TextUtils() {
	}

	/**
	 * Decodes a password given in the JBoss encoded format (the Blowfish encrypted password as hex
	 * number), as the settings of the servlet hold them. A value that is not in that format (a
	 * plain password or a placeholder) is returned unchanged.
	 *
	 * @return the plain password, null for null
	 */
	public static String decodeJBossPW(String encoded) {
		if (encoded == null) {
			return null;
		}
		try {
			// trim allows surrounding whitespace. A value that is not hex throws
			// NumberFormatException and is returned unchanged by the catch below.
			byte[] encrypted = new BigInteger(encoded.trim(), 16).toByteArray();
			// BigInteger drops leading zero bytes and may add a sign byte: restore full blocks
			if (encrypted.length % 8 == 1 && encrypted[0] == 0) {
				// E.g. 17 bytes starting with the zero sign byte become the 16 bytes after it.
				byte[] unsigned = new byte[encrypted.length - 1];
				System.arraycopy(encrypted, 1, unsigned, 0, unsigned.length);
				encrypted = unsigned;
			} else if (encrypted.length % 8 != 0) {
				// Right-aligns into the next multiple of 8, e.g. 15 bytes go into 16 with a zero
				// first byte.
				byte[] padded = new byte[(encrypted.length / 8 + 1) * 8];
				System.arraycopy(encrypted, 0, padded, padded.length - encrypted.length, encrypted.length);
				encrypted = padded;
			}
			// "Blowfish" alone uses the provider's default mode and padding. A wrong block count
			// or bad padding throws and the value is returned unchanged.
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(JBOSS_PW_KEY, "Blowfish"));
			return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Only a fixed text is logged, neither the value nor the exception.
			LoggerFactory.getLogger(TextUtils.class).warn("Password is not JBoss encoded, it is used as given");
			return encoded;
		}
	}
}
