package com.solvetor.utils.security;

import com.solvetor.utils.string.StringUtils;

/**
 * <p>
 * Utility functions for obfuscating values with a simple XOR cipher. These are not secure measures; they are easily defeated and only meant to stop
 * casual tampering.
 * </p>
 */

public class SecurityUtils
{	
	/** Array of Hex digits, for easy conversion */
	final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/** Key for the XOR cipher. */
	final static private byte[] KEY;
	
	/**
	 * Returns the key for the XOR cipher. The algorithm is not secure; don't rely on it.
	 */
	private static byte[] getKey()
	{
		byte[] key;
		
		key = new byte[]
		{
			 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'
		};

		
		return key;
		
	}
	
	static
	{
		KEY = getKey();
	}
	
	/**
	 * Encrypts and hex-encodes the given string. Note that it appends the string to itself before encrypting, which is used as a cheap check when decrypting.
	 * 
	 * @param pWhatToEncrypt	The string to encrypt.
	 * @return					The encrypted value as a hex string.
	 */
	public static String encryptValueToHex(String pWhatToEncrypt)
	{
		// Encrypt(A + A)
		String retval = pWhatToEncrypt + pWhatToEncrypt;
		// For example, "ab" becomes "abab", which is four bytes and eight hex characters.
		retval = bytesToHex(encryptDecrypt(retval));
		
		return retval;
	}
	
	/**
	 * Checks that the decrypted string contains two halves that are the same, and returns the first half.
	 * 
	 * Returns null if the decrypted string does not contain two halves that are the same.
	 * 
	 * @param pWhatToDecrypt	The hex string to decrypt.
	 * @return					The first half of the decrypted string, or null.
	 */
	public static String decryptValueFromHex(String pWhatToDecrypt)
	{
		// Malformed hex or invalid UTF-8 throws inside the try and ends in null.
		try
		{
			String retval;
			
			// Dec(Enc(A + A))
			byte[] decrypted = encryptDecrypt(hexStringToBytes(pWhatToDecrypt));
	
			// Convert to string	
			retval = StringUtils.getUTF8String(decrypted);
	
			// Splits at half the decoded character count; an odd count gives halves of different
			// length, so null is returned.
			String strLHS = retval.substring(0, retval.length() / 2);
			String strRHS = retval.substring(retval.length() / 2);
			
			// The given string must match
			if (StringUtils.stringsEqual(strLHS, strRHS))
			{
				return strLHS;
			}
		}
		catch (Exception e)
		{ }
		
		return null;
	}
	
	/**
	 * This is not a secure encryption, passwords should not be entrusted to this.
	 * 
	 * @param pWhatToEncrypt	The string to encrypt.
	 * @return					The encrypted bytes.
	 */
	public static byte[] encryptDecrypt(String pWhatToEncrypt) 
	{
		byte[] password = StringUtils.getBytes(pWhatToEncrypt);
		return encryptDecrypt(password, KEY);
	}
	
	/**
	 * This is not a secure encryption, passwords should not be entrusted to this.
	 * 
	 * @param pWhatToEncrypt	The bytes to encrypt.
	 * @return					The encrypted bytes.
	 */
	public static byte[] encryptDecrypt(byte[] pWhatToEncrypt) 
	{
		return encryptDecrypt(pWhatToEncrypt, KEY);
	}
	
	/**
	 * This is not a secure encryption, passwords should not be entrusted to this.
	 * 
	 * @param pWhatToEncrypt	The bytes to encrypt.
	 * @param pKey				The key to use for encryption.
	 * @return					The encrypted bytes.
	 */
	public static byte[] encryptDecrypt(byte[] pWhatToEncrypt, byte[] pKey) 
	{
		byte[] retval = new byte[pWhatToEncrypt.length];
				
		for (int i=0; i<pWhatToEncrypt.length; i++)
		{
			// XOR with the key repeated cyclically; applying it twice with the same key returns
			// the input, so one method both encrypts and decrypts.
			retval[i] = (byte)((byte)pWhatToEncrypt[i] ^ (byte)pKey[i % pKey.length]);
		}
		
		return retval;
	}
	
	/**
	 * Converts bytes to an upper-case hex string.
	 */
	public static String bytesToHex(byte[] bytes)
	{
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ )
	    {
	        // Masks off the sign so negative bytes map to 0-255; -1 becomes 255, written as "FF".
	        int v = bytes[j] & 0xFF;
	        hexChars[j*2] = hexArray[v >>> 4];
	        hexChars[j*2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

	/**
	 * Converts a hex string to bytes.
	 */
	public static byte[] hexStringToBytes(String s)
	{
	    int len = s.length();
	    // Expects an even length; an odd length reads past the end on the last pair and throws.
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2)
	    {
	        // Character.digit returns -1 for a non-hex character, which yields a wrong byte rather
	        // than an exception.
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	public static String getEncryptedBase64(String strWhatToEncrypt)
	{
		// The Base64 here uses the URL-safe alphabet.
		return StringUtils.encodeBase64(encryptDecrypt(strWhatToEncrypt));
	}
	
	public byte[] decryptBase64ToBytes(String strDecrypt)
	{
		byte[] retval = StringUtils.decodeBase64(strDecrypt);
		retval = encryptDecrypt(retval);
		
		return retval;
	}
	
	public String decryptBase64ToString(String strDecrypt)
	{
		return StringUtils.getUTF8String(decryptBase64ToBytes(strDecrypt));
	}
}
