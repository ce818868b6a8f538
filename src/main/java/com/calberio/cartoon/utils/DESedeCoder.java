/*
 * Encrypts and decrypts with Triple DES in ECB mode with PKCS5 padding. The key bytes are hashed
 * with MD5, and generateKey stretches the 16-byte digest to 24 bytes. The String methods wrap the
 * byte methods with Base64 and the platform default charset. All calls share one lazily created
 * static Cipher, which each call re-initialises before use.
 */
package com.calberio.cartoon.utils;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * DESede安全编码组件
 */
public class DESedeCoder {

	private static Cipher cipher;

	/**
	 * 密钥算法
	 */
	 public static final String KEY_ALGORITHM = "DESede";

	/**
	 * 加密/解密算法/工作模式/填充方式
	 */
	public static final String CIPHER_ALGORITHM_ECB = "DESede/ECB/PKCS5Padding";

	/**
	 * 生成密钥：将16字节密钥的前8字节追加到末尾，组成24字节的DESede密钥
	 * 
	 * @return
	 * @throws Exception
	 */
	public static Key generateKey(byte[] key) throws Exception {
		// Needs at least 16 input bytes. Positions 16 to 23 repeat bytes 0 to 7, so a 16-byte
		// digest k0..k15 becomes k0..k15 k0..k7.
		byte[] _key = new byte[24];

		for (int i = 0; i < 24; i++) {
			if (i < 16) {
				_key[i] = key[i];
			} else {
				_key[i] = key[i - 16];
			}
		}
		DESedeKeySpec dks = new DESedeKeySpec(_key);
		SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance(KEY_ALGORITHM);
		return keyFactory.generateSecret(dks);
	}

	/**
	 * 加密函数
	 * 
	 * @param original
	 *            待加密内容
	 * @param key
	 *            加密密钥
	 * @return 加密后的String
	 */
	public static String encrypt(String original,String key) throws Exception{
		// Base64.DEFAULT wraps long output into lines, and decrypt decodes with the same flag.
		return Base64.encodeToString(encrypt(original.getBytes(),key.getBytes()),Base64.DEFAULT);
	}

	/**
	 * 解密函数
	 * 
	 * @param original
	 *            待解密内容
	 * @param key
	 *            解密密钥
	 * @return 解密后的String
	 */
	public static String decrypt(String original,String key) throws Exception{
		byte[] bytes = Base64.decode(original,Base64.DEFAULT);
		bytes = decrypt(bytes,key.getBytes());
		return new String(bytes);
	}

	/**
	 * 加密函数
	 * 
	 * @param data
	 *            待加密内容
	 * @param key
	 *            加密密钥
	 * @return 加密后的内容
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		// 实例化
		if (cipher == null)
			cipher = Cipher.getInstance(CIPHER_ALGORITHM_ECB);
		// 初始化
		cipher.init(Cipher.ENCRYPT_MODE, generateKey(makeMD5(key)));
		// 执行操作
		return cipher.doFinal(data);
	}

	/**
	 * 解密函数
	 * 
	 * @param data
	 *            待解密内容
	 * @param key
	 *            解密密钥
	 * @return 解密后的内容
	 */
	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		if(cipher==null)
			cipher = Cipher.getInstance(CIPHER_ALGORITHM_ECB);
		byte[] _key = makeMD5(key);
		cipher.init(Cipher.DECRYPT_MODE, generateKey(_key));
		return cipher.doFinal(data);
	}
	
	public static byte[] makeMD5(byte[] original){
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// MD5 always yields 16 bytes, which is what generateKey needs.
		return md5.digest(original);
	}

}
