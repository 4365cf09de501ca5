/*
 * Static helpers for hashing, file checksums and RSA public-key encryption. The string and byte
 * digest methods and checkSum run a MessageDigest and turn the result into lowercase hex via
 * bytes2Hex and hexEncode. Both encrypt overloads fall back to MD5 when no algorithm is named and
 * return null on any failure. isChecksumPass compares a file's MD5 hex with an expected value, and
 * encryptRSA strips the PEM markers, decodes the Base64 key and returns Base64 ciphertext, or an
 * empty string on a crypto error.
 */
package privilin.com.peipei.ui.qrCode;

import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncoderUtil {
	/**
	 * Maps a nibble value 0–15 to its lowercase hex digit.
	 */
	final static char[] HEX = "0123456789abcdef".toCharArray();
	
	/**
	 * 计算字符串的摘要
	 * 
	 * @param info
	 * @param method MD5 or SHA256
	 * @return
	 */
	public static String encrypt(String info,String method) {
		String result = null;
		// Null or empty input yields null rather than the digest of zero bytes.
		if (TextUtils.isEmpty(info)) {
			return result;
		}
		// Encoded with the platform default charset, so the digest of non-ASCII text depends on
		// it.
		byte[] bytes = info.getBytes();
		try {
			MessageDigest messageDigest = null;
			if (null == method || method.equals("")) {
				method = "MD5";
			}
			messageDigest = MessageDigest.getInstance(method);
			messageDigest.update(bytes);
			bytes = messageDigest.digest();
			result = bytes2Hex(bytes);
		} catch (Exception e) {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * 计算字符串的SHA256摘要的
	 *
	 * @param info
	 * @return
	 */
	public static String encryptSHA256 (String info) {
		return encrypt(info, "SHA-256");
	}
	
	/**
	 * @param bs
	 * @param method MD5 or SHA256
	 * @return
	 */
	public static String encrypt(byte[] bs,String method) {
		String result = null;
		
		try {
			MessageDigest messageDigest = null;
			if (null == method || method.equals("")) {
				method = "MD5";
			}
			
			messageDigest = MessageDigest.getInstance(method);
			messageDigest.update(bs);
			bs = messageDigest.digest();
			result = bytes2Hex(bs);
		} catch (Exception e) {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * 按位处理
	 *
	 * @param b
	 * @param offset
	 * @param len
	 * @return
	 */
	private static String hexEncode(byte[] b, int offset, int len) {
		// An empty array returns an empty string before any allocation.
		if (b.length == 0) {
			return "";
		}
		char[] hex = new char[len * 2];
		// n starts at -1 and is pre-incremented, so the first byte fills slots 0 and 1, the second
		// slots 2 and 3.
		int n = -1;
		for (int i = offset; i < offset + len; i++) {
			// Masking before the shift keeps negative bytes right: (byte)0xA5 gives hi 10 and lo
			// 5, written as "a5".
			int hi = (b[i] & 0xf0) >> 4;
			int lo = (b[i] & 0x0f);
			
			hex[++n * 2] = HEX[hi];
			hex[n * 2 + 1] = HEX[lo];
		}
		return new String(hex);
	}
	
	private static String bytes2Hex(byte[] b) {
		return hexEncode(b, 0, b.length);
	}
	
	public static boolean isChecksumPass(String fileName, String md5) {
		// A missing name or expected hash counts as a failed check, as does any read or algorithm
		// error below.
		if (fileName == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(md5)) {
			return false;
		}
		String md5Info = null;
		try {
			md5Info = checkSum(fileName, "MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Case-insensitive, so an uppercase expected hash still matches the lowercase hex from
		// checkSum.
		return md5.equalsIgnoreCase(md5Info);
	}
	
	
	public static String checkSum(String fileName, String encryAlgo) throws NoSuchAlgorithmException, IOException {
		MessageDigest md = MessageDigest.getInstance(encryAlgo);
		try (FileInputStream fis = new FileInputStream(fileName)) {
			// Every byte read through this stream is fed into md, so the loop below only has to
			// drain the file.
			DigestInputStream dis = new DigestInputStream(fis, md);
			byte[] buffer = new byte[1024 * 256];
			// read returns -1 at end of file, which ends the loop; the buffer holds 256 KB per
			// read.
			while (dis.read(buffer) > 0)
				;
			MessageDigest digest = dis.getMessageDigest();
			byte[] digestData = digest.digest();
			
			return bytes2Hex(digestData);
		}
	}
	
	/**
	 * RSA 公钥加密
	 */
	public static String encryptRSA(String content, String publicKey) {
		String result = "";
		// Leaves only the Base64 body of the X.509 key by removing the PEM header, footer and
		// newlines.
		String noHeadFoot = publicKey.replaceAll("-----BEGIN PUBLIC KEY-----|-----END PUBLIC KEY-----|\n", "");
		// 解密BASE64
		byte[] keyBytes = Base64.decode(noHeadFoot.trim(), Base64.NO_WRAP);
		try {
			// 取公钥
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
			// PKCS#1 v1.5 padding limits content to the key size in bytes minus 11, e.g. 245 bytes
			// for a 2048-bit key; longer input throws IllegalBlockSizeException and the method
			// returns "".
			Cipher cipher = Cipher.getInstance("rsa/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
			byte[] bytes = cipher.doFinal(content.getBytes());
			result = Base64.encodeToString(bytes, Base64.NO_WRAP);
			
		} catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return result;
	}
}
