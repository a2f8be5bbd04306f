package ObnoRix.Base;

import java.security.PrivateKey;
import java.security.PublicKey;

/** An RSA key: the public key and, when known, the private key (JCA objects). */
public class TElRSAKeyMaterial extends TElKeyMaterial
{
	protected PublicKey FPublicKey;
	protected PrivateKey FPrivateKey;

	public TElRSAKeyMaterial()
	{
		super();
	}

	public TElRSAKeyMaterial(PublicKey PublicKey, PrivateKey PrivateKey)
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
