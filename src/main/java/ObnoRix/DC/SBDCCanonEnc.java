/*
 * Holds one TElDCCanonEncoding, made when the class loads, and hands that same instance to every
 * caller.
 */
package ObnoRix.DC;

import ObnoRix.Base.TElDCEncoding;

/** The shared canonical DC encoding. */
public final class SBDCCanonEnc
{
	private static final TElDCEncoding FEncoding = new TElDCCanonEncoding();

	private SBDCCanonEnc()
	{
	}

	public static TElDCEncoding dcCanonEncoding()
	{
		return FEncoding;
	}
}
