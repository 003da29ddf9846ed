package com.solvetor.utils.string;

import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.utils.gwt.GwtHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * <p>
 * Contains some functions to help deal with strings.
 * </p>
 */

public class StringUtils
{
    private final static int RANDOM_INSTANCE_COUNT = 10;
    /**
     * Index of the last instance used; it is advanced before each use, so the first call draws
     * from instance 1.
     */
    private static int randomInstancePointer = 0;

	/**
	 * <p>
	 * Gets an array of bytes from the given hex string.
	 * </p>
	 * @param s			String in Hex format to parse.
	 * @return			A byte[] containing all the bytes that have been parsed.
	 */
	public static byte[] hexStringToByteArray(String s)
	{
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
		{
			data[i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4)	+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}


	private final static int BYTE_ARRAY_LENGTH = 8;

	private final static RandomXS128[] randomInstances = new RandomXS128[RANDOM_INSTANCE_COUNT];
	static
	{
		// Each instance gets a distinct seed by waiting for the clock to move on
		for (int i=0; i<randomInstances.length; i++)
		{
			long time = TimeUtils.nanoTime();
			randomInstances[i] = new RandomXS128(time);
			// Busy-waits until the clock moves so each instance gets a different seed.
			while (time == TimeUtils.nanoTime())
			{
			}
		}
	}

	/**
	 * <p>
	 * Gets a random byte array of length {@link #BYTE_ARRAY_LENGTH}, rotating through the random instances.
	 * </p>
	 * @return		The random byte array.
	 */
	private static byte[] getRandomByteArray()
	{
		byte[] byteArray = new byte[BYTE_ARRAY_LENGTH];
		
		int index;
		synchronized(StringUtils.class)
		{
			randomInstancePointer++;
			if (randomInstancePointer >= randomInstances.length)
			{
				randomInstancePointer = 0;
			}
			index = randomInstancePointer;
		}
		// Only the nextBytes call runs under the lock on the chosen instance.
		synchronized(randomInstances[index]) 
		{
			randomInstances[index].nextBytes(byteArray);
		}
		
		return byteArray;
		
	}


	/**
	 * <p>
	 * Gets a unique id in URL-safe Base64 format. Useful for creating unique IDs.
	 * </p>
	 */	 
	public static String getUniqueId()
	{
		// Three 8-byte draws give 24 bytes, which encode to 32 Base64 characters with no padding.
		byte[] combinedUniqueByteArray = new byte[BYTE_ARRAY_LENGTH * 3];
		
		System.arraycopy(getRandomByteArray(), 0, combinedUniqueByteArray, 0, BYTE_ARRAY_LENGTH);	
		System.arraycopy(getRandomByteArray(), 0, combinedUniqueByteArray, BYTE_ARRAY_LENGTH, BYTE_ARRAY_LENGTH);
		System.arraycopy(getRandomByteArray(), 0, combinedUniqueByteArray, BYTE_ARRAY_LENGTH * 2, BYTE_ARRAY_LENGTH);
		
		return encodeBase64(combinedUniqueByteArray);
	}
	
	public static String getUniqueIdShort()
	{
		byte[] combinedUniqueByteArray = new byte[BYTE_ARRAY_LENGTH * 2];
		
		System.arraycopy(getRandomByteArray(), 0, combinedUniqueByteArray, 0, BYTE_ARRAY_LENGTH);	
		System.arraycopy(getRandomByteArray(), 0, combinedUniqueByteArray, BYTE_ARRAY_LENGTH, BYTE_ARRAY_LENGTH);
		
		String retval = encodeBase64(combinedUniqueByteArray);
		// 16 bytes encode to 24 characters whose last two are '=' padding; keeping 22 drops it.
		retval = retval.substring(0, 22);
		return retval;
	}
	
	public static String getString(char[] pCharArray)
	{
		if (pCharArray.length < 8192)
		{
			return new String(pCharArray);
		}
		
		StringBuilder sb = new StringBuilder();
		for (char ch : pCharArray)
		{
			sb.append(ch);
		}
		return sb.toString();
	}


	/**
	 * <p>
	 * Function that compares two strings safely, accepting cases where one or both are Null. Two Nulls are concidered equal.
	 * </p>
	 * @param strOne		String 1.
	 * @param strTwo		String 2.
	 * @return				True if the strings are equal, or if both are Null.
	 */
	public static boolean stringsEqual(String strOne, String strTwo)
	{
		// Handle null pointers
		if (strOne == null)
		{
			// Two nulls are equal; null against a non-null string is not.
			return (strTwo == null);
		}

		return strOne.equals(strTwo);
	}
	
	/**
	 * Returns true if the new string is not null or empty, and is different from the old string.
	 */
	public static boolean isNewString(String strOld, String strNew)
	{
		if (isNullOrEmpty(strNew))
		{
			return false;
		}

		return !stringsEqual(strOld, strNew);
	}

	/**
	 * <p>
	 * Function that compares two strings by converting them to all lowercase and comparing them. This is safe to Null values.
	 * </p>
	 * @param strOne		String 1.
	 * @param strTwo		String 2.
	 * @return				True if the strings are equal, ignoring case, including null values.
	 */
	public static boolean stringsEqualIgnoreCase(String strOne, String strTwo)
	{
		// Handle null pointers
		if (strOne == null)
		{
			return (strTwo == null);
		}
		
		if (strTwo == null)
		{
			return false;
		}

		return strOne.toLowerCase().equals(strTwo.toLowerCase());
	}

	public static boolean isNullOrEmpty(String str)
	{
		return (str == null || str.length() == 0);
	}
	
	public static String getUTF8String(byte[] bytes)
	{
		return getUTF8String(bytes, 0, bytes.length);
	}
	
	/**
	 * Decodes UTF-8 in chunks of at most CHUNK_SIZE characters, validating the lead byte of each character.
	 */
	public static String getUTF8String(byte[] input, int start, int length)
	{
		// Each chunk closes at a character boundary, so new String never splits a multi-byte
		// sequence.
		final int CHUNK_SIZE = 8 * 1024;

		StringBuilder builder = new StringBuilder();
		int end = start + length;
		// A do-while, so a zero length still runs once and appends an empty string.
		do
		{
			int initialStart = start;
			int charCount = 0;

			while (start < end)
			{
				int b = 1;
				// Only the lead byte is inspected; its high bits give the sequence length, e.g.
				// 110xxxxx means 2 bytes. Continuation bytes are not checked.
				if ((input[start] & 0x80) == 0)
				{
					b = 1;
				}
				else if ((input[start] & 0xE0) == 0xC0)
				{
					b = 2;
				}
				else if ((input[start] & 0xF0) == 0xE0)
				{
					b = 3;
				}
				else if ((input[start] & 0xF8) == 0xF0)
				{
					b = 4;
				}
				else if ((input[start] & 0xFC) == 0xF8)
				{
					b = 5;
				}
				else if ((input[start] & 0xFE) == 0xFC)
				{
					b = 6;
				}
				else
				{
					throw new RuntimeException("Invalid UTF-8 data");
				}
				start += b;
				// Throws when the sequence would run past the end of the array.
				if (start > input.length)
				{
					throw new RuntimeException("Invalid UTF-8 data");
				}

				charCount++;

				// A chunk ends after CHUNK_SIZE + 1 characters or at the end of the range.
				if (charCount > CHUNK_SIZE || start >= end)
				{
					break;
				}
			}

			builder.append(new String(input, initialStart, start - initialStart, UTF8));
		}
		while (start < end);
		
		return builder.toString();
	}
	
	static public Charset UTF8 = Charset.forName("UTF-8");
	
	public static byte[] getBytes(String pString)
	{
		return pString.getBytes(UTF8);
	}
	
	public static String encodeBase64(byte[] pByteArray)
	{
		return getString(Base64Coder.encode(pByteArray, Base64Coder.urlsafeMap));
	}
	
	public static String encodeBase64UrlUnsafe(byte[] pByteArray)
	{
		return getString(Base64Coder.encode(pByteArray, Base64Coder.regularMap));
	}
	
	public static byte[] decodeBase64(String pString)
	{
		return Base64Coder.decode(pString, Base64Coder.urlsafeMap);
	}
	
	public static boolean isBase64(String pString)
	{
		// Padded Base64 is always a multiple of 4 characters long; decode throws on characters
		// outside the URL-safe alphabet.
		if (pString.length() % 4 != 0)
		{
			return false;
		}
		
		try
		{
			Base64Coder.decode(pString, Base64Coder.urlsafeMap);
			return true;
		}
		catch (Exception e)
		{
		}
		
		return false;
	}
	
	public static String encodeUrl(String pString)
	{
		String retval = pString;
		try
		{
			retval = URLEncoder.encode(retval, "UTF-8");
			// URLEncoder writes spaces as '+', and a literal '+' was already encoded as %2B, so
			// this only rewrites spaces: "a b" gives "a%20b".
			retval = retval.replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return retval;
	}
	
	public static String decodeUrl(String pString)
	{
		// On any decoding failure the input is returned unchanged.
		String retval = pString;
		try
		{
			retval = GwtHelper.get().decodeUrl(retval);
		}
		catch (Exception e)
		{
		}
		return retval;
	}
	
	
	
	
	public static boolean isSubsetOf(Collection<String> pSubset, Collection<String> pSuperset)
	{
		for (String item : pSubset)
		{
			if (!pSuperset.contains(item))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public static String getStringAfter(String pLookFor, String pString)
	{
		// Uses the first occurrence, so getStringAfter("=", "a=b=c") returns "b=c"; returns null
		// when not found.
		int index = pString.indexOf(pLookFor);
		if (index == -1)
		{
			return null;
		}
		return pString.substring(index + pLookFor.length());
	}
	
	public static String getStringBefore(String pLookFor, String pString)
	{
		int index = pString.indexOf(pLookFor);
		if (index == -1)
		{
			return null;
		}
		return pString.substring(0, index);
	}
	
	public static String trimLineWhiteSpace(String pString)
	{
		// Lines are trimmed and joined with no separator: " a \n b " gives "ab".
		String[] split = pString.split("[\\r\\n]+");
		StringBuilder sb = new StringBuilder();
		for (String s : split)
		{
			sb.append(s.trim());
		}
		return sb.toString();
	}
	
	public static String getLeftPaddedNumber(int pValue, int pLength)
	{
		String value = zeroPadding + Integer.toString(pValue);
		// Keeps the last pLength characters: (42, 5) gives "00042" and (12345, 3) gives "345". A
		// pLength beyond the padded length throws.
		return value.substring(value.length() - pLength);
	}
	
	public static long parseLongOrDefault(String pString, int pDefault)
	{
		long retval;
		try
		{
			retval = Long.parseLong(pString);
		}
		catch (Exception e)
		{
			// Unparsable or null input gives the int default widened to long.
			retval = pDefault;
		}
		
		return retval;
	}
	
	private final static String zeroPadding = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000";
}
