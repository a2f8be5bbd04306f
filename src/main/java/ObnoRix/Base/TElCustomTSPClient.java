package ObnoRix.Base;

/**
 * A timestamping (RFC 3161) client. The caller supplies a subclass that reaches its service;
 * signers ask it for a token over the hash of a signature value.
 */
public abstract class TElCustomTSPClient extends TSBBaseObject
{
	/**
	 * SHA-256 unless changed; the Hash passed to timestamp() must be made with this algorithm.
	 */
	protected int FHashAlgorithm = SBConstants.SB_ALG_SHA256;

	public TElCustomTSPClient()
	{
		super();
	}

	/** The algorithm of the hash handed to timestamp(). */
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}

	/**
	 * Returns the DER TimeStampToken (a ContentInfo) for Hash, made with getHashAlgorithm();
	 * throws when no token can be had.
	 */
	public abstract byte[] timestamp(byte[] Hash);
}
