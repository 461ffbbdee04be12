/*
 * Converts byte arrays to uppercase hexadecimal text and back.
 */
package nl.wellenix.XlSupport.Generic;

public class XlConversion
{
	/**
	 * Indexed by a 4-bit value from 0 to 15, giving its hexadecimal digit.
	 */
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Two hexadecimal characters per byte.
	 */
	public static String byteArrayToHex(byte[] bytes)
	{
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// The mask undoes sign extension: byte -1 (0xFF) shifted right by 4 is still -1, and &
			// 0xF turns it into 15, giving "FF".
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
			chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
		}
		return new String(chars);
	}

	/**
	 * The inverse of byteArrayToHex, in upper or lower case; throws IllegalArgumentException on other text.
	 */
	public static byte[] hexToByteArray(String hex)
	{
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException("Odd hexadecimal length");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			int high = Character.digit(hex.charAt(i * 2), 16);
			int low = Character.digit(hex.charAt(i * 2 + 1), 16);
			// Character.digit returns -1 for a character that is not a base-16 digit, for example
			// 'G'.
			if (high < 0 || low < 0)
				throw new IllegalArgumentException("Not hexadecimal: " + hex.substring(i * 2, i * 2 + 2));
			// The cast keeps the low 8 bits: "FF" gives (15 << 4) | 15 = 255, which is stored as
			// byte -1.
			bytes[i] = (byte)((high << 4) | low);
		}
		return bytes;
	}
}
