package ObnoRix.Base;

import org.bouncycastle.util.encoders.Hex;

/** Text encodings of binary data. */
public final class SBEncoding
{
	private SBEncoding()
	{
	}

	/** Reads hex (as SBUtils.binaryToString writes it) back into bytes; throws on invalid hex. */
	public static byte[] base16DecodeString(String S)
	{
		try
		{
			// Strict decoding rejects odd lengths and any non-hex character, including whitespace.
			// Each failure becomes an EObnoRixError carrying the cause.
			return Hex.decodeStrict(S);
		}
		catch (RuntimeException e)
		{
			throw new EObnoRixError("Invalid hex string", e);
		}
	}
}
