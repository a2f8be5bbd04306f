package ObnoRix.Base;

/** The secret key of an HMAC, handed to a TElHashFunction. */
public class TElHMACKeyMaterial extends TElKeyMaterial
{
	protected byte[] FKey = new byte[0];

	/** Prov selects a crypto provider; null (the only one) is the default. */
	public TElHMACKeyMaterial(TElCustomCryptoProvider Prov)
	{
		super();
	}

	/**
	 * The key is copied in and out, so later changes to the caller's array leave the key
	 * unchanged.
	 */
	public byte[] getKey()
	{
		return SBUtils.cloneArray(FKey);
	}

	public void setKey(byte[] Value)
	{
		FKey = SBUtils.cloneArray(Value);
	}
}
