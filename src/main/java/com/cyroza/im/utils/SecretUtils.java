/*
 * Encrypts and decrypts strings with AES in CBC mode as Base64 text, using a 128-bit key derived
 * from a password through a seeded SHA1PRNG. The public String methods wrap private byte-array
 * methods that derive the key again on every call, and they return their input unchanged when it
 * is empty or when any step fails.
 */
package com.cyroza.im.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecretUtils
{
  private static final String SHA1PRNG = "SHA1PRNG";
  private static final String AES = "AES";
  private static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
  private static final String HEX = "0123456789ABCDEF";
  private static final String TAG = "SecretUtils";

  /**
   * Returns 40 hex characters from 20 random bytes, or null if the generator cannot be created.
   */
  public static String generateKey()
  {
    try
    {
      SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
      byte[] arrRandomSeed = new byte[20];
      sr.nextBytes(arrRandomSeed);
      return toHex(arrRandomSeed);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  // Derives the AES key deterministically from the seed via a seeded SHA1PRNG.
  private static byte[] getRawKey(byte[] seed)
    throws Exception
  {
    KeyGenerator kgen = KeyGenerator.getInstance("AES");

    SecureRandom sr = null;
    if (Build.VERSION.SDK_INT >= 17)
      sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
    else {
      sr = SecureRandom.getInstance("SHA1PRNG");
    }

    sr.setSeed(seed);
    kgen.init(128, sr);
    SecretKey skey = kgen.generateKey();
    byte[] raw = skey.getEncoded();
    return raw;
  }

  public static String encrypt(String sText, String destPassword)
  {
    if (TextUtils.isEmpty(sText)) return sText;

    try
    {
      // A 5-byte string pads to one 16-byte block, which Base64 turns into 24 characters plus the
      // line break DEFAULT appends; a 16-byte string gains a whole padding block and encrypts to
      // 32 bytes.
      return Base64.encodeToString(encrypt(destPassword, sText.getBytes()), Base64.DEFAULT); } catch (Exception e) {
        e.printStackTrace(); return sText; }
  }

  private static byte[] encrypt(String password, byte[] clear) throws Exception
  {
    byte[] raw = getRawKey(password.getBytes());
    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // The IV is one zeroed block, and decrypt builds the same one, so the two must change
    // together.
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));

    byte[] encrypted = cipher.doFinal(clear);
    return encrypted;
  }

  public static String decrypt(String decryptString, String destKey)
  {
    // Bad Base64, a different password or bad padding all return the input as it was, so a value
    // stored unencrypted after a failed encrypt normally reads back unchanged.
    if (TextUtils.isEmpty(decryptString)) return decryptString;
    try {
      byte[] newBytes = decrypt(destKey, Base64.decode(decryptString, Base64.DEFAULT));
      return new String(newBytes);
    } catch (Exception e) {
      e.printStackTrace(); }
    return decryptString;
  }

  private static byte[] decrypt(String password, byte[] encrypted)
    throws Exception
  {
    byte[] raw = getRawKey(password.getBytes());
    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
    byte[] decrypted = cipher.doFinal(encrypted);
    return decrypted;
  }

  public static String toHex(byte[] buf)
  {
    if (buf == null) return "";
    StringBuffer result = new StringBuffer(2 * buf.length);
    for (int i = 0; i < buf.length; i++)
      appendHex(result, buf[i]);
    return result.toString();
  }

  private static void appendHex(StringBuffer sb, byte b)
  {
    // The & 0xF masks the sign extension: byte 0xAB (-85) shifts to -6, masks to 10 and gives A,
    // then its low nibble 11 gives B.
    sb.append("0123456789ABCDEF".charAt(b >> 4 & 0xF)).append(
      "0123456789ABCDEF".charAt(b & 0xF));
  }
}
