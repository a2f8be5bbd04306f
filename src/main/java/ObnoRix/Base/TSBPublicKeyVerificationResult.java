package ObnoRix.Base;

/** Result of verifying a public-key signature; pkvrSuccess alone means valid. */
public enum TSBPublicKeyVerificationResult
{
	pkvrSuccess,
	pkvrInvalidSignature,
	pkvrFailure;

	/**
	 * pkvrSuccess is 0, and any other ordinal means verification failed.
	 */
	public int fpcOrdinal()
	{
		return ordinal();
	}
}
