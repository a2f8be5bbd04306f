package ObnoRix.Base;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Base of the key materials. An asymmetric one (RSA, EC) holds the public key and, when known,
 * the private key, as JCA objects; an HMAC key holds neither.
 */
public class TElKeyMaterial extends TSBBaseObject
{
	protected PublicKey FPublicKey;
	protected PrivateKey FPrivateKey;

	public TElKeyMaterial()
	{
		super();
	}

	/**
	 * Either key may be null; an HMAC key material leaves both unset.
	 */
	public TElKeyMaterial(PublicKey PublicKey, PrivateKey PrivateKey)
	{
		super();
		FPublicKey = PublicKey;
		FPrivateKey = PrivateKey;
	}

	public PublicKey getPublicKey()
	{
		return FPublicKey;
	}

	/** The private key, or null when none is known. */
	public PrivateKey getPrivateKey()
	{
		return FPrivateKey;
	}
}
