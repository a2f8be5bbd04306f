package ObnoRix.Base;

/**
 * Base of the public-key signature algorithms: a key material, a hash algorithm and whether the
 * input is already a digest of that algorithm.
 */
public abstract class TElPublicKeyCrypto extends TSBBaseObject
{
	protected TElKeyMaterial FKeyMaterial;
	/**
	 * The hash algorithm defaults to SHA-256.
	 */
	protected int FHashAlgorithm = SBConstants.SB_ALG_SHA256;
	protected boolean FInputIsHash;

	protected TElPublicKeyCrypto()
	{
		super();
	}

	public void setKeyMaterial(TElKeyMaterial Value)
	{
		FKeyMaterial = Value;
	}

	public void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}

	public void setInputIsHash(boolean Value)
	{
		FInputIsHash = Value;
	}

	/**
	 * Two-pass signing: when OutSize is below the signature size, that size is returned and
	 * nothing is written; otherwise the signature is written and its size returned.
	 */
	public int signDetached(byte[] InBuffer, int InOffset, int InSize, byte[] OutBuffer, int OutOffset, int OutSize)
	{
		// Subclasses that can sign override this. RSA does; ECDSA only verifies.
		throw new EObnoRixError("Signing is not supported by this algorithm");
	}

	/** pkvrSuccess when SigBuffer holds a valid signature of the input, else a failure. */
	public abstract TSBPublicKeyVerificationResult verifyDetached(byte[] InBuffer, int InOffset, int InSize, byte[] SigBuffer, int SigOffset, int SigSize);
}
