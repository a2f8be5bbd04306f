/*
 * Verifies ECDSA signatures with the JCA. verifyDetached picks the Signature algorithm from the
 * hash setting, feeds it the input and checks the DER signature against the public key of the EC
 * key material.
 */
package ObnoRix.Base;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.SignatureException;

/**
 * ECDSA signature verification (JCA, DER signatures): over the input hashed with the hash
 * algorithm, or over the input itself when InputIsHash.
 */
public class TElECDSAPublicKeyCrypto extends TElPublicKeyCrypto
{
	public TElECDSAPublicKeyCrypto()
	{
		super();
	}

	@Override
	public TSBPublicKeyVerificationResult verifyDetached(byte[] InBuffer, int InOffset, int InSize, byte[] SigBuffer, int SigOffset, int SigSize)
	{
		// The name drives the algorithm lookup below: a name such as SHA-256 loses its hyphen and
		// becomes SHA256withECDSA.
		String name = SBConstants.getHashAlgorithmName(FHashAlgorithm);
		// A key material that is not EC, or an unknown hash when the input still has to be hashed,
		// fails before any JCA call; with InputIsHash the name is not needed.
		if (!(FKeyMaterial instanceof TElECKeyMaterial) || (!FInputIsHash && name == null))
			return TSBPublicKeyVerificationResult.pkvrFailure;
		try
		{
			Signature s = Signature.getInstance(FInputIsHash ? "NONEwithECDSA" : name.replace("-", "") + "withECDSA");
			s.initVerify(((TElECKeyMaterial)FKeyMaterial).getPublicKey());
			s.update(InBuffer, InOffset, InSize);
			return s.verify(SigBuffer, SigOffset, SigSize) ? TSBPublicKeyVerificationResult.pkvrSuccess : TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		}
		catch (SignatureException e)
		{
			// A signature whose encoding cannot be parsed counts as invalid rather than as a
			// failure.
			return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		}
		catch (GeneralSecurityException e)
		{
			// A missing algorithm or an unusable key means nothing could be checked, so it is a
			// failure and not a verdict on the signature.
			return TSBPublicKeyVerificationResult.pkvrFailure;
		}
	}
}
