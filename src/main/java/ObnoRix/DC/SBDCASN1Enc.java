/*
 * Holds one TElDCASN1Encoding, made when the class loads, and hands that same instance to every
 * caller.
 */
package ObnoRix.DC;

import ObnoRix.Base.TElDCEncoding;

/** The shared ASN.1 DC encoding. */
public final class SBDCASN1Enc
{
	private static final TElDCEncoding FEncoding = new TElDCASN1Encoding();

	private SBDCASN1Enc()
	{
	}

	public static TElDCEncoding dcasn1Encoding()
	{
		return FEncoding;
	}
}
