/*
 * Static decryption of Base64 AES text with a caller's key; getKey supplies the built-in one.
 */
package unnamed;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The fee server's answers are AES encrypted and Base64 encoded; this decrypts them.
 */
public final class Crypto {
	private static final String KEY = "ElvarenWebFee201";

	private Crypto() {
	}

	public static String getKey() {
		return KEY;
	}

	public static String decrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are the AES key itself, so they must number 16, 24 or 32, or init
		// throws.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}
}
