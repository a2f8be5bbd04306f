/*
 * Builds the block to sign itself and hands it to the JCA raw RSA Signature, which applies the
 * PKCS#1 padding and the key. signedBlock is shared by signing and verifying, so both cover the
 * same bytes. signDetached reports the modulus size first when the output room is short, and
 * verifyDetached turns every error into a result instead of throwing.
 */
package ObnoRix.Base;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * RSA PKCS#1 v1.5 signatures (JCA NONEwithRSA). The signed block is the DigestInfo of the
 * digest, or the bare digest when UseAlgorithmPrefix is off; the digest is the input itself when
 * InputIsHash, else the input hashed with the hash algorithm.
 */
public class TElRSAPublicKeyCrypto extends TElPublicKeyCrypto
{
	protected TSBRSAPublicKeyCryptoType FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
	protected boolean FUseAlgorithmPrefix = true;
	protected byte[] FHashFuncOID = new byte[0];

	public TElRSAPublicKeyCrypto()
	{
		super();
	}

	public void setCryptoType(TSBRSAPublicKeyCryptoType Value)
	{
		FCryptoType = Value;
	}

	public void setUseAlgorithmPrefix(boolean Value)
	{
		FUseAlgorithmPrefix = Value;
	}

	/** The OID (content bytes) named in the DigestInfo; when empty, the hash algorithm's. */
	public void setHashFuncOID(byte[] Value)
	{
		FHashFuncOID = SBUtils.cloneArray(Value);
	}

	protected TElRSAKeyMaterial rsaKey()
	{
		// Both signing and verifying need an RSA key; any other key material throws here, and
		// verifyDetached reports that as a failure.
		if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
			throw new EObnoRixError("No RSA key material");
		return (TElRSAKeyMaterial)FKeyMaterial;
	}

	protected byte[] signedBlock(byte[] InBuffer, int InOffset, int InSize) throws GeneralSecurityException
	{
		byte[] digest;
		// With InputIsHash, the input bytes are copied and used as the digest as they are.
		if (FInputIsHash)
			digest = SBUtils.cloneArray(InBuffer, InOffset, InSize);
		else
		{
			String name = SBConstants.getHashAlgorithmName(FHashAlgorithm);
			if (name == null)
				throw new EObnoRixError("Unsupported hash algorithm");
			MessageDigest md = MessageDigest.getInstance(name);
			md.update(InBuffer, InOffset, InSize);
			digest = md.digest();
		}
		if (!FUseAlgorithmPrefix)
			return digest;
		// An explicit OID takes precedence over the one derived from the hash algorithm; when both
		// are empty, no DigestInfo can be built.
		byte[] oid = FHashFuncOID.length > 0 ? FHashFuncOID : SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
		if (oid.length == 0)
			throw new EObnoRixError("Unsupported hash algorithm");
		try
		{
			// DigestInfo is a SEQUENCE of an AlgorithmIdentifier with NULL parameters and the
			// digest as an OCTET STRING, DER-encoded; for SHA-256 that is a 19-byte prefix plus
			// the 32-byte digest, 51 bytes in all.
			return new DigestInfo(new AlgorithmIdentifier(ASN1ObjectIdentifier.fromContents(oid), DERNull.INSTANCE), digest).getEncoded(ASN1Encoding.DER);
		}
		catch (java.io.IOException e)
		{
			throw new EObnoRixError("Cannot encode the digest", e);
		}
	}

	@Override
	public int signDetached(byte[] InBuffer, int InOffset, int InSize, byte[] OutBuffer, int OutOffset, int OutSize)
	{
		PrivateKey key = rsaKey().getPrivateKey();
		if (key == null)
			throw new EObnoRixError("No private key");
		// The signature size is the modulus length in bytes, rounded up: a 2048-bit modulus needs
		// (2048 + 7) / 8 = 256 bytes. The cast assumes the JCA private key implements RSAKey.
		int needed = (((RSAKey)key).getModulus().bitLength() + 7) / 8;
		if (OutSize < needed)
			return needed;
		try
		{
			Signature s = Signature.getInstance("NONEwithRSA");
			s.initSign(key);
			s.update(signedBlock(InBuffer, InOffset, InSize));
			byte[] sig = s.sign();
			// The JCA signature is as long as the modulus, so it fits in the room checked above.
			System.arraycopy(sig, 0, OutBuffer, OutOffset, sig.length);
			return sig.length;
		}
		catch (GeneralSecurityException e)
		{
			throw new EObnoRixError("RSA signing failed", e);
		}
	}

	@Override
	public TSBPublicKeyVerificationResult verifyDetached(byte[] InBuffer, int InOffset, int InSize, byte[] SigBuffer, int SigOffset, int SigSize)
	{
		try
		{
			Signature s = Signature.getInstance("NONEwithRSA");
			s.initVerify(rsaKey().getPublicKey());
			s.update(signedBlock(InBuffer, InOffset, InSize));
			// The block recovered from the signature is compared with the one built here, so
			// signer and verifier must agree on the prefix setting and the OID.
			return s.verify(SigBuffer, SigOffset, SigSize) ? TSBPublicKeyVerificationResult.pkvrSuccess : TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		}
		catch (SignatureException e)
		{
			// Signature data that cannot be parsed is an invalid signature, not a failure.
			return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		}
		catch (GeneralSecurityException | EObnoRixError e)
		{
			// A missing key, an unknown hash or a JCA error yields a failure instead of an
			// exception.
			return TSBPublicKeyVerificationResult.pkvrFailure;
		}
	}
}
