package ObnoRix.Base;

import java.security.PrivateKey;
import java.security.PublicKey;

/** An elliptic-curve key: the public key and, when known, the private key (JCA objects). */
public class TElECKeyMaterial extends TElKeyMaterial
{
	protected PublicKey FPublicKey;
	protected PrivateKey FPrivateKey;

	public TElECKeyMaterial()
	{
		super();
	}

	public TElECKeyMaterial(PublicKey PublicKey, PrivateKey PrivateKey)
	{
		super();
		FPublicKey = PublicKey;
		FPrivateKey = PrivateKey;
	}

	/** Copies the keys of another EC key material. */
	public void assign(TElKeyMaterial Source)
	{
		if (!(Source instanceof TElECKeyMaterial))
			throw new EObnoRixError("Not an EC key material");
		FPublicKey = ((TElECKeyMaterial)Source).FPublicKey;
		FPrivateKey = ((TElECKeyMaterial)Source).FPrivateKey;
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
