/*
 * Fills a slice of the caller's buffer from one shared SecureRandom.
 */
package ObnoRix.Base;

import java.security.SecureRandom;

/** Random bytes from the JDK's SecureRandom. */
public class SBRandom
{
	private static final SecureRandom FRandom = new SecureRandom();

	public static void sbRndGenerate(byte[] Buffer, int Offset, int Count)
	{
		// A temporary array is used because nextBytes fills a whole array, and Buffer outside
		// Offset..Offset+Count must stay untouched.
		byte[] b = new byte[Count];
		FRandom.nextBytes(b);
		System.arraycopy(b, 0, Buffer, Offset, Count);
	}
}
