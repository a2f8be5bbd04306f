package ObnoRix.Base;

import java.math.BigInteger;

/** Helpers for reading values from the ASN.1 tree. */
public final class SBASN1Tree
{
	private SBASN1Tree()
	{
	}

	/** The value of an INTEGER tag's content (two's complement, big-endian), as an int. */
	public static int asn1ReadInteger(TElASN1SimpleTag Tag)
	{
		byte[] content = Tag.getContent();
		// Empty content reads as 0. Only the low 32 bits are kept, and content FF reads as -1.
		return content.length == 0 ? 0 : new BigInteger(content).intValue();
	}
}
