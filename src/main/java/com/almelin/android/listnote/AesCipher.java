/*
 * Encrypts and decrypts with AES, either short strings carried as uppercase hex text or whole file
 * streams copied in 8192-byte chunks. Every public method first turns the seed into a 16-byte key
 * through deriveKey, so the same seed yields the same key in encrypt and decrypt, or in
 * encryptFile and decryptFile. encrypt pairs with decrypt through toHex and the hex parsing loop,
 * while the file methods move raw cipher bytes with no hex step.
 */
package com.almelin.android.listnote;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers for encrypting and decrypting text (as hex strings)
 * and files with a key derived from a seed string.
 *
 */
public final class AesCipher {
  public static String encrypt(String seed, String cleartext)
          throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      final String transformation = "AES/ECB/PKCS5Padding";

      // The seed and the text become bytes in the platform default charset, so decrypt must run
      // with the same charset to get the text back.
      byte[] rawKey = deriveKey(seed.getBytes());
      byte[] result = cleartext.getBytes();
      SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
      Cipher cipher = Cipher.getInstance(transformation);
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      // PKCS5 padding rounds the output up to the next whole 16-byte block: a 5-byte text gives 16
      // bytes and 32 hex characters, and a 16-byte text gives 32 bytes and 64 hex characters.
      result = cipher.doFinal(result);
      return toHex(result);
  }

  public static void encryptFile(String seed, FileInputStream input, FileOutputStream output) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
   NoSuchProviderException, NoSuchPaddingException {
	  final String transformation = "AES/ECB/PKCS5Padding";
	  byte[] rawKey = deriveKey(seed.getBytes());
	  SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
	  Cipher cipher = Cipher.getInstance(transformation);
	  cipher.init(Cipher.ENCRYPT_MODE, skeySpec);		
	  CipherOutputStream out = new CipherOutputStream(output, cipher);
	    byte[] buf = new byte[8192]; 
	    int len = 0;
	    
	    while ( (len = input.read(buf)) > 0) { 
	        out.write(buf, 0, len); 
	    }
	    // Closing the cipher stream writes the last padded block and closes the output; without it
	    // the file would lack its final block.
	    out.close(); 
  }
  
  private static byte[] deriveKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
		// The 128-bit key is the SHA-256 digest of the seed cut to 16 bytes, the same on every run.
		return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
  }
 
  public static String decrypt(String seed, String encrypted)
          throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

      final String transformation = "AES/ECB/PKCS5Padding";
      byte[] rawKey = deriveKey(seed.getBytes());

      // Each pair of hex characters becomes one byte, so "3AFF" gives 2 bytes, 0x3A and 0xFF; a
      // trailing odd character is dropped by the integer division.
      int len = encrypted.length() / 2;  
      byte[ ] result = new byte[len];  
      for (int i = 0; i < len; i++)  
          result[i] = Integer.valueOf(encrypted.substring(2 * i, 2 * i + 2),16).byteValue();
      
      SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
      Cipher cipher = Cipher.getInstance(transformation);
      cipher.init(Cipher.DECRYPT_MODE, skeySpec);
      result = cipher.doFinal(result);
      
      return new String(result);
  }
  
  private static String toHex(byte[] buf) {
		final String HEX = "0123456789ABCDEF";
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0x0f keeps the sign-extended shift of a negative byte in range: 0xFF
			// shifts to -1, and -1 & 0x0f is 15, giving "FF".
			result.append(HEX.charAt((buf[i] >> 4) & 0x0f)).append(HEX.charAt(buf[i] & 0x0f));
		}
		return result.toString();
  }
  
	public static void decryptFile(String seed, FileInputStream input, FileOutputStream output) throws IOException,
		InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		final String transformation = "AES/ECB/PKCS5Padding";
		byte[] rawKey = deriveKey(seed.getBytes());
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		CipherInputStream cipherInput = new CipherInputStream(input,
				cipher);
		byte[] buf = new byte[8192];
		int len = 0;
		// Reading through the cipher stream decrypts as it goes; the loop ends when read returns
		// -1 at end of input.
		while ((len = cipherInput.read(buf)) > 0) {
			output.write(buf, 0, len);
		}
		output.close();
	}
}
