package ObnoRix.Base;

/** A constant byte array (an OID's DER content bytes); assign gives a copy of its bytes. */
public final class TByteArrayConst
{
	private final byte[] FValue;

	public TByteArrayConst(byte[] Value)
	{
		// Copied in, so later changes to the caller's array leave the constant as it was.
		FValue = SBUtils.cloneArray(Value);
	}

	public static byte[] assign(TByteArrayConst Value)
	{
		// Copied out, so callers cannot change the constant.
		return SBUtils.cloneArray(Value.FValue);
	}
}
